/*
 * Registers a new user with the server in the background and applies the server's replies locally.
 * The constructor reads the stored profile XML and, when it holds a usable account, also builds a
 * brand request. doInBackground posts the brand request and then the profile, each only while the
 * network is up, and stores both reply strings in fields. onPostExecute then runs on the UI
 * thread: it reads those fields, stores brand data, and on a successful registration marks the
 * user logged in and sets calorie targets. Finally it reports the outcome to the callback.
 */
package app.AlroRex.Registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NewUserRegistrationRequestAsyncTask extends AsyncTask<String, Integer, String> {

	public interface OnRegistrationReceivedListener {
		public void onRegistrationReceivedListener(boolean result);
	}
	/**
	 * The same instance first loads the profile and then serialises its loaded root, so
	 * rootToString must follow generateProfileFromXMLFile.
	 */
	ProfileXMLManager profileXMLManager = new ProfileXMLManager();
	private OnRegistrationReceivedListener mCallback;
    private String profileRequestContent;
	private String brandRequestString;
	private String brandInfoCommunicationResult;
	private String profileUploadingCommunicationResult;
	private AlroRexServerCommunication communication;
	private static final String TAG = "NURAT";

	private Context mCtx;
    private ProfileEntity profileEntity;
	AlroRexPreference alrorexPreference;
	
	public NewUserRegistrationRequestAsyncTask (Context ctx){
		mCtx = ctx;
		communication = new AlroRexServerCommunication(mCtx);
        try {
            // If any parse exception is caught here, profileEntity stays null and
            // profileRequestContent may stay null. The check below then skips the brand request.
            profileEntity = profileXMLManager.generateProfileFromXMLFile();
            profileRequestContent = profileXMLManager.rootToString();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
		alrorexPreference = new AlroRexPreference(mCtx);
		BrandRequestXMLManager brandRequestXMLManager = new BrandRequestXMLManager (mCtx);
        // The null check comes first, so a failed load never dereferences the entity. A user ID of
        // "0" or an empty access code means there is no account to request brands for, and
        // brandRequestString stays null.
        if (profileEntity != null && !profileEntity.userID.equals("0") && !profileEntity.accessCode.equals("")) {
		    brandRequestXMLManager.updateBrandRequestXML(profileEntity.userID, profileEntity.accessCode);
		    brandRequestString = brandRequestXMLManager.rootToString();
        }
	}

	/**
	 * The parameter is typed to the activity, not to the listener interface, so only that activity
	 * can be registered.
	 */
	public void setCallback(RegistrationActivitySimple activity) {
		mCallback = activity;
	}

	@Override
	protected String doInBackground(String... params) {

		// The network is checked again before each post, so losing the connection between them
		// skips only the later post.
		if(AlroRexConfiguration.checkNetworkConnection(mCtx)){
			if (brandRequestString != null){
				brandInfoCommunicationResult = communication.communicationRequestPost("brand", 
						"accesscode", brandRequestString);
				communication = null;
			}
		}
		if(AlroRexConfiguration.checkNetworkConnection(mCtx)){
			// A fresh communication object is created because the brand step nulls the previous
			// one.
			communication = new AlroRexServerCommunication(mCtx);
			profileUploadingCommunicationResult = communication.communicationRequestPost("regaction", 
					"Profile", profileRequestContent);
			communication = null;
		}

		// onPostExecute ignores this value. The real results travel through the two reply fields.
		return "done!";
	}

	@Override
	protected void onPostExecute(String result) {

		parsingBrandInfo();
		parsingProfileUploadingResult();

		// Only the exact reply "Initial Registration Success" counts. A null reply, from no
		// network or a skipped post, also shows the toast and reports false.
		boolean registered = "Initial Registration Success".equals(profileUploadingCommunicationResult);
		if (!registered)
			Toast.makeText(mCtx, "Can not connect to the AlroRex server, please try again later", Toast.LENGTH_LONG).show();
		if (mCallback != null)
			mCallback.onRegistrationReceivedListener(registered);
	}
	/**
	 * Checks run in order: the exact error reply, then substring markers. Only a reply containing
	 * both "<Brand>" and "<BrandID>" is written to the brand XML. Any other reply is dropped
	 * without a log.
	 */
	public void parsingBrandInfo(){
		if (brandInfoCommunicationResult != null){
			if (brandInfoCommunicationResult.equals("{\"ret\":\"898\"}")) {
				Log.e(TAG, "CommunicationError: " + brandInfoCommunicationResult);
			}else if (brandInfoCommunicationResult.contains("Xml format error")) {
				Log.e(TAG, "CommunicationError: Xml format error");
			}else if (brandInfoCommunicationResult.contains("AccessCode not found")) {
				// Unknown access code: no brand to store
			}else if (brandInfoCommunicationResult.contains("<Brand>") && brandInfoCommunicationResult.contains("<BrandID>")){
				BrandXMLManager brandXMLManager = new BrandXMLManager(mCtx);
				brandXMLManager.writeContentStringToXMLFile(brandInfoCommunicationResult);
			}
		}else {
			Log.e(TAG, "brandInfocommunicationResult = NULL");
		}
	}
	public void parsingProfileUploadingResult(){
		// The only success branch raises the login count, sets the logged-in flag and computes
		// targets. It then stores target plus offset as the daily balance: a target of 2000 and an
		// offset of 150 give 2150.
		if(profileUploadingCommunicationResult != null && !profileUploadingCommunicationResult.equals("{\"ret\":\"898\"}")){
			if(profileUploadingCommunicationResult.equals("Initial Registration Success")){
				AlroRexPreference preference = new AlroRexPreference(mCtx);
				preference.updateLoginTimes();
				preference.setLogInState(true);
				AlroRexConfiguration.setTargetCaloriesForUsers(mCtx, preference);
				alrorexPreference.setDailyCalorieBalance(alrorexPreference.getTargetCalories()+alrorexPreference.getTargetCaloriesOffset());
			}
		}
	}
}
