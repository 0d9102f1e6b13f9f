/*
 * Drives an hour wheel (0–9) and a minute wheel (0–59) found in a supplied root view. It keeps
 * selectedMinutes as the total duration in minutes, stored as a string. buildMinutesHoursPicker
 * must run before selectedMinutes reflects the wheels; until then it holds its initial "0 ".
 */
package app.AlroRex.Exercise;

import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class ExerciseMinutesPicker {
	private NumberPicker hourLeftWheel;
	private NumberPicker minuteRightWheel;
	/**
	 * Default has a trailing space, unlike the values computed later, so a caller parsing it needs
	 * to trim.
	 */
	public String selectedMinutes = "0 ";
	
	private View rootView;
	
	
	public ExerciseMinutesPicker(final View _rootView){
		rootView = _rootView;
	}
	

	/**
	 * set up the hour and minute wheels found in the root view and keep
	 * selectedMinutes updated with the picked duration in minutes
	 * */
	public void buildMinutesHoursPicker() {
		hourLeftWheel = (NumberPicker) rootView.findViewById(R.id.hoursWheel);
		minuteRightWheel = (NumberPicker) rootView.findViewById(R.id.minutestWheel);
		

		// If either wheel is missing from the root view, nothing is configured and selectedMinutes
		// keeps its default.
		if (hourLeftWheel != null && minuteRightWheel != null) {

			// Ten hour values limit the picker to at most 9 × 60 + 59 = 599 minutes.
			final String[] leftValues = new String[10];
			
			for (int i = 0; i < leftValues.length; i++) {
				leftValues[i] = Integer.toString(i);
			}
			
			final String[] minutesValues = new String[60];
			for (int i = 0; i < minutesValues.length; i++) {
				minutesValues[i] = Integer.toString(i);
			}
	

			minuteRightWheel.setMaxValue(minutesValues.length - 1);
			minuteRightWheel.setMinValue(0);
			minuteRightWheel.setDisplayedValues(minutesValues);
			minuteRightWheel.setClickable(false);
			minuteRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			minuteRightWheel.clearFocus();

			// The minute wheel wraps from 59 to 0 without changing the hour wheel. The hour wheel
			// does not wrap.
			minuteRightWheel.setWrapSelectorWheel(true);
			minuteRightWheel.setValue(0);

			hourLeftWheel.setMaxValue(leftValues.length - 1);
			hourLeftWheel.setMinValue(0);
			hourLeftWheel.setDisplayedValues(leftValues);
			hourLeftWheel.setClickable(false);
			hourLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			hourLeftWheel.setWrapSelectorWheel(false);

			// for minute wheel
			// set to be some value that is not cleared
			minuteRightWheel.setValue(30);
			hourLeftWheel.clearFocus();

	
			// Computes the initial total. With hour 0 and minute 30 this gives "30"; hour 1 and
			// minute 30 would give 1 × 60 + 30 = "90".
			selectedMinutes = Integer.parseInt(leftValues[hourLeftWheel.getValue()]) * 60 + Integer.parseInt(minutesValues[minuteRightWheel.getValue()]) + "";
	
			// One listener serves both wheels and ignores oldVal and newVal. It rereads both
			// wheels, so the total is correct whichever wheel moved.
			NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	
					selectedMinutes = (Integer.parseInt(leftValues[hourLeftWheel.getValue()]) * 60
							+ Integer.parseInt(minutesValues[minuteRightWheel.getValue()])) + "";
				}
			};

			hourLeftWheel.setOnValueChangedListener(onValueChanged);
			minuteRightWheel.setOnValueChangedListener(onValueChanged);
		}
	}

	

}
