/*
 * Reads and writes the pedometer settings kept in the default SharedPreferences. "operation_level"
 * (set on PedometerPreferenceSettings) is "run_in_background", "keep_screen_on" or "wake_up" and
 * chooses StepService's wake lock. "service_running" records whether the service was left on.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.content.SharedPreferences;

public class PedometerBasicSettings {

	public static final int M_NONE = 1;

	private SharedPreferences mSettings;

	public PedometerBasicSettings(SharedPreferences settings) {
		mSettings = settings;
	}

	public boolean wakeAggressively() {
		return mSettings.getString("operation_level", "run_in_background").equals("wake_up");
	}

	public boolean keepScreenOn() {
		return mSettings.getString("operation_level", "run_in_background").equals("keep_screen_on");
	}

	public int getMaintainOption() {
		return mSettings.getInt("maintain", M_NONE);
	}

	public void saveServiceRunningWithNullTimestamp(boolean running) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean("service_running", running);
		editor.putLong("last_seen", 0);
		editor.commit();
	}
}
