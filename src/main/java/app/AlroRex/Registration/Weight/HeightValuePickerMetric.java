/*
 * Lets the user pick a height on three digit wheels: hundreds 0 to 2, and tens and units 0 to 9.
 * The digits are joined as text in selectedHeight, so 1, 7, 0 gives "170". buildHeightPicker must
 * run first; it finds the wheels, fills their labels, builds the listener and starts at 1, 7, 0.
 * setHeightPickerValue splits a number into digits and moves the wheels to them.
 */
package app.AlroRex.Registration.Weight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class HeightValuePickerMetric {
    private NumberPicker heightLeftWheel;
    private NumberPicker heightMiddleWheel;
    private NumberPicker heightRightWheel;

    private View rootView;
    private NumberPicker.OnValueChangeListener onValueChanged;

    public  String selectedHeight = "170";


    private String[] leftValues = new String[3];
    private String[] middleValues = new String[10];
    private String[] rightValues = new String[10];

    public HeightValuePickerMetric(View _rootView)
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
        wheelPicker.setClickable(true);
        wheelPicker.setWrapSelectorWheel(false);
        wheelPicker.clearFocus();
        // Blocks focus on the picker's inner text field so it cannot be focused for typing.
        wheelPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelPicker.setValue(intialValue);
        wheelPicker.setOnValueChangedListener(onValueChanged);
    }

    public void buildHeightPicker()
    {
        heightLeftWheel = (NumberPicker) rootView.findViewById(R.id.heightLeftWheel);
        heightMiddleWheel = (NumberPicker) rootView.findViewById(R.id.heightMiddleWheel);
        heightRightWheel = (NumberPicker) rootView.findViewById(R.id.heightRightWheel);

        if (heightLeftWheel != null && heightMiddleWheel != null && heightRightWheel != null) {
            generateValues();

            onValueChanged = new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Joins the labels as written, so 0, 9, 5 yields "095" with a leading zero.
                    selectedHeight = leftValues[heightLeftWheel.getValue()] + middleValues[heightMiddleWheel.getValue()] + rightValues[heightRightWheel.getValue()];
                }
            };

            configurationWheel(heightLeftWheel,leftValues, 1);
            configurationWheel(heightMiddleWheel,middleValues, 7);
            configurationWheel(heightRightWheel,rightValues, 0);
        }


    }

    public void setHeightPickerValue(float newValue)
    {
        // The cast drops the fraction: 172.9 becomes 172.
        int height = (int)newValue;
        int [] digitArray = new int[3];
        int digit = height;

        // split the height into its decimal digits, least significant first
        for (int i = 0; i < 3; i++)
        {
            // Trace for 172: the first pass gives 2 and leaves 17, the second gives 7 and leaves
            // 1, and the third gives 1, so digitArray is [2, 7, 1]. Any digits above the hundreds
            // are dropped.
            int amntToSubstract = digit/10;
            digit = digit - amntToSubstract * 10;
            digitArray[i] = digit;
            digit = amntToSubstract;
        }

        // With wrap off, setValue clamps a hundreds digit above 2 to the wheel maximum.
        configurationWheel(heightLeftWheel, leftValues, digitArray[2]);
        configurationWheel(heightMiddleWheel, middleValues, digitArray[1]);
        configurationWheel(heightRightWheel, rightValues, digitArray[0]);

        // Rebuilt from the wheel positions, so it matches what the wheels show after any clamping.
        selectedHeight = leftValues[heightLeftWheel.getValue()] + middleValues[heightMiddleWheel.getValue()] + rightValues[heightRightWheel.getValue()];
    }
}
