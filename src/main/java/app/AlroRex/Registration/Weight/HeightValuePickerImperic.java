/*
 * Drives a feet wheel (0 to 9) and an inches wheel (0 to 11) and keeps the chosen height as metric
 * text in selectedHeight. buildHeightPicker finds the wheels, fills their labels, creates the
 * change listener and sets a start of 5 ft 7 in. It must run before setHeightPickerValue, which
 * uses the wheel fields. Each wheel change converts feet and inches to metric through
 * AlroRexConfiguration.
 */
package app.AlroRex.Registration.Weight;

import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexHeightImp;

import com.AlroRex.GlucoGuideplus.R;

public class HeightValuePickerImperic {
    private NumberPicker heightLeftWheel;
    private NumberPicker heightRightWheel;

    private View rootView;
    private NumberPicker.OnValueChangeListener onValueChanged;

    public  String selectedHeight = "170";


    private String[] feetValues = new String[10];
    private String[] inchesValues = new String[12];

    public HeightValuePickerImperic(View _rootView)
    {
        rootView = _rootView;
    }

    /**
     * Each label equals its index, so a wheel position parses straight to its number.
     */
    public void generateValues()
    {
        for (int i = 0; i < inchesValues.length; i++) {
            inchesValues[i] = "" + i;
        }
        for (int i = 0; i < feetValues.length; i++) {
            feetValues[i] = "" + i;
        }
    }



    /**
     * setValue does not fire the change listener, so configuring a wheel leaves selectedHeight
     * unchanged. With wrap off, the wheel stops at 0 and at the last label.
     */
    public void configurationWheel(NumberPicker wheelPicker, String[] values, int intialValue)
    {
        wheelPicker.setMaxValue(values.length - 1);
        wheelPicker.setMinValue(0);
        wheelPicker.setDisplayedValues(values);
        wheelPicker.setClickable(true);
        wheelPicker.setWrapSelectorWheel(false);
        wheelPicker.clearFocus();
        wheelPicker.setValue(intialValue);
        wheelPicker.setOnValueChangedListener(onValueChanged);
    }

    public void buildHeightPicker()
    {
        heightLeftWheel = (NumberPicker) rootView.findViewById(R.id.heightLeftWheel);
        heightRightWheel = (NumberPicker) rootView.findViewById(R.id.heightRightWheel);

        if (heightLeftWheel != null && heightRightWheel != null) {
            generateValues();

            // Created before configurationWheel runs, because that method attaches whatever
            // onValueChanged holds at the time.
            onValueChanged = new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    double feetValue = Double.parseDouble(feetValues[heightLeftWheel.getValue()]);
                    double inchesValue = Double.parseDouble(inchesValues[heightRightWheel.getValue()]);

                    double heightMetric = AlroRexConfiguration.convertHeightFeetImpToMetric(feetValue, inchesValue);

                    selectedHeight = ""+ heightMetric;
                }
            };

            configurationWheel(heightLeftWheel,feetValues, 5);
            configurationWheel(heightRightWheel,inchesValues, 7);
        }
    }

    public void setHeightPickerValue(float newValue)
    {
        AlroRexHeightImp impValue =  AlroRexConfiguration.convertHeightMetricToImp(newValue);

        // Rounding can give 12 inches, which is carried into feet: 5 ft 11.6 in rounds to 5 and
        // 12, then becomes 6 ft 0 in.
        int feet = (int) Math.rint(impValue.feet);
        int inches = (int) Math.rint(impValue.inches);
        if (inches >= 12) {
            feet += inches / 12;
            inches = inches % 12;
        }

        configurationWheel(heightLeftWheel, feetValues, feet);
        configurationWheel(heightRightWheel, inchesValues, inches);

        // Keeps the exact metric input rather than the rounded wheel position.
        selectedHeight = "" + newValue;
    }

}
