/*
 * Loads the exercise records for one day from the local database off the UI thread and hands them
 * to a listener. The caller builds the task with a context, registers the receiving activity with
 * setCallback, then runs it with a single date. The background step opens the database for the
 * current profile, reads the day's rows into entities and closes everything; the result is
 * delivered on the UI thread with a success flag.
 */
package app.AlroRex.Exercise.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexDetailedExerciseHistoryListActivity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class ExerciseRecordHistoryRequestAsyncTask extends AsyncTask<Date, Integer, Boolean>{
	
	//Debug
	private static final String TAG = "ERHAT";
	
	//Interface variable
	private OnExerciseRecordHistoryRequestListener mCallback;
	/**
	 * Preference and database manager are created only when a context is given; with a null
	 * context the background query cannot run.
	 */
	private Context mCtx;
	private AlroRexPreference preference;
	private AlroRexDBManager dbManager;
	
	//Output Variable
	private RecordExerciseEntity mEntity;
	private ArrayList<RecordExerciseEntity> mExerciseEntryList;
	
	//Sets the activity that receives the result
	public void setCallback(AlroRexDetailedExerciseHistoryListActivity activity)
	{
		// The activity is stored as the listener, so the argument type must implement
		// OnExerciseRecordHistoryRequestListener.
		mCallback = activity;
	}
	
	public ExerciseRecordHistoryRequestAsyncTask(Context ctx)
	{
		super();
		mCtx=ctx;
		if(mCtx!=null)
		{
			preference = new AlroRexPreference(mCtx);
			dbManager = new AlroRexDBManager(mCtx);
		}
	}

	@Override
	protected Boolean doInBackground(Date... params) {
		//Expects a single date whose records are loaded
		if(params.length == 1)
		{
			// With zero or several dates the list stays null and the task reports failure.
			mExerciseEntryList = obtainExerciseRecordHistory(params[0]);
		}
		return mExerciseEntryList == null ? false : true;
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		// Runs on the UI thread; a callback must be set before execute, since it is called without
		// a check.
		mCallback.onExerciseRecordHistoryReceived(success, mExerciseEntryList);
	}

	private ArrayList<RecordExerciseEntity> obtainExerciseRecordHistory(Date date){
		ArrayList<RecordExerciseEntity> exerciseEntities;
		exerciseEntities = new ArrayList<RecordExerciseEntity>();
		// The database is opened for the profile ID stored in preferences, so records come from
		// that profile only.
		dbManager.open(preference.getProfileID());
		Cursor csrCardioRecords = dbManager.getOneDayExerciseRecord(date);
		// Rows are read from last to first, so the list is in reverse of the cursor's order; an
		// empty cursor skips the loop and yields an empty list, which still counts as success.
		csrCardioRecords.moveToLast();
		while(!csrCardioRecords.isBeforeFirst()){
			RecordExerciseEntity exerciseEntity = new RecordExerciseEntity();
			try {

				exerciseEntity.setExerciseID(csrCardioRecords.getInt(csrCardioRecords.getColumnIndexOrThrow("_id")));
				exerciseEntity.setUUID(csrCardioRecords.getString(csrCardioRecords.getColumnIndexOrThrow("uuid")));
				exerciseEntity.setExerciseMinutes(csrCardioRecords.getInt(csrCardioRecords.getColumnIndexOrThrow("minutes")));
				exerciseEntity.setExerciseType(csrCardioRecords.getString(csrCardioRecords.getColumnIndexOrThrow("type")));

				exerciseEntity.setExerciseCals(csrCardioRecords.getFloat(csrCardioRecords.getColumnIndexOrThrow("calories")));
				exerciseEntity.setRecordedTime(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrCardioRecords.getString(csrCardioRecords.getColumnIndexOrThrow("startTime"))));
				exerciseEntity.setRecordType(csrCardioRecords.getInt(csrCardioRecords.getColumnIndexOrThrow("recordType")));
				exerciseEntity.setStepValue(csrCardioRecords.getInt(csrCardioRecords.getColumnIndexOrThrow("stepValue")));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			exerciseEntities.add(exerciseEntity);
			csrCardioRecords.moveToPrevious();
		}
		if (csrCardioRecords != null)
		{
			csrCardioRecords.close();
		}
		// Closed after the cursor so the query result is released before the database.
		dbManager.close();
		return exerciseEntities;
	}


	public interface OnExerciseRecordHistoryRequestListener
	{
		public void onExerciseRecordHistoryReceived(boolean success, ArrayList<RecordExerciseEntity> exerciseEntryList);
	}
}
