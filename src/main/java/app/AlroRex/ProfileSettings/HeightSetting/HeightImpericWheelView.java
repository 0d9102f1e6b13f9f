/*
 * Inflates the feet-and-inch height wheel layout into a LinearLayout that fills its parent, so the
 * height screen can add it as a single child.
 */
package app.AlroRex.ProfileSettings.HeightSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class HeightImpericWheelView extends LinearLayout {
    public HeightImpericWheelView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views directly as children of this layout.
        inflater.inflate(R.layout.gg_wheel_height_feetinch, this, true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }
}
