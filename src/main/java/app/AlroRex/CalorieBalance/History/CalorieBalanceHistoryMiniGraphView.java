/*
 * Draws a compact version of the calorie balance history graph. It reuses the parent view's
 * drawing state and helpers, but narrows the plot area and enlarges text and strokes. Instead of a
 * labelled value grid it shows plain grid lines, a target band and a balance line. onMeasure must
 * run before onDraw, since it sets the bounds, spacing and paint sizes that every draw step reads.
 * Drawing goes background, balance grid, dates, title, then bars on top.
 */
package app.AlroRex.CalorieBalance.History;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.AlroRex.GlucoGuideplus.R;

public class CalorieBalanceHistoryMiniGraphView extends CalorieBalanceHistoryGraphView
{
	private static final String TAG = "CBHMGV";
	
	public CalorieBalanceHistoryMiniGraphView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		// Assigned after super(...) so this value replaces any value the parent constructor set.
		mGridSectionCount = 2;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		// Bounds are fractions of the measured size. For a 400 by 200 view the plot runs from x 40
		// to 380 and from y 40 to 160, so the width and height bounds of 340 and 120 match those
		// spans.
		mGraphLeftBound = mGraphWidth * 0.1f;
		mGraphRightBound = mGraphWidth * 0.95f;
		
		mGraphTopBound = mGraphHeight * 0.2f;
		mGraphBottomBound = mGraphHeight * 0.8f;
		
		mGraphWidthBound = mGraphWidth * 0.85f;
		mGraphHeightBound = mGraphHeight * 0.6f;
		
		mGridValueXSpacing = mGraphWidth * 0.02f;
		// Grid ticks hang below the bottom bound: with a height of 200 they run from y 165 up to
		// 160.
		mGridYStart = mGraphBottomBound + mGraphHeight * 0.025f;
		mGridYEnd = mGraphBottomBound;
		
		// Runs only after the mini bounds are in place, so anything it derives from these fields
		// reflects this layout.
		measureGraphValueCount();

		// Text sizes and stroke widths are doubled from whatever super.onMeasure left, and the new
		// sizes are pushed into the paints that draw with them.
		mDataValueTextSize *= 2;
		mDateTextSize *= 2;
		mPaintDataValueText.setTextSize( mDataValueTextSize );
		mPaintDate.setTextSize( mDateTextSize );
		
