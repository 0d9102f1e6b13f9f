/*
 * Merges raw pedometer step rows into exercise records in the background, then totals this week's
 * and today's exercise for a listener. doInBackground does work only when a callback has been set.
 * It opens the database for the current profile, converts step rows, recomputes weekly, daily and
 * step totals into the public counters, and closes the database. onPostExecute then hands the
 * counters to the callback on the UI thread. The key Exercise_EndTime in the "state" preferences
 * holds the end of the last merged step run: combineStepCursor writes it and
 * convertExerciseMinutes reads it to know which step rows are still new.
 */
package app.AlroRex.Exercise.History;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ExerciseEntitiesXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ExerciseRecordDataProcessAsyncTask extends
		AsyncTask<String, Integer, Boolean> {
	
	private static final String TAG = "ERDPAT";
	private static final int SECONDS_IN_MINUTE = 60;
	/**
	 * Milliseconds in one minute (60000); it sets the two-minute gap that still counts as one
	 * continuous activity.
	 */
	private static final int MINUTES_IN_MILLIS = 1000 * SECONDS_IN_MINUTE;
    private Context mCtx;    
    private AlroRexPreference preference;
    private OnExerciseDataProcessedListener mCallback;
    
    private AlroRexDBManager dbManager;
    
    public int weeklyModerateExerciseMinutes = 0;
    public int weeklySteps = 0;
	public int todayLightExerciseMinutes = 0;
	public int todayModerateExerciseMinutes = 0;
	public int todayVigorousExerciseMinutes = 0;
	
	public float todayTotalExerciseCalories;

	/**
	 * A week in milliseconds, used to place the end of the weekly query window.
	 */
	private long weekWindow = 604800000; // 7d * 24h * 60m * 60s * 1000ms
    
    private SharedPreferences mState;
    private RecordExerciseEntity mEntity;
    
    private int totalSteps = 0;
    
    /**
     * With a null context, preference and dbManager stay unset.
     */
    public ExerciseRecordDataProcessAsyncTask(Context ctx) {
        mCtx = ctx;
        if (mCtx != null) {
            preference = new AlroRexPreference(mCtx);
            dbManager = new AlroRexDBManager(mCtx);
        }
    }

    public void setCallback(AlroRexExerciseMainActivity activity) {
    	mCallback = activity;
    } 
    
    @Override
    protected Boolean doInBackground(String... params) {
    	// The result is true whenever this returns, so the success flag sent to the callback is
    	// true.
    	updateExerciseRecordsDBTableWithCallBack();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) { 
    	
    	if (mCallback != null) {
    		mCallback.OnExerciseDataProcessed(success, weeklySteps, weeklyModerateExerciseMinutes, 
    				totalSteps, todayLightExerciseMinutes, todayModerateExerciseMinutes, todayVigorousExerciseMinutes);
    	}

    }

    /**
     * Conversion runs first so that the weekly and daily totals that follow include the records it
     * inserts or extends.
     */
    private void updateExerciseRecordsDBTableWithCallBack() {
    	if (mCallback != null) {
    		dbManager.open(preference.getProfileID());
    		convertExerciseMinutes();
    		updateWeeklyExerciseAndCalories();
    		updateTodayExerciseAndCalories();
    		updateStepCounts();
    		dbManager.close();
    	}
    }
    
    /**
     * Runs only the step-to-exercise conversion, for callers that need no totals or callback.
     */
    public void updateExerciseRecordsDBTableWithOutCallBack() {
    	dbManager.open(preference.getProfileID());
		convertExerciseMinutes();
		dbManager.close();
    }
    
    /**
     * Record type 1 marks pedometer-derived exercise records, as set in combineStepCursor. If none
     * exist yet, the first run of step rows seeds one. The loop then repeatedly takes the newest
     * record, combines the step rows after its end, and either extends that record or inserts a
     * new one.
     */
    private void convertExerciseMinutes(){
    	mState = mCtx.getSharedPreferences(
				"state", 0);

		mEntity = new RecordExerciseEntity();

		Cursor pedometerExerciseCursor = dbManager.getExerciseRecordByType(1);

		if (pedometerExerciseCursor.getCount() == 0) {
			Cursor stepCursor = dbManager.getAllStepRecords();
			if (stepCursor.getCount() != 0) {
				
				// combineStepCursor merges only the first same-type run and saves that run's end
				// time, so later step rows are left for the loop below.
				mEntity = combineStepCursor(stepCursor);
				mEntity.recordedTime = Calendar.getInstance().getTime();
				if (mEntity.getUUID().equals("")){
					mEntity.setUUID(UUID.randomUUID().toString());
				}
				dbManager.insertExerciseRecord(mEntity);
				pedometerExerciseCursor.close();
				// Re-queries so that the freshly inserted row is visible to the loop.
				pedometerExerciseCursor = dbManager.getExerciseRecordByType(1);
				
				appendExerciseRecordEntitiesToUploading(mEntity);
			}
			stepCursor.close();
		}
		
		int cursorCount;

		if (pedometerExerciseCursor.getCount() != 0) {

			do {
				ProfileEntity profileEntity = new ProfileEntity();
				// Snapshot of the row count; the loop repeats only if this pass adds a row.
				cursorCount = pedometerExerciseCursor.getCount();

				pedometerExerciseCursor.moveToLast();

				try {

					// read Latest pedometer exercise record info
					String lastPedometerExerciseType = pedometerExerciseCursor
							.getString(pedometerExerciseCursor
									.getColumnIndexOrThrow("type"));

					Float lastPedometerExerciseMinutes = pedometerExerciseCursor
							.getFloat(pedometerExerciseCursor
									.getColumnIndexOrThrow("minutes"));

					Date lastPedometerExerciseStartDateTime = AlroRexConfiguration
							.parseUTCStringWithoutTimeZone(pedometerExerciseCursor
									.getString(pedometerExerciseCursor
											.getColumnIndexOrThrow("startTime")));

					String lastPedometerExerciseUuid = pedometerExerciseCursor
							.getString(pedometerExerciseCursor
									.getColumnIndexOrThrow("uuid"));
					
					int stepValue = pedometerExerciseCursor.getInt(
							pedometerExerciseCursor.getColumnIndexOrThrow("stepValue"));

					long currentTime = Calendar.getInstance().getTimeInMillis();
					// When the preference key is absent, the default equals currentTime, so the
					// end is instead derived from the record's start plus its minutes. For
					// example, a start of 10:00 with 12.5 minutes gives 10:12:30.
					long lastEndTime = mState.getLong("Exercise_EndTime", currentTime);
					
					Date endTime = new Date();
					
					if (currentTime == lastEndTime) {
					
						endTime.setTime(lastPedometerExerciseStartDateTime.getTime()
							+ (long) (lastPedometerExerciseMinutes * MINUTES_IN_MILLIS));
					} else {
						endTime.setTime(lastEndTime);
						
					}
					
					// query step records to match steps with same state
					Cursor stepCursor = dbManager
							.getStepRecordAfterDateTime(endTime);

					if (stepCursor.getCount() != 0) {
						mEntity = combineStepCursor(stepCursor);
						mEntity.recordedTime = Calendar.getInstance().getTime();

						// Gap in milliseconds between the previous record's end and the start of
						// the newly combined run.
						float tempSpacingInMillis = mEntity.startedTime.getTime() - endTime.getTime();
						
						// Same activity type and a gap under two minutes extend the existing
						// record. For example, a record from 10:00 lasting 20 min and a 5-minute
						// run starting 10:21 (a 60000 ms gap) become 26 minutes from 10:00, keep
						// the old UUID and sum the steps.
						if (mEntity.exerciseType.equals(lastPedometerExerciseType)
								&& tempSpacingInMillis < 2 * MINUTES_IN_MILLIS
								) {
							
							mEntity.exerciseMinutes = mEntity.exerciseMinutes + lastPedometerExerciseMinutes + tempSpacingInMillis / MINUTES_IN_MILLIS ;
							mEntity.startedTime.setTime(lastPedometerExerciseStartDateTime.getTime());
							mEntity.UUID = lastPedometerExerciseUuid;
							mEntity.stepValue = mEntity.stepValue + stepValue;
							
							// Calories = MET × weight × hours, with weight read from a newly
							// constructed ProfileEntity. For example, Moderate for 26 min at
							// weight 60 gives 4.5 × 60 × 26 / 60 = 117.
							switch (mEntity.exerciseType){
							case "Light":
								mEntity.exerciseCals = 1.5f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 1.5MET
								break;
							case "Moderate":
								mEntity.exerciseCals = 4.5f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 4.5MET
								break;
							case "Vigorous":
								mEntity.exerciseCals = 8.0f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 8.0MET
								break;
							}

							// Overwrites the newest pedometer record, found by its _id; the row
							// count does not grow, so the loop ends after this pass.
							dbManager.updateExerciseRecord(pedometerExerciseCursor.getLong(pedometerExerciseCursor
															.getColumnIndexOrThrow("_id")),mEntity);
							
						} else { // activity has changed for step record

							// A new row raises the record count, which makes the do-while run
							// another pass for any remaining step rows.
							dbManager.insertExerciseRecord(mEntity);

						}
						
						// Every inserted or extended entity is also written to the upload file,
						// which appends or updates its node.
						appendExerciseRecordEntitiesToUploading(mEntity);
						pedometerExerciseCursor.close();
						pedometerExerciseCursor = dbManager.getExerciseRecordByType(1);
					}
					stepCursor.close();
				} catch (ParseException e) {
					Log.e(TAG, "Parsing datetime failed", e);
				}
			} while (cursorCount < pedometerExerciseCursor.getCount());
		}
		pedometerExerciseCursor.close();    	
    }
    
    /**
     * Starting at the first row, merges consecutive step rows while the type matches and the gap
     * to the next start is under two minutes; gaps count toward the duration. For example, Light
     * rows 10:00–10:05 with 300 steps and 10:06–10:10 with 200 steps give 300 + 240 + 60 = 600 s,
     * so 10 minutes and 500 steps. A null cursor yields a blank entity. On a parse failure the
     * entity is returned partly filled and the preference is not written.
     */
    public RecordExerciseEntity combineStepCursor(Cursor cursor) {
    	
    	ProfileEntity profileEntity = new ProfileEntity();
    	RecordExerciseEntity mEntity = new RecordExerciseEntity();
		
    	if (cursor != null) {
    		cursor.moveToFirst();
			try {
				Date previousEndTime = AlroRexConfiguration
						.parseUTCStringWithoutTimeZone(cursor
								.getString(cursor
										.getColumnIndexOrThrow("endTime")));
				
				mEntity.startedTime = AlroRexConfiguration
						.parseUTCStringWithoutTimeZone(cursor.getString(cursor
								.getColumnIndexOrThrow("startTime")));
				Date previousStartTime = mEntity.startedTime;

				long exerciseSeconds = (previousEndTime.getTime() - previousStartTime.getTime()) / 1000;

				// for pedometer
				mEntity.recordType = 1;
				mEntity.exerciseType = cursor
						.getString(cursor
								.getColumnIndexOrThrow("stepExerciseType"));
				mEntity.stepValue = cursor.getInt(cursor
						.getColumnIndexOrThrow("value"));
					// Gives the entity a random UUID when its UUID is empty.
					if (mEntity.UUID.equals("")) {
						mEntity.UUID = UUID.randomUUID().toString();
					} 

				// With a single row there is nothing to merge, and its own start and end are used.
				if (!cursor.isLast()) {
					cursor.moveToNext();
					Date nextStartTime = AlroRexConfiguration
							.parseUTCStringWithoutTimeZone(cursor
									.getString(cursor
											.getColumnIndexOrThrow("startTime")));
					Date nextEndTime = AlroRexConfiguration
							.parseUTCStringWithoutTimeZone(cursor
									.getString(cursor
											.getColumnIndexOrThrow("endTime")));
					String nextExerciseType = cursor
							.getString(cursor
									.getColumnIndexOrThrow("stepExerciseType"));
							
					
					while (mEntity.exerciseType
							.equals(nextExerciseType)
							&& (nextStartTime.getTime() - previousEndTime.getTime()) < 2 * MINUTES_IN_MILLIS
							
							) {
						// Adds the next row's own duration plus the gap that preceded it.
						exerciseSeconds = (nextEndTime.getTime() - nextStartTime.getTime()) / 1000 + exerciseSeconds + (
								nextStartTime.getTime() - previousEndTime.getTime()) / 1000;
						mEntity.stepValue = mEntity.stepValue
								+ cursor.getInt(cursor
										.getColumnIndexOrThrow("value"));
						// previousEndTime must advance before moving on, both for the next gap
						// check and because it becomes the saved end time.
						previousEndTime = AlroRexConfiguration
								.parseUTCStringWithoutTimeZone(cursor
										.getString(cursor
												.getColumnIndexOrThrow("endTime")));
						cursor.moveToNext();
						if (cursor.isAfterLast()) {
							break;
						}
						nextStartTime = AlroRexConfiguration
								.parseUTCStringWithoutTimeZone(cursor
										.getString(cursor
												.getColumnIndexOrThrow("startTime")));
						nextEndTime = AlroRexConfiguration
								.parseUTCStringWithoutTimeZone(cursor
										.getString(cursor
												.getColumnIndexOrThrow("endTime")));
						nextExerciseType = cursor
								.getString(cursor
										.getColumnIndexOrThrow("stepExerciseType"));
					}
				}

				mState = mCtx.getSharedPreferences(
						"state", 0);
				SharedPreferences.Editor editor = mState.edit();

				// Stores the end of the last merged row; commit writes synchronously so that the
				// caller's next read sees it.
				editor.putLong("Exercise_EndTime", previousEndTime.getTime());
				editor.commit();
				
				// caluculate exerciseMinutes
				
				mEntity.exerciseMinutes = (float) exerciseSeconds
						/ SECONDS_IN_MINUTE;

				// caluculate exerciseCals
				switch (mEntity.exerciseType) {
				case "Light":
					mEntity.exerciseCals = 1.5f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 1.5MET
					break;
				case "Moderate":
					mEntity.exerciseCals = 4.5f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 4.5MET
					break;
				case "Vigorous":
					mEntity.exerciseCals = 8.0f * profileEntity.weight * mEntity.exerciseMinutes / 60f;// 8.0MET
					break;
				}
				
				
			} catch (ParseException e) {
				Log.e(TAG, "Parsing datetime failed", e);
			}
			
		}
    	
    	return mEntity;
    }
    public void appendExerciseRecordEntitiesToUploading(RecordExerciseEntity entity) {
    	ExerciseEntitiesXMLManager exerciseEntitiesXMLManager = new ExerciseEntitiesXMLManager(mCtx);
		try {
			exerciseEntitiesXMLManager.appendOrUpdateExerciseNodeToUploadingFile(entity);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
    	
    }
	
	/**
	 * The week runs from the locale's first day of the week at 00:01 to exactly seven days later,
	 * again set to 00:01. Minutes are read with getInt, so fractional minutes are truncated. Every
	 * type other than "Light" adds to the moderate total, and weeklySteps sums stepValue over all
	 * records in the window.
	 */
	public void updateWeeklyExerciseAndCalories() {
		
		weeklyModerateExerciseMinutes = 0;
		weeklySteps = 0;
		
		Calendar firstDayOfThisWeek = Calendar.getInstance();
		firstDayOfThisWeek.set(Calendar.DAY_OF_WEEK,firstDayOfThisWeek.getFirstDayOfWeek());
		firstDayOfThisWeek.set(Calendar.HOUR_OF_DAY, 0);
		firstDayOfThisWeek.set(Calendar.MINUTE, 1);
		
		Calendar lastDayOfThisWeek = Calendar.getInstance();
		
		lastDayOfThisWeek.setTimeInMillis(firstDayOfThisWeek
				.getTimeInMillis() + weekWindow);		
		lastDayOfThisWeek.set(Calendar.HOUR_OF_DAY, 0);
		lastDayOfThisWeek.set(Calendar.MINUTE, 1);
		
		Cursor csrCardioRecords = dbManager
				.getExerciseRecordsInDateRange(firstDayOfThisWeek.getTime(),
						lastDayOfThisWeek.getTime());
		csrCardioRecords.moveToFirst();
		while (!csrCardioRecords.isAfterLast()) {

			RecordExerciseEntity exerciseEntity = new RecordExerciseEntity();

			try {
				exerciseEntity.setExerciseID(csrCardioRecords.getInt(csrCardioRecords
						.getColumnIndexOrThrow("_id")));
				exerciseEntity.setUUID(csrCardioRecords.getString(csrCardioRecords
						.getColumnIndexOrThrow("uuid")));
				exerciseEntity
						.setExerciseMinutes(csrCardioRecords.getInt(csrCardioRecords
								.getColumnIndexOrThrow("minutes")));
				exerciseEntity.setExerciseType(csrCardioRecords.getString(csrCardioRecords
						.getColumnIndexOrThrow("type")));
				exerciseEntity
						.setExerciseCals(csrCardioRecords.getFloat(csrCardioRecords
								.getColumnIndexOrThrow("calories")));
				exerciseEntity
						.setRecordedTime(AlroRexConfiguration
								.parseUTCStringWithoutTimeZone(csrCardioRecords
										.getString(csrCardioRecords
												.getColumnIndexOrThrow("startTime"))));
				exerciseEntity
						.setRecordType(csrCardioRecords.getInt(csrCardioRecords
								.getColumnIndexOrThrow("recordType")));
				exerciseEntity
						.setStepValue(csrCardioRecords.getInt(csrCardioRecords
								.getColumnIndexOrThrow("stepValue")));

			} catch (ParseException e) {
				// On a parse failure the entity is still counted, with the fields read before the
				// failure.
				e.printStackTrace();
			}								
			
			if (!exerciseEntity.getExerciseType().equals("Light")) {
				weeklyModerateExerciseMinutes += exerciseEntity.exerciseMinutes;
			} 
			
			weeklySteps += exerciseEntity.stepValue;
			
			csrCardioRecords.moveToNext();
		}
		if (csrCardioRecords != null)
			csrCardioRecords.close();
	}
	
	/**
	 * Counts records whose range falls between 00:01 and 23:59 today. Any type that is neither
	 * "Light" nor "Moderate" adds to the vigorous total. The calorie total is kept in the public
	 * field only and is not passed to the callback.
	 */
	private void updateTodayExerciseAndCalories() {
		
		todayLightExerciseMinutes = 0;
		todayModerateExerciseMinutes = 0;
		todayVigorousExerciseMinutes = 0;
		todayTotalExerciseCalories = 0;
		
		Calendar todayZero = Calendar.getInstance();
		todayZero.set(Calendar.HOUR_OF_DAY, 0);
		todayZero.set(Calendar.MINUTE, 1);
		
		Calendar todayMidnight = Calendar.getInstance();
		todayMidnight.set(Calendar.HOUR_OF_DAY, 23);
		todayMidnight.set(Calendar.MINUTE, 59);
		
		Cursor csrCardioRecords = dbManager
				.getExerciseRecordsInDateRange(todayZero.getTime(),
						todayMidnight.getTime());
		csrCardioRecords.moveToFirst();
		while (!csrCardioRecords.isAfterLast()) {

			RecordExerciseEntity exerciseEntity = new RecordExerciseEntity();

			try {
				exerciseEntity.setExerciseID(csrCardioRecords.getInt(csrCardioRecords
						.getColumnIndexOrThrow("_id")));
				exerciseEntity.setUUID(csrCardioRecords.getString(csrCardioRecords
						.getColumnIndexOrThrow("uuid")));
				exerciseEntity
						.setExerciseMinutes(csrCardioRecords.getInt(csrCardioRecords
								.getColumnIndexOrThrow("minutes")));
				exerciseEntity.setExerciseType(csrCardioRecords.getString(csrCardioRecords
						.getColumnIndexOrThrow("type")));
				exerciseEntity
						.setExerciseCals(csrCardioRecords.getFloat(csrCardioRecords
								.getColumnIndexOrThrow("calories")));
				exerciseEntity
						.setRecordedTime(AlroRexConfiguration
								.parseUTCStringWithoutTimeZone(csrCardioRecords
										.getString(csrCardioRecords
												.getColumnIndexOrThrow("startTime"))));
				exerciseEntity
						.setRecordType(csrCardioRecords.getInt(csrCardioRecords
								.getColumnIndexOrThrow("recordType")));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (exerciseEntity.getExerciseType().equals("Light")) {
				todayLightExerciseMinutes += exerciseEntity.exerciseMinutes;
			} else if (exerciseEntity.getExerciseType().equals("Moderate")) {
				todayModerateExerciseMinutes += exerciseEntity.exerciseMinutes;
			} else {
				todayVigorousExerciseMinutes += exerciseEntity.exerciseMinutes;
			}
			todayTotalExerciseCalories += exerciseEntity.exerciseCals;
			csrCardioRecords.moveToNext();
		}
		if (csrCardioRecords != null)
			csrCardioRecords.close();
		
	} 
	/**
	 * Sums the "value" column over today's step rows; the result goes to the callback as
	 * todayDailySteps.
	 */
	private void updateStepCounts() {
		totalSteps = 0;
		
		Calendar today = Calendar.getInstance();
		
		Cursor csrStepRecords = dbManager.getOneDayStepRecord(today.getTime());
		
		csrStepRecords.moveToFirst();
		while (!csrStepRecords.isAfterLast()) {
			totalSteps += csrStepRecords.getInt(
			csrStepRecords.getColumnIndexOrThrow("value"));
			
			csrStepRecords.moveToNext();
		}
		csrStepRecords.close();
	}
	
	/**
	 * Sums stepValue over one day's exercise records, counting a row only when its first column
	 * exceeds the largest value seen so far. For example, first-column values 3, 5, 4 and 7 count
	 * the rows 3, 5 and 7. The method returns 0 when the day has no records.
	 */
	public int getDailyStep(Date date) 				 
	{							 						 
		int DailyStep = 0;	 
		long id = 0;
		
		Cursor oneDayExerciseCursor = dbManager.getOneDayExerciseRecord(date);							 						 
		// if empty, the daily step count is 0
		if (oneDayExerciseCursor.getCount() == 0) {							 						 
			DailyStep = 0;							 						 
		} else {							 						 
			// cursor not empty							 						 
			oneDayExerciseCursor.moveToFirst();							 						 
			while (!oneDayExerciseCursor.isAfterLast()) {							 						 
				if(oneDayExerciseCursor.getLong(0)>id){
					DailyStep += oneDayExerciseCursor.getInt(oneDayExerciseCursor.getColumnIndexOrThrow("stepValue"));							 						 
					id = oneDayExerciseCursor.getLong(0);
				}
				oneDayExerciseCursor.moveToNext();							 						 
			}							 						 
		}							 						 
		oneDayExerciseCursor.close();							 						 
		return DailyStep;							 						 
	}	
	/**
	 * onPostExecute passes the arguments in this order, with totalSteps as todayDailySteps.
	 */
	public interface OnExerciseDataProcessedListener {
		void OnExerciseDataProcessed(boolean success, int weeklySteps, int weeklyModerateExerciseMinutes,
				int todayDailySteps, int todayLightMinutes, int todayModerateMinutes, int todayVigorousMinutes);
	}
}
