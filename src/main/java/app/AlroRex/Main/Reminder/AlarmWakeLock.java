/*
 * Keeps at most one static wake lock that turns the screen on and holds it; acquiring while one is
 * held does nothing, and releasing clears the field so the next acquire creates a fresh lock.
 */
package app.AlroRex.Main.Reminder;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {
	private static PowerManager.WakeLock mWL;
	private static final String TAG = "AWL";
	
	public static void acquireWakeLock(Context context) {
		if (mWL==null) {
			PowerManager mgr = (PowerManager) context.getSystemService( Context.POWER_SERVICE);
			mWL = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AlroRexWakeLock");
			mWL.acquire();
		}
	}
	
	public static void relaseWakeLock() {
		if (mWL != null) {
			mWL.release();
			mWL = null;
		}
	}
}
