/*
 * Lets the user edit the profile's waist size with three digit wheels, shown in metric or imperial
 * units depending on the global unit preference, and writes the result back to the profile XML.
 * onCreate loads the profile, and generateWaistView inflates the matching wheel view and builds
 * exactly one picker, leaving the other one null. The back key, the home button and the add action
 * all end in exit, which reopens the new-user or regular profile screen. They differ only in
 * whether the picker value is saved straight away or a dialog asks first.
 */
package app.AlroRex.ProfileSettings.WaistSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProfileWaistSettingActivity extends Activity {
	/**
	 * Decides which parent screen exit returns to.
	 */
	private boolean isNewUsr = false;
	/**profileUpdating is used to update the profile values in the XML */
	private ProfileUpdatingManager profileUpdating;
	/**preference is used to get the Global Unit*/
	private AlroRexPreference preference;
	
	/**The LinearLayout used to contain the waist wheel view.*/
	private LinearLayout waistLayout;
	
	/**All the values(information) about the current user are stored in the ProfileEntity */
	private ProfileEntity profile;
	
	/**Used to receive the input given by user (Metric Unit) */
	private WaistValuePickerMetric waistValuePickerMetric;
	
	/**Used to receive the input given by user (Imperial Unit)*/
	private WaistValuePickerImperic waistValuePickerImperic;
	
	/**The imperial picker's selectedWaist as first set from the stored waist*/
	private String initialImperialWaist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**Initialize profileUpdating */
		profileUpdating = new ProfileUpdatingManager();
		// profile refers to the same object as profileUpdating.profile, so the waistSize change
		// made in saveAndExit is what updateProfileXMLFile writes.
		profile = profileUpdating.profile;
		
		setContentView(R.layout.gg_profile_waist);
		// The extra defaults to false, so an intent without it makes exit return to
		// ProfileSettingActivity.
		isNewUsr = getIntent().getBooleanExtra("isNewUsr", false);
		
		waistLayout = (LinearLayout) findViewById(R.id.waistLinearLayout);
		// preference must exist before generateWaistView runs, because that method reads the
		// global unit from it.
		preference = new AlroRexPreference(this);
		
		/**waistLayout is used to put the WaistWheelView inside */
		generateWaistView();
	}
	
	/**Generate the waistView (including NumberPicker to get  the Waist input) depending on the selected unit*/
	public void generateWaistView(){
		// Any unit string other than "Metric" takes the imperial branch. Only one picker field
		// becomes non-null, and askToSaveChanges and saveAndExit check for null to know which
		// picker to read.
		if(preference.getGlobalUnit().equals("Metric")){
			
			WaistMetricWheelView metricWheelView = new WaistMetricWheelView(this);
			
			// The wheel view must be added before the picker is built, because buildWaistPicker
			// looks up the wheels by id from the root view.
			waistLayout.addView(metricWheelView);
			
			/**Instantiate WaistValuePicker and build it */
			waistValuePickerMetric  = new WaistValuePickerMetric(findViewById(android.R.id.content).getRootView());
			waistValuePickerMetric.buildWaistPicker();
			// The stored waist is a metric value; the picker splits it across its digit wheels and
			// also sets selectedWaist from it.
			waistValuePickerMetric.setWaistPickerValue(profileUpdating.profile.waistSize);
		} else {
			WaistImpericWheelView impericWheelView = new WaistImpericWheelView(this);
			
			waistLayout.addView(impericWheelView);
			
			/**Instantiate WaistValuePicker and build it */
			waistValuePickerImperic  = new WaistValuePickerImperic(findViewById(android.R.id.content).getRootView());
			waistValuePickerImperic.buildWaistPicker();
			waistValuePickerImperic.setWaistPickerValue(profileUpdating.profile.waistSize);
			initialImperialWaist = waistValuePickerImperic.selectedWaist;
		}
	}
	
	/**
	 * Used to inflate the option menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_profile, menu);
        
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Reflects the action performed by the user by selecting menu options. 
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        	
        // The add action saves without asking, while home goes through the same change check as
        // the back key.
        case R.id.action_add:
        	saveAndExit();
        	break;
        case android.R.id.home:
            askToSaveChanges();
           break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
	

	/**
	 * Asks whether to save changes before going back to the parent activity.
	 */
	@Override
	public void onBackPressed(){
		askToSaveChanges();
	}
	
	/**
	 * Closes this activity and go back to NEW USR Activity or Profile Activity
	 */
	public void exit(){
		Class<?> parentActivity;
		if(isNewUsr == true){
			parentActivity = ProfileSettingNewUsrActivity.class;
		} else {
			parentActivity = ProfileSettingActivity.class;
		}
		// A new instance of the parent screen is started, and finish then removes this screen from
		// the stack.
		Intent intent = new Intent(this, parentActivity);
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * Shows warning dialog of not saved changes.
	 */
	public void askToSaveChanges(){
		boolean WaistNotChanged = true;
		if(waistValuePickerMetric != null){
			// Both pickers keep selectedWaist as a metric number string. The metric one is compared
			// directly with the stored waistSize, the imperial one with its first value, since that
			// comes from a rounded inch count; when the two are equal the screen closes with no
			// dialog.
			WaistNotChanged = (profile.waistSize == Float.parseFloat(waistValuePickerMetric.selectedWaist));
		} else {
			WaistNotChanged = (Float.parseFloat(initialImperialWaist) == Float.parseFloat(waistValuePickerImperic.selectedWaist));
		}
		
		if(WaistNotChanged){
			exit();
		} else {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.gg_dialog_general, null);
			TextView titleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);
			titleDialog.setText(R.string.changeWarningTitle);
			
			TextView contentDialog = (TextView) view.findViewById(R.id.textViewContentDialog);
			contentDialog.setText(R.string.changeWarningMsg);
			
			dlgBuilder.setView(view);
			
			// Save stores the value and leaves, while the negative button leaves without storing,
			// so either choice closes the screen.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						saveAndExit();
					}

				});
			
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
			   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					exit();	
				}

			});
			
			dlgBuilder.show();
		}
	}
	
	/**
	 * Save the waist data entered and exit the current Activity
	 */
	public void saveAndExit(){

		if(waistValuePickerMetric != null){
			// The imperial picker has already converted its value to metric, so waistSize is
			// always given a metric value here.
			profile.waistSize = Float.parseFloat(waistValuePickerMetric.selectedWaist);
		} else {
			profile.waistSize = Float.parseFloat(waistValuePickerImperic.selectedWaist);
		}

		try {
			profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			Toast.makeText(this, "The profile could not be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		exit();
	}
	
	
}
