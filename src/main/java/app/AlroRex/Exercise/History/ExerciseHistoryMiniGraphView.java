/*
 * Draws a compact version of the exercise history chart by reusing the parent graph view's
 * measuring and drawing helpers, with a two-section grid fixed in the constructor. onMeasure first
 * lets the parent measure, then narrows the plot area and doubles text sizes and stroke widths.
 * onDraw reads those bounds and paints, so a measure pass must come before drawing. This view also
 * supplies its own grid, goal lines and centred title.
 */
package app.AlroRex.Exercise.History;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

public class ExerciseHistoryMiniGraphView extends ExerciseHistoryGraphView {
	
	private static final String TAG = "EHMGV";
	
	public ExerciseHistoryMiniGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridSectionCount = 2;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The plot spans 10%–95% of the width and 20%–80% of the height. For a 400 px wide view
		// that gives left 40 and right 380, so the 0.85 width bound (340) equals right minus left.
		mGraphLeftBound = mGraphWidth * 0.1f;
		mGraphRightBound = mGraphWidth * 0.95f;
		mGraphTopBound = mGraphHeight * 0.2f;
		mGraphBottomBound = mGraphHeight * 0.8f;
		
		mGraphWidthBound = mGraphWidth * 0.85f;
		mGraphHeightBound = mGraphHeight * 0.60f;
		
		mGridValueXSpacing = mGraphWidth * 0.02f;
		
		measureGraphValueCount();
		
		// These multiply whatever sizes and widths the paints hold at this point, so each ends up
		// twice its value after super.onMeasure.
		mDataValueTextSize *= 2;
		mDateTextSize *= 2;
		mPaintDataValueText.setTextSize(mDataValueTextSize);
		mPaintDate.setTextSize(mDateTextSize);
		mPaintGrid.setStrokeWidth(mPaintGrid.getStrokeWidth() * 2);
		mPaintLimit.setStrokeWidth(mPaintLimit.getStrokeWidth() * 2);
		mPaintAvg.setStrokeWidth(mPaintAvg.getStrokeWidth() * 2);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawColor(mRes.getColor(R.color.graph_bg_color));
		
		drawGrid(canvas);
		drawDates(canvas);
		drawTitle(canvas);
		
		// Any other chart type leaves only the grid, dates and title on screen.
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
		default:
			break;
		}
	}	
	
	@Override
	protected void drawGrid(Canvas canvas) {
		
		mGridYPos = mGraphBottomBound;
		mCurrentValue = 0;
		// Draws mGridYCount + 1 lines from the bottom bound upward, mOffsetY apart, labelled 0,
		// mGridYOffset, 2 × mGridYOffset and so on. For example, a count of 2 with an offset of
		// 100 gives labels 0, 100 and 200; each label is right-aligned to end mGridValueXSpacing
		// left of the grid start.
		for (int i = 0; i < mGridYCount + 1; i ++) {
			canvas.drawLine(mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid);				
			
			mTmpString = String.valueOf((int) mCurrentValue);
			mPaintDataValueText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
			
			canvas.drawText(mTmpString, mGridXStart - mStringBounds.width() 
					- mGridValueXSpacing, mGridYPos - 1, mPaintDataValueText);
	
			mGridYPos -= mOffsetY;
			mCurrentValue += mGridYOffset;
		}

		// Goal lines appear only on combined charts of minutes, at 150 and 250 scaled by mYScale
		// up from the bottom bound. Each is drawn only when mGridYLimit reaches its value, so the
		// line stays inside the grid.
		if (chartType == Chart_Type.BOTH) {
			
			if (dataType == Data_Type.MINUTES) {
				
				if (mGridYLimit >= 150) {
					mPaintLimit.setColor(mRes.getColor(R.color.graph_150mins_limit_color));
					canvas.drawLine(mGridXStart, mGraphBottomBound - 150.0f * mYScale,
							mGridXEnd, mGraphBottomBound - 150.0f * mYScale,
								mPaintLimit);
				}
				
				if (mGridYLimit >= 250) {
					mPaintLimit.setColor(mRes.getColor(R.color.graph_250mins_limit_color));
					canvas.drawLine(mGridXStart, mGraphBottomBound - 250.0f * mYScale,
							mGridXEnd, mGraphBottomBound - 250.0f * mYScale,
								mPaintLimit);
				}
			}
		}
	}
	 
	@Override
	protected void drawTitle(Canvas canvas) {
		mPaintLegendText.setTextAlign(Paint.Align.CENTER);
		
		mLegendTextSize = mScaleFactor * 0.08f;
		
		mPaintLegendText.setTextSize(mLegendTextSize);
		
		// For any other data type mTmpString keeps whatever text it last held.
		if (dataType == Data_Type.MINUTES) {
			mTmpString = getResources().getString(R.string.chart_exercise_minutes_title);
		} else if (dataType == Data_Type.CALORIES) {
			mTmpString = getResources().getString(R.string.chart_exercise_calories_title);
		}
        
        mPaintLegendText.getTextBounds(mTmpString, 0, mTmpString.length(), mStringBounds);
        
        Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
        
        // The title is centred horizontally, with its baseline one full line height (descent −
        // ascent + leading) above the top plot bound.
        canvas.drawText(mTmpString, mGraphWidth / 2,
				mGraphTopBound - (fm.descent - fm.ascent + fm.leading), mPaintLegendText);
	}
	
}
