/*
 * Reads the current profile's exercise records from the local database in the background and turns
 * them into one daily summary per recorded date. getDailySummaryEntity asks the database manager
 * for the dates that have records, then queries and totals each date's rows. It sums minutes into
 * six buckets, pedometer or manual crossed with light, moderate or vigorous, plus step and calorie
 * totals. The resulting list is kept in a field and handed to the callback on the UI thread in
 * onPostExecute, so setCallback must be called before the task finishes.
 */
package app.AlroRex.Exercise.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Exercise.AlroRexDailySummaryHistoryListActivity;
import app.AlroRex.LocalDataDAO.Entities.DailySummaryEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.util.ArrayList;
import java.util.Date;

public class ExerciseDailySummaryHistoryRequestAsyncTask  extends AsyncTask<String, Integer, Boolean>{
    private static final String TAG = "EDSHRAT";
    private AlroRexPreference preference;
    private AlroRexDBManager dbManager;
    private Context mCtx;
    private RecordExerciseEntity mEntity;
    /**
     * Written by getDailySummaryEntity on the background thread and read by onPostExecute; it
     * stays null until that method runs.
     */
    private ArrayList<DailySummaryEntity> mExerciseDailyEsummaryList;

    private OnExerciseDailySummaryHistoryRequestListener mCallback;

    public interface OnExerciseDailySummaryHistoryRequestListener{
        void OnExerciseDailySummaryHistoryRequestListener(boolean success, ArrayList<DailySummaryEntity> exerciseDailySummaryList);
    }

    public void setCallback(AlroRexDailySummaryHistoryListActivity act){
        mCallback = act;
    }

    /**
     * The preference and database manager are created only when a context is given; doInBackground
     * relies on both.
     */
    public ExerciseDailySummaryHistoryRequestAsyncTask(Context ctx){
        mCtx=ctx;
        if(mCtx != null) {
            preference = new AlroRexPreference(mCtx);
            dbManager = new AlroRexDBManager(mCtx);
        }
    }

    @Override
    protected Boolean doInBackground(String... params ) {
        // Opens the database for the current profile before any query, since getDailySummaryEntity
        // uses dbManager without opening it.
        dbManager.open(preference.getProfileID());

        getDailySummaryEntity();
        // Always true; onPostExecute ignores this value and checks the list instead.
        return true;
    }

    public ArrayList<DailySummaryEntity> getDailySummaryEntity(){
        mExerciseDailyEsummaryList = new ArrayList<>();
            // Get the array list from the database
        ArrayList<Date> dateArrayList = dbManager.getExerciseRecordDate();

        // Build a daily summary for each date, newest first
        for(int i=0;i<dateArrayList.size();i++) {
            // Walks the date list from its last element to its first: with three dates, i = 0, 1,
            // 2 reads indexes 2, 1, 0.
            Date date = dateArrayList.get(dateArrayList.size() - 1 - i);
            Cursor exerciseCursor = dbManager.getOneDayExerciseRecord(date);
            DailySummaryEntity dailySummaryEntity = new DailySummaryEntity();
            dailySummaryEntity.setExerciseDate(date);
            // A cursor with no rows is at once after the last row, so that date still gets a
            // summary with all totals at zero.
            exerciseCursor.moveToFirst();
            while (!exerciseCursor.isAfterLast()) {
                //Step 1. Sum the pedometer exercise and manual exercise together
                if (exerciseCursor.getInt(exerciseCursor.getColumnIndexOrThrow("recordType")) ==1) {
                    // A recordType of 1 fills the pedometer fields; any other value fills the
                    // manual fields.
                    if (exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("type")).equals("Light")) {
                        dailySummaryEntity.lightPedometer +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }
                    else if (exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("type")).equals("Moderate")){
                        dailySummaryEntity.moderatePedometer +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }else{
                        // Any type other than "Light" or "Moderate" is counted as vigorous, not
                        // only "Vigorous".
                        dailySummaryEntity.vigorousPedometer +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }
                }else{
                    if (exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("type")).equals("Light")) {
                        dailySummaryEntity.lightManual +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }
                    else if (exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("type")).equals("Moderate")){
                        dailySummaryEntity.moderateManual +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }else{
                        dailySummaryEntity.vigorousManual +=
                                exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("minutes"));
                    }
                }
                // Steps and calories are summed over every row of the day, whatever its type or
                // record type.
                dailySummaryEntity.dailySteps +=
                        exerciseCursor.getInt(exerciseCursor.getColumnIndexOrThrow("stepValue"));

                dailySummaryEntity.dailyCalories +=
                        exerciseCursor.getFloat(exerciseCursor.getColumnIndexOrThrow("calories"));

                exerciseCursor.moveToNext();
            }
            // Each day's cursor is closed before the next date is queried.
            exerciseCursor.close();
                mExerciseDailyEsummaryList.add(dailySummaryEntity);
        }
        return mExerciseDailyEsummaryList;
    }

    @Override
    protected void onPostExecute(Boolean success){
        // The list exists once getDailySummaryEntity has run, so the callback receives true even
        // when the list is empty.
        if (mExerciseDailyEsummaryList!=null) {
            mCallback.OnExerciseDailySummaryHistoryRequestListener(true, mExerciseDailyEsummaryList);
        }
    }


}
