/*
 * Renders a diet history chart on a custom view: a horizontal value grid with integer labels, tick
 * marks with the earliest and latest entry dates, a title, and either bars or a connected line
 * with one point per entry, plotting each entry's average meal score or calories.
 * setGraphViewStats takes the entry list, gathers min, max, total, average and date range, and
 * picks the grid step and line count. onMeasure sizes text, strokes and plot bounds from the view
 * size, then measureGraphValueCount turns the grid into pixel scales. onDraw only reads those
 * fields. The list must be set before the first measure, since measureGraphValueCount reads its
 * size.
 */
package app.AlroRex.MealRecord.History;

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

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DietHistoryGraphView extends View {

    private static final String TAG = "DHGV";
    // common values
    protected static final int mGridYOffsetOptions[] = {
            1,2,3,4,5,6,7,8,9,10,
            20,30,40,50,60,70,80,90,100,
            150,200,250,300,400,500,600,700,750,800,900,1000,1500,2000,
            2500,3000,4000,5000,6000,7000,7500,8000,9000,10000};
    /**
     * Read on every draw to pick bars or a line, so a change shows on the next onDraw.
     */
    public Chart_Type chartType      = Chart_Type.BAR;
    /**
     * Also decides the grid step, but only inside measureGraphGridOffset, which runs from
     * setGraphViewStats; set it before passing the list or the grid keeps the previous type's
     * scale.
     */
    public Data_Type  dataType       = Data_Type.MEAL_SCORE; //default
    // values
    protected ArrayList<DietEntry> mDietEntryList;
    /**
     * Statistics filled by setGraphViewStats; the minimums start at Float.MAX_VALUE so the first
     * entry always replaces them, while the maximums start at 0.
     */
    protected float mMaxCalories;
    protected float mMaxAvgMealScore;
    protected float mMinCalories;
    protected float mMinAvgMealScore;
    protected float mAvgCalories;
    protected float mAvgAvgMealScore;
    protected float mTotalCalories;
    protected float mTotalAvgMealScore;
    protected float mCurrentValue;
    private Date  mStartDate;
    private Date  mEndDate;
    /**
     * Pixel gap between neighbouring horizontal grid lines.
     */
    protected float mOffsetY;
    /**
     * Pixels per data unit, so a value v is drawn at height mGraphBottomBound - v * mYScale.
     */
    protected float mYScale;
    /**
     * Pixel width of one entry slot; entry i, counted from 0, is centred at mGraphLeftBound + (i +
     * 1) * mOffsetX.
     */
    protected float mOffsetX;
    protected float mGridValueXSpacing;
    // paints
    protected Paint mPaintBarGraph = new Paint();
    protected Paint mPaintLineGraph = new Paint();
    protected Paint mPaintLineDataPoint = new Paint();
    protected Paint mPaintGrid = new Paint();
    protected Paint mPaintLimit = new Paint();
    protected Paint mPaintDataValueText = new Paint();
    protected Paint mPaintDate = new Paint();
    protected Paint mPaintLegendText = new Paint();
    protected Paint mPaintAvg = new Paint();
    protected Rect mStringBounds;
    protected String mTmpString;
    // graph position vars
    protected float mGraphLeftBound;
    /**
     * Plot area edges in pixels, set in onMeasure as fractions of the view size; the width and
     * height bounds equal right minus left and bottom minus top.
     */
    protected float mGraphRightBound;
    protected float mGraphTopBound;
    protected float mGraphBottomBound;
    protected float mGraphWidthBound;
    protected float mGraphHeightBound;
    protected float mLegendBottomBound;
    private   float mLineLegendRadius;
    private   float mBarLegendWidth;
    private   float mLineGraphWidth;
    private   float mDataPointRadius;
    private   int mBarHalfWidth;
    // drawing positions
    protected float mBarYTop;
    protected float mGridXPos, mGridYPos;
    protected float mGridXStart, mGridYStart;
    protected float mGridXEnd, mGridYEnd;
    /**
     * Number of grid sections above the zero line; a subclass changes it in its constructor,
     * before setGraphViewStats or any measure can read it.
     */
    protected int mGridSectionCount = 5;  // default 5
    /**
     * Grid line count above zero and the value step between lines, both chosen by
     * measureGraphGridOffset.
     */
    protected int mGridYCount;
    protected int mGridYOffset;
    protected int mGraphHeight;
    protected int mGraphWidth;
    /**
     * Smaller of width and height, so text and strokes keep the same proportions in portrait and
     * landscape.
     */
    protected int mScaleFactor;
    // text
    protected float mLegendTextSize;
    protected float mDataValueTextSize;
    protected float mDateTextSize;

    /**
     * Field initializers run after the View constructor returns, so getResources already has the
     * context here.
     */
    protected Resources mRes = getResources();


    /////make constructor for view with attributes
    public DietHistoryGraphView(Context context, AttributeSet attrs) {
        // Only styles and colours are fixed here; text sizes and stroke widths depend on the view
        // size and are set in onMeasure.
        super(context, attrs);

        //init vars
        mPaintBarGraph.setStyle(Paint.Style.FILL);
        mPaintBarGraph.setColor(mRes.getColor(R.color.bargraph_color));
        mPaintLineGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLineGraph.setStyle(Paint.Style.STROKE);
        mPaintLineDataPoint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLineDataPoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintLineDataPoint.setStrokeWidth(0);
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));
        mPaintLimit.setStyle(Paint.Style.STROKE);
        mPaintDataValueText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintDataValueText.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLegendText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLegendText.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintAvg.setStyle(Paint.Style.STROKE);
        mPaintAvg.setColor(mRes.getColor(R.color.graph_avg_color));
        mStringBounds = new Rect();

    } // eof


    /**
     * Takes the spec sizes whatever the mode and scales from the smaller side: a 1080x600 view
     * gives mScaleFactor 600, 24 px value labels, 30 px dates and 3 px strokes, with the plot
     * spanning x 162 to 972 and y 120 to 480.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //set graph size first
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.mGraphWidth = parentWidth;
        this.mGraphHeight = parentHeight;
        mScaleFactor = mGraphHeight > mGraphWidth ? mGraphWidth : mGraphHeight;
        setMeasuredDimension(mGraphWidth, mGraphHeight);

        mDataValueTextSize = mScaleFactor * 0.04f;
        mDateTextSize      = mScaleFactor * 0.05f;

        mPaintDataValueText.setTextSize(mDataValueTextSize);
        mPaintDate.setTextSize(mDateTextSize);

        mPaintGrid.setStrokeWidth(mScaleFactor * 0.005f);
        mPaintLimit.setStrokeWidth(mScaleFactor * 0.005f);
        mPaintAvg.setStrokeWidth(mScaleFactor * 0.005f);

        // defaults
        mGraphLeftBound   = mGraphWidth  * 0.15f;
        mGraphRightBound  = mGraphWidth  * 0.90f;
        mGraphTopBound    = mGraphHeight * 0.20f;
        mGraphBottomBound = mGraphHeight * 0.80f;
        mGraphWidthBound  = mGraphWidth  * 0.75f;
        mGraphHeightBound = mGraphHeight * 0.60f;
        mLegendBottomBound = mGraphHeight * 0.9f;

        mGridValueXSpacing = mGraphWidth  * 0.02f;

        // Has to follow the bounds above, since the pixel scales are derived from them.
        measureGraphValueCount();

    } // eof


    /**
     * Grid, dates and title go first so the series is painted over them; a chartType other than
     * BAR or LINE draws no data.
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.drawColor(mRes.getColor(R.color.graph_bg_color));

        drawGrid(canvas);
        drawDates(canvas);
        drawTitle(canvas);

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
     * The start date begins at now and the end date at the epoch so entries narrow both; with an
     * empty list they stay that way and the averages become NaN from a float 0/0.
     */
    public void setGraphViewStats(ArrayList<DietEntry> dietEntryList) {

        mDietEntryList = dietEntryList;

        mStartDate = Calendar.getInstance().getTime();
        mEndDate   = new Date(0);

        mMaxCalories    = 0;
        mMaxAvgMealScore= 0;
        mMinCalories    = Float.MAX_VALUE;
        mMinAvgMealScore= Float.MAX_VALUE;
        mAvgCalories    = 0;
        mAvgAvgMealScore= 0;
        mTotalCalories   = 0;
        mTotalAvgMealScore= 0;

        for(DietEntry entry : mDietEntryList ){
            if(entry.avgMealScore < mMinAvgMealScore) mMinAvgMealScore = entry.avgMealScore;
            if(entry.avgMealScore > mMaxAvgMealScore) mMaxAvgMealScore = entry.avgMealScore;
            mTotalAvgMealScore = mTotalAvgMealScore + entry.avgMealScore;
            if(entry.calories < mMinCalories) mMinCalories = entry.calories;
            if(entry.calories > mMaxCalories) mMaxCalories = entry.calories;
            mTotalCalories = mTotalCalories + entry.calories;
            // track the earliest and latest recorded dates
            if(entry.recordedTime.compareTo(mStartDate) < 0) mStartDate = entry.recordedTime;
            if(entry.recordedTime.compareTo(mEndDate)   > 0) mEndDate = entry.recordedTime;
        }

        mAvgAvgMealScore = mTotalAvgMealScore / mDietEntryList.size();
        mAvgCalories     = mTotalCalories / mDietEntryList.size();
        // The grid step depends on mMaxCalories, so it is chosen only after the loop; the pixel
        // scale is not redone here but in measureGraphValueCount.
        measureGraphGridOffset();
    } // eof


    /**
     * Converts the chosen grid into pixels. The top line's value is mGridYOffset * mGridYCount, so
     * mYScale fits it to the plot height: a 360 px plot with step 20 and 5 lines gives 3.6 px per
     * unit and 72 px between lines. Each entry gets mGraphWidthBound / (n + 1) px, so 8 entries on
     * 810 px give 90 px slots, 30 px bar half widths and dot radii, and 22 px line strokes.
     */
    public void measureGraphValueCount(){

        mYScale = mGraphHeightBound / ((float) mGridYOffset * mGridYCount);
        mOffsetY = mGraphHeightBound / mGridYCount;
        mGridXStart = mGraphLeftBound;
        mGridXEnd   = mGraphRightBound;
        // Date ticks start 2.5% of the view height below the plot's bottom line and end on it.
        mGridYStart = mGraphBottomBound + (mGraphHeight * 0.025f);
        mGridYEnd   = mGraphBottomBound;
        mBarLegendWidth   = mScaleFactor / 35f;
        mLineLegendRadius = mScaleFactor / 35f;
        mOffsetX    = mGraphWidthBound / (mDietEntryList.size()+1f);
        mBarHalfWidth     = (int) (mOffsetX / 3f);
        mDataPointRadius  = (int) (mOffsetX / 3f);
        mLineGraphWidth   = (int) (mOffsetX / 4f);

    } // eof


    /**
     * Meal scores span 0 to 100: 5 sections give a step of 20 and 2 sections a step of 50, by
     * integer division. Calories at or below the section count get one line per unit with at least
     * one line, so a maximum of 3.7 gives 3 lines of step 1.
     */
    public void measureGraphGridOffset(){

        mGridYOffset = 1;

        switch (dataType){
            case MEAL_SCORE:
                mGridYCount  = mGridSectionCount;
                mGridYOffset = 100 / mGridSectionCount;
                break;
            case CALORIES:
                if(mMaxCalories <= mGridSectionCount) {
                    mGridYCount = Math.max(1, (int) mMaxCalories);
                    mGridYOffset = mGridYOffsetOptions[0];
                } else {
                    mGridYCount  = mGridSectionCount;
                    for (int i = 1; i<mGridYOffsetOptions.length; i++) {
                        if (mGridYOffset * mGridSectionCount < mMaxCalories) mGridYOffset = mGridYOffsetOptions[i];
                    }
                }
                break;
        }

    } // eof


    /**
     * Draws mGridYCount + 1 lines from the bottom up, mOffsetY apart, each labelled with its value
     * cast to int, right-aligned to end mGridValueXSpacing left of the grid, with the baseline one
     * pixel above the line.
     */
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

        // For meal scores an extra line marks 100; when step times count is 100 it lies on the top
        // grid line.
        if(dataType == Data_Type.MEAL_SCORE){
            mPaintLimit.setColor(mRes.getColor(R.color.graph_100_foodscore_limit_color));
            canvas.drawLine(mGridXStart, mGraphBottomBound - (mYScale * 100f), mGridXEnd, mGraphBottomBound - (mYScale * 100f), mPaintLimit);
        }

    } // eof


    /**
     * Each bar is centred in its slot, 2 * mBarHalfWidth wide, from the value's height down to the
     * plot's bottom line.
     */
    protected void drawBars(Canvas canvas){

        mGridXPos = mGraphLeftBound + mOffsetX;

        for(int i=0;i<mDietEntryList.size();i++){

            if(dataType == Data_Type.MEAL_SCORE) {

                float score = mDietEntryList.get(i).avgMealScore;
                mBarYTop = mGraphBottomBound - mYScale * score;

                // Below 30 is red, 30 up to 70 yellow, 70 to 100 green; a score outside 0 to 100
                // matches no band and keeps whatever colour the paint last held.
                if(score >= 0 && score < 30) {
                    mPaintBarGraph.setColor(mRes.getColor(R.color.bar_mealscore_red));          // red
                } else if(score >= 30 && score < 70) {
                    mPaintBarGraph.setColor(mRes.getColor(R.color.bar_mealscore_yellow));       // yellow
                } else if(score >= 70 && score <= 100) {
                    mPaintBarGraph.setColor(mRes.getColor(R.color.bar_mealscore_green));        // green
                }

            } else if(dataType == Data_Type.CALORIES) {
                mBarYTop = mGraphBottomBound - (mDietEntryList.get(i).calories * mYScale);
                mPaintBarGraph.setColor(mRes.getColor(R.color.bargraph_color));                                 // default
            }

            canvas.drawRect(mGridXPos - mBarHalfWidth, mBarYTop, mGridXPos + mBarHalfWidth, mGridYEnd, mPaintBarGraph);// draw bar
            mGridXPos += mOffsetX;                                                                                      // space over for next
        }

    } // eof


    /**
     * Each pass joins entry i-1 to entry i and dots the earlier point, and the last pass also dots
     * the final point, so n entries give n-1 segments and n dots; with fewer than two entries
     * nothing is drawn.
     */
    protected void drawLines(Canvas canvas){

        mPaintLineGraph.setStrokeWidth(mLineGraphWidth);

        mGridXPos = mGraphLeftBound + mOffsetX;

        for(int i=1;i<mDietEntryList.size();i++){

            DietEntry start = mDietEntryList.get(i-1), stop = mDietEntryList.get(i);
            // Same height mapping as the bars: bottom line minus value times mYScale, with the
            // value taken from the field matching dataType.
            float startX = mGridXPos,             startY = (mGraphBottomBound - (dataType == Data_Type.MEAL_SCORE ? start.avgMealScore : start.calories) * mYScale);
            float stopX  = mGridXPos + mOffsetX,  stopY  = (mGraphBottomBound - (dataType == Data_Type.MEAL_SCORE ? stop.avgMealScore : stop.calories) * mYScale);

            if (i<mDietEntryList.size()) {
                mPaintLineGraph.setColor(mRes.getColor(R.color.linegraph_color));
                canvas.drawLine(stopX, stopY, startX, startY, mPaintLineGraph);
            }
            mPaintLineDataPoint.setColor(mRes.getColor(R.color.line_datapoint_color));
            canvas.drawCircle(startX, startY, mDataPointRadius, mPaintLineDataPoint);
            // draw the last data point on the final iteration
            if(i == mDietEntryList.size()-1) {
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.line_datapoint_color));
                canvas.drawCircle(stopX, stopY, mDataPointRadius, mPaintLineDataPoint);
            }

            mGridXPos += mOffsetX;                                                                                      // space over for next
        } // next

    } // eof


    /**
     * Only the first and last slots get a tick and a label centred under it: x is mGraphLeftBound
     * + mOffsetX for mStartDate and mGraphLeftBound + n * mOffsetX for mEndDate. These dates are
     * the earliest and latest times in the list, so they line up with the end slots when the list
     * is in time order.
     */
    protected void drawDates(Canvas canvas){

        /////draw start date
        mGridXPos = mGraphLeftBound + mOffsetX;
        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mStartDate);
        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - (mStringBounds.width() / 2), mGridYStart + mStringBounds.height() + 1f, mPaintDate);


        /////draw end date
        mGridXPos = mGraphLeftBound + (mDietEntryList.size() * mOffsetX);
        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);

        mTmpString = AlroRexConfiguration.shortDateFormat.format(mEndDate);
        mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - (mStringBounds.width() / 2), mGridYStart + mStringBounds.height() + 1f, mPaintDate);

    } // eof


    /**
     * Draws a square swatch in whatever colour mPaintBarGraph last held, then a label starting one
     * swatch width to its right, with its baseline at the swatch's bottom edge.
     */
    private void drawLegend(Canvas canvas){

        mPaintLegendText.setTextAlign(Paint.Align.LEFT);
        canvas.drawRect(mGraphLeftBound, mLegendBottomBound, mGraphLeftBound + mBarLegendWidth, mLegendBottomBound + mBarLegendWidth, mPaintBarGraph);
        mLegendTextSize = mScaleFactor * 0.03f;
        mPaintLegendText.setTextSize(mLegendTextSize);

        if(dataType == Data_Type.MEAL_SCORE){
            mTmpString = "average meal score";
        } else if(dataType == Data_Type.CALORIES) {
            mTmpString = "total calories";
        }
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGraphLeftBound + mBarLegendWidth*2f, mLegendBottomBound + mBarLegendWidth, mPaintLegendText);

    } // eof


    /**
     * Centres the title across the whole view, with its baseline one text line height (descent
     * minus ascent plus leading, ascent being negative) above the plot's top bound.
     */
    private void drawTitle(Canvas canvas) {

        mPaintLegendText.setTextAlign(Paint.Align.CENTER);
        mLegendTextSize = mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);

        if(dataType == Data_Type.MEAL_SCORE){
            mTmpString = "Average meal score";
        } else if(dataType == Data_Type.CALORIES) {
            mTmpString = "Diet calories";
        }
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth/2, mGraphTopBound - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

    } // eof


    /**
     * Uses the current laid-out size, so the view must already be measured, as a zero width or
     * height makes Bitmap.createBitmap throw; the background, or white when none is set, is
     * painted before draw runs the normal drawing including onDraw.
     */
    public Bitmap getBitmapFromGraphView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        final Drawable bgDrawable =getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        draw(canvas);
        return returnedBitmap;
    }


    /**
     * Picks bars or a connected line for the series in onDraw.
     */
    public enum Chart_Type {BAR, LINE}

    /**
     * Picks which entry field is plotted, avgMealScore or calories, and which grid rule
     * measureGraphGridOffset applies.
     */
    public enum Data_Type {MEAL_SCORE, CALORIES}



} // eoc
