/*
 * Shows live step counts from StepService and lets the user pause or resume the service from the
 * options menu. onResume reads the stored running flag and, if it is set, binds through
 * StepServiceManagement. The connection registers mCallback, which posts each new count to
 * mHandler, so the text views are updated on the main thread. Counts persist in the "state"
 * preferences under "steps" and "steps_total", the file StepService reads when it starts. Back and
 * home both leave for the exercise main screen.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexPedometerActivity extends Activity {
	private static final String TAG = "GGPA";

	/**
	 * Mirrors the stored running flag and decides whether a connection exists to unbind, so it
	 * must change together with every bind, unbind, start and stop.
	 */
	private boolean mIsRunning;
	private StepService mService;
	private SharedPreferences mSettings;
	private PedometerBasicSettings mPedometerBasicSettings;
	private SharedPreferences mState;
	private SharedPreferences.Editor mStateEditor;
	private SharedPreferences.Editor mSettingEditor;

	private TextView mStepValueView;
	private TextView mStepTotalValueView;
	/**
	 * Holds the "steps_total" value read just before storeAlldayStepValue adds the current count
	 * to it.
	 */
	private int lastStepVaule;

	private int mStepValue;

	private int mMaintain;

	/**
	 * Daily goal shown after the slash in the total view, for example "250 /5000".
	 */
	private int dailyMaxStep=5000;

	private final static int STEPS_MSG = 1;

	private final static int MENU_PAUSE = 1;
	private final static int MENU_RESUME = 2;
	private final static int MENU_STOP = 3;
	private final static int MENU_CLEAR = 4;
	private final static int MENU_SETTINGS = 8;

	private StepServiceManagement stepServiceManagement;

	private boolean mQuitting = false;
	
	private int parentMainActivityTabIndex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepValue = 0;

		setContentView(R.layout.gg_exercise_pedometer);

		// Mode 0 is a private preferences file shared by name with StepService,
		// StepAlarmManagement and StepAlarmReceiver.
		mState = getSharedPreferences("state", 0);
		mStateEditor = mState.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mSettingEditor = mSettings.edit();
		mPedometerBasicSettings = new PedometerBasicSettings(mSettings);
		// The running flag is the exercise main screen's, which starts and stops the pedometer, so a
		// service started there is bound here.
		mIsRunning = mState.getBoolean("Start_Pedometer_Service", false);
		
		stepServiceManagement = new StepServiceManagement();

		if (mIsRunning) {
			stepServiceManagement.bindStepService(this, mConnection);
		}

		mStepValueView = (TextView) findViewById(R.id.step_value);
		mStepTotalValueView = (TextView) findViewById(R.id.step_total_value);

		mMaintain = mPedometerBasicSettings.getMaintainOption();

		// Written as "true" on every resume, so the check in onPause finds it set unless the
		// preference changes in between.
		mSettingEditor.putString("run_in_background", "true");
		mSettingEditor.commit();
	}

	@Override
	protected void onPause() {
		if (mIsRunning) {
			stepServiceManagement.unbindStepService(this, mConnection);
		}
		// The comparison ignores case and defaults to "false", so only a missing or non-"true"
		// value stops the service and clears the persisted running flag.
		if (!mSettings.getString("run_in_background", "false")
				.equalsIgnoreCase("true")) {
			stepServiceManagement.stopStepService(this);
			mIsRunning=false;
			mPedometerBasicSettings.saveServiceRunningWithNullTimestamp(mIsRunning);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mStateEditor = mState.edit();
		// The last displayed count becomes the "steps" starting value that StepService.onCreate
		// loads.
		mStateEditor.putInt("steps", mStepValue);
		mStateEditor.commit();
		super.onDestroy();
	}

	private void startStepService() {
		if (!mIsRunning) {
			mIsRunning = true;
			startService(new Intent(AlroRexPedometerActivity.this,
					StepService.class));
		}
	}

	private void bindStepService() {
		bindService(new Intent(AlroRexPedometerActivity.this,
				StepService.class), mConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	private void unbindStepService() {
		unbindService(mConnection);
	}

	private void stopStepService() {
		if (mService != null) {

			stopService(new Intent(AlroRexPedometerActivity.this,
					StepService.class));
		}
		mIsRunning = false;
	}

	/**
	 * With a bound, running service the reset is delegated to it. Otherwise the current count is
	 * folded into the day total and the step view shows 0.
	 */
	private void resetValues(boolean updateDisplay) {
		if (mService != null && mIsRunning) {
			mService.resetValues();
			storeAlldayStepValue();
		} else {
			mStepValueView.setText("0");
			storeAlldayStepValue();
			// lastStepVaule now holds the total from before the fold. With an old total of 200 and
			// mStepValue 50, the view shows 250, matching the stored 250.
			int total=lastStepVaule+mStepValue;
			mStepTotalValueView.setText(total+" /" + dailyMaxStep);
			if (updateDisplay) {
				mStateEditor = mState.edit();
				mStateEditor.putInt("steps", 0);
				mStateEditor.commit();
			}
		}

	}

	/**
	 * Unlike resetValues, this zeroes both the session and day totals and never adds the current
	 * count to "steps_total".
	 */
	private void clearAll(boolean updateDisplay) {
		if (mService != null && mIsRunning) {
			mService.resetValues();
		}
		if (updateDisplay) {
			mStateEditor = mState.edit();
			mStateEditor.putInt("steps", 0);
			mStateEditor.putInt("steps_total", 0);
			mStateEditor.commit();
		}
		mStepValueView.setText("0");
		mStepTotalValueView.setText("0" + " /" + dailyMaxStep);
	}

	/**
	 * Each call adds mStepValue again, so calling it twice for the same count stores those steps
	 * twice.
	 */
	private void storeAlldayStepValue() {
		lastStepVaule = mState.getInt("steps_total", 0);
		mStateEditor = mState.edit();
		mStateEditor.putInt("steps_total", lastStepVaule + mStepValue);
		mStateEditor.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is shown, so it offers pause or resume according to
		// the current mIsRunning.
		menu.clear();

		if (mIsRunning) {
			menu.add(0, MENU_PAUSE, 0, R.string.pause).setIcon(
					android.R.drawable.ic_media_pause);
		} else {
			menu.add(0, MENU_RESUME, 0, R.string.resume).setIcon(
					android.R.drawable.ic_media_play);
		}

		// The attached intent opens PedometerPreferenceSettings directly, so onOptionsItemSelected
		// has no case for this item.
		menu.add(0, MENU_SETTINGS, 0, R.string.settings)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setShortcut('8', 's')
				.setIntent(new Intent(this, PedometerPreferenceSettings.class));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_PAUSE: {
			// Unbinding a connection that was never bound throws IllegalArgumentException, so the
			// unbind is guarded by the running flag.
			if(mIsRunning){
				stepServiceManagement.unbindStepService(this, mConnection);
			}
			stepServiceManagement.stopStepService(this);
			mIsRunning = false;
			mPedometerBasicSettings.saveServiceRunningWithNullTimestamp(mIsRunning);
			mState.edit().putBoolean("Start_Pedometer_Service", mIsRunning).commit();
			break;

		}
		case MENU_RESUME: {
			// The service is started before binding so that it keeps running after this activity
			// unbinds in onPause.
			stepServiceManagement.startStepService(this);
			stepServiceManagement.bindStepService(this, mConnection);
			mIsRunning = true;
			
			mPedometerBasicSettings.saveServiceRunningWithNullTimestamp(mIsRunning);
			mState.edit().putBoolean("Start_Pedometer_Service", mIsRunning).commit();
			break;
		}
		case android.R.id.home:
			toExerciseMainActivity();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	private StepService.ICallback mCallback = new StepService.ICallback() {

		@Override
		public void stepsChanged(int value) {
			// Counts are sent as arg1 of a message instead of touching views here, which leaves
			// view updates to the handler.
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STEPS_MSG:
				// The session count comes from the message, while the total view is re-read from
				// "steps_total" and is not recomputed from it.
				mStepValue = msg.arg1;
				mStepValueView.setText("" + mStepValue);
				mStepTotalValueView.setText(mState.getInt("steps_total", 0)
						+ " /" + dailyMaxStep);
				break;

			default:
				super.handleMessage(msg);
			}
		}

	};

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only because StepService returns its in-process StepBinder from
			// onBind.
			mService = ((StepService.StepBinder) service).getService();
			mService.registerCallback(mCallback);
			// Reloading right after registering applies the current sensitivity and display
			// settings to a service that may have started earlier.
			mService.reloadSettings();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	public void toExerciseMainActivity(){
		Intent newActivity = new Intent(AlroRexPedometerActivity.this, AlroRexExerciseMainActivity.class);
		// finish() removes this screen from the back stack.
		newActivity.putExtra("LastSelected",parentMainActivityTabIndex);
		startActivity(newActivity);
		AlroRexConfiguration.activityAnimationLeave(AlroRexPedometerActivity.this);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		toExerciseMainActivity();
	}
}
