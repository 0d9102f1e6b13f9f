/*
 * Hosts the app's home screen. It has a four-page pager tied to action bar tabs, a navigation
 * drawer, and floating quick-input buttons; each button opens a recording screen and finishes this
 * one. On creation it builds the drawer, then the pager, then the action bar. It then starts a
 * raw-data upload when online, removes the floating buttons the user has not selected, may show
 * the rating dialog once, and sends any pending feature-selection XML. Both onCreate and onStart
 * compare the device language with the stored code and push a profile update when they differ, and
 * an app-indexing client is connected in onStart and released in onStop.
 */
package app.AlroRex.Main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.A1c.AlroRexA1CActivity;
import app.AlroRex.BloodGlucose.AlroRexBloodGlucoseRecordActivity;
import app.AlroRex.BloodPressure.AlroRexBloodPressureRecordActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.FeatureInput.AlroRexFeatureInputUploadAsyncTask;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.Main.FloatingActionButton.FloatingActionButton;
import app.AlroRex.MealRecord.AlroRexMealRecordMainActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.Sleep.AlroRexSleepActivity;
import app.AlroRex.UploadingManager.RawDataUploadingAsyncTask;
import app.AlroRex.Weight.AlroRexWeightInputActivity;

import com.AlroRex.GlucoGuideplus.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Besides tab events, it receives the outcome of the feature-selection upload through
 * OnFeatureInputUploadReceivedListener, which uploadInputSelectionXML registers on the task.
 */
