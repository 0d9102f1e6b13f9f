/*
 * Process-wide holder of the running StepService, set by the service when it is created.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.app.Service;

public class Utils {
	private static Utils instance = null;

	private Service mService;

	private Utils() {
	}

	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void setService(Service service) {
		mService = service;
	}
}
