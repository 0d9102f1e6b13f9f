package app.AlroRex.Exercise.History;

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

public class ExerciseHistoryGraphView extends View {

    public enum Data_Type{MINUTES, CALORIES};
    public enum Chart_Type{BAR, LINE, BOTH};
    protected static final int[] mGridYOffsetOptions = {1,2,3,4,5,6,7,8,9,10,
                                                        20,30,40,50,60,70,80,90,100,
                                                        150,200,250,300,400,500,600,700,750,
                                                        800,900,1000,1500,
                                                        2000,2500,3000,4000,5000,6000,
                                                        7000,7500,8000,9000,10000};
    private static final String TAG = "EHGV";
    public Chart_Type chartType = Chart_Type.BOTH;
    public static Data_Type dataType = Data_Type.MINUTES;
    protected int mScaleFactor;
    protected int mGraphHeight;
    protected int mGraphWidth;
    protected ArrayList<ExerciseEntry> mExerciseEntryList;
    protected int mGridYCount; //Number of lines to draw for the graph for the y axis
    protected int mGridSectionCount = 5;   //The maximum allowable amount of horizontal segments for the graph
    protected int mGridYOffset;
    protected int mGridYLimit;
    protected float mOffsetX;
    protected float mOffsetY;
    protected Date mEndDate;
    protected Date mStartDate;
    protected float mTotalMinutes;
    protected float mTotalCalories;
    protected float mMaxMinutes;
    protected float mMinMinutes;
    protected float mMaxCalories;
    protected float mMinCalories;
    protected float mAvgMinutes;
    protected float mAvgCalories;
    protected float mBarYTop;
    protected float mCurrentValue;
    protected String mTmpString;
    private float mDataPointRadius;
    private float mLineGraphWidth;
    protected float mGridXStart;
    protected float mGridXEnd;
    protected float mGridYStart;
    protected float mGridYEnd;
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
    protected Resources mRes = getResources();
    protected float mGraphLeftBound;
    protected float mGraphRightBound;
    protected float mGraphTopBound;
    protected float mGraphBottomBound;
    protected float mGraphWidthBound;
    protected float mGraphHeightBound;
    protected float mLegendBottomBound;
    protected float mDataValueTextSize;
    protected float mLegendTextSize;
    private float mBarLegendWidth;
    protected float mDateTextSize;
    private float mLineLegendRadius;
    protected float mYScale;    //Ratio of vertical pixels for value
    private int mBarHalfWidth;
    protected float mGridXPos;
    protected float mGridYPos;
    protected float mGridValueXSpacing;

    public ExerciseHistoryGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create the bar graph fill
        mPaintBarGraph.setStyle(Paint.Style.FILL);
        mPaintBarGraph.setColor(mRes.getColor(R.color.bargraph_color));

        // Create the data line graph outline
        mPaintLineGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLineGraph.setStyle(Paint.Style.STROKE);
        mPaintLineGraph.setColor(mRes.getColor(R.color.linegraph_color));

