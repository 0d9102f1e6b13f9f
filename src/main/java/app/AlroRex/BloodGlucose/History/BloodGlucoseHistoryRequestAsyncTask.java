package app.AlroRex.BloodGlucose.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Handle fetching blood glucose records
 * as {@code BloodGlucoseEntry} from local database
 * by given start date and end date or
 * fetching all the blood glucose records in database if there are no dates given.<br/>
 * {@link AlroRexBloodGlucoseGraphicHistoryActivity}
 */
public class BloodGlucoseHistoryRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private final static String TAG = "BGHRAT";

	private Context mCtx;
	private OnBloodGlucoseHistoryReceivedListener mCallback;

	private ArrayList<BloodGlucoseEntry> mBloodGlucoseEntryList;

	/**
	 * Interface to be implemented by the {@code Activity} that needs the information<br/>
	 * {@link AlroRexBloodGlucoseGraphicHistoryActivity}
	 */
	public interface OnBloodGlucoseHistoryReceivedListener {
		public void onBloodGlucoseHistoryReceived(boolean success,
				ArrayList<BloodGlucoseEntry> bloodGlucoseEntryList);
	}

	/**
	 * Set implementation of <code>OnBloodGlucoseHistoryReceivedListener</code> callback
	 * @param activity - the activity implemented <code>onBloodGlucoseHistoryReceivedListener</code>
	 */
	public void setCallback(AlroRexBloodGlucoseGraphicHistoryActivity activity) {
		mCallback = activity;
	}

	/**
	 * Construct new instance
	 * @param ctx - context used to open the preference and the local database
	 */
	public BloodGlucoseHistoryRequestAsyncTask(Context ctx) {
		mCtx = ctx;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean retSuccess = false;
		AlroRexPreference preference = new AlroRexPreference(mCtx);
		AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
		dbManager.open(preference.getProfileID());
		Cursor csr = null;
		if (params.length >= 2) {
			try {
				csr = dbManager.getGlucoseRecordsInDateRange(
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]),
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else
			csr = dbManager.getAllGlucoseRecords();

		if (csr != null) {
			mBloodGlucoseEntryList = new ArrayList<BloodGlucoseEntry>();
			while (!csr.isAfterLast()) {
				BloodGlucoseEntry bge = new BloodGlucoseEntry();
				try {
					bge.glucoseLevel = csr.getFloat(csr.getColumnIndexOrThrow("level"));
					bge.glucoseType = csr.getString(csr.getColumnIndexOrThrow("type"));
					bge.measurementTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr.getString(csr
							.getColumnIndexOrThrow("recordedTime")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mBloodGlucoseEntryList.add(bge);
				csr.moveToNext();
			}
			if (mBloodGlucoseEntryList != null && mBloodGlucoseEntryList.size() > 0)
				retSuccess = true;
		}
		if (csr != null)
			csr.close();
		dbManager.close();
		return retSuccess;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		mCallback.onBloodGlucoseHistoryReceived(success, mBloodGlucoseEntryList);
	}
}
