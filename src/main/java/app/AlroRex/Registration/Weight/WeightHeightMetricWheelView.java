/*
 * A LinearLayout that inflates the gg_wheel_weightheight_kgcm layout into itself when constructed.
 */
package app.AlroRex.Registration.Weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class WeightHeightMetricWheelView extends LinearLayout {


    public WeightHeightMetricWheelView(Context context)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated views as children of this layout.
        inflater .inflate(R.layout.gg_wheel_weightheight_kgcm, this, true);
    }

}