        // Create the data point line graph outline
        mPaintLineDataPoint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Create paint object for the grid
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));

        // Create paint object for the grid limits
        mPaintLimit.setStyle(Paint.Style.STROKE);

        // Create paint object for the data text
        // Note that an anti-aliased text has no jagged edges especially if the font is charted
        // very small for the view
        mPaintDataValueText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintDataValueText.setColor(mRes.getColor(R.color.graph_text_color));

        //Create paint object for the date text
        mPaintDate.setColor(mRes.getColor(R.color.graph_text_color));
        mPaintDate.setFlags(Paint.ANTI_ALIAS_FLAG);

        //Create paint object for the graph Legend Text
        mPaintLegendText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintLegendText.setColor(mRes.getColor(R.color.graph_text_color));

        // Create paint object for the accumulate average
        mPaintAvg.setStyle(Paint.Style.STROKE);
        mPaintAvg.setColor(mRes.getColor(R.color.graph_avg_color));

        // Bounds for various string members to be used for length of string measurements
        mStringBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // retrieve the suggested height and width by the parent
        int minw = View.MeasureSpec.getSize(widthMeasureSpec);
        int minh = View.MeasureSpec.getSize(heightMeasureSpec);

        mGraphWidth = minw;
        mGraphHeight = minh;
        mScaleFactor = (mGraphHeight > mGraphWidth) ? mGraphWidth: mGraphHeight;

        // Set dimensions for graph view
        setMeasuredDimension(mGraphWidth, mGraphHeight);

        // Graph and legend bounds as fractions of the canvas height/width
        mGraphLeftBound = (float)mGraphWidth * 0.15f;
        mGraphRightBound = (float)mGraphWidth * 0.90f;
        mGraphTopBound = (float)mGraphHeight * 0.20f;
        mGraphBottomBound = (float)mGraphHeight * 0.80f;
        mGraphWidthBound = (float)mGraphWidth * 0.75f;
        mGraphHeightBound = (float)mGraphHeight * 0.60f;
        mLegendBottomBound = (float)mGraphHeight * 0.90f;
        mGridValueXSpacing = (float)mGraphWidth * 0.02f;

        measureGraphValueCount();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set background colors
        canvas.drawColor(mRes.getColor(R.color.graph_bg_color));

        drawGrid(canvas);
        drawDates(canvas);
        drawLegend(canvas);
        drawTitle(canvas);

        switch (chartType) {
            case BAR:
                drawBars(canvas);
                break;
            case LINE:
                drawLines(canvas);
                break;
            case BOTH:
                drawBars(canvas);
                drawLines(canvas);
                break;
        }
    }

    /**
     * Sets the historical exercise data set for this graph view
     * @param exerciseEntryList ArrayList of ExerciseEntry
     */
    public void setGraphViewStats (ArrayList<ExerciseEntry> exerciseEntryList) {

        mExerciseEntryList = exerciseEntryList;

        mStartDate = Calendar.getInstance().getTime();
        mEndDate = new Date(0);
        mMaxCalories = 0;
        mMaxMinutes = 0;
        mMinCalories = Float.MAX_VALUE;
        mMinMinutes = Float.MAX_VALUE;
        mAvgCalories = 0;
        mAvgMinutes = 0;
        mTotalCalories = 0;
        mTotalMinutes = 0;

        for(ExerciseEntry exerciseEntry: mExerciseEntryList) {
            if (exerciseEntry.exerciseMinutes < mMinMinutes) {
                mMinMinutes = exerciseEntry.exerciseMinutes;
            }
            if (exerciseEntry.exerciseMinutes > mMaxMinutes) {
                mMaxMinutes = exerciseEntry.exerciseMinutes;
            }
            mTotalMinutes += exerciseEntry.exerciseMinutes;

            if (exerciseEntry.exerciseCals < mMinCalories) {
                mMinCalories = exerciseEntry.exerciseCals;
            }
            if (exerciseEntry.exerciseCals > mMaxCalories) {
                mMaxCalories = exerciseEntry.exerciseCals;
            }
            mTotalCalories += exerciseEntry.exerciseCals;

            if (exerciseEntry.recordedTime.compareTo(mStartDate) < 0) {
                mStartDate = exerciseEntry.recordedTime;
            }
            if (exerciseEntry.recordedTime.compareTo(mEndDate) > 0) {
                mEndDate = exerciseEntry.recordedTime;
            }
        }
        mAvgMinutes = mTotalMinutes / exerciseEntryList.size();
        mAvgCalories = mTotalCalories / exerciseEntryList.size();

        // Determine the Y grid offset and # of grids used based on the max value
        measureGraphGridOffset();
        mGridYLimit = mGridYCount * mGridYOffset;
    }

    /**
     * Measure the offset value for each grid line depending on the max value of the data set.
     * Once new measurement reference points are established, it is used to draw grid lines, data points
     * and the average line.
     */
    public void measureGraphValueCount() {

        // Calculate new offset and # of grid based on plot
        mYScale = mGraphHeightBound /((float)mGridYOffset * mGridYCount);
        mOffsetY = mGraphHeightBound / (float) mGridYCount;

        // Grid line starting and ending boundaries
        mGridXStart = mGraphLeftBound;
        mGridXEnd = mGraphRightBound;
        mGridYStart = mGraphBottomBound + ((float)mGraphHeight * 0.025f);
        mGridYEnd = mGraphBottomBound;

        // Sizes for the legend text
        mBarLegendWidth = mScaleFactor / 35f;
        mLineLegendRadius = mScaleFactor / 35f;
        mDataPointRadius = mScaleFactor / 60f;
        mLineGraphWidth = mScaleFactor / 80f;

        // Text sizes
        mDataValueTextSize = (float)mScaleFactor * 0.04f;
        mDateTextSize = (float)mScaleFactor * 0.05f;

        mPaintDataValueText.setTextSize(mDataValueTextSize);
        mPaintDate.setTextSize(mDateTextSize);

        // Line widths
        mPaintLineGraph.setStrokeWidth(mLineGraphWidth);
        mPaintLineDataPoint.setStrokeWidth(mLineGraphWidth / 2);
        mPaintGrid.setStrokeWidth((float)mScaleFactor * 0.005f);
        mPaintLimit.setStrokeWidth((float)mScaleFactor * 0.005f);
        mPaintAvg.setStrokeWidth((float)mScaleFactor * 0.005f);

        // Determine the width of a bar
        mOffsetX = mGraphWidthBound / ((float)mExerciseEntryList.size() + 1f );
        mBarHalfWidth = (int)(mOffsetX / 3);
    }

    /**
     * Measures how many grids are required for the data values.  If the value to show fits within
     * $mGridSectionCount, one grid per unit is used; otherwise $mGridSectionCount grids are used and the
     * smallest offset option that covers the value is chosen.
     *
     * This method is called whenever new data is assigned to the view
     */
    public void measureGraphGridOffset() {

        // Determine 'mGridYCount' and 'mGridYOffset'.  This needs to be done for minutes and calories.
        mGridYOffset = 1;

        switch (dataType) {
            case MINUTES:
                if (chartType == Chart_Type.BOTH) {
                    if (mTotalMinutes <= mGridSectionCount) {
                        if (mTotalMinutes >= 1) { // Avoid zero value which will draw nothing
                            mGridYCount = (int) mTotalMinutes;
                        }
                        else {
                            mGridYCount = 1;
                        }
                        mGridYOffset = mGridYOffsetOptions[0];
                    }
                    else {
                        mGridYCount = mGridSectionCount;
                        for (int i = 1; i < mGridYOffsetOptions.length; i++) {
                            if (mGridYOffset * mGridSectionCount < mTotalMinutes) {
                                mGridYOffset = mGridYOffsetOptions[i];
                            }
                        }
                    }
                }
                else {
                    if (mMaxMinutes <= mGridSectionCount) {
                        mGridYCount = Math.max(1, (int) mMaxMinutes);
                        mGridYOffset = mGridYOffsetOptions[0];
                    } else {
                        mGridYCount = mGridSectionCount;
                        for (int i = 1; i < mGridYOffsetOptions.length; i++) {
                            if (mGridYOffset * mGridSectionCount < mMaxMinutes) {
                                mGridYOffset = mGridYOffsetOptions[i];
                            }
                        }
                    }
                }
                break;
            case CALORIES:
                if (mMaxCalories <= mGridSectionCount) {
                    mGridYCount = Math.max(1, (int) mMaxCalories);
                    mGridYOffset = mGridYOffsetOptions[0];
                }
                else {
                    mGridYCount = mGridSectionCount;
                    for (int i = 1; i < mGridYOffsetOptions.length; i++) {
                        if (mGridYOffset * mGridSectionCount < mMaxCalories) {
                            mGridYOffset = mGridYOffsetOptions[i];
                        }
                    }
                }
                break;
        }

    }

    /**
     * Draw grid and corresponding values using a calculated offset grid
     *
     * @param canvas current graphical interface being displayed
     */
    protected void drawGrid(Canvas canvas) {
        float value;

        // Draw grid lines and add a value to each grid line
        mGridYPos = mGraphBottomBound;
        mCurrentValue = 0;

        for (int i = 0; i < (mGridYCount + 1); i++) {
            canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid);

            value = mCurrentValue;
            mTmpString = String.valueOf((int) value);
            mPaintDataValueText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
            canvas.drawText(mTmpString, mGridXStart - mStringBounds.width() - mGridValueXSpacing, mGridYPos - 1, mPaintDataValueText);
            mGridYPos -= mOffsetY;
            mCurrentValue += mGridYOffset;
        }

        if (chartType == Chart_Type.BOTH && dataType == Data_Type.MINUTES) {
            // Draw 150 Moderate minutes goal line
            if (mGridYLimit >= 150) {
                mPaintLimit.setColor(mRes.getColor(R.color.graph_150mins_limit_color));
                canvas.drawLine(mGridXStart, mGraphBottomBound - (150 * mYScale), mGridXEnd, mGraphBottomBound - (150 * mYScale), mPaintLimit);
            }

            // Draw 250 Vigorous goal line
            if (mGridYLimit >= 250) {
                mPaintLimit.setColor(mRes.getColor(R.color.graph_250mins_limit_color));
                canvas.drawLine(mGridXStart, mGraphBottomBound - (250 * mYScale), mGridXEnd, mGraphBottomBound - (250 * mYScale), mPaintLimit);
            }
        }

    }

    /**
     * For each exercise entry, a bar is drawn for the minute / calorie burn.  Bars are spaced mOffsetX
     * apart and are two thirds of that distance wide, leaving a visible gap between bars.
     *
     * @param canvas current graphical interface being displayed
     */
    protected void drawBars(Canvas canvas) {

        mGridXPos = mGraphLeftBound + mOffsetX;

        for (int i = 0; i < mExerciseEntryList.size(); i++) {
            //measure bottom left and bottom right using screen offset

            if (dataType == Data_Type.MINUTES) {
                mBarYTop = mGraphBottomBound - (mExerciseEntryList.get(i).exerciseMinutes * mYScale);
            }
            else if (dataType == Data_Type.CALORIES) {
                mBarYTop = mGraphBottomBound - (mExerciseEntryList.get(i).exerciseCals * mYScale);
            }

            // Draw a bar
            canvas.drawRect((mGridXPos - mBarHalfWidth), mBarYTop, (mGridXPos + mBarHalfWidth), mGridYEnd, mPaintBarGraph);
            mGridXPos += mOffsetX;
        }
    }

    /**
     * Draws the accumulated exercise minutes as a line with data points.
     * @param canvas current graphical interface being displayed
     */
    protected void drawLines(Canvas canvas) {

        float valueY1;
        float valueY2;
        float prevY1 = 0;
        float startX;
        float startY;
        float stopX;
        float stopY;

        mGridXPos = mGraphLeftBound + mOffsetX;

        for (int i = 1; i < mExerciseEntryList.size(); i++) {

            valueY1 = mExerciseEntryList.get(i - 1).exerciseMinutes * mYScale;
            valueY2 = mExerciseEntryList.get(i).exerciseMinutes * mYScale;

            startX = mGridXPos;
            startY = mGraphBottomBound - (valueY1 + prevY1);
            stopX = mGridXPos + mOffsetX;
            stopY = startY - valueY2;
            prevY1 += valueY1;

            if ((mExerciseEntryList.get(i).exerciseMinutes != 0) || (prevY1 != 0)) {
                // Draw the solid line
                if (i < mExerciseEntryList.size()) {
                    canvas.drawLine(stopX, stopY, startX, startY, mPaintLineGraph);
                }

                // Draw the point
                mPaintLineDataPoint.setStyle(Paint.Style.FILL);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));
                canvas.drawCircle(startX, startY, mDataPointRadius, mPaintLineDataPoint);
                mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.line_datapoint_color));
                canvas.drawCircle(startX, startY, mDataPointRadius, mPaintLineDataPoint);
            }

            // If it is the final line, draw the last data point
            if (i == (mExerciseEntryList.size() - 1)) {
                // Draw the point
                mPaintLineDataPoint.setStyle(Paint.Style.FILL);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));
                canvas.drawCircle(stopX, stopY, mDataPointRadius, mPaintLineDataPoint);
                mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
                mPaintLineDataPoint.setColor(mRes.getColor(R.color.line_datapoint_color));
                canvas.drawCircle(stopX, stopY, mDataPointRadius, mPaintLineDataPoint);
            }
            mGridXPos += mOffsetX;
        }

    }

    /**
     * Draws the earliest date under the first column and the latest date under the last column,
     * each with a short tick mark.
     * @param canvas
     */
    protected void drawDates(Canvas canvas) {

        mGridXPos = mGraphLeftBound + mOffsetX;
        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);
        mTmpString = AlroRexConfiguration.shortDateFormat.format(mStartDate);
        mPaintDate.getTextBounds(mTmpString, 0 , mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2, mGridYStart + mStringBounds.height() + 1, mPaintDate);

        mGridXPos = mGraphLeftBound + (mExerciseEntryList.size() * mOffsetX);
        canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);
        mTmpString = AlroRexConfiguration.shortDateFormat.format(mEndDate);
        mPaintDate.getTextBounds(mTmpString, 0 , mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGridXPos - mStringBounds.width() / 2, mGridYStart + mStringBounds.height() + 1, mPaintDate);
    }

    /**
     * This method is used to draw the legend at the bottom of the chart.
     *
     * @param canvas current graphical interface being displayed
     */
    protected void drawLegend(Canvas canvas) {

        mPaintLegendText.setTextAlign(Paint.Align.LEFT);

        // Draw Daily
        canvas.drawRect(mGraphLeftBound, mLegendBottomBound, mGraphLeftBound + mBarLegendWidth, mLegendBottomBound + mBarLegendWidth, mPaintBarGraph);

        mLegendTextSize = (float)mScaleFactor * 0.03f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "daily";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        canvas.drawText(mTmpString, mGraphLeftBound + (mBarLegendWidth * 2f), mLegendBottomBound + mBarLegendWidth, mPaintLegendText);

        // Draw Accumulation
        if (chartType == Chart_Type.BOTH) {
            // Draw Accumulated point
            mPaintLineDataPoint.setStyle(Paint.Style.FILL);
            mPaintLineDataPoint.setColor(mRes.getColor(R.color.graph_bg_color));
            canvas.drawCircle(mGraphWidth / 2, mLegendBottomBound + (mLineLegendRadius / 2), mLineLegendRadius / 2, mPaintLineDataPoint);
            mPaintLineDataPoint.setStyle(Paint.Style.STROKE);
            mPaintLineDataPoint.setColor(mRes.getColor(R.color.line_datapoint_color));
            canvas.drawCircle(mGraphWidth / 2, mLegendBottomBound + (mLineLegendRadius / 2), mLineLegendRadius / 2, mPaintLineDataPoint);

            // Draw centered text
            mPaintLegendText.setTextSize(mLegendTextSize);
            mTmpString = "accumulated";
            mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
            canvas.drawText(mTmpString, (mGraphWidth / 2) + mLineLegendRadius * 1.5f, mLegendBottomBound + mLineLegendRadius, mPaintLegendText);
        }
    }

    /**
     * This procedure is used to add the title of the view
     *
     * @param canvas current graphical interface being displayed
     */
    protected void drawTitle(Canvas canvas) {

        mPaintLegendText.setTextAlign(Paint.Align.CENTER);

        // Draw small text
        mLegendTextSize = (float)mScaleFactor * 0.05f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        mTmpString = "(Moderate & Vigorous)";
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        int bottomTitleHeight = (int)(fm.descent - fm.ascent + fm.leading);
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

        // Draw big text
        mLegendTextSize = (float)mScaleFactor * 0.08f;
        mPaintLegendText.setTextSize(mLegendTextSize);
        if (dataType == Data_Type.MINUTES) {
            mTmpString = "Exercise minutes";
        }
        else if (dataType == Data_Type.CALORIES) {
            mTmpString = "Exercise calories";
        }
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        fm = mPaintLegendText.getFontMetrics();
        canvas.drawText(mTmpString, mGraphWidth / 2, mGraphTopBound - bottomTitleHeight - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);
    }

    /**
     * @return bitmap file from graph view
     */
    public Bitmap getBitmapFromGraphView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);

        // Get the views background
        Drawable bgDrawable = getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else {
            //does not have background drawable, then draw white background
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }


}
