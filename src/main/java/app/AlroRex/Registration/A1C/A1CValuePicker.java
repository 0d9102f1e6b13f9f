/*
 * Keeps an A1C reading as two wheels, a whole part from 0 to 19 on the left and tenths from 0 to 9
 * on the right, and mirrors them in selectedA1C as text such as "6.0". buildA1CPicker must run
 * first: it finds both wheels, fills the value arrays and creates the shared listener. It then
 * calls configurationWheel, which attaches that listener. setA1CPickerValue relies on those wheels
 * and arrays, so it is only usable after a successful build.
 */
package app.AlroRex.Registration.A1C;

import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class A1CValuePicker{
    private NumberPicker a1cLeftWheel;
    private NumberPicker a1cRightWheel;
    private View rootView;
    /**
     * Matches the wheel defaults set in buildA1CPicker (left 6, right 0), so the field is right
     * before the user touches either wheel.
     */
    public String selectedA1C = "6.0";
    private String[] leftValues = new String[20];
    private String[] rightValues = new String[10];
    private NumberPicker.OnValueChangeListener onValueChanged;

    public A1CValuePicker(View rootView) {
        this.rootView = rootView;
    }

    public void generateValues() {
        // left wheel
        for(int i = 0; i < leftValues.length; i++){
            leftValues[i] = ""+i;
        }

        // right wheel
        for(int i = 0; i < rightValues.length; i++){
            rightValues[i] = ""+i;
        }
    }

    public void buildA1CPicker() {
        a1cLeftWheel = (NumberPicker) rootView.findViewById(R.id.a1cLeftWheel);
        a1cRightWheel = (NumberPicker) rootView.findViewById(R.id.a1cRightWheel);

        // Returns before the arrays are filled or the listener is created, so both wheels stay
        // unconfigured when either view is absent from the layout.
        if(a1cLeftWheel==null||a1cRightWheel==null) {
            return;
        }

        generateValues();

        // Reads both wheels instead of newVal, so turning either wheel rebuilds the whole string:
        // left 7 and right 3 give "7.3".
        this.onValueChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedA1C = leftValues[a1cLeftWheel.getValue()] + "." +
                        rightValues[a1cRightWheel.getValue()];
            }
        };

        // set left wheel picker value
        configurationWheel(a1cLeftWheel,leftValues,6);

        // set right wheel picker value
        configurationWheel(a1cRightWheel,rightValues,0);
    }



    public void configurationWheel(NumberPicker wheelPicker,
                                   String[] wheelValues, int intialValue){
        // Indices run from 0 to length-1 and each label is its own index, so a wheel value equals
        // the digit it shows.
        wheelPicker.setMaxValue(wheelValues.length-1);
        wheelPicker.setMinValue(0);
        wheelPicker.setDisplayedValues(wheelValues);
        wheelPicker.setClickable(false);
        // disable keyboard mode
        wheelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelPicker.setWrapSelectorWheel(false);
        wheelPicker.clearFocus();
        wheelPicker.setValue(intialValue);
        // Attaches the field as it stands now, so onValueChanged must be assigned before this
        // runs, as buildA1CPicker does.
        wheelPicker.setOnValueChangedListener(onValueChanged);
    }

    public void setA1CPickerValue(float newValue) {
        // always format with '.' so the value can be split into its wheel parts
        DecimalFormat dfFormatter = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
        // Example: 12.0 formats to "12.0" and splits into "12" and "0", giving left index 12 and
        // right index 0.
        String fullValue = dfFormatter.format(newValue);
        String [] decimalParts = fullValue.split("\\.");
        configurationWheel(a1cLeftWheel, leftValues, Integer.valueOf(decimalParts[0]));
        configurationWheel(a1cRightWheel, rightValues, Integer.valueOf(decimalParts[1]));
        // NumberPicker.setValue does not call the change listener, so the field is set directly
        // here.
        selectedA1C = fullValue;
    }
}
