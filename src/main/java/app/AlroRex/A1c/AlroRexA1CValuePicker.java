/*
 * Drives two NumberPicker wheels found inside a given view, one listing 0 to 19 and one 0 to 9,
 * and keeps the chosen A1C as a locale-assembled string in selectedA1c. buildA1cValuePicker must
 * run before setA1CPickerValue, because it finds the wheels and creates the shared listener that
 * every configured wheel receives. On any scroll, that listener rebuilds selectedA1c from the
 * displayed strings of both wheels.
 */
package app.AlroRex.A1c;

import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.Configuration.AlroRexConfiguration;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;

public class AlroRexA1CValuePicker  {

    /**
     * Starts as "6.0", matching the initial wheel positions 6 and 0 set in buildA1cValuePicker.
     */
    public String selectedA1c="6.0";

    private String[] leftValues= new String[20];

    private String[] rightValues= new String[10];

    private NumberPicker a1cLeftWheel;

    private NumberPicker a1cRightWheel;

    private NumberPicker.OnValueChangeListener onValueChanged;

    private View rootView;

    public AlroRexA1CValuePicker(View View){
this.rootView=View;    }

    /**
     * Each entry is its own index as text, so wheel value 7 displays and maps to "7".
     */
    public void generateValues(){

        for(int i =0;i<leftValues.length;i++){

            leftValues[i]=""+i;
        }

        for(int i =0;i<rightValues.length;i++){

            rightValues[i]=""+i;
        }
    }

    public void buildA1cValuePicker(){
        a1cLeftWheel= (NumberPicker) rootView.findViewById(R.id.a1cLeftWheel);

        a1cRightWheel= (NumberPicker) rootView.findViewById(R.id.a1cRightWheel);
        // If either wheel is missing from rootView, nothing is configured and the listener stays
        // null.
        if(a1cLeftWheel!=null&&a1cRightWheel!=null) {


            generateValues();


            onValueChanged = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        // Example: left wheel at 7 and right at 5 passes "7" and "5" to
                        // assembleLocalePickerValue.
                        selectedA1c=  AlroRexConfiguration.assembleLocalePickerValue(rootView.getContext(), leftValues[a1cLeftWheel.getValue()], rightValues[a1cRightWheel.getValue()]);

                }
            };

            configurationWheel(a1cLeftWheel,leftValues,6);
            configurationWheel(a1cRightWheel,rightValues,0);
        }
    }

    /**
     * Max is length minus one so wheel indices line up with the displayed array. Blocking
     * descendant focus keeps the wheels from being typed into, and turning off wrapping stops 19
     * from rolling over to 0.
     */
    public void configurationWheel(NumberPicker wheelPicker,String[] values,int intialValue){
        wheelPicker.setMaxValue(values.length-1);
        wheelPicker.setMinValue(0);
        wheelPicker.setDisplayedValues(values);
        wheelPicker.setClickable(false);
        wheelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelPicker.setWrapSelectorWheel(false);
        wheelPicker.clearFocus();
        wheelPicker.setValue(intialValue);
        wheelPicker.setOnValueChangedListener(onValueChanged);
    }

    /**
     * The wheel indices come from getDecimalPart and getFractionalPart of newValue. Because
     * setValue fires no listener, selectedA1c is set here from the formatted value, and it stays
     * unchanged if formatting fails.
     */
    public void setA1CPickerValue(float newValue){
        configurationWheel(a1cLeftWheel,leftValues,AlroRexConfiguration.getDecimalPart(newValue));
        configurationWheel(a1cRightWheel,rightValues,AlroRexConfiguration.getFractionalPart(newValue));
        String fullValue=null;
        try {
            fullValue = AlroRexConfiguration.parseLocacleFloatString(rootView.getContext(), newValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(fullValue!=null) {
            selectedA1c = fullValue;
        }
    }

}
