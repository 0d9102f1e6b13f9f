/*
 * Adapts the weight history graph to a small card. After the parent's onMeasure it swaps the plot
 * margins for fixed fractions of the view size, recounts the values, and doubles the text sizes
 * and grid stroke. onDraw calls the parent's helpers directly without a legend, and drawTitle
 * prints a unit-labelled heading above the plot.
 */
package app.AlroRex.Weight.History;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

/**
 * The weight graph of the Progress tab: like the full graph without the legend, with a short
 * title and larger text.
 */
public class WeightHistoryMiniGraphView extends WeightHistoryGraphView {
    private static final String TAG = "WHMGV";

    public WeightHistoryMiniGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super(...) so it replaces any value the parent constructor set.
        mGridSectionCount = 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Scaled slightly differently

        mGraphLeftBound = mGraphWidth * 0.10f;
        mGraphRightBound = mGraphWidth * 0.95f;
        mGraphTopBound = mGraphHeight * 0.2f;
        mGraphBottomBound = mGraphHeight * 0.8f;

        // The spans match the edges: 0.95 - 0.10 = 0.85 and 0.8 - 0.2 = 0.6. A 1000 x 400 view
        // therefore plots from x 100 to 950 (850 wide) and from y 80 to 320 (240 high).
        mGraphWidthBound = mGraphWidth * 0.85f;
        mGraphHeightBound = mGraphHeight * 0.6f;

        mGridValueXSpacing = mGraphWidth * 0.02f;

        // Called after the margins and spacing are replaced, so it works from the mini-graph
        // values rather than those super.onMeasure left.
        measureGraphValueCount();

        // double the text sizes and grid stroke for the mini graph

        mDataValueTextSize = mDataValueTextSize * 2f;
        mDateTextSize = mDateTextSize * 2f;

        mPaintDataValueText.setTextSize(mDataValueTextSize);
        mPaintDate.setTextSize(mDateTextSize);

        mPaintGrid.setStrokeWidth(mPaintGrid.getStrokeWidth() * 2f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // don't call super - we don't want legend

        canvas.drawColor(mRes.getColor(R.color.graph_bg_color));
        drawGrid(canvas);
        drawDates(canvas);
        drawTitle(canvas);
        drawLines(canvas);
    }

    @Override
    protected void drawTitle(Canvas canvas) {
        mPaintLegendText.setTextAlign(Paint.Align.CENTER);
        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = mIsMetric ? "Weight (kg)" : "Weight (lb)";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        // The baseline sits one full line height (descent - ascent + leading) above the plot top,
        // which places the title in the top 20% band, centred on the view width.
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
                - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);
    }

}
