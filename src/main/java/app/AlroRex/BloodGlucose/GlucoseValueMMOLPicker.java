/*
 * Shows a glucose value in mmol/L as two wheels, whole units on the left and tenths on the right,
 * and keeps the chosen value as text in selectedBG. buildBGValuePicker looks up the wheels, fills
 * them, sets a default of 5.5 and attaches one shared change listener. setLastBG moves the wheels
 * to a stored reading. It uses the wheel fields that buildBGValuePicker assigns, so it must be
 * called after the build step.
 */
package app.AlroRex.BloodGlucose;

import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;

import com.AlroRex.GlucoGuideplus.R;

public class GlucoseValueMMOLPicker {
    //Settings for the bgvalue picker
    public String selectedBG = "5.54994394556615";
    private NumberPicker bgLeftWheel;
    private NumberPicker bgRightWheel;
    private String[] leftValues = new String[10];
    private String[] rightValues = new String[10];
    private View rootView;
    private String[] bgTimes = null;
    public GlucoseValueMMOLPicker(View _rootView){
        this.rootView = _rootView;
    }

    public void setLastBG(RecordGlucoseEntity _glucose){
        // Throws NumberFormatException if the stored level is not a plain decimal with a dot.
        double gValue = Double.parseDouble(_glucose.glucoseLevel);
        int intPart = (int)gValue;
        // The fraction is scaled to tenths and rounded. For example, 7.46 gives intPart 7 and 0.46
        // × 10 = 4.6, which rounds to 5, so the wheels show 7.5.
        int floatingPart = Math.round((float)(gValue - (int)gValue) * 10f);
        bgLeftWheel.setValue(intPart);
        bgRightWheel.setValue(floatingPart);
        // Keeps the record's own string rather than one rebuilt from the wheels, so full precision
        // survives until a wheel is turned.
        selectedBG = _glucose.glucoseLevel;
    }

    /**
     * Builds the value picker (left and right wheel)
     */
    public void buildBGValuePicker(){
        //First get the number pickers
        bgLeftWheel = (NumberPicker) rootView.findViewById(R.id.bgLeftWheel);
        bgRightWheel = (NumberPicker) rootView.findViewById(R.id.bgRightWheel);

        //Only continue if the wheels could be found...
        if(bgLeftWheel == null || bgRightWheel == null)
            return;

        //Prepare the left wheel
        leftValues = new String[30];
        // Each index shows its own number, so the wheel value and the displayed text agree across
        // the range 0 to 29.
        for(int i = 0; i < leftValues.length; i++)
            leftValues[i] = Integer.toString(0 + (i*1));

        //Prepare the right wheel
        rightValues = new String[10];
        for(int i = 0; i < rightValues.length; i++)
            rightValues[i] = "" + i;

        //Set some settings to the left and right wheel
        //Left
        bgLeftWheel.setMaxValue(leftValues.length-1);
        bgLeftWheel.setMinValue(0);
        bgLeftWheel.setDisplayedValues(leftValues);
        bgLeftWheel.setClickable(false);
        bgLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, the left wheel stops at 0 and 29 instead of rolling over.
        bgLeftWheel.setWrapSelectorWheel(false);
        bgLeftWheel.clearFocus();
        bgLeftWheel.setValue(5);

        //Right
        bgRightWheel.setMaxValue(rightValues.length-1);
        bgRightWheel.setMinValue(0);
        bgRightWheel.setDisplayedValues(rightValues);
        bgRightWheel.setClickable(false);
        bgRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        bgRightWheel.setWrapSelectorWheel(false);
        bgRightWheel.clearFocus();
        // Together with the left default of 5, this gives an initial reading of 5.5.
        bgRightWheel.setValue(5);

        //Add listener for each wheel
        selectedBG = leftValues[bgLeftWheel.getValue()] + "." + rightValues[bgRightWheel.getValue()];
        //On change listener
        NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // This rebuilds the value from both wheels, whichever one fired, so selectedBG
                // always reflects the pair. The separator depends on the context's locale, unlike
                // the fixed dot used for the initial value.
                selectedBG = AlroRexConfiguration.assembleLocalePickerValue(
                        rootView.getContext(),
                        leftValues[bgLeftWheel.getValue()],
                        rightValues[bgRightWheel.getValue()]
                );
            }
        };
        bgLeftWheel.setOnValueChangedListener(onValueChanged);
        bgRightWheel.setOnValueChangedListener(onValueChanged);
    }
}
