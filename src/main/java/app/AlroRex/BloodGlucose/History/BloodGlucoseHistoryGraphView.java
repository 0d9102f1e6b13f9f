/*
 * Draws a blood glucose history as a line chart on a custom View. setGraphViewStats takes the
 * entry list and derives the date range, the lowest and highest level and a Y grid step. onMeasure
 * turns the view size into plot bounds, pixel scales, text sizes and stroke widths. onDraw then
 * paints the background, the horizontal grid with value labels, the start and end date ticks, the
 * legend, the titles and finally the line with its markers. The list must be set through
 * setGraphViewStats before the view is measured, because measureGraphValueCount reads the list
 * size and the grid step. The drawing methods share Paints and scratch fields (mTmpString,
 * mStringBounds, mGridXPos), so each sets the paint state it needs before drawing.
 */
package app.AlroRex.BloodGlucose.History;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BloodGlucoseHistoryGraphView extends View
{
    private static final String TAG = "BGHGV";
    private static final boolean DRAW_WARNING_GRID = true;

    /**
     * Candidate grid steps in ascending order. measureGraphGridOffset takes the first one whose
     * step times the section count reaches the highest level, so the order must stay ascending.
     */
    protected static final int[] mGridYOffsetOptions =
        { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100,
            150, 200, 250, 300, 400, 500, 600, 700, 750, 800, 900, 1000, 1500,
            2000, 2500, 3000, 4000, 5000, 6000, 7000, 7500, 8000, 9000, 10000,
        };

    /**
     * Number of grid intervals above zero, so the grid shows this many steps plus the zero line. A
     * subclass may change it, and the change only takes effect at the next setGraphViewStats call.
     */
    protected int mGridSectionCount = 5;

    protected ArrayList<BloodGlucoseEntry> mBloodGlucoseEntryList;

    protected String mTmpString;

    protected Resources mRes = getResources();

    protected Paint mPaintLineGraph = new Paint();
    protected Paint mPaintLineDataPoint = new Paint();
    protected Paint mPaintGrid = new Paint();
    protected Paint mPaintLimit = new Paint();
    protected Paint mPaintDataValueText = new Paint();
    protected Paint mPaintDate = new Paint();
    protected Paint mPaintLegendText = new Paint();

    protected int mGraphWidth, mGraphHeight;

    /**
     * Horizontal distance in pixels between consecutive entries.
     */
    protected float mOffsetX;

    protected float mGraphLeftBound;
    protected float mGraphRightBound;
    protected float mGraphTopBound;
    protected float mGraphBottomBound;

    /**
     * Plot width and height. Left bound plus width equals the right bound (0.15 + 0.75 = 0.9 of
     * the view width).
     */
    protected float mGraphWidthBound;
    protected float mGraphHeightBound;

    protected float mLegendBottomBound;
    protected float mGridValueXSpacing;

    /**
     * Pixels between neighbouring grid lines.
     */
    protected float mOffsetY;

    protected int mGridYCount;
    protected int mGridYOffset;
    /**
     * Value of the top grid line (count times step). drawGrid uses it to decide which limit lines
     * fit.
     */
    protected int mGridYLimit;
    protected float mCurrentValue;
    protected float mMaxBGLevel;
    protected float mMinBGLevel;

    protected float mGridXStart;
    protected float mGridXEnd;
    protected float mGridYStart;
    protected float mGridYEnd;
    protected float mGridXPos;
    protected float mGridYPos;

    protected Date mStartDate;
    protected Date mEndDate;

    /**
     * Pixels per displayed unit of glucose level.
     */
    protected float mYScale;

    private float mLineLegendRadius;
    private float mDataPointRadius;
    private float mLineGraphWidth;
    protected float mLegendTextSize;
    protected float mDataValueTextSize;
    protected float mDateTextSize;

    protected Rect mStringBounds;
    /**
     * Smaller of width and height. Radii, text sizes and strokes derive from it, so they stay
     * proportional in either orientation.
     */
    protected int mScaleFactor;

    protected boolean mIsMmol;
    /**
     * Factor applied to stored levels when plotting: 1 for mmol/L, otherwise the result of passing
     * 1 through convertBGMMOLToMGDL.
     */
    protected float mBGUnitConvertor;

    protected AlroRexPreference mAlroRexPreference;

    /**
     * Sets up the paints whose colors stay fixed. Sizes and stroke widths depend on the measured
     * size and are set in measureGraphValueCount.
     */
    public BloodGlucoseHistoryGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mPaintLineGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLineGraph.setStyle(Paint.Style.STROKE);
        mPaintLineGraph.setColor(mRes.getColor(
            R.color.blood_glucose_linegraph_color));

        mPaintLineDataPoint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));

        mPaintLimit.setStyle(Paint.Style.STROKE);
        mPaintLimit.setColor(mRes.getColor(R.color.glucose_warning_limit_color));

        mPaintDataValueText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintDataValueText.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintLegendText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLegendText.setColor(mRes.getColor(R.color.graph_text_color));

        mStringBounds = new Rect();
        mAlroRexPreference = new AlroRexPreference(context);
    }

    /**
     * Takes the full size offered by the parent, whatever the measure mode. The plot sits between
     * 15% and 90% of the width and 20% and 80% of the height, with the legend at 90%. Example: at
     * 1000x800 the plot spans x 150..900 and y 160..640, and mScaleFactor is 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        mGraphWidth = parentWidth;
        mGraphHeight = parentHeight;
        mScaleFactor = (mGraphHeight > mGraphWidth)?mGraphWidth:mGraphHeight;
        setMeasuredDimension(mGraphWidth, mGraphHeight);

        mGraphLeftBound = mGraphWidth * 0.15f;
        mGraphRightBound = mGraphWidth * 0.9f;
        mGraphTopBound = mGraphHeight * 0.2f;
        mGraphBottomBound = mGraphHeight * 0.8f;

        mGraphWidthBound = mGraphWidth * 0.75f;
        mGraphHeightBound = mGraphHeight * 0.6f;

        mLegendBottomBound = mGraphHeight * 0.9f;

        mGridValueXSpacing = mGraphWidth * 0.02f;

        // Needs setGraphViewStats to have run, since this reads the entry list size and the grid
        // step.
        measureGraphValueCount();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(mRes.getColor(R.color.graph_bg_color));

        drawGrid(canvas);
        drawDates(canvas);
        drawLegend(canvas);
        drawTitle(canvas);
        // The line and markers are drawn last so they sit above the grid and the limit lines.
        drawLines(canvas);
    }

    /**
     * The start date begins at the current time and the end date at epoch 0, so the first entry
     * replaces both; the min and max levels start at Float.MAX_VALUE and 0 for the same reason.
     * The list is kept by reference, and no redraw or layout is requested here.
     */
    public void setGraphViewStats(
        ArrayList<BloodGlucoseEntry> bloodGlucoseList)
    {
        mBloodGlucoseEntryList = bloodGlucoseList;
        mStartDate = Calendar.getInstance().getTime();
        mEndDate = new Date(0);

        mBGUnitConvertor = 1f;
        // Any unit preference other than exactly "mmol/L" is plotted with the converted factor.
        mIsMmol = mAlroRexPreference.getBGUnit().equals("mmol/L");
        if (!mIsMmol)
            mBGUnitConvertor = (float) AlroRexConfiguration.convertBGMMOLToMGDL(mBGUnitConvertor);

        mMaxBGLevel = 0;
        mMinBGLevel = Float.MAX_VALUE;

        for (BloodGlucoseEntry bloodGlucoseEntry : mBloodGlucoseEntryList)
        {
            if (bloodGlucoseEntry.glucoseLevel < mMinBGLevel)
                mMinBGLevel = bloodGlucoseEntry.glucoseLevel;
            if (bloodGlucoseEntry.glucoseLevel > mMaxBGLevel)
                mMaxBGLevel = bloodGlucoseEntry.glucoseLevel;

            if (bloodGlucoseEntry.measurementTime.compareTo(mStartDate) < 0)
                mStartDate = bloodGlucoseEntry.measurementTime;

            if (bloodGlucoseEntry.measurementTime.compareTo(mEndDate) > 0)
                mEndDate = bloodGlucoseEntry.measurementTime;
        }

        // With no entries both dates become the current time, so both date labels show the same
        // date.
        if (mBloodGlucoseEntryList.isEmpty())
            mEndDate = mStartDate;

        // Only min and max are converted, so that the grid step is chosen in the displayed unit.
        // The entries keep their stored values.
        if (!mIsMmol)
        {
            mMinBGLevel = (float) AlroRexConfiguration.convertBGMMOLToMGDL(mMinBGLevel);
            mMaxBGLevel = (float) AlroRexConfiguration.convertBGMMOLToMGDL(mMaxBGLevel);
        }

        measureGraphGridOffset();
        // Example: a maximum of 7.8 with five sections gives step 2 and limit 10.
        mGridYLimit = mGridYCount * mGridYOffset;
    }

    /**
     * Derives pixel scales from the current bounds and grid step. Example: plot height 480 (800 *
     * 0.6), step 2 and five sections give mYScale 48 px per unit and mOffsetY 96 px. Text sizes
     * and strokes are reset from mScaleFactor on every call, so later adjustments do not build up
     * across measures.
     */
    public void measureGraphValueCount()
    {
        mYScale = mGraphHeightBound / ((float) mGridYOffset * mGridYCount);
        mOffsetY = mGraphHeightBound / mGridYCount;

        mGridXStart = mGraphLeftBound;
        mGridXEnd = mGraphRightBound;
        // Date ticks hang from the bottom grid line down by 2.5% of the view height.
        mGridYStart = mGraphBottomBound + mGraphHeight * 0.025f;
        mGridYEnd = mGraphBottomBound;

        mLineLegendRadius = (mScaleFactor / 35f);
        mDataPointRadius = (mScaleFactor / 60f);
        mLineGraphWidth = (mScaleFactor / 80f);

        mDataValueTextSize = mScaleFactor * 0.04f;
        mDateTextSize = mScaleFactor * 0.05f;

        mPaintDataValueText.setTextSize(mDataValueTextSize);
        mPaintDate.setTextSize(mDateTextSize);
        mPaintLineGraph.setStrokeWidth(mLineGraphWidth);
        mPaintLineDataPoint.setStrokeWidth(mLineGraphWidth / 2f);
        mPaintGrid.setStrokeWidth(mScaleFactor * 0.005f);
        mPaintLimit.setStrokeWidth(mScaleFactor * 0.005f);

        // n entries split the width into n+1 gaps, and entry i sits at left + offsetX*(i+1). With
        // 750 px and 4 entries the points fall at left+150 through left+600. An empty list makes
        // one gap span the whole width.
        mOffsetX = mGraphWidthBound / (mBloodGlucoseEntryList.size() + 1f);
    }

    /**
     * Picks the smallest option whose step times mGridSectionCount is at least mMaxBGLevel; after
     * that the loop runs on without changing the step. Example with five sections and max 7.8:
     * step 1 gives 5 < 7.8, so it moves to 2, and 10 suffices. Maxima beyond 10000 times the
     * section count end at step 10000, leaving the top line below the highest level.
     */
    public void measureGraphGridOffset()
    {
        mGridYOffset = 1;

        if (mMaxBGLevel <= mGridSectionCount)
        {
            mGridYCount = mGridSectionCount;
            mGridYOffset = mGridYOffsetOptions[0];
        }
        else
        {
            mGridYCount = mGridSectionCount;
            for (int i = 1; i < mGridYOffsetOptions.length; i++)
            {
                if (mGridYOffset * mGridSectionCount < mMaxBGLevel)
                    mGridYOffset = mGridYOffsetOptions[i];
            }
        }
    }

    /**
     * Draws mGridYCount+1 lines from the bottom bound upward. Each is labelled 0, step, 2*step and
     * so on, right-aligned just left of the grid. The int cast loses nothing, since every step is
     * whole.
     */
    protected void drawGrid(Canvas canvas)
    {
        mGridYPos = mGraphBottomBound;
        mCurrentValue = 0;

        for (int i = 0; i < mGridYCount + 1; i++)
        {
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

        if (DRAW_WARNING_GRID)
        {
            // The two limit lines sit at 4 and 10 times mBGUnitConvertor. Each is drawn only when
            // the grid's top value reaches it, so it never lands above the top grid line.
            float fastingWarningGridValue = 4f * mBGUnitConvertor;
            float postmealWardningGridValue = 10f * mBGUnitConvertor;

            if (mGridYLimit >= fastingWarningGridValue)
                canvas.drawLine(mGridXStart, mGraphBottomBound - mYScale
                    * fastingWarningGridValue, mGridXEnd, mGraphBottomBound
                    - mYScale * fastingWarningGridValue, mPaintLimit);

            if (mGridYLimit >= postmealWardningGridValue)
                canvas.drawLine(mGridXStart, mGraphBottomBound - mYScale
                    * postmealWardningGridValue, mGridXEnd, mGraphBottomBound
                    - mYScale * postmealWardningGridValue, mPaintLimit);
        }
    }

    /**
     * The first pass joins entries whose level is non-zero, treating zero as no reading. The
     * second pass draws the markers over the line.
     */
    protected void drawLines(Canvas canvas)
    {
        int mIndex1 = -1, mIndex2 = -1;
        mGridXPos = mGraphLeftBound + mOffsetX;

        for (int i = 1; i < mBloodGlucoseEntryList.size(); i++)
        {
            if (mBloodGlucoseEntryList.get(i - 1).glucoseLevel != 0)
                mIndex1 = i - 1;

            if (mBloodGlucoseEntryList.get(i).glucoseLevel != 0)
                mIndex2 = i;

            if (i < mBloodGlucoseEntryList.size() && mIndex1 != -1
                && mIndex2 != -1 && mIndex1 < mIndex2)
            {
                float dotX1 = mGraphLeftBound + mOffsetX * (mIndex1 + 1);
                // Screen y falls as the level rises. Example: level 7 with mYScale 48 and factor 1
                // lands 336 px above the bottom bound.
                float dotY1 = mGraphBottomBound
                    - mBloodGlucoseEntryList.get(mIndex1).glucoseLevel * mYScale
                    * mBGUnitConvertor;

                float dotX2 = mGraphLeftBound + mOffsetX * (mIndex2 + 1);
                float dotY2 = mGraphBottomBound
                    - mBloodGlucoseEntryList.get(mIndex2).glucoseLevel * mYScale
                    * mBGUnitConvertor;

                canvas.drawLine(dotX2, dotY2, dotX1, dotY1, mPaintLineGraph);

                // After a segment, mIndex2 takes its start and mIndex1 is cleared, so no new
                // segment forms until a later non-zero entry appears; this bridges zeros. Example:
                // for levels [5, 0, 6], i=1 sets only mIndex1=0, then i=2 sets mIndex2=2 and one
                // segment joins entries 0 and 2.
                mIndex2 = mIndex1;
                mIndex1 = -1;
            }

            mGridXPos += mOffsetX;
        }

        mGridXPos = mGraphLeftBound + mOffsetX;
        for (int i = 0; i < mBloodGlucoseEntryList.size(); i++)
        {
            float top = 0;

            if (mBloodGlucoseEntryList.get(i).glucoseLevel != 0)
            {
                top = mBloodGlucoseEntryList.get(i).glucoseLevel * mYScale
                    * mBGUnitConvertor;
            }

            float pointX = mGridXPos;
            float pointY = mGraphBottomBound - top;

            // Each marker is a disc filled with the background color and outlined in the line
            // color, so it hides the line beneath and looks hollow.
            if (top != 0) // Data Point
            {
                mPaintLineDataPoint.setStyle(Paint.Style.FILL);
                mPaintLineDataPoint.setColor(mRes
                    .getColor(R.color.graph_bg_color));
                canvas.drawCircle(pointX, pointY, mDataPointRadius,
                    mPaintLineDataPoint);

                mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
                mPaintLineDataPoint.setColor(mRes
                    .getColor(R.color.blood_glucose_linegraph_color));
                canvas.drawCircle(pointX, pointY, mDataPointRadius,
                    mPaintLineDataPoint);
            }

            mGridXPos += mOffsetX;
        }
    }

    /**
     * Marks the first and last entry positions with a short tick and centers the start and end
     * dates beneath them. With one entry both ticks coincide. With none, the start tick is at the
     * right bound and the end tick at the left bound, since offsetX then equals the full width.
     */
    protected void drawDates(Canvas canvas)
    {
        mGridXPos = mGraphLeftBound + mOffsetX;

        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mStartDate);

        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);

        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2,
            mGridYStart + mStringBounds.height() + 1f, mPaintDate);

        // Same x as the last entry in drawLines: left + n*offsetX.
        mGridXPos = mGraphLeftBound + mBloodGlucoseEntryList.size() * mOffsetX;

        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mEndDate);

        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2,
            mGridYStart + mStringBounds.height() + 1f, mPaintDate);

    }

    /**
     * Draws a hollow marker at the left bound near the bottom, with the legend text beside it at
     * 3% of mScaleFactor. Left alignment is set here because drawTitle leaves the shared paint
     * centered.
     */
    protected void drawLegend(Canvas canvas)
    {
        mPaintLegendText.setTextAlign(Paint.Align.LEFT);

        mPaintLineDataPoint.setStyle(Paint.Style.FILL);
        mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));

        canvas.drawCircle(mGraphLeftBound, mLegendBottomBound + mLineLegendRadius / 2f,
            mLineLegendRadius / 2f, mPaintLineDataPoint);

        mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
        mPaintLineDataPoint.setColor(mRes.getColor(R.color.blood_glucose_linegraph_color));
        canvas.drawCircle(mGraphLeftBound, mLegendBottomBound + mLineLegendRadius / 2f,
            mLineLegendRadius / 2f, mPaintLineDataPoint);

        mLegendTextSize = mScaleFactor * 0.03f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "blood glucose level";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);

        canvas.drawText(mTmpString, mGraphLeftBound + mLineLegendRadius * 1.5f,
            mLegendBottomBound + mLineLegendRadius, mPaintLegendText);
    }

    /**
     * Stacks two centered lines above the plot. The unit label's baseline is one line height
     * (descent - ascent + leading) above the top bound. The larger title sits a further line
     * height above it, measured at its own size.
     */
    protected void drawTitle(Canvas canvas)
    {
        mPaintLegendText.setTextAlign(Paint.Align.CENTER);

        mLegendTextSize = mScaleFactor * 0.05f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = mIsMmol ? "(mmol/L)" : "(mg/dL)";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        int bottomTitleHeight = (int) (fm.descent - fm.ascent + fm.leading);
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
            - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "Blood glucose (Fasting)";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
            - bottomTitleHeight - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);
    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap. The view must already be
     * laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap getBitmapFromGraphView()
    {
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = this.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        this.draw(canvas);
        return returnedBitmap;
    }
}
