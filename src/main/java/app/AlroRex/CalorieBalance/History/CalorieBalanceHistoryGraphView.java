/*
 * Draws a bar chart of each day's diet calories minus exercise calories, measured against a target
 * band read from preferences, and can also render itself into a bitmap. Callers pass entries to
 * setGraphViewStats, which finds the date range and highest value and then picks the vertical grid
 * step and line count. onMeasure turns the view size into bounds and pixel scales through
 * measureGraphValueCount. onDraw then reads these shared fields in a fixed order: band and grid,
 * dates, legend, title, and finally the bars on top. The drawing helpers overwrite shared scratch
 * fields such as mTmpString, mStringBounds and mGridXPos as they go.
 */
package app.AlroRex.CalorieBalance.History;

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

public class CalorieBalanceHistoryGraphView extends View {

  private static final String TAG = "CBHGV";

  protected Resources mRes;
  protected int mGraphWidth;
  protected int mGraphHeight;
  protected Paint mPaintBarGraph;
  protected Paint mPaintGrid;
  protected Paint mPaintDataValueText;
  protected Paint mPaintDate;
  protected Paint mPaintLegendText;
  protected Paint mPaintBalanceLine;
  /**
   * Smaller of the view's width and height; text sizes, stroke widths and legend swatch sizes are
   * all fractions of it, so they scale with the shorter side.
   */
  protected int mScaleFactor;

  /**
   * Plot bounds as fractions of the view size, set in onMeasure; for an 1000x800 view, left 150,
   * right 900, top 160, bottom 600, plot height 440.
   */
  protected float mGraphLeftBound;
  protected float mGraphRightBound;
  protected float mGraphTopBound;
  protected float mGraphBottomBound;
  protected float mGraphWidthBound;
  protected float mGraphHeightBound;
  protected float mLegendBottomBound;

  protected float mGridValueXSpacing;
  protected float mDataValueTextSize;
  protected float mDateTextSize;
  protected float mLegendTextSize;
  private float mBarLegendWidth;
  protected int mGridYOffset;
  protected int mGridSectionCount = 5;
  protected int mGridYCount;

  protected Rect mStringBounds;
  protected String mTmpString;

  protected int mGridYLimit;

  protected float mCurrentValue;

  protected float mOffsetX;
  protected float mOffsetY;
  /**
   * Pixels per calorie, so a value v is drawn at mGraphBottomBound - v * mYScale.
   */
  protected float mYScale;

  protected float mGridXPos;
  protected float mGridYPos;
  protected float mGridXStart;
  protected float mGridXEnd;
  /**
   * The tick marks under the dates run from mGridYStart, 2.5% of the height below the plot, up to
   * mGridYEnd, the plot bottom, which is also where every bar ends.
   */
  protected float mGridYStart;
  protected float mGridYEnd;

  protected float mDailyCalorieBalance;
  /**
   * Half-width of the target band, 10% of the balance; with a balance of 2000 the band runs from
   * 1800 to 2200.
   */
  protected float mBalanceRange;

  protected AlroRexPreference mAlroRexPreference;

  protected Date mStartDate;
  protected Date mEndDate;

  protected float mHighestDailyValue;
  protected float mMinExerciseCals;
  protected float mMaxExerciseCals;
  protected float mMinDietCals;
  protected float mMaxDietCals;
  protected float mMinCalorieDiff;
  protected float mMaxCalorieDiff;

  protected ArrayList<ExerciseDietEntry> mExerciseDietEntryList;

  private int mBarHalfWidth;
  protected float mBarYTop;
  private float mLineLegendRadius;

  /**
   * Candidate grid steps in ascending order; measureGraphGridOffset depends on this order to stop
   * at the smallest step that fits.
   */
  protected static final int[] mGridYOffsetOptions = {
		  1,2,3,4,5,6,7,8,9,
		  10,
		  20,30,40,50,60,70,80,90,
		  100,
		  150,200,250,300,
		  400,500,600,700,
		  750,
		  800,900,
		  1000,1500,
		  2000,2500,3000,4000,5000,6000,7000,7500,
		  8000,9000,
		  10000};

