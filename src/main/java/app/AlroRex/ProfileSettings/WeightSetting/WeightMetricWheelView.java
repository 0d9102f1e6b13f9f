/*
 * A full-size LinearLayout that inflates gg_wheel_weight_kgcm into itself;
 * ProfileWeightSettingActivity adds it when the global unit is Metric, before building the metric
 * picker against the root view.
 */
package app.AlroRex.ProfileSettings.WeightSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class WeightMetricWheelView extends LinearLayout
{

	public WeightMetricWheelView(Context context)
	{
		super(context);

		/* Set the total interface */
		LayoutInflater.from(context).inflate(R.layout.gg_wheel_weight_kgcm, this, true);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
	}
}
