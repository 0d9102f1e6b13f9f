/*
 * Inflates the mmol/L glucose wheel layout as its own children and gives itself layout params that
 * fill the parent in both directions.
 */
package app.AlroRex.BloodGlucose;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class BloodGlucoseInputMMOLWheelView extends LinearLayout
{
    public BloodGlucoseInputMMOLWheelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gg_wheel_bg_mmol, this, true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }
}
