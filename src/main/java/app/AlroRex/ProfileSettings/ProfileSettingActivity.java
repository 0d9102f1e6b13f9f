/*
 * Shows the profile as a list of labelled rows and sends a tapped row to that field's editor
 * screen. onCreate builds a ProfileUpdatingManager for the profile data and a
 * ProfileNavigationManager for both the row titles and the navigation. It hands both to
 * ProfileSettingListAdapter, which renders each row and tags it with its title string. The click
 * listener matches that tag to pick an editor. Back and the next action start an asynchronous
 * profile save and go to the main screen, while up goes there without saving. onStart and onStop
 * pair the app-indexing start and end calls around connecting and disconnecting the client.
 */
package app.AlroRex.ProfileSettings;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * ProfileSettingActivity is the general entrance of all profile list items.
 */
public class ProfileSettingActivity extends ListActivity {

    /**
     * ProfileUpdating is the manager of LocalProfile XML information.
     */
    private ProfileUpdatingManager profileUpdating;

    /**
     * profile is the LocalProfile XML information
     */
    private ProfileEntity profile;

    /**
     * ProfileNavigationManager is the manager of each ProfileSetting items' navigation.
     */
    ProfileNavigationManager profileNavigationManager;

    /**
     * ProfileUpdatingAsyncTask is Async update task
     */
    private ProfileUpdatingAsyncTask profileUpdatingAsyncTask;

    //where toggle: decide whether it is a new user
    private boolean isNewUsr = false;

    /**
     * Setup order matters: the profile and the navigation manager must exist before the adapter is
     * built, because the adapter reads the profile and the row list comes from the navigation
     * manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //instance of ProfileUpdatingManager
        profileUpdating = new ProfileUpdatingManager();
        // Receives this activity so it can start the editor screens from here.
        profileNavigationManager = new ProfileNavigationManager(this);
        profile = profileUpdating.profile;

        setContentView(R.layout.gg_profile_settings);

        //customized ListViewAdapter to set up each list item
        ProfileSettingListAdapter profileSettingListAdapter =
                new ProfileSettingListAdapter(this,
                        profileNavigationManager.setUpProfileListItems(isNewUsr),
                        profileUpdating);

        //set listview adapter
        setListAdapter(profileSettingListAdapter);

        //list item action
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the title string that the adapter set on the row, or null for rows
                // whose title it did not recognise, and those rows ignore taps.
                String tag = (String) view.getTag();
                Context context = getApplicationContext();
                // Each check compares against a string resource. Email and BMI only show a short
                // toast, and every other known tag calls one navigation method.
                if (tag != null) {
                    //block the user from changing email.
                    if (tag.equals(context.getString(R.string.profile_email))) {
                        CharSequence text = "Not editable";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                    //block the user from changing BMI.
                    if (tag.equals(context.getString(R.string.profile_bmi))) {
                        CharSequence text = "Not editable";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                    //process user name entry
                    if (tag.equals(context.getString(R.string.profile_name))) {
                        // The name and ID editors reached from here read the isNewUsr extra to
                        // decide whether to return to this screen.
                        profileNavigationManager.enterNameRecordingActivity();
                    }
                    //process ID
                    if (tag.equals(context.getString(R.string.profile_ID))) {
                        profileNavigationManager.enterIDActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_gender))) {
                        profileNavigationManager.enterGenderActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_birth))) {
                        profileNavigationManager.enterDOBActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_condition))) {
                        profileNavigationManager.enterMedicalConditionActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_units))) {
                        profileNavigationManager.enterUnitsActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_weight))) {
                        profileNavigationManager.enterWeightRecordingActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_height))) {
                        profileNavigationManager.enterHeightActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_waist))) {
                        profileNavigationManager.enterWaistRecordingActivity();
                    }

                    if(tag.equals(context.getString(R.string.profile_access))) {
                        profileNavigationManager.enterAccessCodeRecordingActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_calories))) {
                        profileNavigationManager.enterCaloriesDistributionRecordingActivity();
                    }
                }
            }
        });

        //client application Index with Google and Google Search
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Back press saves the profile and exits.
     */
    @Override
    public void onBackPressed() {
        // Back always saves instead of asking, unlike the single-field editors.
        saveAndExit();
    }

    //rewrite action bar's menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Next saves and leaves, while home leaves without starting a save.
            case R.id.next:
                saveAndExit();
                break;
            case android.R.id.home:
                exit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Navigate to AlroRexMainActivity, and exit this setting.
     */
    private void exit() {
        // Opens the main screen with a fade and finishes this list, so back from the main screen
        // does not reopen it.
        Class nextActivity = AlroRexMainActivity.class;
        Intent intent = new Intent(this, nextActivity);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save the profile changes to XML file, and exit current profile setting
     */
    private void saveAndExit() {
        //update XML in an AsyncTask
        profileUpdatingAsyncTask = new ProfileUpdatingAsyncTask(this);
        // The save runs in the background and exit is called right after starting it, so leaving
        // does not wait for the write to finish.
        profileUpdatingAsyncTask.execute();
        exit();
    }


    private GoogleApiClient client;

    /**
     * Builds a completed view action describing this page. onStart and onStop both call it, so the
     * start and end calls report matching actions.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ProfileSetting Page")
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

        // The client is connected before the indexing start call that uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Indexing is ended before the client disconnects, mirroring the order in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
