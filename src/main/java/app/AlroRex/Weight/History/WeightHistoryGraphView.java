/*
 * Draws a line graph of daily weights onto a canvas. setGraphViewStats takes the list and finds
 * the highest weight and the date range, then picks a y-axis step. measureGraphValueCount turns
 * the view size and the list length into pixel scales, and onDraw paints the background, grid,
 * first and last date, legend, titles and line. onMeasure fixes the plot area as fractions of the
 * view size and reruns measureGraphValueCount, so a caller that changes the list after layout must
 * call measureGraphValueCount and invalidate itself. getBitmapFromGraphView renders the same
 * drawing into a bitmap for sharing.
 */
package app.AlroRex.Weight.History;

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

/**
 * Line graph of the daily weight (kg, shown in lb when the global unit is not Metric).
 * Days without a record have a weight of 0 and get no data point.
 */
public class WeightHistoryGraphView extends View
{
    private static final String TAG = "WHGV";

    /**
     * Ascending candidate step sizes. measureGraphGridOffset takes the first one whose five
     * sections reach the highest weight, and stops at 1000 if none does.
     */
    protected static final int[] mGridYOffsetOptions =
        { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100,
            150, 200, 250, 300, 400, 500, 600, 700, 750, 800, 900, 1000,
        };

    /**
     * The grid has this many sections and one more horizontal line than sections.
     */
    protected int mGridSectionCount = 5;

    protected ArrayList<WeightEntry> mWeightEntryList;

    protected String mTmpString;

    protected Resources mRes = getResources();

    protected Paint mPaintLineGraph = new Paint();
    protected Paint mPaintLineDataPoint = new Paint();
    protected Paint mPaintGrid = new Paint();
    protected Paint mPaintDataValueText = new Paint();
    protected Paint mPaintDate = new Paint();
    protected Paint mPaintLegendText = new Paint();

    protected int mGraphWidth, mGraphHeight;

    protected float mOffsetX;

    protected float mGraphLeftBound;
    protected float mGraphRightBound;
    protected float mGraphTopBound;
    protected float mGraphBottomBound;

    protected float mGraphWidthBound;
    protected float mGraphHeightBound;

    protected float mLegendBottomBound;
    protected float mGridValueXSpacing;

    protected float mOffsetY;

    protected int mGridYCount;
    protected int mGridYOffset;
    protected float mCurrentValue;
    protected float mMaxWeight;

    protected float mGridXStart;
    protected float mGridXEnd;
    protected float mGridYStart;
    protected float mGridYEnd;
    protected float mGridXPos;
    protected float mGridYPos;

    protected Date mStartDate;
    protected Date mEndDate;

    protected float mYScale;

    private float mLineLegendRadius;
    private float mDataPointRadius;
    private float mLineGraphWidth;
    protected float mLegendTextSize;
    protected float mDataValueTextSize;
    protected float mDateTextSize;

    protected Rect mStringBounds;
    /**
     * Smaller of width and height; radii, stroke widths and text sizes all scale from it so they
     * fit either orientation.
     */
    protected int mScaleFactor;

    protected boolean mIsMetric;
    /**
     * Stored weights stay in kg; this factor (1 for Metric, otherwise convertWeightMetricToImp(1))
     * is applied to the max weight and at draw time.
     */
    protected float mWeightUnitConvertor;

    protected AlroRexPreference mAlroRexPreference;

    public WeightHistoryGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mPaintLineGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLineGraph.setStyle(Paint.Style.STROKE);
        mPaintLineGraph.setColor(mRes.getColor(R.color.linegraph_color));

