/*
 * A LinearLayout that inflates gg_wheel_a1c into itself and fills its parent in both directions.
 * The activity adds it to its input layout before building the picker, so the picker's wheel
 * lookup searches inside it.
 */
package app.AlroRex.A1c;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexA1cValueWheelView extends LinearLayout {

    public AlroRexA1cValueWheelView(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);

        mInflater.inflate(R.layout.gg_wheel_a1c, this, true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);


    }
}
