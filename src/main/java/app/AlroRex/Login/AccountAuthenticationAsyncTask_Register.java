/*
 * Runs the sign-in or registration exchange from the registration screen, doing network work in
 * doInBackground and handling the reply in onPostExecute. The constructor shows a spinner, and
 * doInBackground fetches a push registration ID when none is stored. It then serializes the
 * account XML, posts it, and keeps the reply in communicationResult. A Profile reply with
 * RegistrationTime signs in an existing user and starts a metadata task whose callback opens the
 * main screen. A Profile reply without it stores placeholder profile data for a new account and
 * opens profile setup.
 */
package app.AlroRex.Login;

import Initialization.RegisteredUserMetaDataAsyncTask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implements the metadata listener so navigation to the main screen waits for the follow-up task;
 * the Integer execute arguments are not read.
 */
public class AccountAuthenticationAsyncTask_Register extends AsyncTask<Integer, Void, String> implements
        RegisteredUserMetaDataAsyncTask.OnUserMetaDataRequestListener {
    private GoogleCloudMessaging gcm;
    private String regid;
    /**
     * Remains empty when the account XML root cannot be obtained, and is then posted as an empty
     * body.
     */
    private String accountRequestContent = "";
    private AlroRexRegisterActivity registerActivity;
    private String TAG = "LGI";
    private AlroRexServerCommunication communication;
    /**
     * Set on the background thread, then read on the UI thread by onPostExecute and
     * updateUserInfo.
     */
    private String communicationResult;
    private String projectNo;
    private String gcmMessage = "";
    private ProgressDialog progressDialog;
    private String communicationDisplayText;

    private AlroRexPreference preference;
    private Boolean isLogin = false;
    private ProfileEntity profileEntity;
    /**
     * The dialog is shown during construction; loginType 0 selects registration wording, every
     * other value selects sign-in wording.
     */
    public AccountAuthenticationAsyncTask_Register(AlroRexRegisterActivity _registActivity){
        registerActivity = _registActivity;
        communication = new AlroRexServerCommunication(_registActivity);
        preference = new AlroRexPreference(_registActivity);
        progressDialog = new ProgressDialog(registerActivity);
        if(registerActivity.account.loginType == 0){//register
            progressDialog.setMessage("Registration....");
            progressDialog.setTitle("Registration in process..");
        }else{
            progressDialog.setMessage("Sign in....");
            progressDialog.setTitle("Please wait....");
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Called from doInBackground since gcm.register blocks on the network. Registration is
     * attempted only while preferences hold "--"; an IOException leaves the account's
     * registrationID unchanged and records the error in gcmMessage. The XML steps always follow.
     */
    private void obtainRegistrationID(){

        if((preference.getRegistrationID()).equals("--") == true) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(registerActivity);
                }
                projectNo = registerActivity.getString(R.string.ProjectNumber);
                regid = gcm.register(projectNo);
                gcmMessage = "Registration ID : " + regid;
                registerActivity.account.registrationID = regid;
                // Storing the ID stops later runs from registering again.
                preference.setRegistrationID(regid);
            } catch (IOException ex) {
                gcmMessage = "Error: " + ex.getMessage();
            }
        }


            /*
            * Step 10, update the xml file
            * */
        try {
            // The account, with any new registrationID, is written before the root is read so the
            // posted XML includes it.
            registerActivity.accountXMLManager.updateAccountXMLFile(registerActivity.account);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

            /*
            * Step 11, obtain the root element
            * */
        Element root = null;
        try {
            // A failure here leaves root null, so nothing is serialized or deleted.
            root = registerActivity.accountXMLManager.obtainRootElement();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        /*
        * Step 12, transfer the xml file into string
        * */
        if (root != null) {
            accountRequestContent = registerActivity.accountXMLManager.rootToString();
            // Deletion happens only after the content is held in accountRequestContent.
            registerActivity.accountXMLManager.deleteXMLFile();
        }
    }

    @Override
    protected String doInBackground(Integer... retryTimes) {
        obtainRegistrationID();
        communicationResult = communication.communicationRequestPost("verifyaction","LoginInfo",accountRequestContent);
        return "done!";
    }

    /**
     * Displays communicationDisplayText, which each branch of onPostExecute sets beforehand.
     */
    private void generateResultDialog(){
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(registerActivity,communicationDisplayText, duration);
        toast.show();

    }
    /**
     * Exact reply strings are matched before the Profile containment test. For example,
     * "<Profile>…<RegistrationTime>…</RegistrationTime></Profile>" signs in an existing user,
     * "<Profile>…</Profile>" alone creates a new account, and an unmatched reply shows the
     * cannot-connect text.
     */
    @Override
    protected void onPostExecute(String result) {
        if (progressDialog!= null) {
            progressDialog.dismiss();
        }
        if (communicationResult.equals("{\"ret\":\"898\"}")){
            communicationDisplayText ="No Network Connection, please try again later";
        }
        else if (communicationResult.equals("Account already exists")){
            communicationDisplayText ="Account already exists";
        }
        else if(communicationResult.equals("Email and password do not match")){
            communicationDisplayText ="Email and password do not match";
        }
        else if(communicationResult.equals("Login success")){
            // Only a toast results; preferences and screens are left as they are.
            communicationDisplayText ="Login success";

        }
        else if (communicationResult.contains("<Profile>")&&communicationResult.contains("</Profile>")){
            if (communicationResult.contains("<RegistrationTime>")&&communicationResult.contains("</RegistrationTime>")){

                communicationDisplayText ="Login successfully, profile downloaded";
                // updateUserInfo also saves the profile ID and unit preferences.
                profileEntity = updateUserInfo();
                if (profileEntity == null) {
                    communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
                    this.generateResultDialog();
                    // Returning early avoids the toast at the end, so only one toast appears.
                    return;
                }
                preference.updateLoginTimes();
                preference.setLogInState(true);
                preference.setEmail(registerActivity.account.Email);
                isLogin = true;
                // The main screen opens only once this task reports success through the callback.
                RegisteredUserMetaDataAsyncTask registeredUserMetaDataAsyncTask = new RegisteredUserMetaDataAsyncTask(registerActivity,isLogin);
                registeredUserMetaDataAsyncTask.setmCallback(AccountAuthenticationAsyncTask_Register.this);
                registeredUserMetaDataAsyncTask.setProfileEntity(profileEntity);
                registeredUserMetaDataAsyncTask.execute();
                ReminderAlarmManagement am = new ReminderAlarmManagement(registerActivity);
                // The closing toast is still shown after this branch.
                am.setNextReminderAlarm();


            }
            else{
                communicationDisplayText ="Account created successfully";
                //update the user information to profile
                Bundle dataBundle = registerActivity.getSavedData();
                // Has to run first, since it writes the profile ID that the following lines read.
                if (updateUserInfo() == null) {//update to xml and get the profile for insert
                    communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
                    this.generateResultDialog();
                    return;
                }

                dataBundle.putString("UserID",preference.getProfileID());
                registerActivity.saveData(0, dataBundle);
                preference.setProfileID(preference.getProfileID());
                registerActivity.account.userID = preference.getProfileID();
                preference.setEmail(registerActivity.account.Email);
                AlroRexConfiguration.setTargetCaloriesForUsers(registerActivity, preference);
                // Balance equals target plus offset, e.g. 1800 for a target of 2000 and an offset
                // of -200.
                preference.setDailyCalorieBalance(preference.getTargetCalories() + preference.getTargetCaloriesOffset());
                //update the profile information to profile xmlfile after the registration
                createInitProfileForRegistration();
                //first to the profile setting
                Intent intent = new Intent(registerActivity, ProfileSettingNewUsrActivity.class);

                // Marks the launch as coming from a new account.
                intent.putExtra("NewUser",true);
                registerActivity.startActivity(intent);
                registerActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // After finish, the closing toast still uses this activity as context.
                registerActivity.finish();

            }

        }
        else{
            communicationDisplayText = "Can not connect to the AlroRex server, please try again later";
        }

        this.generateResultDialog();

    }

    /**
     * Saves the raw reply as the profile XML file, parses it, and returns null on parse failure.
     * The bgUnit and measureUnit strings index the resource arrays; a measureUnit of "0" picks the
     * first GlobalUnits entry.
     */
    private ProfileEntity updateUserInfo(){
        ProfileXMLManager profileXMLManager = new ProfileXMLManager();
        profileXMLManager.writeContentStringToXMLFile(communicationResult);
        ProfileEntity profile = null;
        try {
            profile =profileXMLManager.generateProfileFromXMLFile();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (profile == null) {
            return null;
        }
        preference.setProfileID(profile.userID);
        preference.setBGUnit(registerActivity.getResources().getStringArray(R.array.bgUnits)[Integer.valueOf(profile.bgUnit)]);
        preference.setGlobalUnit(registerActivity.getResources().getStringArray(R.array.GlobalUnits)[Integer.valueOf(profile.measureUnit)]);
        return profile;
    }

    /**
     * Fills a new profile from fixed default strings routed through a Bundle and parsed into typed
     * fields. It stores one weight record and writes the profile XML. The profile ID must already
     * be in preferences.
     */
    public void createInitProfileForRegistration(){
        //fill something into the profile file
        Bundle registrationDataBundle = new Bundle();
        registrationDataBundle.putString("AccessCode","");
        registrationDataBundle.putString("LastName","");
        registrationDataBundle.putString("FirstName","");

        registrationDataBundle.putString("BMI","25.0");
        registrationDataBundle.putString("WaistSize","80");
        registrationDataBundle.putString("DOBYear","1975");
        registrationDataBundle.putString("Gender","0");
        registrationDataBundle.putString("Weight","65");
        registrationDataBundle.putString("Height","175");
        registrationDataBundle.putString("BodyType","Normal weight");


        ProfileEntity profile  = new ProfileEntity();
        profile.accessCode = registrationDataBundle.getString("AccessCode");
        profile.firstName = registrationDataBundle.getString("FirstName");
        profile.lastName = registrationDataBundle.getString("LastName");
        profile.BMI = Float.parseFloat(registrationDataBundle.getString("BMI"));
        profile.waistSize = Float.parseFloat(registrationDataBundle.getString("WaistSize"));
        profile.userID = preference.getProfileID();
        profile.DOBYear = Integer.parseInt(registrationDataBundle.getString("DOBYear"));
        profile.gender = registrationDataBundle.getString("Gender");
        profile.height = Float.parseFloat(registrationDataBundle.getString("Height"));
        profile.weight = Float.parseFloat(registrationDataBundle.getString("Weight"));
        profile.registrationDate = new Date();
        // Adds one 0 entry to medicationConditions.
        profile.medicationConditions.add(0);
        //save the information into the local db
        AlroRexDBManager dbManager = new AlroRexDBManager(registerActivity);
        // The database is opened per profile ID, the one set by updateUserInfo.
        dbManager.open(preference.getProfileID());
        WeightEntity we = new WeightEntity();
        // String.valueOf turns the float 65 into "65.0".
        we.weightValue = String.valueOf(profile.weight);
        // The weight entry is timestamped with the same date as the profile's registration.
        we.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(profile.registrationDate);
        // A random UUID is assigned only when the entity's UUID is empty.
        if(we.UUID.equals("")){
            we.UUID = UUID.randomUUID().toString();
        }
        dbManager.insertWeightRecord(we);
        dbManager.close();

        ProfileXMLManager profileXMLManager = new ProfileXMLManager();
        // The initial file must exist before updateProfileXMLFile fills it.
        profileXMLManager.createInitProfileXMLFile();
        try {
            profileXMLManager.updateProfileXMLFile(profile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    private void toMainActivity(){

        Intent intent = new Intent(registerActivity, AlroRexMainActivity.class);
        registerActivity.startActivity(intent);
        registerActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        registerActivity.finish();
    }

    /**
     * On failure no navigation occurs, and the registration screen stays open without the spinner.
     */
    @Override
    public void onUserMetaDataRequestListener(boolean success) {
        if(success){
            toMainActivity();
        }
    }
}
