/*
 * Drives three NumberPicker digit wheels for a waist size entered directly as a whole metric
 * number. The activity builds the wheels with buildWaistPicker and then positions them from the
 * stored waist with setWaistPickerValue. After that, each wheel change rewrites selectedWaist, the
 * string the activity parses when it checks for changes and when it saves.
 */
package app.AlroRex.ProfileSettings.WaistSetting;

import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

/**
 * This class is the wheels and their Value of Waist wheel view (Metric Unit)
 */
public class WaistValuePickerMetric {
	/**Wheel is used to get the rightvalue from*/
	private NumberPicker waistLeftWheel;
	private NumberPicker waistMiddleWheel;
	private NumberPicker waistRightWheel;
	
	
	/**Wheel values */
	public String selectedWaist = "100";
	
	/**
	 * The left wheel is the hundreds digit (0 to 2), the middle wheel the tens and the right wheel
	 * the units.
	 */
	private String leftValues[] = new String[3];
	private String middleValues[] = new String[10];
	private String rightValues[] = new String[10];

	/**Listener to be called when user choose the waist value **/
	private NumberPicker.OnValueChangeListener onValueChanged;

	//root view containing the wheels.
	private View rootView;
	/**
	 * Default Constructor
	 */
	public WaistValuePickerMetric(View _rootView){
		rootView = _rootView;
	}
	
	/**
	 * Generate the NumberPickers' internal values
	 */
	public void generateValues(){

		// Each label equals its own index, so a wheel's value is also the digit it shows.
		for(int i=0;i<leftValues.length;i++){
			leftValues[i] = ""+i;}

		for(int i=0;i<middleValues.length;i++){
			middleValues[i] = ""+i;}

		for(int i=0;i<rightValues.length;i++){
			rightValues[i] = ""+i;}
	}

	/**
	 * Instantiate the NumberPickers, including max,min values,the the content in the middle
	 */
	public void configurationWheel(NumberPicker wheelPicker, String[] values, int intialValue){

		wheelPicker.setMaxValue(values.length-1);
		wheelPicker.setMinValue(0);
		wheelPicker.setDisplayedValues(values);
		wheelPicker.setClickable(true);
		wheelPicker.setWrapSelectorWheel(false);
		wheelPicker.clearFocus();
		wheelPicker.setValue(intialValue);
		// Blocking focus for descendants keeps the picker's text field from taking focus.
		wheelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheelPicker.setOnValueChangedListener(onValueChanged);
	}

	/**
	 * Build the NumberPicker
	 */
	public void buildWaistPicker(){

		waistLeftWheel = (NumberPicker) rootView.findViewById(R.id.waistLeftWheel);
		waistMiddleWheel = (NumberPicker) rootView.findViewById(R.id.waistMiddleWheel);
		waistRightWheel = (NumberPicker) rootView.findViewById(R.id.waistRightWheel);

		if (waistLeftWheel != null && waistMiddleWheel != null  && waistRightWheel!= null) {

			/**Generate dummy values*/
			generateValues();

			/**Listener set to be called when the values changed */
			onValueChanged = new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal){
					// The three digit labels are joined in left-to-right order.
					selectedWaist = leftValues[waistLeftWheel.getValue()]+middleValues[waistMiddleWheel.getValue()]+rightValues[waistRightWheel.getValue()]; 
				}
			};

			/**Initialize wheel value */
			configurationWheel(waistLeftWheel, leftValues, 1);
			configurationWheel(waistMiddleWheel, middleValues,0);
			configurationWheel(waistRightWheel, rightValues,0);


		}	
	}

	/**
	 * Set the waist value
	 * @param newValue: the new selected waistvalue 
	 */
	public void setWaistPickerValue(float newValue){
		// The cast drops the fraction: 87.6 becomes 87, giving digits {7, 8, 0}, so the wheels
		// read 0, 8, 7.
		int n = (int) newValue;
		int[] digits = new int[3]; 
		for(int i=0; i<3; i++)
		{
			int d = n/10;
			int k = n -d*10;
			n = d;
			digits[i] = k;
		}
		configurationWheel(waistLeftWheel, leftValues, digits[2]);
		configurationWheel(waistMiddleWheel, middleValues,digits[1]);
		configurationWheel(waistRightWheel, rightValues, digits[0]);

		// setValue does not fire the listener, so selectedWaist is set here to the truncated whole
		// value, for example "087".
		selectedWaist = leftValues[waistLeftWheel.getValue()] + middleValues[waistMiddleWheel.getValue()] +rightValues[waistRightWheel.getValue()];

	}


}
