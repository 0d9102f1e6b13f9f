/*
 * Uploads a purchase's order JSON to a server off the main thread and reports whether the server
 * replied "success". onPreExecute shows a non-cancelable progress dialog, doInBackground adds the
 * profile ID to the order fields and posts them as a multipart form, and onPostExecute dismisses
 * the dialog, shows a toast on success and passes the outcome to the listener. The server reply
 * passes from the background step to the UI step through the communicationResult field.
 */
package app.AlroRex.InAppBilling;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Iterator;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoUploadingAsyncTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "OIUAT";
	/**
	 * Stays null when there is no network connection, when the JSON cannot be parsed, or when the
	 * post yields null, and onPostExecute then reports failure.
	 */
	private String communicationResult = null;
	private ProgressDialog progressDialog;
	private Context mContext;
	
	// A callback interface for notify Managers Upload is finished
	public interface OnOrderInfoUploadedListener {
		public void onOrderInfoUploaded(boolean success);
	}
	private OnOrderInfoUploadedListener mCallback;
	
	public OrderInfoUploadingAsyncTask(Context context) {
		mContext = context;
	}
	
	/**
	 * Must be called before execute, because onPostExecute calls the listener without a null
	 * check.
	 */
	public void setCallback(InAppBillingManager iabm) {
		mCallback = (OnOrderInfoUploadedListener)iabm;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("Processing Order, please wait");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected Void doInBackground(String... orderInfoJSON) {
		// Only the first argument is uploaded, and any further ones are ignored.
		uploadOrderInfo(orderInfoJSON[0]);
		return null;
	}
	
	public void uploadOrderInfo(String orderInfoJSON) {
		AlroRexServerCommunication httpPoster = new AlroRexServerCommunication(mContext);
		String url = mContext.getString(R.string.OrderInfoURL);
		if (AlroRexConfiguration.checkNetworkConnection(mContext)) {
			AlroRexPreference preference = new AlroRexPreference(mContext);
			
			JSONObject GPOrderJSON;
			try {
				GPOrderJSON = new JSONObject(orderInfoJSON);
				// JSONObject.put replaces any existing "userId" field in the order JSON.
				GPOrderJSON.put("userId", preference.getProfileID());
				
				MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
				entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				// Each top-level key becomes one plain-text form part, and getString turns
				// non-string values into their text form.
				Iterator<String> keys = GPOrderJSON.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					entityBuilder.addPart(key, new StringBody(GPOrderJSON.getString(key), ContentType.TEXT_PLAIN));
				}

				communicationResult = httpPoster.postMultipartFormData(url, entityBuilder.build());		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		boolean success = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (communicationResult != null) {
			// Only an exact "success" reply counts, and any other reply leaves success false
			// without logging.
			if (communicationResult.equals("success")) {
				success = true;
				CharSequence text = "Order processed successfully";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(mContext, text, duration);
				toast.show();
			}
		} else {
			Log.e(TAG, "communicationResult = NULL");
		}
		
		// call the callback
		mCallback.onOrderInfoUploaded(success);
		
	} 
}
