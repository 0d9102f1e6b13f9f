/*
 * A ProgressBar whose range is fixed at 0 to 600 and which starts full in both constructors. The
 * two-argument constructor is the one used when the bar is inflated from XML.
 */
package app.AlroRex.AskExpert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AlroRexCounterDownProgressBarView extends ProgressBar {

    private Paint textPaint = new Paint();


    public AlroRexCounterDownProgressBarView(Context context) {
        super(context);
        textPaint.setColor(Color.BLACK);
        // The max is set first because setProgress clamps to the current max, which is 100 by
        // default.
        setMax(600);
        setProgress(600);
    }


    public AlroRexCounterDownProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        setMax(600);
        setProgress(600);
    }
}