  /**
   * Creates the paints with resource colours and starts with an empty list, with both dates set to
   * now, so a draw before any stats arrive still has values to format. mPaintBalanceLine gets no
   * style or colour here because drawBalanceGrid sets both each time it uses the paint.
   */
  public CalorieBalanceHistoryGraphView(Context context, AttributeSet attrs) {
	super(context, attrs);

	mRes = getResources();
	mPaintBarGraph = new Paint();
	mPaintBarGraph.setStyle(Paint.Style.FILL);
	mPaintBarGraph.setColor(mRes.getColor(R.color.bargraph_color));

	mPaintGrid = new Paint();
	mPaintGrid.setStyle(Paint.Style.STROKE);
	mPaintGrid.setColor(mRes.getColor(R.color.graph_grid_color));

	mPaintDataValueText = new Paint();
	mPaintDataValueText.setFlags(Paint.ANTI_ALIAS_FLAG);
	mPaintDataValueText.setColor(mRes.getColor(R.color.graph_text_color));

	mPaintDate = new Paint();
	mPaintDate.setColor(mRes.getColor(R.color.graph_text_color));
	mPaintDate.setFlags(Paint.ANTI_ALIAS_FLAG);

	mPaintLegendText = new Paint();
	mPaintLegendText.setFlags(Paint.ANTI_ALIAS_FLAG);
	mPaintLegendText.setColor(mRes.getColor(R.color.graph_text_color));

	mPaintBalanceLine = new Paint();

	mStringBounds = new Rect();

	mAlroRexPreference = new AlroRexPreference(context);

	mStartDate = Calendar.getInstance().getTime();
	mEndDate = mStartDate;

	mExerciseDietEntryList = new ArrayList<ExerciseDietEntry>();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	// get the current size of the graph after the parent has decided how much room
	// available.
	int width = MeasureSpec.getSize(widthMeasureSpec);
	int height = MeasureSpec.getSize(heightMeasureSpec);

	mGraphWidth = width;
	mGraphHeight = height;

	// Uses the smaller dimension so text sized from it fits in either orientation.
	mScaleFactor = mGraphHeight > mGraphWidth ? mGraphWidth : mGraphHeight;

	// Takes the spec sizes as given, without checking the measure mode.
	setMeasuredDimension(mGraphWidth, mGraphHeight);

	mGraphLeftBound = mGraphWidth * 0.15f;
	mGraphRightBound = mGraphWidth * 0.90f;
	mGraphTopBound = mGraphHeight * 0.20f;
	mGraphBottomBound = mGraphHeight * 0.75f;
	mGraphWidthBound = mGraphWidth * 0.75f;
	mGraphHeightBound = mGraphHeight * 0.55f;
	mLegendBottomBound = mGraphHeight * 0.85f;
	mGridValueXSpacing = mGraphWidth * 0.02f;

	// Scales are recomputed only here, so they use the grid step and count chosen by the most
	// recent setGraphViewStats; stats set after the last measure pass change the scaling only
	// after the next one.
	measureGraphValueCount();
  }

