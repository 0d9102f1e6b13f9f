/*
 * A full-size LinearLayout that inflates gg_wheel_weight_feetinch into itself;
 * ProfileWeightSettingActivity adds it for any global unit other than Metric, before building the
 * WeightValuePickerImperic against the root view.
 */
package app.AlroRex.ProfileSettings.WeightSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class WeightmpericWheelView extends LinearLayout
{

	public WeightmpericWheelView(Context context)
	{
		super(context);

		/* Set the total interface */
		LayoutInflater.from(context).inflate(R.layout.gg_wheel_weight_feetinch, this, true);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
	}
}
