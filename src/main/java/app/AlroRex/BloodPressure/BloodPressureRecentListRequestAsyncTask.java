/*
 * Loads blood pressure readings for the stored profile from the local database on a background
 * thread and hands them to a listener on the UI thread. With at least two date strings it queries
 * that range; with fewer it reads all records. Each cursor row becomes a BloodPressureEntity, and
 * onPostExecute passes the success flag and list to the callback, which must be set before
 * execute.
 */
package app.AlroRex.BloodPressure;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

public class BloodPressureRecentListRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private Context mCtx;
	private ArrayList<BloodPressureEntity> mBloodPressureEntryList;
	public interface OnBloodPressureHistoryReceivedListener{
		void onBloodPressureHistoryReceived(boolean success, ArrayList<BloodPressureEntity> bloodPressureEntryList);
	}
	private OnBloodPressureHistoryReceivedListener mCallback;
	
	/**
	 * Accepts only the history activity, though it is kept as the listener interface.
	 */
	public void setCallback(AlroRexBloodPressureHistoryListActivity callback){
		mCallback = callback;
	}
	
	public BloodPressureRecentListRequestAsyncTask(Context ctx){
		mCtx = ctx;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean retSuccess = false;
		AlroRexPreference preference = new AlroRexPreference(mCtx);
		AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
		dbManager.open(preference.getProfileID());
		Cursor csr = null;
		// If either bound fails to parse, csr stays null and the task reports false with no list.
		if(params.length >= 2){
			try {
				csr = dbManager.getBloodPressureRecordsInDateRange(
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]), 
						AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else{
			csr = dbManager.getAllBloodPressureRecords();
		}
		if(null != csr){
			mBloodPressureEntryList = new ArrayList<BloodPressureEntity>();
			// Reads from the cursor's current position until it passes the last row;
			// getColumnIndexOrThrow throws if a named column is missing.
			while(!csr.isAfterLast()){
				BloodPressureEntity bpe = new BloodPressureEntity();
				bpe.pressureID = csr.getInt(csr.getColumnIndexOrThrow("_id"));
				bpe.systolicValue = csr.getFloat(csr.getColumnIndexOrThrow("systolicValue"));
				bpe.diastolicValue = csr.getFloat(csr.getColumnIndexOrThrow("diastolicValue"));
				bpe.pulse = csr.getFloat(csr.getColumnIndexOrThrow("pulse"));
				bpe.note = csr.getString(csr.getColumnIndexOrThrow("note"));
				bpe.UUID = csr.getString(csr.getColumnIndexOrThrow("uuid"));
				try {
					// A recordedTime that fails to parse leaves that field unset, but the entity
					// is still added.
					bpe.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr.getString(csr.getColumnIndexOrThrow("recordedTime")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mBloodPressureEntryList.add(bpe);
				csr.moveToNext();
			}
			// True only when at least one reading was read; an empty cursor yields an empty list
			// and false.
			if(mBloodPressureEntryList != null && mBloodPressureEntryList.size() > 0){
				retSuccess = true;
			}
		}
		// The cursor and database are closed whichever branch ran.
		if(null != csr){
			csr.close();
		}
		dbManager.close();
		return retSuccess;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		// Runs on the UI thread, so the listener can update views; the list is null when no cursor
		// was obtained.
		mCallback.onBloodPressureHistoryReceived(success, mBloodPressureEntryList);
	}

}
