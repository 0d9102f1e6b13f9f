/*
 * Runs once a minute from the alarm, turns the steps counted since the previous run into a rate
 * and stores a StepEntity record for active intervals. The interval runs from the saved
 * "startTime" to now. It then re-arms the alarm, which also resets "startTime". The step delta is
 * "10steps", written by StepService, minus the "1MinuteSteps" snapshot kept here.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.StepEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.util.Calendar;
import java.util.Date;

public class StepAlarmReceiver extends BroadcastReceiver {

	private SharedPreferences mState;
	private SharedPreferences.Editor mStateEditor;

	private int temp;
	private int mSteps;

	private static final String TAG="SAR";
	
	private AlroRexDBManager dbManager;
	private AlroRexPreference preference;
	
	private StepEntity mStepEntity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		preference = new AlroRexPreference(context);
		dbManager = new AlroRexDBManager(context);
		mState = context.getSharedPreferences("state", 0);
		
		mStepEntity = new StepEntity();
		Date startTime = new Date();
		// If no start time was ever stored, the current time is used, which gives a zero-length
		// interval and a rate of 0.
		startTime.setTime(mState.getLong("startTime", Calendar.getInstance().getTimeInMillis()));
		mStepEntity.startTime = startTime;
		mStepEntity.endTime = Calendar.getInstance().getTime();

		StepAlarmManagement am= new StepAlarmManagement(context);
		// Re-arming must happen after the old start time is read, because setAlarm overwrites
		// "startTime".
		am.setAlarm();

		mSteps = mState.getInt("10steps", 0);
		mStepEntity.value = getStep();

		long stepMilliseconds=mStepEntity.endTime.getTime()-mStepEntity.startTime.getTime();
		float stepPerMinutes = 0.0f;
		if(stepMilliseconds!=0){
			stepPerMinutes= mStepEntity.value*60000f/stepMilliseconds;
		}
		// Rates up to 30 per minute are not stored. For example, 100 steps over 60000 ms gives 100
		// per minute, which is Moderate, since 87 is the lowest Moderate rate and Vigorous starts
		// at 133.
		if(stepPerMinutes>30.0f){
			dbManager.open(preference.getProfileID());
			if(stepPerMinutes<AlroRexConfiguration.LightExerciseValue){
				mStepEntity.exerciseType = "Light";
				dbManager.insertStepRecord(mStepEntity);
			}else if(stepPerMinutes>=AlroRexConfiguration.LightExerciseValue
					&&stepPerMinutes<AlroRexConfiguration.ModerateExerciseValue){
				mStepEntity.exerciseType = "Moderate";
				dbManager.insertStepRecord(mStepEntity);
			}else{
				mStepEntity.exerciseType = "Vigorous";
				dbManager.insertStepRecord(mStepEntity);
			}
			dbManager.close();
		}

	}

	// Returns the steps counted since the last alarm and remembers the current count.
	private int getStep() {
		// "1MinuteSteps" holds the "10steps" value from the previous run. For example, 340 now
		// against 250 before gives 90, and 340 becomes the new snapshot.
		temp = mState.getInt("1MinuteSteps", 0);
		int total = mSteps - temp;

		temp=mSteps;
		mStateEditor=mState.edit();
		mStateEditor.putInt("1MinuteSteps", temp);
		mStateEditor.commit();
		return total;
	}
}
