/*
 * Shows the profile setting list for a new user and sends each tapped row to its editing screen
 * through ProfileNavigationManager. onCreate builds the rows with setUpProfileListItems, passing
 * the new-user flag, and shows them through a ProfileSettingListAdapter backed by a
 * ProfileUpdatingManager. Each tapped row is matched by its tag against profile string resources.
 * Back and home open a dialog that asks whether to continue or exit, the next action opens
 * RegistrationActivitySimple, and every pause runs RegistrationOnFinish. An App Indexing view
 * action is started in onStart and ended in onStop, using a GoogleApiClient built in onCreate.
 */
package app.AlroRex.ProfileSettings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Registration.RegistrationActivitySimple;
import app.AlroRex.Registration.RegistrationOnFinish;

import com.AlroRex.GlucoGuideplus.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class ProfileSettingNewUsrActivity extends ListActivity {

    /**
     * Always true here; it is passed to setUpProfileListItems so that the list is built for a new
     * user.
     */
    private boolean isNewUsr = true;
    private ProfileUpdatingManager profileUpdating;
    ProfileNavigationManager profileNavigationManager;
    private GoogleApiClient client;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileUpdating = new ProfileUpdatingManager();
        profileNavigationManager = new ProfileNavigationManager(this);
        // The language is set on the XML manager before the adapter is built around
        // profileUpdating.
        profileUpdating.profileXMLManager.setLanguage(AlroRexConfiguration.getLanguage(this));
        setContentView(R.layout.gg_profile_settings);
        final ProfileSettingListAdapter profileSettingListAdapter =
                new ProfileSettingListAdapter(this, profileNavigationManager.setUpProfileListItems(isNewUsr), profileUpdating);
        setListAdapter(profileSettingListAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A row is identified by its view tag, which must equal one of the profile string
                // resources; a null or unmatched tag does nothing.
                final String tag = (String) view.getTag();
                final Context context = getApplicationContext();
                CharSequence text = "";
                Toast toast = null;
                if (tag != null) {
                    // The email and BMI rows can't be edited from here and only show a short
                    // toast.
                    if (tag.equals(context.getString(R.string.profile_email))) {
                        text = "Not editable";
                        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (tag.equals(context.getString(R.string.profile_bmi))) {
                        text = "Not editable";
                        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (tag.equals(context.getString(R.string.profile_name))) {
                        profileNavigationManager.enterNameRecordingActivity();
                    }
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
                    if (tag.equals(context.getString(R.string.profile_access))) {
                        profileNavigationManager.enterAccessCodeRecordingActivity();
                    }

                    if (tag.equals(context.getString(R.string.profile_calories))) {
                        profileNavigationManager.enterCaloriesDistributionRecordingActivity();
                    }
                }
            }
        });
        // Built here and connected in onStart, so onStart depends on onCreate having run first.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onBackPressed() {
        activityBack();
    }

    /**
     * Continue only closes the dialog and leaves the user on this screen; Exit finishes the
     * activity without opening another screen.
     */
    public void activityBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.button_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(getString(R.string.button_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.dialog_registration);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activityBack();
                return true;
            // The next action leaves through saveAndExit, which opens the registration screen.
            case R.id.next:
                saveAndExit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens RegistrationActivitySimple with a fade, then finishes this activity so it does not
     * stay on the back stack.
     */
    private void exit() {
        Class parentActivity = RegistrationActivitySimple.class;
        Intent intent = new Intent(this, parentActivity);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        RegistrationOnFinish registrationOnFinish = new RegistrationOnFinish(this);
        registrationOnFinish.onRegistrationFinish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu_new, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves nothing itself and only calls exit.
     */
    private void saveAndExit() {
        exit();
    }


    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        // Describes this page to App Indexing by name and URL; a new action is built each time for
        // both the start and the end call.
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

        // The client is connected before the view action starts, and onStop ends the action before
        // disconnecting, which keeps the calls paired.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
