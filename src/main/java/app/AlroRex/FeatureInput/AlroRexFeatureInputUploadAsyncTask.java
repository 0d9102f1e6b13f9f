/*
 * Posts one string of feature input selection to the server on a background thread and reports to
 * a listener whether it was accepted. doInBackground sends the string only when a network is
 * present and exactly one argument is given, and it keeps the reply in communicationResult.
 * onPostExecute runs on the UI thread and sorts that stored reply into failure or success for the
 * callback. The value doInBackground returns is a constant, so the outcome travels only through
 * the field.
 */
package app.AlroRex.FeatureInput;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

/**
 * 
 * An asynchronous task to communicate with external sources.
 * The communication with the server is handled <strong>on a separate thread</strong>.
 * Here, more specifically, the feature input selection is sent to the server
 * and the outcome is reported to the registered callback.
 * 
 * This class extends the <strong>AsyncTask</strong> which has the following generic types:
 * 
 * @param String Parameters sent to the task upon execution.
 * @param Integer Progress units published during the background computation.
 * @param String The result of the background computation.
 * 
 * @see java.lang.String
 * @see java.lang.Integer
 * 
 */
public class AlroRexFeatureInputUploadAsyncTask extends AsyncTask<String, Integer, String>{

	/*------------------------------------------------------------------------
	 * Callback **
	 * --------------------------------------------------------------------------
	 */
	public interface OnFeatureInputUploadReceivedListener {
		/**
		 * Receives false for error replies or a missing reply, and true when the reply contains
		 * the InputSelection tag.
		 */
		public void OnFeatureInputUploadReceivedListener(boolean done);
	}

	/**
	 * Stays null until setCallback is called; every notification checks for null, so the task also
	 * runs without a listener.
	 */
	private OnFeatureInputUploadReceivedListener mCallback;

	/**
	 * The cast throws ClassCastException if the main activity does not implement the listener
	 * interface.
	 */
	public void setCallback(AlroRexMainActivity activity) {
		mCallback = (OnFeatureInputUploadReceivedListener) activity;
	}
	/*
	 * -------------------------------------------------------------------------
	 * Tag
	 * -------------------------------------------------------------------------
	 */
	private static final String TAG = "GGFIUAT";
	/*
	 * ------------------------------------------------------------------------- Context
	 * -------------------------------------------------------------------------
	 */
	private Context mCtx;
	/*
	 * ------------------------------------------------------------------------- External Communication
	 * -------------------------------------------------------------------------
	 */
	
	private AlroRexServerCommunication communication;
	/*
	 * ------------------------------------------------------------------------- Server response
	 * -------------------------------------------------------------------------
	 */
	private String communicationResult;

	/**
	 * The communication helper is built here on the constructing thread and reused in
	 * doInBackground.
	 */
	public AlroRexFeatureInputUploadAsyncTask(Context ctx) {
		mCtx = ctx;
		communication = new AlroRexServerCommunication(mCtx);
	}

	/*
	 * ------------------------------------------------------------------------- doInBackground
	 * -------------------------------------------------------------------------
	 */
	
	

    /** doInBackground - Override onExecute(Params) to perform a computation on a background thread. 
     * The specified parameters are passed in here.
     * 
     * The method ‘doInBackground’ will be performed on the secondary thread. 
     * It is used for the communication with the server: the given xml-coded
     * feature input selection is posted to the server.
     * 
     * @see java.lang.String
	 * 
	 * @see AlroRexServerCommunication
	 * 
	 */  
	
		@Override
		protected String doInBackground(String... arg0) {
			//Only start communication if there is a network connection and parameters are given
			if(AlroRexConfiguration.checkNetworkConnection(mCtx) && arg0.length==1){
			//Pass data to the server
			communicationResult = communication.communicationRequestPost("inputSelection", "InputSelection", arg0[0]);
			}
			// The returned text is constant; when there is no network or the argument count is not
			// 1, communicationResult stays null and onPostExecute reports false.
			return "done!";
		}
		
		/*
		 * ------------------------------------------------------------------------- onPostExecute
		 * -------------------------------------------------------------------------
		 */

		
		/** onPostExecute - Override this method to perform a computation on the UI thread. 
		 * 
		 * The result of the computation is passed to this method. 
		 * The final ‘onPostExecute‘ function operates on the UI thread. 
		 * During execution first the server response is test for its content. 
		 * After correct communication the upload response is sent to the @link AlroRexMainActivity 
		 * which handles futher steps.
		 * 
		 * @param String The result of the operation computed by doInBackground(Params...).
		 * @see java.lang.String
		 * 
		 */
		@Override
		protected void onPostExecute(String arg0) {
			
			// A null reply also covers the case where doInBackground skipped the request.
			if(communicationResult != null)
			{
				// Compares the whole reply to one exact JSON body, so the same code inside a
				// longer reply falls through to the later checks.
				if (communicationResult.equals("{\"ret\":\"898\"}")) { // xml error
					Log.e(TAG, "CommunicationError: " + communicationResult);
					if (mCallback != null) {
						mCallback.OnFeatureInputUploadReceivedListener(false);
					}
				} else if (communicationResult.contains("Xml format error")) {
					Log.e(TAG, "CommunicationError: Xml format error");
					if (mCallback != null) {
						mCallback.OnFeatureInputUploadReceivedListener(false);
					}
				} else if (communicationResult.contains("AccessCode not found")) {
					if (mCallback != null) {
						mCallback.OnFeatureInputUploadReceivedListener(false);
					}
				} else if (communicationResult.contains("<InputSelection>")&&
						communicationResult.contains("</InputSelection>")) {
					if (mCallback != null) {
						mCallback.OnFeatureInputUploadReceivedListener(true);
					}
				} else {
					Log.e(TAG, "CommunicationError: " + communicationResult);
					if (mCallback != null) {
						mCallback.OnFeatureInputUploadReceivedListener(false);
					}
				}
			} else 
			{
				// Logged, and then reported as failure.
				Log.e(TAG, "communicationResult = NULL");
				if(mCallback!=null){
					mCallback.OnFeatureInputUploadReceivedListener(false);
				}
			}
		}
	}
