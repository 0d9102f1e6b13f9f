/*
 * Sends an access code to the server's brand endpoint off the UI thread, then sorts the raw reply
 * on the UI thread into one success case and several failure cases for a listener. doInBackground
 * only stores the reply in communicationResult; onPostExecute reads that field, so the two steps
 * share state rather than passing it through the return value. setCallback must be called before
 * execute for any result to reach the caller.
 */
package app.AlroRex.Main.Branding;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.ProfileSettings.ProfileAccessCodeSettingActivity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

public class BrandLogoRequestAsyncTask extends AsyncTask<String, Integer, String>{
	
	private static final String TAG = "BLDRAT";
	private Context mCtx;
	private AlroRexServerCommunication communication;
	private String communicationResult;

	public interface OnBrandLogoReceivedListener{
		public void onBrandLogoReceived(boolean isSuccessful, String result);
	}
	
	private OnBrandLogoReceivedListener mCallback;
	
	/**
	 * The cast throws ClassCastException unless the activity implements
	 * OnBrandLogoReceivedListener.
	 */
	public void setCallback(ProfileAccessCodeSettingActivity activity){
		mCallback = (OnBrandLogoReceivedListener) activity;
	}
	
	public BrandLogoRequestAsyncTask(Context ctx){
		this.mCtx = ctx;	
		communication = new AlroRexServerCommunication(mCtx);
	}
	
	@Override
	protected String doInBackground(String... params) {
		// With no connection nothing is sent, so communicationResult stays null and the failure
		// branch at the end fires.
		if(AlroRexConfiguration.checkNetworkConnection(mCtx)){
			// Any number of arguments other than one also skips the request.
			if(params.length == 1)
				communicationResult = communication.communicationRequestPost("brand", "accesscode", params[0]);
		}
		return "done!";
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		// Each branch checks mCallback first; a task without a callback only logs.
		if(communicationResult!=null){
			if(communicationResult.equals("{\"ret\":\"898\"}")){ 
				//Error: Communication error!								
				Log.e(TAG, "CommunicationError: "+communicationResult);
				if(mCallback!=null)
					mCallback.onBrandLogoReceived(false, "");
				
			}else if(communicationResult.contains("Xml format error")){
				Log.e(TAG, "CommunicationError: Xml format error");
				if(mCallback!=null)
					mCallback.onBrandLogoReceived(false, communicationResult);
			
			}else if(communicationResult.contains("AccessCode not found")){
				if(mCallback!=null)
					mCallback.onBrandLogoReceived(false, communicationResult);
			
			}else if(communicationResult.contains("<Brand>") && communicationResult.contains("<BrandID>")){
				// Success requires both tags, and the listener gets the whole raw reply to parse
				// itself.
				if(mCallback!=null)
					mCallback.onBrandLogoReceived(true, communicationResult);
			}else{
				// Anything unrecognised is treated as a failure, and its text is passed on.
				Log.e(TAG, "CommunicationError: "+communicationResult);
				if(mCallback!=null)
					mCallback.onBrandLogoReceived(false, communicationResult);
			}
			
		}else{ //if communicationResult==null (Empty result from the Server).
			
			Log.e(TAG, "communicationResult = NULL");
			if(mCallback!=null)
				mCallback.onBrandLogoReceived(false, "");
		}
	}

}
