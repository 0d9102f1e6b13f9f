/*
 * A compact form of the diet history chart that keeps the base data flow but uses 2 grid sections,
 * a wider plot area, doubled text and strokes, and titles from string resources. Its onMeasure
 * lets the base size everything, then replaces the bounds, reruns measureGraphValueCount and
 * doubles the sizes. Its onDraw repeats the base order so that it reaches this class's own
 * drawTitle.
 */
package app.AlroRex.MealRecord.History;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

public class DietHistoryMiniGraphView extends DietHistoryGraphView {

    private static final String TAG = "DHMGV";


    /**
     * Two sections are set here, before data or measuring can read them, so meal scores get grid
     * lines at 0, 50 and 100.
     */
    public DietHistoryMiniGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGridSectionCount = 2;

    } // eof


    /**
     * Doubling does not compound over repeated measures because super.onMeasure resets every size
     * from mScaleFactor first: a 600 px short side gives 48 px value labels, 60 px dates and 6 px
     * strokes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // set bounds
        mGraphLeftBound   = mGraphWidth  * 0.10f;
        // Replaces the base bounds; measureGraphValueCount has already run with the old ones
        // inside super.onMeasure, so it is called again below.
        mGraphRightBound  = mGraphWidth  * 0.95f;
        mGraphTopBound    = mGraphHeight * 0.20f;
        mGraphBottomBound = mGraphHeight * 0.80f;
        mGraphWidthBound  = mGraphWidth  * 0.85f;
        mGraphHeightBound = mGraphHeight * 0.60f;
        mGridValueXSpacing = mGraphWidth  * 0.02f;

        // measure again to fix the graph bounds
        measureGraphValueCount();

        // adjust sizes
        mDataValueTextSize *= 2f;
        mDateTextSize *= 2f;

        mPaintDataValueText.setTextSize(mDataValueTextSize);
        mPaintDate.setTextSize(mDateTextSize);

        mPaintGrid.setStrokeWidth(mPaintGrid.getStrokeWidth() * 2f);
        mPaintLimit.setStrokeWidth(mPaintLimit.getStrokeWidth() * 2f);
        mPaintAvg.setStrokeWidth(mPaintAvg.getStrokeWidth() * 2f);

    } // eof



    /**
     * Repeats the base drawing steps; it is needed because the base drawTitle is private, so only
     * this override reaches the resource-based drawTitle below.
     */
    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawColor(mRes.getColor(R.color.graph_bg_color));

        drawGrid(canvas);
        drawDates(canvas);
        drawTitle(canvas);

        // draw items
        switch (chartType){
            case BAR:
                drawBars(canvas);
                break;
            case LINE:
                drawLines(canvas);
                break;
            default:
                break;
        } // eos

    } // eof


    /**
     * Same steps as the base grid, drawn with this class's doubled strokes and label size.
     */
    @Override
    protected void drawGrid(Canvas canvas) {

        mGridYPos = mGraphBottomBound;
        mCurrentValue = 0;
        int y = 0;

        while (y < mGridYCount + 1) {
            canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid);
            mTmpString = String.valueOf((int) mCurrentValue);
            mPaintDataValueText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
            canvas.drawText(mTmpString, mGridXStart - mStringBounds.width() - mGridValueXSpacing, mGridYPos - 1f, mPaintDataValueText);
            mGridYPos -= mOffsetY;
            mCurrentValue += mGridYOffset;
            y += 1;        // move to next offset
        } // wend

        if(dataType == Data_Type.MEAL_SCORE){
            mPaintLimit.setColor(mRes.getColor(R.color.graph_100_foodscore_limit_color));
            canvas.drawLine(mGridXStart, mGraphBottomBound - (mYScale * 100f), mGridXEnd, mGraphBottomBound - (mYScale * 100f), mPaintLimit);
        }

    } // eof


    /**
     * Not an override, since the base method is private; it places the title as the base does but
     * reads the text from string resources.
     */
    protected void drawTitle(Canvas canvas) {

        mPaintLegendText.setTextAlign(Paint.Align.CENTER);
        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);

        if(dataType == DietHistoryGraphView.Data_Type.MEAL_SCORE){
            mTmpString = getResources().getString(R.string.chart_mealscore_title);
        } else if(dataType == DietHistoryGraphView.Data_Type.CALORIES) {
            mTmpString = getResources().getString(R.string.chart_calories_title);
        }

        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth/2, mGraphTopBound - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

    } // eof

} // eoc
