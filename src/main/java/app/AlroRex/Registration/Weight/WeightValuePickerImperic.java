/*
 * Lets the user pick a weight on three wrapping digit wheels (0 to 3, 0 to 9 and 0 to 9), read as
 * a number up to 399. That number is passed through AlroRexConfiguration.convertWeightImpToMetric
 * and stored as text in selectedWeight. buildWeightPicker must run before setWeightPickerValue; it
 * finds the wheels, fills their labels, builds the listener and starts at 1, 6, 5.
 * setWeightPickerValue goes the other way: it converts a metric value with
 * convertWeightMetricToImp, rounds it and splits it into digits.
 */
package app.AlroRex.Registration.Weight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;

import com.AlroRex.GlucoGuideplus.R;

public class WeightValuePickerImperic
{

    private NumberPicker weightLeftWheel;
    private NumberPicker weightMiddleWheel;
    private NumberPicker weightRightWheel;

    private View rootView;
    private NumberPicker.OnValueChangeListener onValueChanged;

    public  String selectedWeight = "75";


    private String[] leftValues = new String[4];
    private String[] middleValues = new String[10];
    private String[] rightValues = new String[10];

    public WeightValuePickerImperic(View _rootView)
    {
        rootView = _rootView;
    }

    public void generateValues()
    {
        for (int i = 0; i < leftValues.length; i++) {
            leftValues[i] = "" + i;
        }
        for (int i = 0; i < middleValues.length; i++) {
            middleValues[i] = "" + i;
        }
        for (int i = 0; i < rightValues.length; i++) {
            rightValues[i] = "" + i;
        }
    }



    public void configurationWheel(NumberPicker wheelPicker, String[] values, int intialValue)
    {
        wheelPicker.setMaxValue(values.length - 1);
        wheelPicker.setMinValue(0);
        wheelPicker.setDisplayedValues(values);
        // Unlike the height pickers, these wheels are not clickable and they wrap, so scrolling
        // past 9 returns to 0. Their inner text field is blocked from focus.
        wheelPicker.setClickable(false);
        wheelPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelPicker.setWrapSelectorWheel(true);
        wheelPicker.clearFocus();
        wheelPicker.setValue(intialValue);
        wheelPicker.setOnValueChangedListener(onValueChanged);
    }

    public void buildWeightPicker()
    {
        weightLeftWheel = (NumberPicker) rootView.findViewById(R.id.weightLeftWheel);
        weightMiddleWheel = (NumberPicker) rootView.findViewById(R.id.weightMiddleWheel);
        weightRightWheel = (NumberPicker) rootView.findViewById(R.id.weightRightWheel);

        if (weightLeftWheel != null && weightMiddleWheel != null && weightRightWheel != null) {
            generateValues();

            onValueChanged = new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    // The digit labels are joined and then parsed, so 1, 6, 5 becomes 165.0 before
                    // conversion.
                    double weightImperic = Double.parseDouble(leftValues[weightLeftWheel.getValue()] + middleValues[weightMiddleWheel.getValue()] + rightValues[weightRightWheel.getValue()]);

                    selectedWeight = "" + AlroRexConfiguration.convertWeightImpToMetric(weightImperic);
                }
            };

            configurationWheel(weightLeftWheel,leftValues, 1);
            configurationWheel(weightMiddleWheel,middleValues, 6);
            configurationWheel(weightRightWheel,rightValues, 5);
        }
    }

    public void setWeightPickerValue(float newValue)
    {
        double weightImperic = AlroRexConfiguration.convertWeightMetricToImp(newValue);

        // Math.rint rounds to the nearest whole number, with halves going to even: 165.4 gives 165
        // and 165.5 gives 166.
        int weight = (int) Math.rint(weightImperic);
        int [] digitArray = new int[3];
        int digit = weight;

        // split the weight into its decimal digits, least significant first
        for (int i = 0; i < 3; i++)
        {
            // Trace for 165: the passes give 5, then 6, then 1, so digitArray is [5, 6, 1].
            // Anything beyond three digits is dropped.
            int amntToSubstract = digit/10;
            digit = digit - amntToSubstract * 10;
            digitArray[i] = digit;
            digit = amntToSubstract;
        }

        configurationWheel(weightLeftWheel, leftValues, digitArray[2]);
        configurationWheel(weightMiddleWheel, middleValues, digitArray[1]);
        configurationWheel(weightRightWheel, rightValues, digitArray[0]);

        // Rebuilt from the wheel positions, so selectedWeight is the rounded number converted
        // back, not the newValue passed in.
        weightImperic = Double.parseDouble(leftValues[weightLeftWheel.getValue()] + middleValues[weightMiddleWheel.getValue()] + rightValues[weightRightWheel.getValue()]);

        selectedWeight = "" + AlroRexConfiguration.convertWeightImpToMetric(weightImperic);
    }
}