public class AlroRexMainActivity extends FragmentActivity implements ActionBar.TabListener,AlroRexFeatureInputUploadAsyncTask.OnFeatureInputUploadReceivedListener{
    private String TAG = "AlroRexMainActivity";
	private AlertDialog recommendationAlert;
	public AlroRexMainPagerAdapter mainPagerAdapter;
	private ViewPager viewPager;
	/**
	 * Owns the action bar: its bar field supplies the tabs recolored in updateSelectionTabs, and
	 * it launches screens for menu items in onOptionsItemSelected.
	 */
	private AlroRexMainScreenActionBarManager actionBarManager;
	private ActionBarDrawerToggle mDrawerToggle;
	private AlroRexNavigationDrawer alrorexNavigationDrawer;
    /**
     * Page shown at start, read from the LastSelected intent extra; without the extra it is 0, the
     * first page.
     */
    private int lastSelectedIndex = 0;
    /**
     * Holds the login count checked for the rating dialog and the stored language code compared in
     * onCreate and onStart.
     */
    private AlroRexPreference alrorexPreference;

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}
	
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		   // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
        // Recoloring follows the pager move, so the highlighted tab always matches the page just
        // chosen.
        this.updateSelectionTabs(tab.getPosition());
	}
	
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is assigned in onCreate by initialNavigationDrawer, so it exists here;
        // syncing after state restore aligns the drawer indicator with the restored open or closed
        // state.
        mDrawerToggle.syncState();
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	/**
	 * Gives the tab at position the selected text color and every other tab the unselected color.
	 * Each tab needs a custom view containing R.id.tabText. A position outside 0 to count minus 1
	 * leaves every tab with the unselected color.
	 */
	public void updateSelectionTabs(int position) {
		for(int i=0; i<actionBarManager.bar.getTabCount(); i++)
		{
			ActionBar.Tab tab = actionBarManager.bar.getTabAt(i);
			if(i==position)
			{
				TextView textView =(TextView) tab.getCustomView().findViewById(R.id.tabText);
				textView.setTextColor(getResources().getColor(R.color.action_bar_selected_tabtextcolor));
			}
			else{
				TextView textView =(TextView) tab.getCustomView().findViewById(R.id.tabText);
				textView.setTextColor(getResources().getColor(R.color.action_bar_unselected_tabtextcolor));
			}
		}
	}
	
	/**
	 * Has to run in onCreate before onPostCreate, onConfigurationChanged or onOptionsItemSelected,
	 * all of which dereference mDrawerToggle.
	 */
	private void initialNavigationDrawer() {
		alrorexNavigationDrawer = new AlroRexNavigationDrawer(this);
		alrorexNavigationDrawer.createNavigationDrawer();
		mDrawerToggle = alrorexNavigationDrawer.getmDrawerToggle();
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Make the overflow menu show its item icons
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
	         // Only a menu whose class simple name is MenuBuilder is touched, and its non-public
	         // setOptionalIconsVisible is reached by reflection. A missing method is only logged,
	         // so the menu opens without icons; any other reflection failure is rethrown
	         // unchecked.
	         if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
	             try {
	                 Method m = menu.getClass().getDeclaredMethod(
	                     "setOptionalIconsVisible", Boolean.TYPE);
	                 m.setAccessible(true);
	                 m.invoke(menu, true);
	             }
	             catch (NoSuchMethodException e) {
	                 Log.e("", "onMenuOpened", e);
	             }
	             catch (Exception e) {
	                 throw new RuntimeException(e);
	             }
	         }
	     }
	     return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates main_menu; taps on its items arrive in onOptionsItemSelected.
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	} 
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	   super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void initialFragmentAdapter(){
		mainPagerAdapter = new AlroRexMainPagerAdapter(getSupportFragmentManager(),this);
		// Needs the layout set by setContentView in onCreate, otherwise the mainPager lookup
		// returns null.
		viewPager = (ViewPager)findViewById(R.id.mainPager);
		viewPager.setAdapter(mainPagerAdapter);
        // When swiping between different sections, select the corresponding
        // tab. We can also use ActionBar.Tab#select() to do this if we have
        // a reference to the Tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When this tab change reaches onTabSelected, the pager is set to the same page
                // and the tabs are recolored.
                getActionBar().setSelectedNavigationItem(position);
            }
        });
	}
    /**
     * Built at the end of onCreate, so it is set before onStart connects it; onStop disconnects
     * it.
     */
    private GoogleApiClient client;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        alrorexPreference = new AlroRexPreference(this);
        this.lastSelectedIndex = getIntent().getIntExtra("LastSelected", 0);

		setContentView(R.layout.gg_main_grid_layout);
		// Set up the action bar.
		actionBarManager = new AlroRexMainScreenActionBarManager(this);
		// Setup order matters here: the drawer must exist before onPostCreate, and the pager must
		// exist before setCurrentItem and onDestroy use it.
		this.initialNavigationDrawer();
		
		this.initialFragmentAdapter();

		// Runs after initialFragmentAdapter, so mainPagerAdapter and viewPager are already
		// assigned when the action bar is built.
		actionBarManager.initActionBar();


		// The raw-data upload starts only when the pager was found and the network check passes;
		// otherwise nothing is sent from here on this start.
		if(viewPager!=null && AlroRexConfiguration.checkNetworkConnection(this)){
            RawDataUploadingAsyncTask uploadingTask = new RawDataUploadingAsyncTask(this);
            uploadingTask.execute();
		}

        setUpQuickInputFloatButtons();

        // Selects the starting page after the buttons are set up; an extra of 2, for example,
        // opens the third page, which is Progress in the adapter's order.
        viewPager.setCurrentItem(lastSelectedIndex);

        // Shows the rating dialog only when the stored login count equals ratingLogInTime. The
        // count is then raised by one, so this check no longer matches: with threshold N, a count
        // of N shows the dialog and becomes N plus 1.
        if(alrorexPreference.getLogInTime() == AlroRexConfiguration.ratingLogInTime){

            RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();

            ratingDialogFragment.show(this.getFragmentManager(),"");
            alrorexPreference.setLogInTime(alrorexPreference.getLogInTime()+1);
        }

        uploadInputSelectionXML();

        // Maps the device language to a stored code, 1 for French and 0 for any other. On a French
        // device with a stored 0, the code 1 is stored and the profile is sent once; onStart then
        // finds matching values and sends nothing.
        Locale loc = this.getResources().getConfiguration().locale;
        int language;
        if(loc.getLanguage().equals(Locale.FRENCH.getLanguage())){
            language = 1; // French
        }
        else
        {
            language = 0; // English
        }

        if(language!=alrorexPreference.getLocale()){
            alrorexPreference.setLocale(language);
            AlroRexMainActivityProfileUpdatingAsyncTask profileUpdatingAsyncTask = new AlroRexMainActivityProfileUpdatingAsyncTask(this);
            profileUpdatingAsyncTask.execute();
        }

        // Client for the App Indexing API.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		}

    /**
     * Sends the feature-selection XML only when online and only when the document holds a <Uuid>
     * element, which shows there is at least one entry to send. The result comes back through
     * OnFeatureInputUploadReceivedListener.
     */
    public void uploadInputSelectionXML(){
        if(AlroRexConfiguration.checkNetworkConnection(this)){
            FeatureInputUploadingXMLManager featureInputUploadingXMLManager = new FeatureInputUploadingXMLManager(this);
            String featureInputUploadingString = featureInputUploadingXMLManager.rootToString();
            if(featureInputUploadingString.contains("<Uuid>")) {
                AlroRexFeatureInputUploadAsyncTask guideFeatureInputUploadAsyncTask = new AlroRexFeatureInputUploadAsyncTask(this);
                guideFeatureInputUploadAsyncTask.setCallback(this);
                guideFeatureInputUploadAsyncTask.execute(featureInputUploadingString);

            }
        }
    }

    public void setUpQuickInputFloatButtons(){
        FeatureInputsXMLManager featureInputsXMLManager = new FeatureInputsXMLManager(this);
        try {
            // Parse failures are only printed; the entity list is read afterwards as it stands.
            featureInputsXMLManager.generateFeatureInputEntities();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<AlroRexFeatureEntity> features = featureInputsXMLManager.getFeatureEntities();
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.floating_button_group);
        if(viewGroup!=null) {
            // Entities are matched to buttons by position: 0 diet, 1 exercise, 2 blood glucose, 3
            // medication, 4 blood pressure, 5 A1c, 6 weight, 7 sleep. The list must therefore hold
            // at least eight entries in that order. A button whose entry has selected equal to 0
            // is removed; any other value, or a button not found in the group, leaves the layout
            // unchanged.
            AlroRexFeatureEntity featureEntity = features.get(0);
            FloatingActionButton featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.diet_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }
            featureEntity = features.get(1);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.exercise_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }
            featureEntity = features.get(2);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.bg_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }

            featureEntity = features.get(3);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.medication_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }

            featureEntity = features.get(4);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.bp_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }

            featureEntity = features.get(5);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.a1c_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }

            featureEntity = features.get(6);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.weight_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }

            featureEntity = features.get(7);
            featureButton = (FloatingActionButton) viewGroup.findViewById(R.id.sleep_floating_button);
            if (featureButton != null)
            {
                if(featureEntity.selected==0){
                    removeFloatingButton(viewGroup,featureButton);
                }
            }
        }
    }

    /**
     * Removes the button from its direct parent, which may be a nested group inside viewGroup. It
     * then invalidates viewGroup and refreshes its drawable state so the change is redrawn.
     */
    public void removeFloatingButton(ViewGroup viewGroup, FloatingActionButton featureButton){
        ((ViewGroup)featureButton.getParent()).removeView(featureButton);
        viewGroup.invalidate();
        viewGroup.refreshDrawableState();
    }


	@Override
	protected void onDestroy(){
		// Drops the anonymous page listener, which holds a reference to this activity, before the
		// activity is destroyed.
		viewPager.clearOnPageChangeListeners();
		super.onDestroy();
	}

	/**
	 * Each quick-input handler takes a View to fit the click-handler signature. It starts its
	 * screen and finishes this activity, so leaving that screen does not return to this instance.
	 * Only this diet handler also applies the enter animation.
	 */
	public void floatingActionSwitchToDietActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexMealRecordMainActivity.class);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationEnter(AlroRexMainActivity.this);
		AlroRexMainActivity.this.finish();
	}
	
	public void floatingActionSwitchToExerciseActivity(View v){
			Intent intent = new Intent(AlroRexMainActivity.this,AlroRexExerciseMainActivity.class);
		   startActivity(intent);
		   AlroRexMainActivity.this.finish();
		}
	
	public void floatingActionSwitchToGlucoseActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexBloodGlucoseRecordActivity.class);
	   startActivity(intent);
	   AlroRexMainActivity.this.finish();
	}

	public void floatingActionSwitchToInsulinActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexMedicineSelectionActivity.class);
		// Medication, blood pressure, A1c, weight and sleep screens receive ParentActivity set to
		// Main; the diet, exercise and glucose screens get no such extra.
		intent.putExtra("ParentActivity","Main");
	   startActivity(intent);
	   AlroRexMainActivity.this.finish();
	}

    public void floatingActionSwitchToBloodPressureActivity(View v){
        Intent intent = new Intent(AlroRexMainActivity.this,AlroRexBloodPressureRecordActivity.class);
        intent.putExtra("ParentActivity","Main");
        startActivity(intent);
        AlroRexMainActivity.this.finish();
    }
	
	public void floatingActionSwitchToA1cActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexA1CActivity.class);
		intent.putExtra("ParentActivity","Main");
	   startActivity(intent);
	   AlroRexMainActivity.this.finish();
	}

	public void floatingActionSwitchToWeightActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexWeightInputActivity.class);
		intent.putExtra("ParentActivity","Main");
	   startActivity(intent);
	   AlroRexMainActivity.this.finish();
		}
	
	public void floatingActionSwitchToSleepActivity(View v){
		Intent intent = new Intent(AlroRexMainActivity.this,AlroRexSleepActivity.class);
		intent.putExtra("ParentActivity","Main");
	   startActivity(intent);
	   AlroRexMainActivity.this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is first handed to actionBarManager and then to the drawer toggle. The method
		// returns true in every case, so no item falls through to the default handling.
		actionBarManager.launchActivitiesOnMenu(item.getItemId());
 	   // Pass the event to ActionBarDrawerToggle, if it returns
       // true, then it has handled the app icon touch event
       if (mDrawerToggle.onOptionsItemSelected(item)) {
     }
		return true;
	}

	@Override
	public void onStop(){
		super.onStop();
		// Ends the indexing action with one equal to the action started in onStart, then
		// disconnects the client connected there.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
	}

    /**
     * Replaces the default back handling: it shows the exit message centered vertically and
     * finishes the activity.
     */
    public void onBackPressed(){
        String exitMessge = this.getResources().getString(R.string.exitmessage);
        Toast toast = Toast.makeText(this, exitMessge, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        finish();
    }

    @Override
    public void OnFeatureInputUploadReceivedListener(boolean isUplodSuccess){
        if(!isUplodSuccess){
            return; // kept, to be sent again on the next start
        }
        FeatureInputUploadingXMLManager featureInputXMLManager = new FeatureInputUploadingXMLManager(this);
        featureInputXMLManager.deleteXMLFile();
        featureInputXMLManager.generateInitialFeatureInputUploadingXML();
    }

    /**
     * Built afresh on each call with the same name, URL, type and status, so the start in onStart
     * and the end in onStop describe the same action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("AlroRexMain Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());

        // Same language check as in onCreate, here reading the application's configuration. It
        // runs on every start, not only when the activity is created.
        Locale loc = this.getApplication().getResources().getConfiguration().locale;

        int language;
        if(loc.getLanguage().equals(Locale.FRENCH.getLanguage())){
            language = 1; // French
        }
        else
        {
            language = 0; // English
        }

        if(language!=alrorexPreference.getLocale()){
            alrorexPreference.setLocale(language);
            AlroRexMainActivityProfileUpdatingAsyncTask profileUpdatingAsyncTask = new AlroRexMainActivityProfileUpdatingAsyncTask(this);
            profileUpdatingAsyncTask.execute();
        }
    }

    /**
     * Static, so the framework can recreate the fragment itself, which requires a public
     * no-argument constructor and no hidden reference to the activity.
     */
    public static class RatingDialogFragment extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.rating_content)
                    .setTitle(R.string.rating_title)
                    .setPositiveButton(R.string.rating_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Tries the native store link first; if no app can handle that
                                // URI, startActivity throws ActivityNotFoundException and the web
                                // link is opened instead. The dialog is dismissed after either
                                // path.
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.play_store_native_link))));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.play_store_web_link))));
                            }
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.rating_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dismiss();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }




}
