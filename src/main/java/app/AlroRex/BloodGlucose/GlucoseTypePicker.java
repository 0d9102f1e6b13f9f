/*
 * Drives the NumberPicker that chooses the test type of a glucose reading. The wheel shows the
 * bgTimes string array, and the selected index is the type code kept in bgType and written into
 * the record. buildBGTypePicker must run first: it picks a default from the current hour and keeps
 * bgType and selectedTime in step with the wheel, and setLastBGType later moves the wheel to a
 * stored type.
 */
package app.AlroRex.BloodGlucose;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Calendar;

public class GlucoseTypePicker {
    private String[] bgTimes = null;
    private int defaultBGtype = 0;
    private View rootView;
    private Context mContext;
    public String selectedTime;
    public int bgType; // 0-fasting, 1-postBreakfast, 2-preLunch, 3-postLunch, 4-preDinner, 5-postDinner, 6-night


    private NumberPicker bgTimeWheel;
    public GlucoseTypePicker(View view, Context context){
        rootView = view;
        mContext = context;
        // Fallback until buildBGTypePicker finds the wheel; if the wheel is missing, this value
        // stays.
        bgType = 1;
    }

    public void setLastBGType(RecordGlucoseEntity glucose){
        // The stored type string must be a decimal index within the wheel's range, and the wheel
        // must already be built.
        bgType = Integer.parseInt(glucose.glucoseType);
        bgTimeWheel.setValue(bgType);
    }

    public void buildBGTypePicker(){
        bgTimeWheel = (NumberPicker) rootView.findViewById(R.id.bgTypeWheel);

        // If the layout has no wheel, nothing is set up and bgType keeps its constructor value.
        if(bgTimeWheel != null){
            calculateDefaultBGType();
            bgTimes = mContext.getResources().getStringArray(R.array.bgTimes);
            // Wheel values are indexes into bgTimes, so each index also serves as the type code.
            bgTimeWheel.setMaxValue(bgTimes.length-1);
            bgTimeWheel.setMinValue(0);
            bgTimeWheel.setDisplayedValues(bgTimes);
            bgTimeWheel.setClickable(false);

            bgTimeWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            bgTimeWheel.clearFocus();
            bgTimeWheel.setWrapSelectorWheel(true);
            bgTimeWheel.setValue(defaultBGtype);

            int currentItem = bgTimeWheel.getValue();
            selectedTime = bgTimes[currentItem];
            bgType = bgTimeWheel.getValue();

            NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    int currentItem = bgTimeWheel.getValue();
                    selectedTime = bgTimes[currentItem];
                    bgType = bgTimeWheel.getValue();
                }
            };

            bgTimeWheel.setOnValueChangedListener(onValueChanged);
        }

    }

    /**
     * select typical type of glucose test, 7 in total, by index
     * 6AM-8AM
     * 8AM-10AM
     * 10AM-12PM
     * 12PM-4PM
     * 4PM-6PM
     * 6PM-9PM
     * otherwise (9PM-6AM)
     */

    public void calculateDefaultBGType(){
        // Uses the device's local hour. For example, 7 gives 0, 9 gives 1, 13 gives 3, and both 5
        // and 22 give 6, because the first branch needs an hour above 5.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if(hour>5 && hour<8){  // fasting
            defaultBGtype = 0;
        }else if(hour>=8 && hour<10){
            defaultBGtype = 1;
        }else if(hour>=10 && hour<12){
            defaultBGtype = 2;
        }else if(hour>=12 && hour<16){
            defaultBGtype = 3;
        }else if(hour>=16 && hour<18){
            defaultBGtype = 4;
        }else if(hour>=18 && hour<21){
            defaultBGtype = 5;
        }else{
            defaultBGtype = 6;
        };
    }

}