		mPaintGrid.setStrokeWidth( mPaintGrid.getStrokeWidth() * 2 );
		mPaintBalanceLine.setStrokeWidth( mPaintBalanceLine.getStrokeWidth() * 2 );
	}
	
	@Override
	public void onDraw( Canvas canvas )
	{	
		canvas.drawColor( mRes.getColor( R.color.graph_bg_color ) );

		drawBalanceGrid( canvas );
		
		drawDates( canvas );
		drawTitle( canvas );
		
		// Bars come last so they are drawn over the grid and the balance band.
		drawBars( canvas );
	}
	
	protected void drawGrid( Canvas canvas )
	{
		// Walks up from the bottom bound and draws mGridYCount + 1 lines, so both the zero line
		// and the top line appear. Each line is labelled with its value, right-aligned just left
		// of the grid. The zone band goes underneath and the balance line on top.
		mGridYPos = mGraphBottomBound;
		mCurrentValue = 0;
		
		if ( mDailyCalorieBalance != 0 )
		{
			mPaintBalanceLine.setStyle( Paint.Style.FILL_AND_STROKE );
			mPaintBalanceLine.setColor( mRes.getColor( R.color.calorie_balance_zone_color ) );
			// Screen y grows downward, so larger values sit higher: with bottom 160, balance 2000,
			// range 200 and scale 0.05 the band spans y 50 to 70.
			canvas.drawRect( mGridXStart, mGraphBottomBound - ( mDailyCalorieBalance + mBalanceRange ) * mYScale, 
						mGridXEnd, mGraphBottomBound - ( mDailyCalorieBalance - mBalanceRange ) * mYScale, mPaintBalanceLine );
		}
		
		mPaintGrid.setStyle( Paint.Style.STROKE );
		mPaintGrid.setColor( mRes.getColor( R.color.graph_grid_color ) );
		
		for ( int i = 0; i < mGridYCount + 1; i++ )
		{
			canvas.drawLine( mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid );
			
			mTmpString = String.valueOf( (int) mCurrentValue );
			mPaintDataValueText.getTextBounds( mTmpString, 0, mTmpString.length(), mStringBounds );
			// Text ends mGridValueXSpacing left of the grid, with its baseline one pixel above the
			// line.
			canvas.drawText( mTmpString, mGridXStart - mStringBounds.width() - mGridValueXSpacing, 
												   mGridYPos - 1, mPaintDataValueText );
			
			mGridYPos -= mOffsetY;
			mCurrentValue += mGridYOffset;
		}
		
		if ( mDailyCalorieBalance != 0 )
		{
			mPaintBalanceLine.setStyle( Paint.Style.STROKE );
			mPaintBalanceLine.setColor( mRes.getColor( R.color.calorie_balance_color ) );
			canvas.drawLine( mGridXStart, mGraphBottomBound - mDailyCalorieBalance * mYScale, mGridXEnd, 
					mGraphBottomBound - mDailyCalorieBalance * mYScale, mPaintBalanceLine );
		}
	}
	
	@Override
	protected void drawBalanceGrid( Canvas canvas )
	{
		// Same band and lines as drawGrid but without per-line labels; only the balance itself is
		// labelled, at its own height.
		mGridYPos = mGraphBottomBound;
		mCurrentValue = 0;
		
		if ( mDailyCalorieBalance != 0 )
		{
			mPaintBalanceLine.setStyle( Paint.Style.FILL_AND_STROKE );
			mPaintBalanceLine.setColor( mRes.getColor( R.color.calorie_balance_zone_color ) );
			canvas.drawRect( mGridXStart, mGraphBottomBound - ( mDailyCalorieBalance + mBalanceRange ) * mYScale, 
						mGridXEnd, mGraphBottomBound - ( mDailyCalorieBalance - mBalanceRange ) * mYScale, mPaintBalanceLine );
		}
		
		for ( int i = 0; i < mGridYCount + 1; i++ )
		{
			canvas.drawLine( mGridXStart, mGridYPos, mGridXEnd, mGridYPos, mPaintGrid );
			mGridYPos -= mOffsetY;
			mCurrentValue += mGridYOffset;
		}
		
		// Shown as a multiple of ten. The label is drawn even when the balance is zero, and then
		// it sits at the bottom line.
		mTmpString = String.valueOf( Math.round( mDailyCalorieBalance / 10 ) * 10 );
		mPaintDataValueText.getTextBounds( mTmpString, 0, mTmpString.length(), mStringBounds );
		canvas.drawText( mTmpString, mGridXStart - mStringBounds.width() - mGridValueXSpacing, 
				   mGraphBottomBound - mDailyCalorieBalance * mYScale, mPaintDataValueText );
		
		if ( mDailyCalorieBalance != 0 )
		{
			mPaintBalanceLine.setStyle( Paint.Style.STROKE );
			mPaintBalanceLine.setColor( mRes.getColor( R.color.calorie_balance_color ) );
			canvas.drawLine( mGridXStart, mGraphBottomBound - mDailyCalorieBalance * mYScale, mGridXEnd, 
								mGraphBottomBound - mDailyCalorieBalance * mYScale, mPaintBalanceLine );
		}
	}
	
	@Override
	protected void drawTitle( Canvas canvas )
	{
		mPaintLegendText.setTextAlign( Paint.Align.CENTER );
		// Title size is 8% of mScaleFactor. Its baseline sits one full line height (descent minus
		// ascent plus leading) above the top bound, centered on the view width.
		mLegendTextSize = mScaleFactor * 0.08f;
		mPaintLegendText.setTextSize( mLegendTextSize );
		
		mTmpString = getResources().getString( R.string.chart_calories_balance_title );
		
		mPaintLegendText.getTextBounds( mTmpString, 0, mTmpString.length(), mStringBounds );
		Paint.FontMetrics fm = mPaintLegendText.getFontMetrics();
		canvas.drawText( mTmpString, mGraphWidth / 2, mGraphTopBound - ( fm.descent - fm.ascent + fm.leading ), 
				mPaintLegendText );
	}
}
