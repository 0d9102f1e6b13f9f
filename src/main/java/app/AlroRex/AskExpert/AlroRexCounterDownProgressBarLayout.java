/*
 * Inflates the countdown progress-bar layout into this LinearLayout, then looks up the ProgressBar
 * with id progressBar1 and sets its progress to the starting value of 600.
 */
package app.AlroRex.AskExpert;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.AlroRex.GlucoGuideplus.R;

public class AlroRexCounterDownProgressBarLayout extends LinearLayout
{
    public ProgressBar alroRexCounterDownProgressBarView;
    /**
     * How full the bar looks at 600 depends on the max that the inflated bar has.
     */
    int firstProgressBar = 600;

    public AlroRexCounterDownProgressBarLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gg_progressbar_counterdown_layout, this, true);
        alroRexCounterDownProgressBarView = (ProgressBar) findViewById(R.id.progressBar1);
        alroRexCounterDownProgressBarView.setProgress(firstProgressBar);
        alroRexCounterDownProgressBarView.invalidate();

    }


}
