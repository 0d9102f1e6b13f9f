/*
 * Compact variant of the history graph that keeps the parent's data handling, dates and line
 * drawing. It uses two grid sections, a wider plot area, doubled label and grid sizes and a single
 * title from resources, and draws no limit lines and no legend.
 */
package app.AlroRex.BloodGlucose.History;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

public class BloodGlucoseHistoryMiniGraphView extends
        BloodGlucoseHistoryGraphView {
    private static final String TAG = "BGHMGV";

    public BloodGlucoseHistoryMiniGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the parent constructor, so the later setGraphViewStats call picks steps for
        // two sections. Example: a maximum of 7.8 walks steps 1, 2, 3 and stops at 4, giving a
        // grid of 0, 4 and 8.
        mGridSectionCount = 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent call supplies the measured size. The bounds are then replaced, with the plot
        // spanning 10% to 95% of the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Scaled slightly differently

        mGraphLeftBound = mGraphWidth * 0.10f;
        mGraphRightBound = mGraphWidth * 0.95f;
        mGraphTopBound = mGraphHeight * 0.2f;
        mGraphBottomBound = mGraphHeight * 0.8f;

        mGraphWidthBound = mGraphWidth * 0.85f;
        mGraphHeightBound = mGraphHeight * 0.6f;

        mGridValueXSpacing = mGraphWidth * 0.02f;

        // Runs again because the bounds changed. It also resets text sizes and grid stroke from
        // mScaleFactor, so the doubling below does not compound across measures.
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

    /**
     * Same labelled grid as the parent without the limit lines. It resets the grid paint's style
     * and color before drawing.
     */
    @Override
    protected void drawGrid(Canvas canvas) {
        mGridYPos = mGraphBottomBound;
        mCurrentValue = 0;
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));

        for (int i = 0; i < mGridYCount + 1; i++) {
            canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos,
                    mPaintGrid);

            mTmpString = String.valueOf((int) mCurrentValue);
            mPaintDataValueText.getTextBounds(mTmpString, 0,
                    mTmpString.length(), mStringBounds);
            canvas.drawText(mTmpString, mGridXStart - mStringBounds.width()
                    - mGridValueXSpacing, mGridYPos - 1f, mPaintDataValueText);

            mGridYPos -= mOffsetY;
            mCurrentValue += mGridYOffset;
        }
    }

    /**
     * One title from a string resource at 8% of mScaleFactor, with its baseline one line height
     * above the top bound.
     */
    @Override
    protected void drawTitle(Canvas canvas) {
        mPaintLegendText.setTextAlign(Paint.Align.CENTER);
        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = getResources().getString(
                R.string.chart_blood_glucose_title);
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(),
                mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
                - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

    }

}
