package app.AlroRex.Exercise.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Downloads all of the exercise information from the local database. It
 * accepts a start date and an end date to determine which exercise records we
 * want to return. The start date must be before the end date.
 */
public class ExerciseEntryHistoryRequestAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "EEHRAT";

    /** {@link Context} of the calling activity */
    private Context mCtx;

    /** Exercise entry list */
    private ArrayList<ExerciseEntry> mExerciseEntryList;

    /** Callback definition and interface */
    private OnExerciseEntriesHistoryReceivedListener mCallback;
    public interface OnExerciseEntriesHistoryReceivedListener{
        void onExerciseHistoryReceived(boolean success, ArrayList<ExerciseEntry> exerciseEntryList);
    }

    /**
     * Sees to it that the callback listener is set as the {@link AlroRexExerciseEntriesHistoryActivity}.
     *
     * @param act {@link AlroRexExerciseEntriesHistoryActivity} context from which
     *            a call was made
     */
    public void setCallback(AlroRexExerciseEntriesHistoryActivity act){
        mCallback = act;
    }

    /**
     * Setup the context
     *
     * @param ctx {@link Context} of the calling activity
     */
    public ExerciseEntryHistoryRequestAsyncTask(Context ctx){
        mCtx = ctx;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean retSuccess = false;
        AlroRexPreference preference = new AlroRexPreference(mCtx);
        AlroRexDBManager dbManager = new AlroRexDBManager(mCtx);

        // Makes sure the database is open
        dbManager.open(preference.getProfileID());

        // Get the records list in the date range
        Cursor csr = null;
        try {
            csr = dbManager.getExerciseRecordsInDateRange(AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]),
                    AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (csr != null){
            try{

                // Create the exercise entry list
                mExerciseEntryList = new ArrayList<>();

                // Parse each of the entries into ExerciseEntries
                while(!csr.isAfterLast()) {
                    ExerciseEntry ee = new ExerciseEntry();
                    ee.exerciseMinutes = Float.valueOf(csr.getString(csr.getColumnIndexOrThrow("minutes")));
                    ee.exerciseCals = Float.valueOf(csr.getString(csr.getColumnIndexOrThrow("calories")));
                    ee.exerciseType = csr.getString(csr.getColumnIndexOrThrow("type"));
                    ee.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(
                            csr.getString(csr.getColumnIndexOrThrow("startTime")));
                    mExerciseEntryList.add(ee);
                    csr.moveToNext();
                }

                // If there are entries in the list then we have a successful download
                if (mExerciseEntryList != null && mExerciseEntryList.size() > 0){
                    retSuccess = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Close the cursor and dbManager,
        // Then return the success
        if (csr != null)
            csr.close();
        dbManager.close();
        return retSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success){
        mCallback.onExerciseHistoryReceived(success, mExerciseEntryList);
    }
}
