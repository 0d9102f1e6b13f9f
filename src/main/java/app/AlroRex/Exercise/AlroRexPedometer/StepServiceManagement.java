/*
 * Wraps starting, stopping, binding and unbinding StepService for any Context. BIND_AUTO_CREATE
 * creates the service if it is not running. unbindStepService requires the same connection to have
 * been bound first, or unbindService throws.
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class StepServiceManagement {

	public void startStepService(Context context) {
		context.startService(new Intent(context,
				StepService.class));
	}

	public void stopStepService(Context context) {
		context.stopService(new Intent(context,
				StepService.class));
	}
	
	public void bindStepService(Context context,ServiceConnection mConnection) {
		Intent pedo = new Intent(context,StepService.class);
		context.bindService(pedo, mConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	public void unbindStepService(Context context,ServiceConnection mConnection) {
		context.unbindService(mConnection);
	}

}
