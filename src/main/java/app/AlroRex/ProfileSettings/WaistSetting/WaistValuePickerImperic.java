/*
 * Drives three NumberPicker digit wheels that show a waist size in whole inches, while
 * selectedWaist keeps the metric equivalent. buildWaistPicker finds the wheels, fills in their
 * digit labels and creates the change listener. setWaistPickerValue then converts the stored
 * metric waist to inches and spreads it across the wheels. Every wheel change rebuilds the inch
 * number from the three digits and converts it back to metric through AlroRexConfiguration.
 */
package app.AlroRex.ProfileSettings.WaistSetting;

import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;

import com.AlroRex.GlucoGuideplus.R;

/**
 * This class is the wheels and their Value of Waist wheel view (Imperial Unit)
 */

public class WaistValuePickerImperic {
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
	public WaistValuePickerImperic(View _rootView){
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

		// The range 0..length-1 is set before the labels and before setValue, so each index maps
		// to exactly one label.
		wheelPicker.setMaxValue(values.length-1);
		wheelPicker.setMinValue(0);
		wheelPicker.setDisplayedValues(values);
		wheelPicker.setClickable(true);
		wheelPicker.setWrapSelectorWheel(false);
		wheelPicker.clearFocus();
		wheelPicker.setValue(intialValue);
		// The listener is attached on every call, so the calls from setWaistPickerValue re-attach
		// the same listener that buildWaistPicker created.
		wheelPicker.setOnValueChangedListener(onValueChanged);
	}

	/**
	 * Build the NumberPicker
	 */
	public void buildWaistPicker(){
		waistLeftWheel = (NumberPicker) rootView.findViewById(R.id.waistLeftWheel);
		waistMiddleWheel = (NumberPicker) rootView.findViewById(R.id.waistMiddleWheel);
		waistRightWheel = (NumberPicker) rootView.findViewById(R.id.waistRightWheel);


		// Nothing is configured unless all three wheels exist in the inflated layout.
		if (waistLeftWheel != null && waistMiddleWheel != null && waistRightWheel != null) {


			/**Generate dummy values*/
			generateValues();

			/**Listener set to be called when the values changed */
			onValueChanged = new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal){
					/*Defining the condition to convert Imperic value to metric */

					double inchesValue = Double.parseDouble( leftValues[waistLeftWheel.getValue()] + middleValues[waistMiddleWheel.getValue()] + rightValues[waistRightWheel.getValue()]);
					double waistMetric = AlroRexConfiguration.convertWaistImpToMetric(inchesValue);
					selectedWaist = "" + waistMetric;
				}
			};

			// The starting positions 1, 0, 0 read as 100 inches.
			configurationWheel(waistLeftWheel, leftValues, 1);
			configurationWheel(waistMiddleWheel, middleValues, 0);
			configurationWheel(waistRightWheel, rightValues, 0);

		}	
	}

	/**
	 * Set the waist value
	 * @param newValue: the new selected waistvalue 
	 */
	public void setWaistPickerValue(float newValue){
		/*Defining the condition to convert Metric value to Imperic */
		double impValue = AlroRexConfiguration.convertWaistMetricToImp(newValue);
		// The value is rounded to whole inches because the wheels only show digits; rint rounds
		// halves to even, so 34.4 and 34.5 both become 34.
		int n = (int) Math.rint(impValue);
		int[] digits = new int[3]; 
		// Each pass takes off the lowest digit, so 34 gives digits {4, 3, 0} and the wheels read
		// 0, 3, 4.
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

		// NumberPicker.setValue does not call the change listener, so selectedWaist is recomputed
		// here, from the rounded inch value rather than from newValue itself.
		double waistImperic = Double.parseDouble( leftValues[waistLeftWheel.getValue()] + middleValues[waistMiddleWheel.getValue()] + rightValues[waistRightWheel.getValue()]);
		selectedWaist = "" + AlroRexConfiguration.convertWaistImpToMetric(waistImperic);

	}

}
