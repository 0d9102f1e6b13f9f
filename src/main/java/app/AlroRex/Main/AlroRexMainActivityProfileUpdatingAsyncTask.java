/*
 * Sends the user's profile, tagged with the current language, to the server off the main thread
 * and reports the reply in a toast. The constructor runs on the calling thread and serializes the
 * profile XML, so the request body is fixed when the task is created. doInBackground only posts
 * that body. onPostExecute maps the reply text to a message and to a pending-update flag kept in
 * private shared preferences.
 */
package app.AlroRex.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexMainActivityProfileUpdatingAsyncTask extends AsyncTask<Integer, Integer, String> {

    private ProfileUpdatingManager profileUpdatingManager;
    private AlroRexServerCommunication communication;
    private AlroRexMainActivity mainActivity;
    private String profileRequestContent;
    private String communicationResult;
    private String communicationDisplayText;
    private SharedPreferences sharedPref;

    public AlroRexMainActivityProfileUpdatingAsyncTask(AlroRexMainActivity _mainActivity){
        mainActivity = _mainActivity;
        Context context = mainActivity;
        communication = new AlroRexServerCommunication(mainActivity);
        profileUpdatingManager = new ProfileUpdatingManager();
        // The language is set before rootToString, so the serialized request body carries it.
        profileUpdatingManager.profileXMLManager.setLanguage(AlroRexConfiguration.getLanguage(context));
        profileRequestContent = profileUpdatingManager.profileXMLManager.rootToString();
        sharedPref = context.getSharedPreferences(mainActivity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Posts under the action regaction and the kind Profile; the reply is kept in a field so
        // onPostExecute can read it on the main thread.
        communicationResult = communication.communicationRequestPost("regaction", "Profile", profileRequestContent);
        return "done!";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    public void generateResultDialog(){
        // Uses the application context, so the toast does not depend on the activity still being
        // on screen.
        Context context = this.mainActivity.getApplicationContext();
        CharSequence text = communicationDisplayText;
        int duration = Toast.LENGTH_LONG;
        {
            Toast toast = Toast.makeText(context, text, duration);

            toast.show();

        }
    }

    @Override
    protected void onPostExecute(String result){
        // The JSON reply {"ret":"898"} is taken as no network, and the profile-updating flag is
        // set to 1 to mark the update as still pending.
        if(communicationResult.equals("{\"ret\":\"898\"}")){
            communicationDisplayText = "No Network Connection, please try again later";
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(mainActivity.getString(R.string.preference_updating_profile_key), 1);
            editor.commit();
        }else{
            if(communicationResult.equals("Account already exists")){
                communicationDisplayText = "Account already exists";
            }
            else if(communicationResult.equals("Email and password do not match")){
                communicationDisplayText = "Email and password do not match";
            }else if(communicationResult.equals("Login success")){
                communicationDisplayText = "Login success";

            }
            else if(communicationResult.equals("Initial Registration Success")){
                communicationDisplayText = "Updating Profile Success";
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(mainActivity.getString(R.string.preference_updating_profile_key), 0);
                editor.commit();
            }else{
                communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
            }
        }

        this.generateResultDialog();
    }
}
