/*
 * Sends the registration profile to the server on a background thread and reports the outcome in a
 * toast. The constructor shows a spinner dialog at once, and doInBackground posts the request text
 * and keeps the server reply in a field. onPostExecute runs on the UI thread: it dismisses the
 * spinner, maps the reply to a message and shows it. Only the initial-registration reply marks the
 * user as logged in and sets target calories.
 */
package app.AlroRex.Registration.Profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

/**
 * Background Async Task that uploads the registration profile
 * */
public class ProfileUploadingAsyncTask extends AsyncTask<Integer, Integer, String> {

    private String communicationResult;
    private String communicationDisplayText;
    // Progress Dialog
    private ProgressDialog progressDoalog;

    private AlroRexServerCommunication communication;
    private Context mCtx;
    private String profileRequestContent;

    public ProfileUploadingAsyncTask(Context ctx, ProfileEntity _profileEntity, String _profileRequestContent) {
        mCtx = ctx;
        communication = new AlroRexServerCommunication(mCtx);
        profileRequestContent = _profileRequestContent;

        // Shown in the constructor, so the spinner appears as soon as the task is created, before
        // execute is called. The context must therefore be one that can host a dialog.
        progressDoalog = new ProgressDialog(mCtx);
        progressDoalog.setMessage("Registration....");
        progressDoalog.setTitle("Registration in process..");
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.show();
    }

    /**
     * Posting the profile in background thread
     * */
    @Override
    protected String doInBackground(Integer... arg0) {
        // The reply is kept in a field for onPostExecute, which AsyncTask runs on the UI thread
        // after this method returns. The returned string is not what gets checked.
        communicationResult= communication.communicationRequestPost("regaction","Profile",profileRequestContent);
        return "done!";
    }

    protected void onProgressUpdate(Integer... arg0) {

    }

    public void generateResultDialog()
    {
        CharSequence text = communicationDisplayText;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(mCtx, text, duration);
        toast.show();
    }

    /**
     * After completing background task **
     * */
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the progress dialog
        if(progressDoalog != null)
        {
            progressDoalog.dismiss();
        }

        //check the communication result
        if(communicationResult.equals("{\"ret\":\"898\"}"))
        {
            communicationDisplayText = "No Network Connection, please try again later";
        }
        else if(communicationResult.equals("Account already exists"))
        {
            communicationDisplayText = "Account already exists";
        }
        else if(communicationResult.equals("Email and password do not match"))
        {
            communicationDisplayText = "Email and password do not match";
        }
        else if(communicationResult.equals("Login success"))
        {
            communicationDisplayText = "Login success";
        }
        else if(communicationResult.equals("Initial Registration Success"))
        {
            communicationDisplayText = "Registration Success";
            // Updates the login record and sets the logged-in flag, then computes target calories
            // from that preference.
            AlroRexPreference preference = new AlroRexPreference(mCtx);
            preference.updateLoginTimes();
            preference.setLogInState(true);

            AlroRexConfiguration.setTargetCaloriesForUsers(mCtx, preference);
        }
        else {
            communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
        }
        // Every branch ends in one long toast showing the chosen text.
        generateResultDialog();
    }
}
