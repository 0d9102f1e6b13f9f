/*
 * Shows birth years from 1900 to 2013 on one wheel, where each index is the year minus 1900, and
 * keeps selectedYear as the chosen year's text. buildDOBYearPicker must run before
 * setDOBPickerValue, because only the build assigns the wheel.
 */
package app.AlroRex.Registration.DOB;

import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class DOBValuePicker {
    View rootView;
    public String selectedYear = "1975";
    NumberPicker dobYearWheel;
    NumberPicker.OnValueChangeListener onValueChanged;

    public DOBValuePicker(View rootView) {
        this.rootView = rootView;
    }

    public void buildDOBYearPicker() {
        dobYearWheel = (NumberPicker) rootView.findViewById(R.id.dobWheel);
        if (dobYearWheel != null) {
            // 114 entries cover indices 0 to 113, which map to years 1900 to 2013; the default
            // index 75 is 1975.
            final String[] dobValues = new String[114];
            for (int i = 0; i < dobValues.length; i++) {
                dobValues[i] = (1900 + i) + "";
            }

            dobYearWheel.setMaxValue(dobValues.length - 1);
            dobYearWheel.setMinValue(0);
            dobYearWheel.setDisplayedValues(dobValues);
            dobYearWheel.setClickable(false);
            //set focusable to false, avoid input be shown
            dobYearWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            dobYearWheel.clearFocus();
            dobYearWheel.setWrapSelectorWheel(false);
            dobYearWheel.clearFocus();
            // set default as 1975
            dobYearWheel.setValue(75);

            this.onValueChanged = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The wheel's value is an index into dobValues, so the label is read back
                    // rather than computed.
                    selectedYear = dobValues[dobYearWheel.getValue()];
                }
            };
            dobYearWheel.setOnValueChangedListener(onValueChanged);
        }
    }

    public void setDOBPickerValue(int newValue) {
        // The year becomes an index: 1980 gives 80. setValue does not notify the listener, so
        // selectedYear is assigned on the next line.
        dobYearWheel.setValue(newValue-1900);
        selectedYear = newValue+"";
    }
}
