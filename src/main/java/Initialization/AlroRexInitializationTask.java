/*
 * Runs the startup sequence for the launch screen: it shows the app version, sets up local files
 * and default preferences, copies the user ID from the profile XML into preferences, and
 * increments a launch counter. A user ID of "0" leads to the introduction screen on the first
 * counted launch and to the login screen after that. Any other ID starts a
 * RegisteredUserMetaDataAsyncTask with this object as its callback, and a true result marks the
 * user logged in and opens the main screen. The Activity and status view given to the constructor
 * are shared by every step. initialization() must run before the callback, because it creates the
 * preference object and progress bar that the callback uses.
 */
package Initialization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexXMLInitManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Login.AlroRexLoginActivity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Registration.Introduction.IntroductionActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class AlroRexInitializationTask implements RegisteredUserMetaDataAsyncTask.OnUserMetaDataRequestListener{
    private ProgressBar uploadingProgressBar;
    private PackageInfo   packInfo;
    private Activity contextActivity;
    private AlroRexPreference alrorexPreference;
    private ProfileXMLManager profileXMLManager;
    /**
     * Set by any failure while reading package info or the profile XML, never cleared, and
     * returned by initialization().
     */
    private boolean hasError=false;
    private TextView statusView;
    /**
     * Passed to RegisteredUserMetaDataAsyncTask, and set to false only just before that call.
     */
    private Boolean isLogIn = true;
    private int language;

    public AlroRexInitializationTask(Activity contextActivity, TextView statusTextView) {
        this.contextActivity = contextActivity;
        statusView = statusTextView;
    }

    /**
     * Returns only errors from the synchronous steps. The metadata request finishes later and
     * reports through onUserMetaDataRequestListener, so its outcome is not part of the return
     * value.
     */
    public boolean initialization() {
        statusView.setText("Uploading Meal Images...");

        statusView.setText("Initializing, please wait...");
        // Must come before the preference and profile reads, since it sets up the files and
        // default preferences they rely on.
        initialFileSystem();

        alrorexPreference = new AlroRexPreference(contextActivity);
        //get profile id from profile.xml
        obtainUserIDFromProfile();

        //update and get access times
        int accessTime = alrorexPreference.getAccessTimes();
        // The counter is incremented on every run before toOtherActivities reads it. For example,
        // a fresh install reads 0, saves 1 and goes to the introduction; the next launch saves 2
        // and goes to login.
        accessTime++;
        alrorexPreference.setAccessTimes(accessTime);

        uploadingProgressBar = (ProgressBar) contextActivity.findViewById(R.id.uploadingProgressBar);
        uploadingProgressBar.animate();

        // Filled from the profile XML by obtainUserIDFromProfile; the value "0" is treated as no
        // registered user.
        String userID = alrorexPreference.getProfileID();

        statusView.setText(contextActivity.getString(R.string.initialization_title));

        ////////////////////Uploading Process with userID////////////////////////
        if( !userID.equals("0"))
        {
            isLogIn = false;
            RegisteredUserMetaDataAsyncTask registeredUserMetaDataAsyncTask = new RegisteredUserMetaDataAsyncTask(contextActivity, isLogIn);
            registeredUserMetaDataAsyncTask.setmCallback(this);
            // Runs asynchronously, so the progress bar stays visible until the callback hides it.
            registeredUserMetaDataAsyncTask.execute();
        }
        else {
            ////////////////to introduction or login part/////////////////////////
            toOtherActivities();
            uploadingProgressBar.setVisibility(View.GONE);
        }

        return  hasError;
    }

    private void initialFileSystem() {
        TextView version = (TextView) contextActivity.findViewById(R.id.versionText);
        PackageManager pm = contextActivity.getPackageManager();
        try {
            packInfo = pm.getPackageInfo(contextActivity.getPackageName(), 0);
            Log.i("VNumber: ", packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            hasError = true;
        }
        // Builds the label in the form "version <versionName> (r<versionCode>)".
        version.setText("version "+ packInfo.versionName+" (r"+packInfo.versionCode+")");

        //Initial File System Configuration file and default setting
        AlroRexXMLInitManager alroRexXmlInitManager = new AlroRexXMLInitManager();
        // The package info read above is handed to the XML init manager along with the activity.
        alroRexXmlInitManager.initialFileAndPreference(contextActivity, packInfo);
        statusView.setText("initializing...");
    }

    /**
     * Each parse failure is caught, logged and flagged in hasError, and the stored profile ID is
     * then left unchanged.
     */
    private void obtainUserIDFromProfile() {
        profileXMLManager = new ProfileXMLManager();
        try {
            alrorexPreference.setProfileID(profileXMLManager.generateProfileFromXMLFile().userID);
        } catch(DOMException e){
            hasError=true;
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            hasError=true;
            e.printStackTrace();
        } catch (SAXException e) {
            hasError=true;
            e.printStackTrace();
        } catch (IOException e) {
            hasError=true;
            e.printStackTrace();
        } catch (ParseException e) {
            hasError=true;
            e.printStackTrace();
        }
    }

    private void toOtherActivities() {
        // A count of exactly 1 marks the first counted launch.
        if(alrorexPreference.getAccessTimes()==1) {
            toIntroductionActivity();
        }
        else {
            toLogInActivity();
        }
    }

    /**
     * Finishing the current activity takes the launch screen off the back stack, and a fade
     * replaces the default transition.
     */
    public void toMainActivity() {
        Intent i = new Intent(contextActivity, AlroRexMainActivity.class);
        contextActivity.startActivity(i);
        contextActivity.finish();
        contextActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void toIntroductionActivity() {
        Intent i = new Intent(contextActivity, IntroductionActivity.class);
        contextActivity.startActivity(i);
        contextActivity.finish();
        contextActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void toLogInActivity() {
        Intent i = new Intent(contextActivity, AlroRexLoginActivity.class);
        contextActivity.startActivity(i);
        contextActivity.finish();
        contextActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onUserMetaDataRequestListener(boolean result) {
        // On a false result only the progress bar is hidden and no screen is opened, so the user
        // stays on the launch screen.
        uploadingProgressBar.setVisibility(View.GONE);
        if(result) {
            alrorexPreference.updateLoginTimes();
            alrorexPreference.setLogInState(true);
            toMainActivity();
        }
    }
}
