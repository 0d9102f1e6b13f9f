package app.AlroRex.BloodGlucose;

import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;

public class GlucoseValueMGDLPicker {
    //Settings for the bgvalue picker
    public String selectedBG = "5.54994394556615";
    private NumberPicker bgLeftWheel;
    private NumberPicker bgMiddleWheel;
    private NumberPicker bgRightWheel;
    private String[] leftValues = new String[10];
    private String[] middleValues = new String[10];
    private String[] rightValues = new String[10];
    private View rootView;
    private String[] bgTimes = null;
    public GlucoseValueMGDLPicker(View _rootView){
        this.rootView = _rootView;
    }

    public void setLastBG(RecordGlucoseEntity _glucose){
        double mgdlValue = AlroRexConfiguration.convertBGMMOLToMGDL(Double.parseDouble(_glucose.glucoseLevel));
        //Split the rounded value into its digits (ones, tens, hundreds)
        int roundedBGValue = (int)Math.rint(mgdlValue);
        int[] digits = new int[3];
        for(int i = 0; i < 3; i++){
            int divValue = roundedBGValue/10;
            int iii = divValue*10;
            int rest = roundedBGValue - iii;
            roundedBGValue = divValue;
            digits[i] = rest;
        }
        bgLeftWheel.setValue(digits[2]);
        bgMiddleWheel.setValue(digits[1]);
        bgRightWheel.setValue(digits[0]);
        selectedBG = _glucose.glucoseLevel;
    }


    /**
     * Builds the value picker (left, middle and right wheel)
     */
    public void buildBGValuePicker(){
        //First get the number pickers
        bgLeftWheel = (NumberPicker) rootView.findViewById(R.id.bgLeftWheel);
        bgMiddleWheel = (NumberPicker) rootView.findViewById(R.id.bgMiddleWheel);
        bgRightWheel = (NumberPicker) rootView.findViewById(R.id.bgRightWheel);

        //Only continue if the wheels could be found...
        if(bgLeftWheel == null || bgMiddleWheel == null || bgRightWheel == null)
            return;

        //Prepare the left wheel
        leftValues = new String[10];
        for(int i = 0; i < leftValues.length; i++)
            leftValues[i] = "" + i;

        //Prepare the middle wheel
        middleValues = new String[10];
        for(int i = 0; i < middleValues.length; i++)
            middleValues[i] = "" + i;

        //Prepare the right wheel
        rightValues = new String[10];
        for(int i = 0; i < rightValues.length; i++)
            rightValues[i] = "" + i;

        //Set some settings to the left, middle and right wheel
        //Left
        bgLeftWheel.setMaxValue(leftValues.length-1);
        bgLeftWheel.setMinValue(0);
        bgLeftWheel.setDisplayedValues(leftValues);
        bgLeftWheel.setClickable(false);
        bgLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        bgLeftWheel.setWrapSelectorWheel(false);
        bgLeftWheel.clearFocus();
        //Set default glucose value ... currently hardcoded
        bgLeftWheel.setValue(1);
        //Middle
        bgMiddleWheel.setMaxValue(middleValues.length-1);
        bgMiddleWheel.setMinValue(0);
        bgMiddleWheel.setDisplayedValues(middleValues);
        bgMiddleWheel.setClickable(false);
        bgMiddleWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        bgMiddleWheel.setWrapSelectorWheel(false);
        bgMiddleWheel.clearFocus();
        //Set default glucose value ... currently hardcoded
        bgMiddleWheel.setValue(1);
        //Right
        bgRightWheel.setMaxValue(rightValues.length-1);
        bgRightWheel.setMinValue(0);
        bgRightWheel.setDisplayedValues(rightValues);
        bgRightWheel.setClickable(false);
        bgRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        bgRightWheel.setWrapSelectorWheel(false);
        bgRightWheel.clearFocus();
        //Set default glucose value ... currently hardcoded
        bgRightWheel.setValue(0);

        //Convert initial value to MMOL
        String initialStringValue = (leftValues[bgLeftWheel.getValue()] + middleValues[bgMiddleWheel.getValue()] + rightValues[bgRightWheel.getValue()]);
        float initialbgMGDL = Integer.parseInt(initialStringValue);
        double bgMMOL = AlroRexConfiguration.convertBGMGDLToMMOL(initialbgMGDL);
        try {
            selectedBG = AlroRexConfiguration.parseLocacleFloatString(rootView.getContext(), (float)bgMMOL);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Add listener for each wheel
        //On change listener
        NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Create a string that will represent the whole value
                float bgMGDL = Integer.parseInt(leftValues[bgLeftWheel.getValue()] + middleValues[bgMiddleWheel.getValue()] + rightValues[bgRightWheel.getValue()]);
                //Convert it to MMOL
                double bgMMOL = AlroRexConfiguration.convertBGMGDLToMMOL(bgMGDL);
                try {
                    selectedBG = AlroRexConfiguration.parseLocacleFloatString(rootView.getContext(), (float)bgMMOL);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
        bgLeftWheel.setOnValueChangedListener(onValueChanged);
        bgMiddleWheel.setOnValueChangedListener(onValueChanged);
        bgRightWheel.setOnValueChangedListener(onValueChanged);
    }

}
