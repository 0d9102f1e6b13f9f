package app.AlroRex.Weight.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Handle fetching weight records
 * as {@code WeightEntry} from local database
 * by given start date and end date or
 * fetching all the weight records in database if there are no dates given.<br/>
 * {@link AlroRexWeightHistoryActivity}
 */
public class WeightHistoryRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private final static String TAG = "WHRAT";

	private Context mCtx;
	private OnWeightHistoryReceivedListener mCallback;

	private ArrayList<WeightEntry> mWeightEntryList;

	/**
	 * Interface to be implemented by the {@code Activity} that needs the information<br/>
	 * {@link AlroRexWeightHistoryActivity}
	 */
	public interface OnWeightHistoryReceivedListener {
		public void onWeightHistoryReceived(boolean success, ArrayList<WeightEntry> weightEntryList);
	}

	/**
	 * Set implementation of <code>OnWeightHistoryReceivedListener</code> callback
	 * @param activity - the activity implemented <code>OnWeightHistoryReceivedListener</code>
	 */
	public void setCallback(AlroRexWeightHistoryActivity activity) {
		mCallback = activity;
	}

	/**
	 * Construct new instance
	 * @param ctx - context used to open the preference and the local database
	 */
	public WeightHistoryRequestAsyncTask(Context ctx) {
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
				csr = dbManager.getWeightRecordsInDateRange(
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]),
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else
			csr = dbManager.getAllWeightRecords();

		if (csr != null) {
			mWeightEntryList = new ArrayList<WeightEntry>();
			while (!csr.isAfterLast()) {
				WeightEntry we = new WeightEntry();
				try {
					we.weightValue = csr.getFloat(csr.getColumnIndexOrThrow("value"));
					we.measurementTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr.getString(csr
							.getColumnIndexOrThrow("recordedTime")));
					mWeightEntryList.add(we);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				csr.moveToNext();
			}
			if (mWeightEntryList.size() > 0)
				retSuccess = true;
		}
		if (csr != null)
			csr.close();
		dbManager.close();
		return retSuccess;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		mCallback.onWeightHistoryReceived(success, mWeightEntryList);
	}
}