  @Override
  public void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	canvas.drawColor(mRes.getColor(R.color.graph_bg_color));
	drawBalanceGrid(canvas);
	drawDates(canvas);
	drawLegend(canvas);
	drawTitle(canvas);
	drawBars(canvas);
  }

  /**
   * Stores the list and scans it once for extremes and for the earliest and latest recordedDay.
   * Start begins at now and end at the epoch so that any real date replaces them; an empty list
   * leaves them unchanged and leaves mHighestDailyValue at -Float.MAX_VALUE. The band is then read
   * from preferences and the grid step chosen.
   */
  public void setGraphViewStats(ArrayList<ExerciseDietEntry> exerciseDietEntryList) {
	mExerciseDietEntryList = exerciseDietEntryList;

	mStartDate = Calendar.getInstance().getTime();
	mEndDate = new Date(0);

	mHighestDailyValue = - Float.MAX_VALUE;
	mMaxCalorieDiff = - Float.MAX_VALUE;
	mMaxDietCals = - Float.MAX_VALUE;
	mMaxExerciseCals = - Float.MAX_VALUE;
	mMinCalorieDiff = Float.MAX_VALUE;
	mMinDietCals = Float.MAX_VALUE;
	mMinExerciseCals = Float.MAX_VALUE;
	for(ExerciseDietEntry exerciseEntry : mExerciseDietEntryList) {
	  if(exerciseEntry.exerciseCals < mMinExerciseCals) {
		mMinExerciseCals = exerciseEntry.exerciseCals;
	  }
	  if(exerciseEntry.exerciseCals > mMaxExerciseCals) {
		mMaxExerciseCals = exerciseEntry.exerciseCals;
	  }
	  if(exerciseEntry.dietCals < mMinDietCals) {
		mMinDietCals = exerciseEntry.dietCals;
	  }
	  if(exerciseEntry.dietCals > mMaxDietCals) {
		mMaxDietCals = exerciseEntry.dietCals;
	  }
	  if(exerciseEntry.calsDiff < mMinCalorieDiff) {
		mMinCalorieDiff = exerciseEntry.calsDiff;
	  }
	  if(exerciseEntry.calsDiff > mMaxCalorieDiff) {
		mMaxCalorieDiff = exerciseEntry.calsDiff;
	  }
	  if((exerciseEntry.dietCals - exerciseEntry.exerciseCals) > mHighestDailyValue) {
		mHighestDailyValue = exerciseEntry.dietCals - exerciseEntry.exerciseCals;
	  }
	  if(exerciseEntry.recordedDay.compareTo(mStartDate) < 0) {
		mStartDate = exerciseEntry.recordedDay;
	  }
	  if(exerciseEntry.recordedDay.compareTo(mEndDate) > 0) {
		mEndDate = exerciseEntry.recordedDay;
	  }
	}
	mDailyCalorieBalance = mAlroRexPreference.getDailyCalorieBalance();
	mBalanceRange = mDailyCalorieBalance * 0.1f;

	measureGraphGridOffset();
	// Calorie value at the top grid line; for example, step 500 with 5 lines gives 2500.
	mGridYLimit = mGridYCount * mGridYOffset;
  }

  public void measureGraphValueCount() {
	mYScale = mGraphHeightBound / ((float) mGridYOffset * mGridYCount);
	mOffsetY = mGraphHeightBound / (float)mGridYCount;
	mGridXStart = mGraphLeftBound;
	mGridXEnd = mGraphRightBound;
	mGridYStart = mGraphBottomBound + mGraphHeight * .025f;
	mGridYEnd = mGraphBottomBound;
	mBarLegendWidth = mScaleFactor / 35.0f;
	mLineLegendRadius = mScaleFactor / 35.0f;
	mDataValueTextSize = mScaleFactor * 0.04f;
	mDateTextSize = mScaleFactor * 0.05f;

	mPaintDataValueText.setTextSize(mDataValueTextSize);
	mPaintDate.setTextSize(mDateTextSize);
	mPaintGrid.setStrokeWidth(mScaleFactor * 0.005f);
	mPaintBalanceLine.setStrokeWidth(mScaleFactor * 0.005f);

	// Splits the plot width into size+1 slots, and bars are centred on slots 1 to n, leaving a
	// slot's width of margin on the right. For example, 750 px and 14 entries give 50 px slots.
	mOffsetX = mGraphWidthBound / (mExerciseDietEntryList.size() + 1.0f);

	// Each bar is two thirds of a slot wide; for 50 px slots the half-width truncates to 16,
	// giving 32 px bars.
	mBarHalfWidth = (int)(mOffsetX/3.0f);
  }

  /**
   * Bases the scale on the larger of the target balance and the highest daily value. A value of 5
   * or less gets one line per calorie, and any value of 1 or less, including 0 or a negative, gets
   * a single line. Above 5 there are five sections, and the step becomes the first table entry
   * whose five-fold reaches the value, capped at the last entry. For example, 2300 passes 400
   * (2000 < 2300) and stops at 500 (2500).
   */
  public void measureGraphGridOffset() {
	mGridYOffset = 1;
	float highestValue = (mDailyCalorieBalance > mHighestDailyValue) ? mDailyCalorieBalance : mHighestDailyValue;
	if(highestValue <= mGridSectionCount) {
	  mGridYCount = Math.max(1, (int)highestValue);
	  mGridYOffset = mGridYOffsetOptions[0];
	} else {
	  mGridYCount = mGridSectionCount;
	  for (int i = 1; i < mGridYOffsetOptions.length; i++) {
		if (mGridYOffset * mGridSectionCount < highestValue) {
		  mGridYOffset = mGridYOffsetOptions[i];
		}
	  }
	}
  }

  protected void drawBalanceGrid(Canvas canvas) {
	mGridYPos = mGraphBottomBound;
	mCurrentValue = 0;
	// The band is skipped when the balance is zero.
	if(mDailyCalorieBalance != 0) {
	  mPaintBalanceLine.setStyle(Paint.Style.FILL_AND_STROKE);
	  mPaintBalanceLine.setColor(mRes.getColor(R.color.calorie_balance_zone_color));
	  canvas.drawRect(
			  mGridXStart,
			  mGraphBottomBound - ((mDailyCalorieBalance + mBalanceRange) * mYScale),
			  mGridXEnd,
			  mGraphBottomBound - ((mDailyCalorieBalance - mBalanceRange) * mYScale),
			  mPaintBalanceLine);
	}
	// Draws count+1 lines so both the bottom and the top edges of the grid are ruled.
	for (int i = 0; i < mGridYCount + 1; i++) {
	  // Line on graph
	  canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid);
	  mGridYPos -= mOffsetY;
	  mCurrentValue += mGridYOffset;
	}

	// Labels only the balance, rounded to the nearest 10 (1847 becomes 1850), and places it left
	// of the grid with its baseline on the balance line. The label is drawn even when the balance
	// is zero.
	mTmpString = String.valueOf(Math.round(mDailyCalorieBalance/10) * 10);
	mPaintDataValueText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString,	mGridXStart - mStringBounds.width() - mGridValueXSpacing,
			mGraphBottomBound - mDailyCalorieBalance * mYScale, mPaintDataValueText);
	// The balance line is drawn after the band so it stays visible on top of it.
	if(mDailyCalorieBalance != 0) {
	  mPaintBalanceLine.setStyle(Paint.Style.STROKE);
	  mPaintBalanceLine.setColor(mRes.getColor(R.color.calorie_balance_color));
	  canvas.drawLine(mGridXStart,
			  mGraphBottomBound - (mDailyCalorieBalance * mYScale),
			  mGridXEnd,
			  mGraphBottomBound - (mDailyCalorieBalance * mYScale),
			  mPaintBalanceLine);
	}
  }

  /**
   * Bars follow list order from left to right, and each bar's height is diet minus exercise for
   * that entry. The comparisons are strict, so a value exactly on a band edge counts as in the
   * zone; with balance 2000, 2200 is in the zone and 2201 is too many.
   */
  protected void drawBars(Canvas canvas) {
	mGridXPos = mGraphLeftBound + mOffsetX;
	for(int i = 0; i < mExerciseDietEntryList.size(); i++) {
	  float calsDiff = mExerciseDietEntryList.get(i).dietCals - mExerciseDietEntryList.get(i).exerciseCals;
	  // set bar color
	  if(calsDiff > mDailyCalorieBalance + mBalanceRange) {
		mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_too_many_cals_color));
	  } else if(calsDiff < mDailyCalorieBalance - mBalanceRange) {
		mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_too_few_cals_color));
	  } else {
		mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_in_the_zone_cals_color));
	  }

	  mBarYTop = mGraphBottomBound - (mYScale * calsDiff);
	  canvas.drawRect(
	      mGridXPos - mBarHalfWidth,
			  mBarYTop,
			  mGridXPos + mBarHalfWidth,
			  mGridYEnd,
			  mPaintBarGraph);
	  mGridXPos = mGridXPos + mOffsetX;
	}
  }

  /**
   * Draws a tick and a centred date only under the first and the last bar slot. The labels show
   * the earliest and latest dates found in the list, so they line up with those bars only when the
   * list is in ascending date order. Each baseline sits one text height plus 1 px below the tick.
   */
  protected void drawDates(Canvas canvas) {
	mGridXPos = mGraphLeftBound + mOffsetX;
	canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);
	mTmpString = AlroRexConfiguration.shortDateFormat.format(mStartDate);
	mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGridXPos - (mStringBounds.width() / 2),
			mGridYStart + mStringBounds.height() + 1, mPaintDate);
	mGridXPos = mGraphLeftBound + (mExerciseDietEntryList.size() * mOffsetX);
	canvas.drawLine(mGridXPos, mGridYStart, mGridXPos, mGridYEnd, mPaintGrid);
	mTmpString = AlroRexConfiguration.shortDateFormat.format(mEndDate);
	mPaintDate.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGridXPos - (mStringBounds.width() / 2),
			mGridYStart + mStringBounds.height() + 1, mPaintDate);
  }

  /**
   * Draws three swatches with captions and a two-line note underneath. The rows are spaced one
   * font line height apart, and each swatch's bottom sits on its caption's baseline. The note
   * starts at row 4, leaving row 3 blank, and is centred on the full view width. Alignment and
   * size are set at the start because drawTitle changes the same paint.
   */
  protected void drawLegend(Canvas canvas) {
	// colour keys for too many calories, too few calories and the calorie balance
	mPaintLegendText.setTextAlign(Paint.Align.LEFT);
	mLegendTextSize = mScaleFactor * 0.03f;
	mPaintLegendText.setTextSize(mLegendTextSize);

	mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_too_many_cals_color));
	canvas.drawRect(
			mGraphLeftBound,
			mLegendBottomBound - mBarLegendWidth,
			mGraphLeftBound + mBarLegendWidth,
			mLegendBottomBound,
			mPaintBarGraph);
	mTmpString = "Eat less or exercise more";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
	canvas.drawText(mTmpString,	mGraphLeftBound + (2.0f * mBarLegendWidth), mLegendBottomBound, mPaintLegendText);

	mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_too_few_cals_color));
	canvas.drawRect(
			mGraphLeftBound,
			mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) - mBarLegendWidth,
			mGraphLeftBound + mBarLegendWidth,
			mLegendBottomBound + (fm.descent - fm.ascent + fm.leading),
			mPaintBarGraph);
	mTmpString = "Eat more or exercise less";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGraphLeftBound + (2.0f * mBarLegendWidth), mLegendBottomBound + (fm.descent - fm.ascent + fm.leading), mPaintLegendText);

	mPaintBarGraph.setColor(mRes.getColor(R.color.calorie_balance_color));
	canvas.drawRect(
			mGraphLeftBound,
			mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) * 2.0f - mBarLegendWidth,
			mGraphLeftBound + mBarLegendWidth,
			mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) * 2.0f,
			mPaintBarGraph);
	mTmpString = "Calorie balance";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGraphLeftBound + (2.0f * mBarLegendWidth), mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) * 2.0f, mPaintLegendText);

	mPaintLegendText.setTextAlign(Paint.Align.CENTER);
	mTmpString = "* Imbalance may be due to meal photos and/or";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGraphWidth/2, mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) * 4.0f, mPaintLegendText);
	mTmpString = "missing data entries on meals or exercise.";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	canvas.drawText(mTmpString, mGraphWidth/2, mLegendBottomBound + (fm.descent - fm.ascent + fm.leading) * 5.0f, mPaintLegendText);
  }

  protected void drawTitle(Canvas canvas) {
	mPaintLegendText.setTextAlign(Paint.Align.CENTER);
	mLegendTextSize = mScaleFactor * 0.05f;
	mPaintLegendText.setTextSize(mLegendTextSize);
	mTmpString = "(Diet - Exercise)";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
	// The subtitle's line height, truncated to whole pixels, is used to place the main title above
	// it.
	int bottomTitleHeight = (int)(fm.descent - fm.ascent + fm.leading);
	canvas.drawText(mTmpString,	mGraphWidth/2, mGraphTopBound - (fm.descent - fm.ascent + fm.leading),
			mPaintLegendText);

	mLegendTextSize = mScaleFactor * 0.08f;
	mPaintLegendText.setTextSize(mLegendTextSize);
	mTmpString = "Daily Calorie Balance";
	mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
	fm = mPaintLegendText.getFontMetrics();
	canvas.drawText(mTmpString,	mGraphWidth/2,
			mGraphTopBound - bottomTitleHeight - (fm.descent - fm.ascent + fm.leading),
			mPaintLegendText);
  }

  /**
   * Renders the view at its current size into a new ARGB_8888 bitmap. The view must already be
   * laid out, because Bitmap.createBitmap rejects a zero width or height. draw runs onDraw, so the
   * graph is painted over the background or white fill.
   */
  public Bitmap getBitmapFromGraphView() {
	Bitmap  returnedBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),Bitmap.Config.ARGB_8888);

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
