/*
 * Sends the stored profile to the server off the UI thread and then reports the outcome in a
 * toast. The constructor builds the whole request body up front by loading the profile through
 * ProfileUpdatingManager, setting the language on its XML manager and serializing the XML root to
 * a string. doInBackground posts that string and keeps the raw reply. onPostExecute maps the reply
 * to a message on the UI thread and sets or clears the updating-profile preference flag.
 */
package app.AlroRex.ProfileSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

public class ProfileUpdatingAsyncTask extends AsyncTask<Integer, Integer, String>{
    private AlroRexServerCommunication communication;
    private String communicationDisplayText;
    private String communicationResult;
    private ProfileUpdatingManager profileUpdatingManager;
    private ProfileSettingActivity profileSettingActivity;
    private String profileRequestContent;
    private SharedPreferences sharedPref;
    /**
     * The request text is fixed here, so profile changes saved after the task is constructed are
     * not sent. The language is set before rootToString so that it appears in the serialized XML.
     */
    public ProfileUpdatingAsyncTask(ProfileSettingActivity _tutorialActivity)
    {
        profileSettingActivity = _tutorialActivity;
        Context context = profileSettingActivity;
        communication = new AlroRexServerCommunication(profileSettingActivity);
        profileUpdatingManager = new ProfileUpdatingManager();
        profileUpdatingManager.profileXMLManager.setLanguage(AlroRexConfiguration.getLanguage(context));
        profileRequestContent =  profileUpdatingManager.profileXMLManager.rootToString();
        sharedPref = context.getSharedPreferences(
                profileSettingActivity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }
    @Override
    protected String doInBackground(Integer... params) {
        // The reply is stored in a field rather than returned, because onPostExecute reads
        // communicationResult directly and ignores the "done!" result.
        communicationResult =
                communication.communicationRequestPost("regaction", "Profile", profileRequestContent);
        return "done!";
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {}

    /**
     * Shows communicationDisplayText, so it must run only after onPostExecute has chosen the text.
     * It uses the application context so the toast does not depend on the activity window.
     */
    public void generateResultDialog()
    {
        Context context = profileSettingActivity.getApplicationContext();
        CharSequence text = communicationDisplayText;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    @Override
    protected void onPostExecute(String result) {
        // Replies are matched as exact strings, and any reply not listed here falls through to the
        // generic server message.
        if(communicationResult.equals("{\"ret\":\"898\"}")) {
            communicationDisplayText = "No Network Connection, please try again later";
            SharedPreferences.Editor editor = sharedPref.edit();
            // Stores 1 under the updating-profile key. Only the success branch resets it to 0, and
            // the other branches leave the stored value as it was.
            editor.putInt(profileSettingActivity.getString(R.string.
                    preference_updating_profile_key), 1);
            editor.commit();
        }else if(communicationResult.equals("Account already exists")) {
            communicationDisplayText = "Account already exists";
        }
        else if(communicationResult.equals("Email and password do not match")) {
            communicationDisplayText = "Email and password do not match";

        }
        else if(communicationResult.equals("Login success")) {
            communicationDisplayText = "Login success";
        }
        else if(communicationResult.equals("Initial Registration Success")) {
            // The server's registration-success reply is shown to the user as a profile update
            // success, and the flag is cleared.
            communicationDisplayText = "Updating Profile Success";
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(profileSettingActivity.getString(R.string.
                    preference_updating_profile_key), 0);
            editor.commit();
        }
        else {
            communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
        }
        generateResultDialog();
    }
}
