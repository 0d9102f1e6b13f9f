/*
 * Inflates the metric waist wheel layout into itself and sizes itself to fill its parent. The
 * activity adds it to the waist layout before WaistValuePickerMetric looks up the three wheel
 * NumberPickers by id.
 */
package app.AlroRex.ProfileSettings.WaistSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

/**
 * The WaistMetricWheelView class is a subclass of LinearLayout
 * and is used for displaying the waist wheels (Metric Unit)
 */
public class WaistMetricWheelView extends LinearLayout{

	/**
	 * Inflates the metric waist wheel layout and fills the parent.
	 */
	public WaistMetricWheelView(Context context) {
		super(context);
		
		/**Inflate the MetricWheelView defined in the XML. */
		LayoutInflater inflater = LayoutInflater.from(context); 
		// Passing true attaches the inflated wheels as children of this LinearLayout.
		inflater.inflate(R.layout.gg_wheel_waist_kgcm, this, true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
	}
	
}
