/*
 * Counts steps in a service and persists them for the activity and the minute alarm. Sensor events
 * go to StepDetector, which notifies StepDisplayer. Its listener, mStepListener, stores the count
 * in mSteps, forwards it to the registered ICallback and adds every ten or more new steps to
 * "10steps". temp marks the count already accounted for, and getStep, saveStep and resetValues all
 * move that same baseline. A wake lock and a screen-off receiver keep the sensor running.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.StepEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Calendar;
import java.util.Date;

public class StepService extends Service {
	public static final String ACTION = "app.AlroRex.Exercise.AlroRexPedometer.StepService";
	private static final String TAG = "SS";
	
	private SharedPreferences mSettings;
	private SharedPreferences mState;
	private SharedPreferences.Editor mStateEditor;
	private Utils mUtils;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private StepDetector mStepDetector;
	private StepDisplayer mStepDisplayer;
	private PedometerBasicSettings mPedometerBasicSettings;

	private AlroRexDBManager dbManager;
	private AlroRexPreference preference;
	public StepEntity mStepEntity;

	private int temp;
	private int mSteps;
	private int sum;

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On screen-off the sensor listener is registered again. In aggressive mode the wake
			// lock is swapped for a new one that includes ACQUIRE_CAUSES_WAKEUP.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				unregisterDetector();
				registerDetector();
				if (mPedometerBasicSettings.wakeAggressively()) {
					wakeLock.release();
					acquireWakeLock();
				}

			}

		}

	};

	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();

		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);

		mHandler = new Handler();

		// Load settings
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Settings must exist before acquireWakeLock, which reads them to choose the lock flags.
		mPedometerBasicSettings = new PedometerBasicSettings(mSettings);
		mState = getSharedPreferences("state", 0);

		mUtils = Utils.getInstance();
		mUtils.setService(this);

		acquireWakeLock();
		// Start detecting
		mStepDetector = new StepDetector();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerDetector();

		// Register our receiver for the ACTION_SCREEN_OFF action. This will
		// make our receiver
		// code be called whenever the phone enters standby mode.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);

		mStepDisplayer = new StepDisplayer(mPedometerBasicSettings,
				mUtils);

		// Resuming from the saved "steps" and setting temp to the same value means the first delta
		// counts only steps taken after this start.
		mSteps = mState.getInt("steps", 0);
		mStepDisplayer.setSteps(mSteps);
		temp=mSteps;
		mStepDisplayer.addListener(mStepListener);
		// Listeners are wired only after the displayer is seeded, so the first reported count
		// continues from the saved total.
		mStepDetector.addStepListener(mStepDisplayer);
	}

	
	@Override
	public void onDestroy() {
		// This is non-null only after onCreate ran, which also set up the receiver, detector and
		// wake lock released below.
		if (mPedometerBasicSettings != null) {
			mStepEntity = new StepEntity();
			Date startTime = new Date();
			startTime.setTime(mState.getLong("startTime", Calendar.getInstance().getTimeInMillis()));
			mStepEntity.startTime = startTime;
			mStepEntity.endTime = Calendar.getInstance().getTime();

			mStateEditor=mState.edit();
			// Same delta-and-snapshot step as StepAlarmReceiver, so the last partial interval is
			// not counted twice by a later alarm.
			mStepEntity.value=mState.getInt("10steps",0)-mState.getInt("1MinuteSteps",0);
			mStateEditor.putInt("1MinuteSteps", mState.getInt("10steps", 0));
			mStateEditor.commit();

			long stepMilliseconds=mStepEntity.endTime.getTime()-mStepEntity.startTime.getTime();

			// Intervals shorter than one second are skipped. The thresholds are 0.5, 1 and 2 steps
			// per second. For example, 90 steps in 60000 ms gives 1.5, which is Moderate.
			if(stepMilliseconds>=1000L){
				float stepPerSecond= ((float)(mStepEntity.value*1000))/((float)(stepMilliseconds));
				if(stepPerSecond>0.5){
					dbManager.open(preference.getProfileID());
					if(stepPerSecond<1.0f){
						mStepEntity.exerciseType = "Light";
						dbManager.insertStepRecord(mStepEntity);
					}else if(stepPerSecond>=1.0f
							&&stepPerSecond<2.0f){
						mStepEntity.exerciseType = "Moderate";
						dbManager.insertStepRecord(mStepEntity);
					}else{
						mStepEntity.exerciseType = "Vigorous";
						dbManager.insertStepRecord(mStepEntity);
					}
					dbManager.close();
				}
			}
			unregisterReceiver(mReceiver);
			unregisterDetector();

			mStateEditor = mState.edit();
			// Saved so the next onCreate, or the activity, resumes from this count.
			mStateEditor.putInt("steps", mSteps);
			mStateEditor.commit();

			wakeLock.release();
		}
		
		super.onDestroy();
		Toast.makeText(this, getText(R.string.stopped), Toast.LENGTH_SHORT).show();

	}

	// Prefers the hardware step detector and falls back to the accelerometer.
	private void registerDetector() {
		// On API 19 and later the hardware step detector is tried first. The accelerometer is used
		// at its fastest rate when that sensor is absent or on older versions.
		if (Build.VERSION.SDK_INT >= 19) {
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			mSensorManager.registerListener(mStepDetector, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (mSensor == null || Build.VERSION.SDK_INT < 19) {
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(mStepDetector, mSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
		}

	}

	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepDetector);
	}

	public void reloadSettings() {
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		if (mStepDetector != null) {
			// The stored string defaults to "10". Float.valueOf throws NumberFormatException if
			// the stored value is not numeric.
			mStepDetector.setSensitivity(Float.valueOf(mSettings.getString(
					"sensitivity", "10")));
		}

		if (mStepDisplayer != null)
			mStepDisplayer.reloadSettings();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new StepBinder();

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	private Handler mHandler;

	private ICallback mCallback;

	public static interface ICallback {
		public void stepsChanged(int value);
	}

	public StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {

		public void stepsChanged(int value) {
			mSteps = value;
			passValue();
			saveStep();
		}

		public void passValue() {
			if (mCallback != null) {
				mCallback.stepsChanged(mSteps);
			}
		}
	};

	/**
	 * Records a point-in-time entry using the raw step delta from getStep, with the same 30, 87
	 * and 133 cut-offs used as counts instead of rates.
	 */
	private final Runnable storeStep = new Runnable() {
		public void run(){
			mStepEntity = new StepEntity();
			mStepEntity.startTime = Calendar.getInstance().getTime();
			mStepEntity.endTime = Calendar.getInstance().getTime();
			mStepEntity.value = getStep();

			if(mStepEntity.value>30){
				dbManager.open(preference.getProfileID());
				if(mStepEntity.value<AlroRexConfiguration.LightExerciseValue){
					mStepEntity.exerciseType = "Light";
					dbManager.insertStepRecord(mStepEntity);
				}else if(mStepEntity.value>=AlroRexConfiguration.LightExerciseValue
						&&mStepEntity.value<AlroRexConfiguration.ModerateExerciseValue){
					mStepEntity.exerciseType = "Moderate";
					dbManager.insertStepRecord(mStepEntity);
				}else{
					mStepEntity.exerciseType = "Vigorous";
					dbManager.insertStepRecord(mStepEntity);
				}
				dbManager.close();
			}
		}
	};
	
	public void registerCallback(ICallback cb) {
		mCallback = cb;
	}

	public void resetValues() {
		mStepDisplayer.setSteps(0);
		// Sets the baseline to whatever mSteps holds after the displayer reset, so later deltas
		// start from there.
		temp=mSteps;
	}

	/**
	 * Acquires a wake lock whose level depends on the pedometer settings.
	 */
	public void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		int wakeFlags;
		// Aggressive waking takes precedence over keep-screen-on. Otherwise only a partial lock
		// keeps the CPU running for the sensor.
		if (mPedometerBasicSettings.wakeAggressively()) {
			wakeFlags = PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP;
		} else if (mPedometerBasicSettings.keepScreenOn()) {
			wakeFlags = PowerManager.SCREEN_DIM_WAKE_LOCK;
		} else {
			wakeFlags = PowerManager.PARTIAL_WAKE_LOCK;
		}
		wakeLock = pm.newWakeLock(wakeFlags, ACTION);
		wakeLock.acquire();
	}

	public int getStep() {
		// Returns the steps since the last baseline move and advances the baseline. It shares temp
		// with saveStep.
		int total = mSteps - temp;
		
		temp=mSteps;
		return total;
	}

	// Adds the new steps to the stored total once at least ten have accumulated.
	public void saveStep() {
		int total = mSteps - temp;
		// Smaller deltas stay pending against the same baseline. For example, mSteps 125 and temp
		// 112 add 13 to "10steps" and move temp to 125.
		if(total>=10){
			temp = mSteps;
			mStateEditor=mState.edit();
			sum = mState.getInt("10steps", 0);
			sum=sum+total;
			
			mStateEditor.putInt("10steps", sum);
			mStateEditor.commit();
		}
	}

}
