/*
 * Reads glucose records for the current profile from the local database on a background thread. It
 * reads either all records or, when at least two date strings are passed, only the records in that
 * range. Each cursor row is copied into a RecordGlucoseEntity, and the list is handed to the
 * callback on the UI thread. setCallback must be called before execute because onPostExecute calls
 * the callback without a null check. The list is null when no cursor was obtained.
 */
package app.AlroRex.BloodGlucose;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

public class BloodGlucoseRecentListRequestAsyncTask extends AsyncTask<String, Integer, Boolean>{
    private static final String TAG = "BGRLRAT";
    private Context mCtx;
    public interface OnBloodGlucoseHistoryReceivedListener{
        public void onBloodGlucoseHistoryReceived(boolean success, ArrayList<RecordGlucoseEntity> bloodGlucoseEntryList);
    }

    /**
     * Accepts only the history activity, though it is stored as the listener interface.
     */
    public void setCallback(AlroRexBloodGlucoseHistoryListActivity callback){
        mCallback = callback;
    }

    private OnBloodGlucoseHistoryReceivedListener mCallback;
    public BloodGlucoseRecentListRequestAsyncTask(Context ctx){
        mCtx = ctx;
    }

    private ArrayList<RecordGlucoseEntity> mBloodGlucoseEntryList;

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean retSuccess = false;
        // get profile id.
        AlroRexPreference preference = new AlroRexPreference(mCtx);
        // get db instance.
        AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);
        // The database is opened for the stored profile ID and closed before the method returns.
        dbManager.open(preference.getProfileID());
        Cursor csr = null;
        // a start and end date limit the records to that range.
        if (params.length >= 2) {
            try {
                // A date that fails to parse leaves the cursor null, so the list stays null and
                // success is false.
                csr = dbManager.getGlucoseRecordsInDateRange(AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]), AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            csr = dbManager.getAllGlucoseRecords();
        }
        if (csr != null) {
            mBloodGlucoseEntryList = new ArrayList<>();
            // Rows are read from the cursor's current position until it passes the last row. A
            // column missing by name throws.
            while (!csr.isAfterLast()) {
                RecordGlucoseEntity rge = new RecordGlucoseEntity();
                rge.glucoseID = csr.getInt(csr.getColumnIndexOrThrow("_id"));
                rge.glucoseLevel = csr.getString(csr.getColumnIndexOrThrow("level"));
                rge.glucoseType = csr.getString(csr.getColumnIndexOrThrow("type"));
                rge.measurementTime = csr.getString(csr.getColumnIndexOrThrow("recordedTime"));
                rge.UUID = csr.getString(csr.getColumnIndexOrThrow("uuid"));
                mBloodGlucoseEntryList.add(rge);
                csr.moveToNext();
            }
            // Success means at least one row was read, so an empty result gives an empty list with
            // false.
            if (mBloodGlucoseEntryList != null && mBloodGlucoseEntryList.size() > 0) {
                retSuccess = true;
            }
        }
        if (csr != null) {
                csr.close();
         }

        dbManager.close();
        return retSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success){
        mCallback.onBloodGlucoseHistoryReceived(success, mBloodGlucoseEntryList);
    }
}
