/*
 * Schedules the one-minute alarm that StepAlarmReceiver handles and records when each measured
 * interval starts. setAlarm saves "startTime" in the "state" preferences and arms a single alarm
 * one minute ahead. cancelAlarm rebuilds a matching PendingIntent so AlarmManager can find and
 * remove it.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public class StepAlarmManagement {

	private Context mCtx;
	private SharedPreferences mState;
	private SharedPreferences.Editor mStateEditor;

	private static final String TAG="SAM";

	private int stepAlarmID=0;
	
	public StepAlarmManagement(Context mCtx) {
		super();
		this.mCtx=mCtx;
		mState = mCtx.getSharedPreferences("state", 0);
	}

	public void setAlarm(){
		
		Intent myIntent = new Intent(mCtx, StepAlarmReceiver.class);
		// Request code stepAlarmID and the receiver component identify this alarm, and cancelAlarm
		// must use the same values to match it.
		PendingIntent appIntent = PendingIntent.getBroadcast(mCtx, stepAlarmID, myIntent, 0);
		
		Date startTime = Calendar.getInstance().getTime();
		mStateEditor=mState.edit();
		// StepAlarmReceiver and StepService.onDestroy read this timestamp as the start of the
		// interval whose steps they record.
		mStateEditor.putLong("startTime",startTime.getTime());
		mStateEditor.commit();
		
		AlarmManager am = (AlarmManager)mCtx.getSystemService(Context.ALARM_SERVICE);
		// A one-shot alarm that wakes the device 60000 ms after now on the elapsed-realtime clock.
		// Repetition comes only from the receiver calling setAlarm again.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60, appIntent);
	}
	
	public void cancelAlarm() {
		PendingIntent appIntent = PendingIntent.getBroadcast(mCtx, stepAlarmID, new Intent(mCtx, StepAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)mCtx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(appIntent);
	}
	
}