        mPaintLineDataPoint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));

        mPaintDataValueText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintDataValueText.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintLegendText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLegendText.setColor(mRes.getColor(R.color.graph_text_color));

        mStringBounds = new Rect();
        mAlroRexPreference = new AlroRexPreference(context);
        mWeightEntryList = new ArrayList<WeightEntry>();
        mStartDate = Calendar.getInstance().getTime();
        mEndDate = mStartDate;
        mGridYCount = mGridSectionCount;
        mGridYOffset = 1;
        mWeightUnitConvertor = 1f;
        mIsMetric = true;
    }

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

        // Plot area spans 15% to 90% of the width (75% wide) and 20% to 80% of the height (60%
        // tall), leaving room for value labels, titles and the legend at 90%.
        mGraphLeftBound = mGraphWidth * 0.15f;
        mGraphRightBound = mGraphWidth * 0.9f;
        mGraphTopBound = mGraphHeight * 0.2f;
        mGraphBottomBound = mGraphHeight * 0.8f;

        mGraphWidthBound = mGraphWidth * 0.75f;
        mGraphHeightBound = mGraphHeight * 0.6f;

        mLegendBottomBound = mGraphHeight * 0.9f;

        mGridValueXSpacing = mGraphWidth * 0.02f;

        // Recomputes the scales now that the bounds are known.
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
        drawLines(canvas);
    }

    public void setGraphViewStats(ArrayList<WeightEntry> weightList)
    {
        mWeightEntryList = weightList;
        // Starting at now and the epoch lets the first entry replace both; for an empty list the
        // end is reset to the start, so both date labels show today.
        mStartDate = Calendar.getInstance().getTime();
        mEndDate = new Date(0);

        mWeightUnitConvertor = 1f;
        mIsMetric = mAlroRexPreference.getGlobalUnit().equals("Metric");
        if (!mIsMetric)
            mWeightUnitConvertor = (float) AlroRexConfiguration.convertWeightMetricToImp(mWeightUnitConvertor);

        mMaxWeight = 0;

        for (WeightEntry weightEntry : mWeightEntryList)
        {
            if (weightEntry.weightValue > mMaxWeight)
                mMaxWeight = weightEntry.weightValue;

            // Every entry needs a non-null measurementTime here, or compareTo throws.
            if (weightEntry.measurementTime.compareTo(mStartDate) < 0)
                mStartDate = weightEntry.measurementTime;

            if (weightEntry.measurementTime.compareTo(mEndDate) > 0)
                mEndDate = weightEntry.measurementTime;
        }

        if (mWeightEntryList.isEmpty())
            mEndDate = mStartDate;

        // Converting the maximum lets the grid step be chosen in the displayed unit.
        mMaxWeight = mMaxWeight * mWeightUnitConvertor;

        measureGraphGridOffset();
    }

    public void measureGraphValueCount()
    {
        // Pixels per displayed unit. Example: height 1000 gives a 600 px plot; with a step of 20
        // and 5 sections that is 600 / 100 = 6 px per unit, so 82 kg sits 492 px above the bottom
        // line and grid lines are 120 px apart.
        mYScale = mGraphHeightBound / ((float) mGridYOffset * mGridYCount);
        mOffsetY = mGraphHeightBound / mGridYCount;

        mGridXStart = mGraphLeftBound;
        mGridXEnd = mGraphRightBound;
        // Date tick marks reach 2.5% of the height below the bottom grid line.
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

        // n entries split the plot width into n + 1 slots, with entry i in slot i + 1, leaving a
        // half-gap at each side. Example: width 800 gives a 600 px plot, and 7 entries give 75 px
        // slots, so the first point lands at 120 + 75 = 195 px.
        mOffsetX = mGraphWidthBound / (mWeightEntryList.size() + 1f);
    }

    public void measureGraphGridOffset()
    {
        mGridYCount = mGridSectionCount;
        mGridYOffset = mGridYOffsetOptions[0];

        for (int i = 1; i < mGridYOffsetOptions.length; i++)
        {
            // Once five steps cover the maximum, the step stops growing. Example: a max of 82
            // climbs 1, 2 … 10 and then 20, since 5 × 20 = 100 ≥ 82.
            if (mGridYOffset * mGridSectionCount < mMaxWeight)
                mGridYOffset = mGridYOffsetOptions[i];
        }
    }

    protected void drawGrid(Canvas canvas)
    {
        mGridYPos = mGraphBottomBound;
        mCurrentValue = 0;

        // Walks from the bottom line upward, one line per step, labelling each with its integer
        // value.
        for (int i = 0; i < mGridYCount + 1; i++)
        {
            canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid);

            mTmpString = String.valueOf((int) mCurrentValue);
            mPaintDataValueText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
            // Labels are right-aligned just left of the plot, by their measured width plus 2% of
            // the width.
            canvas.drawText(mTmpString, mGridXStart - mStringBounds.width()
                - mGridValueXSpacing, mGridYPos - 1f, mPaintDataValueText);

            mGridYPos -= mOffsetY;
            mCurrentValue += mGridYOffset;
        }
    }

    protected void drawLines(Canvas canvas)
    {
        // connect each data point with the previous one, skipping the blank days
        int lastIndex = -1;
        // First pass: lastIndex tracks the previous non-zero entry, so a run of blank days is
        // bridged by one straight segment.
        for (int i = 0; i < mWeightEntryList.size(); i++)
        {
            // Blank days are exactly 0, as filled in by DataProcessing.
            if (mWeightEntryList.get(i).weightValue == 0)
                continue;

            if (lastIndex != -1)
            {
                float dotX1 = mGraphLeftBound + mOffsetX * (lastIndex + 1);
                float dotY1 = mGraphBottomBound
                    - mWeightEntryList.get(lastIndex).weightValue * mYScale * mWeightUnitConvertor;

                float dotX2 = mGraphLeftBound + mOffsetX * (i + 1);
                float dotY2 = mGraphBottomBound
                    - mWeightEntryList.get(i).weightValue * mYScale * mWeightUnitConvertor;

                canvas.drawLine(dotX2, dotY2, dotX1, dotY1, mPaintLineGraph);
            }
            lastIndex = i;
        }

        // Points are drawn after all lines, so each point's background-filled circle covers the
        // line ends under it.
        mGridXPos = mGraphLeftBound + mOffsetX;
        for (int i = 0; i < mWeightEntryList.size(); i++)
        {
            float top = mWeightEntryList.get(i).weightValue * mYScale * mWeightUnitConvertor;

            float pointX = mGridXPos;
            float pointY = mGraphBottomBound - top;

            // Entries whose weight is 0 keep their slot but get no point.
            if (top != 0) // Data Point
            {
                // Fill with the background colour and then stroke in the line colour, giving a
                // hollow circle.
                mPaintLineDataPoint.setStyle(Paint.Style.FILL);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));
                canvas.drawCircle(pointX, pointY, mDataPointRadius, mPaintLineDataPoint);

                mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.linegraph_color));
                canvas.drawCircle(pointX, pointY, mDataPointRadius, mPaintLineDataPoint);
            }

            mGridXPos += mOffsetX;
        }
    }

    protected void drawDates(Canvas canvas)
    {
        // The first date sits under slot 1, the first entry; the last sits under slot n, where the
        // last entry is drawn; both labels are centred on their tick using the measured text
        // bounds.
        mGridXPos = mGraphLeftBound + mOffsetX;

        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mStartDate);

        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);

        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2,
            mGridYStart + mStringBounds.height() + 1f, mPaintDate);

        mGridXPos = mGraphLeftBound + mWeightEntryList.size() * mOffsetX;

        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mEndDate);

        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2,
            mGridYStart + mStringBounds.height() + 1f, mPaintDate);
    }

    protected void drawLegend(Canvas canvas)
    {
        // Legend and title share this paint, so each sets its own alignment and size rather than
        // relying on the other.
        mPaintLegendText.setTextAlign(Paint.Align.LEFT);

        mPaintLineDataPoint.setStyle(Paint.Style.FILL);
        mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));

        // The legend marker uses the same fill-then-stroke hollow circle as the data points, with
        // "body weight" placed to its right.
        canvas.drawCircle(mGraphLeftBound, mLegendBottomBound + mLineLegendRadius / 2f,
            mLineLegendRadius / 2f, mPaintLineDataPoint);

        mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
        mPaintLineDataPoint.setColor(mRes.getColor(R.color.linegraph_color));
        canvas.drawCircle(mGraphLeftBound, mLegendBottomBound + mLineLegendRadius / 2f,
            mLineLegendRadius / 2f, mPaintLineDataPoint);

        mLegendTextSize = mScaleFactor * 0.03f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "body weight";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);

        canvas.drawText(mTmpString, mGraphLeftBound + mLineLegendRadius * 1.5f,
            mLegendBottomBound + mLineLegendRadius, mPaintLegendText);
    }

    protected void drawTitle(Canvas canvas)
    {
        mPaintLegendText.setTextAlign(Paint.Align.CENTER);

        mLegendTextSize = mScaleFactor * 0.05f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = mIsMetric ? "(kg)" : "(lb)";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        // The unit line's height is taken at its own text size before the paint is enlarged, so
        // "Weight" can be stacked one line above it.
        int bottomTitleHeight = (int) (fm.descent - fm.ascent + fm.leading);
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
            - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "Weight";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound
            - bottomTitleHeight - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);
    }

    public Bitmap getBitmapFromGraphView()
    {
        // Sized from the current layout, so the view must already be laid out: createBitmap
        // rejects a zero width or height.
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = this.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        // draw() runs the same onDraw path as on screen, so the image matches the displayed graph.
        this.draw(canvas);
        return returnedBitmap;
    }
}
