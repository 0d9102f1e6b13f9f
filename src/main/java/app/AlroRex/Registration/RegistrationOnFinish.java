/*
 * Refreshes the local upload files once registration ends for an existing account. A stored
 * profile ID of "0" only shows a toast. Otherwise it appends the feature input to its upload XML,
 * rebuilds the recommendation request stamped with the app's version name, and resets the records
 * upload file. uploadingProfile separately starts an asynchronous profile upload.
 */
package app.AlroRex.Registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecommendationRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputUploadingXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Registration.Profile.ProfileUploadingAsyncTask;

public class RegistrationOnFinish {
	private Context mCtx;
	private ProfileEntity profile;
	private ProfileXMLManager profileXMLManager;
	private AlroRexPreference preference;
	private RecommendationRequestXMLManager recommendationRequestXMLManager;
	private ProfileUploadingAsyncTask profileAsyncTask;
	private PackageInfo packInfo;

	public RegistrationOnFinish(Context ctx){
		mCtx = ctx;
		preference = new AlroRexPreference(mCtx);
		recommendationRequestXMLManager = new RecommendationRequestXMLManager(mCtx);
	}

	public void onRegistrationFinish() {
		// A profile ID of "0" means no account, so nothing is written.
		if (preference.getProfileID().equals("0")) {
			CharSequence text = "Invalid user account..";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(mCtx, text, duration);
			toast.show();
		} else {

			FeatureInputUploadingXMLManager featureInputUploadingXMLManager = new FeatureInputUploadingXMLManager(mCtx);
			featureInputUploadingXMLManager.appendFeatureInputToUploadingXMLString();
			// These steps run in order: feature input, recommendation request, then records.
			updateRecommendationRequest();
			updateRecordsUploadRequest();
		}
	}
	/**
	 * Serialises the root of a newly made profile manager as the upload body and runs the task
	 * asynchronously.
	 */
	public void uploadingProfile(){
		profileXMLManager = new ProfileXMLManager();
		profileAsyncTask = new ProfileUploadingAsyncTask(mCtx, profile, profileXMLManager.rootToString());
		profileAsyncTask.execute();
	}
	private void updateRecordsUploadRequest(){
		RecordsUploadingXMLManager recordsUploadingXMLManager = new RecordsUploadingXMLManager(mCtx);
		// The old file is deleted first so the initial records file starts empty.
		recordsUploadingXMLManager.deleteXMLFile();
		recordsUploadingXMLManager.generateInitRecordsUploadingXml();
	}
	private void updateRecommendationRequest(){
		PackageManager packageManager = mCtx.getPackageManager();
		try {
			// With flags 0, this fetches this app's own package info, whose versionName is
			// embedded in the recommendation request.
			packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
			Log.i("Version", packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The file is deleted, then regenerated as a string, then written, so stale request
		// content never remains.
		recommendationRequestXMLManager.deleteXMLFile();
		String recommendationRequestUploadingContent = recommendationRequestXMLManager.generateRecommendationRequestUploadingXml(packInfo.versionName);	
		recommendationRequestXMLManager.writeContentStringToXMLFile(recommendationRequestUploadingContent);
	}	
}
