/*
 * Draws a horizontal progress bar with a caption on the left and a "current / max" readout on the
 * right. Callers supply the values and bar colour through setGraphViewStats. onMeasure fixes the
 * bar band, the text size and the bar's filled width from the measured size. onDraw only paints
 * those stored bounds. Because the fill width is computed in measureGraphValues, stats set after a
 * layout pass show up only after another measure or a direct call to measureGraphValues.
 */
package app.AlroRex.Main.Input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.AlroRex.GlucoGuideplus.R;

public class DashboardGraphView extends View {

    private static final String TAG = "DGV";

    private Paint mPaintBarBG = new Paint();
    private Paint mPaintBarValue = new Paint();
    private static int mColorBarBG = 0xff111111;

    private Paint mPaintText = new Paint();
    private static int mColorText = 0xffbababa;

    /**
     * Reused by every getTextBounds call in onDraw so that drawing does not allocate a new Rect.
     */
    private Rect mStringBounds;

    protected int mGraphWidth;
    protected int mGraphHeight;
    protected float mGraphLeftBound;
    protected float mGraphRightBound;
    protected float mGraphTopBound;
    protected float mGraphBottomBound;

    private float mMaxBarValue;
    private float mCurrentBarValue;
    private float mCurrentBarValueWidth;
    private String mBarValueMeaning;
    private float mTextSize;

    private String mTmpString;

    public DashboardGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBarBG.setStyle(Paint.Style.FILL);
        mColorBarBG = context.getResources().getColor(R.color.progressbar_empty);
        mPaintBarBG.setColor(mColorBarBG);

        mPaintBarValue.setStyle(Paint.Style.FILL);

        mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mColorText = context.getResources().getColor(R.color.valuetextcolor);
        mPaintText.setColor(mColorText);

        mStringBounds = new Rect();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mGraphWidth = widthSize;
        mGraphHeight = heightSize;

        setMeasuredDimension(mGraphWidth, mGraphHeight);

        // Text is a quarter of the view height; at a height of 100 px it is 25 px.
        mTextSize = mGraphHeight * 0.25f;
        mPaintText.setTextSize(mTextSize);

        mGraphLeftBound = mGraphWidth * 0.0f;
        mGraphRightBound = mGraphWidth * 1.0f;
        // The bar fills the band from 80% to 90% of the height, which leaves the space above for
        // the caption and the readout.
        mGraphTopBound = mGraphHeight * 0.8f;
        mGraphBottomBound = mGraphHeight * 0.9f;

        measureGraphValues();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(mGraphLeftBound, mGraphTopBound, mGraphRightBound, mGraphBottomBound,
                mPaintBarBG);

        // The bar starts at the left bound, so its right edge is that bound plus the computed fill
        // width.
        float barWidth = mGraphLeftBound + mCurrentBarValueWidth;

        // A current value above the maximum would run past the view, so the fill is clamped at the
        // right edge.
        if (barWidth > mGraphRightBound){
            barWidth = mGraphRightBound;
        }

        canvas.drawRect(mGraphLeftBound, mGraphTopBound, barWidth, mGraphBottomBound, mPaintBarValue);

        mPaintText.setTextAlign(Paint.Align.LEFT);
        // mBarValueMeaning must be set before the first draw, because length() is called on it.
        mTmpString = mBarValueMeaning;
        mPaintText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintText.getFontMetrics();
        // Placing the baseline at the bar's top minus the font descent keeps descenders just above
        // the bar.
        canvas.drawText(mTmpString, mGraphLeftBound, mGraphTopBound - fm.descent, mPaintText);

        mPaintText.setTextAlign(Paint.Align.RIGHT);
        // Both values are truncated to integers, so 7.9 / 10.0 displays as "7 / 10".
        mTmpString = ((int)mCurrentBarValue) + " / " + ((int)mMaxBarValue);
        mPaintText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        fm = mPaintText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphRightBound, mGraphTopBound - fm.descent, mPaintText);
    }

    /**
     * Only the inputs are stored here; the fill width is not recomputed until measureGraphValues
     * runs.
     */
    public void setGraphViewStats(float maxValue, float currentValue, String valueMeaning, int barColor) {
        mMaxBarValue = maxValue;
        mCurrentBarValue = currentValue;
        mBarValueMeaning = valueMeaning;
        mPaintBarValue.setColor(barColor);

    }

    public void measureGraphValues() {
        // With a width of 400, current 30 and max 120, percent is 0.25 and the fill is 100 px. A
        // max of 0 with a positive current gives an infinite width, which onDraw clamps to the
        // full bar.
        float percent = mCurrentBarValue / mMaxBarValue;
        mCurrentBarValueWidth = (mGraphRightBound - mGraphLeftBound) * percent;
    }

}
