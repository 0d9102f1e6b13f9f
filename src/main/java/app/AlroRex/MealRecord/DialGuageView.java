/*
 * Half-circle dial used by the nutrient rows of the meal details dialog (layout id "dialguage").
 * The scale runs from 0 to MAX_SPEED (10000, the progress scale of MacroNutritionEstimateEntity);
 * callers add coloured labelled bands (low / target / high), call calcRanges() to turn the bands
 * into arc angles, and setSpeed() moves the needle to the current nutrient progress.
 */
package app.AlroRex.MealRecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class DialGuageView extends View {

	private static final String TAG = "GGDGV";

	public static final double MAX_SPEED = 10000.0;

	// The dial spans the upper half circle, from the left (180 degrees) clockwise to the right.
	private static final float START_ANGLE = 180.0f;
	private static final float SWEEP_ANGLE = 180.0f;

	private double speed = 0.0;
	private ArrayList<ColoredRange> coloredRanges = new ArrayList<ColoredRange>();

	private Paint rangePaint;
	private Paint labelPaint;
	private Paint needlePaint;
	private RectF ovalRect = new RectF();

	/**
	 * One band of the scale; the angles are filled in by calcRanges().
	 */
	private static class ColoredRange {
		double begin;
		double end;
		int color;
		String label;
		float startAngle;
		float sweepAngle;
	}

	public DialGuageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;

		rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rangePaint.setStyle(Paint.Style.STROKE);
		rangePaint.setStrokeWidth(12 * density);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.DKGRAY);
		labelPaint.setTextSize(11 * density);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.BLACK);
		needlePaint.setStrokeWidth(3 * density);
		needlePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Moves the needle; values outside the scale are held at its ends.
	 */
	public void setSpeed(double _speed) {
		if (_speed < 0) {
			_speed = 0;
		} else if (_speed > MAX_SPEED) {
			_speed = MAX_SPEED;
		}
		this.speed = _speed;
		invalidate();
	}

	public void addColoredRange(double begin, double end, int color, String label) {
		if (begin >= end) {
			Log.w(TAG, "Ignoring empty range " + begin + " - " + end);
			return;
		}
		ColoredRange range = new ColoredRange();
		range.begin = Math.max(0, begin);
		range.end = Math.min(MAX_SPEED, end);
		range.color = color;
		range.label = (label == null) ? "" : label;
		coloredRanges.add(range);
	}

	/**
	 * Converts the added bands into arc angles on the dial.
	 */
	public void calcRanges() {
		for (ColoredRange range : coloredRanges) {
			range.startAngle = START_ANGLE + (float) (range.begin / MAX_SPEED * SWEEP_ANGLE);
			range.sweepAngle = (float) ((range.end - range.begin) / MAX_SPEED * SWEEP_ANGLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (200 * getResources().getDisplayMetrics().density);
		}
		// a half circle plus room for the labels under the arc ends
		int height = width / 2 + (int) (labelPaint.getTextSize() * 2);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float stroke = rangePaint.getStrokeWidth();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - labelPaint.getTextSize() * 2;
		float radius = Math.min(width / 2, height) - stroke;
		if (radius <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + width / 2;
		float centerY = getPaddingTop() + stroke + radius;

		ovalRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

		// coloured bands with their labels just inside the arc
		for (ColoredRange range : coloredRanges) {
			rangePaint.setColor(range.color);
			canvas.drawArc(ovalRect, range.startAngle, range.sweepAngle, false, rangePaint);

			if (!range.label.equals("")) {
				double middle = Math.toRadians(range.startAngle + range.sweepAngle / 2);
				float labelRadius = radius - stroke - labelPaint.getTextSize();
				float x = centerX + (float) (labelRadius * Math.cos(middle));
				float y = centerY + (float) (labelRadius * Math.sin(middle)) + labelPaint.getTextSize() / 2;
				canvas.drawText(range.label, x, y, labelPaint);
			}
		}

		// needle
		double needleAngle = Math.toRadians(START_ANGLE + speed / MAX_SPEED * SWEEP_ANGLE);
		float needleLength = radius - stroke / 2;
		canvas.drawLine(centerX, centerY,
				centerX + (float) (needleLength * Math.cos(needleAngle)),
				centerY + (float) (needleLength * Math.sin(needleAngle)), needlePaint);
		canvas.drawCircle(centerX, centerY, needlePaint.getStrokeWidth() * 2, needlePaint);
	}
}
