/*
 * Drives three NumberPicker wheels that together spell a whole-kilogram weight as hundreds, tens
 * and ones digits, and keeps the chosen value as a digit string in selectedWeight.
 * buildWeightPicker looks the wheels up in the root view, fills the digit labels and installs one
 * shared listener that rebuilds the string whenever any wheel turns. setWeightPickerValue splits a
 * number into digits and moves the wheels to them, so it needs buildWeightPicker to have found the
 * wheels first.
 */
package app.AlroRex.Registration.Weight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class WeightValuePickerMetric {
	
	/**
	 * Built by joining the three wheel labels, so it keeps a leading zero: 75 kg on the wheels
	 * reads as "075", while the constructor's default is "75".
	 */
	public String selectedWeight; // in kilograms
	private String[] leftValues; // hundreds place
	private String[] middleValues; // tens place
	private String[] rightValues; // ones place
	
	private NumberPicker weightLeftWheel;
	private NumberPicker weightMiddleWheel;
	private NumberPicker weightRightWheel;
	private NumberPicker.OnValueChangeListener onValueChanged;
	private View rootView;
	
	public WeightValuePickerMetric(View _rootView){
		selectedWeight = "75";
		// These sizes fix the range: the left wheel offers 0 to 2 and the others 0 to 9, so the
		// wheels can show 0 to 299.
		leftValues = new String[3];
		middleValues = new String[10];
		rightValues = new String[10];
		
		rootView = _rootView;
	}
	
	public void generateValues () {
		// generate a list of numbers from 0 to 2 as the left values
		for (int i = 0; i < leftValues.length; i++) {
			leftValues[i] = "" + i;
		}
		
		// generate a list of numbers from 0 to 9 as the middle values
		for (int i = 0; i < middleValues.length; i++) {
			middleValues[i] = "" + i;
		}
		
		// generate a list of numbers from 0 to 9 as the right values
		for (int i = 0; i < rightValues.length; i++) {
			rightValues[i] = "" + i;
		}
	}
	
	/**
	 * intialValue is an index into values, and because values hold the digits in order, index and
	 * digit are the same. The listener attached is whatever onValueChanged holds at call time, so
	 * it must be created before this is called.
	 */
	public void configurationWheel(NumberPicker wheelPicker, String[] values, int intialValue){

		wheelPicker.setMaxValue(values.length - 1);
		wheelPicker.setMinValue(0);
		wheelPicker.setDisplayedValues(values);
		wheelPicker.setClickable(false);
		// Blocking focus on the picker's inner text field means the value changes only by
		// scrolling, not by typing.
		wheelPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    wheelPicker.setWrapSelectorWheel(false);
	    wheelPicker.clearFocus();    
	    wheelPicker.setValue(intialValue);
	    wheelPicker.setOnValueChangedListener(onValueChanged);
	}
	
	public void buildWeightPicker() {
			
		weightLeftWheel = (NumberPicker) rootView.findViewById(R.id.weightLeftWheel);
		weightMiddleWheel = (NumberPicker) rootView.findViewById(R.id.weightMiddleWheel);
		weightRightWheel = (NumberPicker) rootView.findViewById(R.id.weightRightWheel);
		// skip when the layout has no weight wheels
		if (weightLeftWheel==null || weightMiddleWheel==null || weightRightWheel==null)
			return;
		
		generateValues();
		// Created before the wheels are configured, because configurationWheel attaches whatever
		// listener this field holds.
		onValueChanged = new NumberPicker.OnValueChangeListener() {
       		@Override
       		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {     			
       			selectedWeight = leftValues[weightLeftWheel.getValue()] + middleValues[weightMiddleWheel.getValue()] + rightValues[weightRightWheel.getValue()];
       		}
        };
   
        // Indices 0, 7 and 5 show 075, matching the default of 75 kg; selectedWeight is not
        // rebuilt here, so it stays "75" until a wheel moves.
        configurationWheel(weightLeftWheel, leftValues, 0);
		configurationWheel(weightMiddleWheel, middleValues, 7);    
		configurationWheel(weightRightWheel, rightValues, 5); 
	}

	/**
	 * Set the picker value by newValue in kilograms
	 * 
	 * @param newValue
	 */
	public void setWeightPickerValue(float newValue) {
		// Rounds to the nearest whole kilogram, with halves going to the even neighbour (72.5
		// becomes 72), then peels off three digits, ones first: 72.6 rounds to 73, giving digits
		// {3, 7, 0}.
		int n = (int) Math.rint(newValue);
		int[] digits= new int[3];
		for (int i = 0; i < 3; i++) {
			int d = n / 10;
			int k = n - d * 10;
			n = d;
			digits[i] = k;
		}
		configurationWheel(weightLeftWheel, leftValues, digits[2]);
		configurationWheel(weightMiddleWheel, middleValues, digits[1]);
		configurationWheel(weightRightWheel, rightValues, digits[0]);
		// setValue does not fire the change listener, so the string is rebuilt here from the new
		// wheel positions.
		selectedWeight = leftValues[weightLeftWheel.getValue()]
				+ middleValues[weightMiddleWheel.getValue()]
				+ rightValues[weightRightWheel.getValue()];
	}

}
