/*
 * Does what RegistrationOnFinish does, but first turns registration form values into a profile.
 * The values arrive as strings in a Bundle. For a valid account it builds a ProfileEntity, stores
 * the starting weight as the first weight record in the user's database, and writes a new profile
 * XML file. It then refreshes the feature-input, recommendation and records upload files.
 * uploadingProfile relies on the profile and manager set during that call.
 */
package app.AlroRex.Registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecommendationRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputUploadingXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Registration.Profile.ProfileUploadingAsyncTask;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RegistrationOnFinishWithProfile {
	private Context mCtx;
	private ProfileEntity profile;
	private ProfileXMLManager profileXMLManager;
	private AlroRexPreference preference;
	private RecommendationRequestXMLManager recommendationRequestXMLManager;
	private ProfileUploadingAsyncTask profileAsyncTask;
	private PackageInfo packInfo;

	public RegistrationOnFinishWithProfile(Context ctx){
		mCtx = ctx;
		preference = new AlroRexPreference(mCtx);
		recommendationRequestXMLManager = new RecommendationRequestXMLManager(mCtx);
	}
	/**
	 * Numeric Bundle entries are parsed from strings. A missing or malformed BMI, waist, year,
	 * height or weight throws before anything is stored.
	 */
	public void onRegistrationFinish(Bundle dataBundle) {
		String userID;
		userID = preference.getProfileID();
		if (userID.equals("0")) {
			CharSequence text = "Invalid user account..";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(mCtx, text, duration);
			toast.show();
		} else {
			profile = new ProfileEntity();
			profile.accessCode = dataBundle.getString("AccessCode");
			profile.firstName = dataBundle.getString("FirstName");
			profile.lastName = dataBundle.getString("LastName");
			// For example, "23.5" becomes 23.5f.
			profile.BMI = Float.parseFloat(dataBundle.getString("BMI"));
			profile.waistSize = Float.parseFloat(dataBundle.getString("WaistSize"));
			profile.userID = userID;
			profile.DOBYear = Integer.parseInt(dataBundle.getString("DOBYear"));
			profile.gender = dataBundle.getString("Gender");
			profile.height = Float.parseFloat(dataBundle.getString("Height"));
			profile.weight = Float.parseFloat(dataBundle.getString("Weight"));
			// The same timestamp serves as the registration date and as the weight's measurement
			// time.
			profile.registrationDate = new Date();

			//weight
			AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
			// The database is opened per profile ID and closed right after the single insert.
			dbManager.open(preference.getProfileID());
			WeightEntity we = new WeightEntity();
			// The weight is stored as text, so 70.0f becomes "70.0".
			we.weightValue = String.valueOf(profile.weight);
			we.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(profile.registrationDate);
			// A random UUID is assigned only while the entity's UUID is still empty.
			if (we.UUID.equals("")){
				we.UUID  = UUID.randomUUID().toString();
			}
			dbManager.insertWeightRecord(we);
			dbManager.close();

			profileXMLManager = new ProfileXMLManager();
			// A fresh initial file is created and then filled with the profile. If the update
			// throws, the exception is only printed and the initial file remains.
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

			FeatureInputUploadingXMLManager featureInputUploadingXMLManager = new FeatureInputUploadingXMLManager(mCtx);
			featureInputUploadingXMLManager.appendFeatureInputToUploadingXMLString();
			updateRecommendationRequest();
			updateRecordsUploadRequest();
		}
	}
	/**
	 * Call this only after onRegistrationFinish has taken the valid-account branch. That branch is
	 * what sets profile and profileXMLManager.
	 */
	public void uploadingProfile(){
		profileAsyncTask = new ProfileUploadingAsyncTask(mCtx, profile, profileXMLManager.rootToString());
		profileAsyncTask.execute();
	}

	private void updateRecordsUploadRequest(){
		RecordsUploadingXMLManager recordsUploadingXMLManager = new RecordsUploadingXMLManager(mCtx);
		recordsUploadingXMLManager.deleteXMLFile();
		recordsUploadingXMLManager.generateInitRecordsUploadingXml();
	}
	/**
	 * The version name is fetched for this package and embedded in the regenerated request. The
	 * old file is deleted before the new content is written.
	 */
	private void updateRecommendationRequest(){
		PackageManager packageManager = mCtx.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
			Log.i("Version", packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		recommendationRequestXMLManager.deleteXMLFile();
		String recommendationRequestUploadingContent = recommendationRequestXMLManager.generateRecommendationRequestUploadingXml(packInfo.versionName);	
		recommendationRequestXMLManager.writeContentStringToXMLFile(recommendationRequestUploadingContent);
	}

}
