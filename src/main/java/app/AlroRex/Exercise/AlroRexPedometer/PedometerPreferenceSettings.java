/*
 * Settings screen opened from the pedometer menu. It edits the default SharedPreferences that
 * StepService and PedometerBasicSettings read: "sensitivity" and "operation_level".
 */
package app.AlroRex.Exercise.AlroRexPedometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.AlroRex.GlucoGuideplus.R;

public class PedometerPreferenceSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pedometer_preferences);
	}
}
