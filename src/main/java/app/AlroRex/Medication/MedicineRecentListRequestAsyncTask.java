/*
 * Loads medication records from the current profile's local database on a background thread,
 * either all of them or those within a date range. Each row becomes a RecordMedicationEntity. The
 * list and a success flag are then handed to the listener on the UI thread. setCallback must be
 * called before execute, because onPostExecute uses mCallback directly.
 */
package app.AlroRex.Medication;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Async task to populate medication history ArrayList in medication history activity.
 */
public class MedicineRecentListRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "MHRAT";
	private Context mCtx;
	private ArrayList<RecordMedicationEntity> mMedicationEntryList;
	private OnMedicineHistoryReceivedListener mCallback;

	/**
	 * Set the callback for the async task so that the listener knows when the task is complete
	 * @param cb the activity to call back
	 */
	public void setCallback(AlroRexMedicationHistoryListActivity cb){
		// The history list activity is stored as an OnMedicineHistoryReceivedListener, so it must
		// implement that interface.
		mCallback = cb;
	}

	/**
	 * Constructor
	 * @param ctx the current context
	 */
	public MedicineRecentListRequestAsyncTask(Context ctx){
		mCtx = ctx;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean ret_success = false;
		AlroRexPreference preference = new AlroRexPreference(mCtx);
		AlroRexDBManager mdb = new AlroRexDBManager(mCtx);
		mdb.open(preference.getProfileID());
		Cursor csr = null;
		// With two or more params, the first two are parsed as the start and end of a date range;
		// with fewer, all records are fetched. A date that fails to parse leaves the cursor null,
		// and the task then reports false with a null list.
		if(params.length >= 2){
			try {
				csr = mdb.getMedicationRecordsInDateRange(AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]), AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else{
			csr = mdb.getAllMedicationRecords();
		}

		if(csr != null){
			mMedicationEntryList = new ArrayList<RecordMedicationEntity>();
			// Reads from the cursor's current position until it is past the last row;
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
			while(!csr.isAfterLast()){
				RecordMedicationEntity rme = new RecordMedicationEntity();
				try{
					rme.medicationID = csr.getInt(csr.getColumnIndexOrThrow("_id"));
					rme.name = csr.getString(csr.getColumnIndexOrThrow("medicationName"));
					rme.ID = csr.getString(csr.getColumnIndexOrThrow("medicationActualID"));
					rme.type = csr.getString(csr.getColumnIndexOrThrow("medicationType"));
					rme.isCommon = csr.getInt(csr.getColumnIndexOrThrow("medicationIsCommon"));
					rme.dose = csr.getString(csr.getColumnIndexOrThrow("medicationDose"));
					rme.doseUnits = csr.getString(csr.getColumnIndexOrThrow("medicationDoseUnits"));
					rme.UUID = csr.getString(csr.getColumnIndexOrThrow("uuid"));
					rme.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr.getString(csr.getColumnIndexOrThrow("recordedTime")));
				}catch(ParseException ex){ex.printStackTrace();}
				mMedicationEntryList.add(rme);
				csr.moveToNext();
			}
			// Success needs at least one row, so an empty result gives false with an empty list.
			if(mMedicationEntryList != null && mMedicationEntryList.size() > 0)
				ret_success = true;
		}

		if(csr != null)
			csr.close();
		mdb.close();
		return ret_success;
	}

	@Override
	protected void onPostExecute(Boolean success){
		// Runs on the UI thread after doInBackground and passes the list, which may be null or
		// empty, straight to the callback.
		mCallback.onMedicineHistoryReceived(success, mMedicationEntryList);
	}

	/**
	 * This interface returns the status of the medication history request and an array list of Medication records
	 */
	public interface OnMedicineHistoryReceivedListener{
		public void onMedicineHistoryReceived(boolean success, ArrayList<RecordMedicationEntity> medicationEntries);
	}

}
