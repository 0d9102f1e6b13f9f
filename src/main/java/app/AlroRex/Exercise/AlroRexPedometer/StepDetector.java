/*
 * Detects steps from sensor events and notifies every StepListener once per step. A hardware
 * TYPE_STEP_DETECTOR event is one step. For TYPE_ACCELEROMETER events the magnitude of the
 * acceleration minus gravity is watched: a step is counted when it rises above +threshold/2 after
 * having fallen below -threshold/2 (one bounce of the body per step). The threshold comes from the
 * "sensitivity" setting: 10 gives STEP_AMPLITUDE m/s^2, higher values give a lower threshold.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

public class StepDetector implements SensorEventListener {
	private static final String TAG = "SD";

	/**
	 * Peak-to-valley swing of the acceleration magnitude, in m/s^2, that makes one step at the
	 * default sensitivity of 10.
	 */
	private static final float STEP_AMPLITUDE = 2.5f;
	private static final float DEFAULT_SENSITIVITY = 10f;

	private float mThreshold = STEP_AMPLITUDE;
	private boolean mBelowValley = false;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	public StepDetector() {
	}

	public void setSensitivity(float sensitivity) {
		if (sensitivity <= 0) {
			sensitivity = DEFAULT_SENSITIVITY;
		}
		mThreshold = STEP_AMPLITUDE * DEFAULT_SENSITIVITY / sensitivity;
		Log.d(TAG, "sensitivity " + sensitivity + ", threshold " + mThreshold);
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
			notifyStep();
			return;
		}
		if (event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float acceleration = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;

		if (acceleration < -mThreshold / 2) {
			mBelowValley = true;
		} else if (acceleration > mThreshold / 2 && mBelowValley) {
			mBelowValley = false;
			notifyStep();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void notifyStep() {
		for (StepListener stepListener : mStepListeners) {
			stepListener.onStep();
		}
	}
}
