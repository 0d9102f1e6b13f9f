/*
 * Drives a two-wheel sleep duration picker, with whole hours 0 to 23 on the left and minute
 * options from the sleepminutes string array on the right, and keeps the total as a minute-count
 * string in selectedMinutes. buildSleepHoursPicker finds both wheels, fills and configures them,
 * sets the starting position and attaches one listener that recomputes the total whenever either
 * wheel changes. setLastSleepHours positions the wheels from a stored total and needs
 * buildSleepHoursPicker to have found them first.
 */
package app.AlroRex.Sleep;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class SleepHoursPicker {

	public String selectedMinutes; // in minutes
	private String[] sleepMinutes; // minute options shown on the right wheel
	private NumberPicker hourLeftWheel;
	private NumberPicker minuteRightWheel;
	
	private View rootView;
	private Context mContext;
	
	public SleepHoursPicker(View _rootView, Context _mContext) {
		// Placeholder that buildSleepHoursPicker replaces with a real total once the wheels are
		// built.
		selectedMinutes = "0 ";
		sleepMinutes = null;
		rootView = _rootView;
		mContext = _mContext;
	}

	/**
	 * Splits the total into hours and a minute index by dividing the remainder by 15: 130 minutes
	 * gives 2 hours and 10 minutes, and 10/15 = 0 selects the first option. selectedMinutes keeps
	 * the exact 130, since setValue fires no change event.
	 */
	public void setLastSleepHours(int lastMinutes) {
		selectedMinutes = ""+lastMinutes;
		int totalMinute = Integer.parseInt(selectedMinutes);
		int hours = totalMinute/60;
		int minutes = totalMinute - hours*60;
		hourLeftWheel.setValue(hours);
		minuteRightWheel.setValue(minutes/15);
	}
	
	public void buildSleepHoursPicker() {
		hourLeftWheel = (NumberPicker) rootView.findViewById(R.id.hoursWheel);
		minuteRightWheel= (NumberPicker) rootView.findViewById(R.id.minutestWheel);
		// skip when the layout has no sleep wheels
		if (hourLeftWheel==null || minuteRightWheel==null)
			return;
		
		final String[] leftValues = new String[24];
		
		// generate a list of numbers from 0 to 23 as the left values
		for (int i = 0; i < leftValues.length; i++) {
			leftValues[i] = Integer.toString(i*1);
		}
		
		// Each label must parse as an integer, because the total adds it to the hours times 60.
		sleepMinutes = mContext.getResources().getStringArray(R.array.sleepminutes);
		
		minuteRightWheel.setMaxValue(sleepMinutes.length - 1);
		minuteRightWheel.setMinValue(0);
		minuteRightWheel.setDisplayedValues(sleepMinutes);
		minuteRightWheel.setClickable(false);
		minuteRightWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	
		minuteRightWheel.clearFocus();   
		// The minute wheel wraps around; the hour wheel below does not.
		minuteRightWheel.setWrapSelectorWheel(true);
		minuteRightWheel.setValue(0);
	  
		hourLeftWheel.setMaxValue(leftValues.length - 1);
		hourLeftWheel.setMinValue(0);
		hourLeftWheel.setDisplayedValues(leftValues);
		hourLeftWheel.setClickable(false);
		hourLeftWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    hourLeftWheel.setWrapSelectorWheel(false);
	    hourLeftWheel.setValue(7);
	    hourLeftWheel.clearFocus();   
	    
	    // Computed here because setValue fires no change event; if the first minute option reads
	    // "0", 7 hours gives "420".
	    selectedMinutes= ""+(Integer.parseInt(leftValues[hourLeftWheel.getValue()])*60+Integer.parseInt(sleepMinutes[minuteRightWheel.getValue()]));
	    
		// One listener serves both wheels and rereads both positions instead of using newVal, so
		// the total is right whichever wheel moved.
		NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
       		@Override
       		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
       			selectedMinutes =""+(Integer.parseInt(leftValues[hourLeftWheel.getValue()])*60+Integer.parseInt(sleepMinutes[minuteRightWheel.getValue()]));
       		}
        };
        hourLeftWheel.setOnValueChangedListener(onValueChanged);
        minuteRightWheel.setOnValueChangedListener(onValueChanged);
	}
	
}
