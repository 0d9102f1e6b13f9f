/*
 * Shows gender labels from a string-array resource on one wheel. selectedGenderType holds the
 * selected position as a number string, not the label text. setGenderPickerValue takes the same
 * kind of string back, and it must run after buildGenderPicker has assigned the wheel.
 */
package app.AlroRex.Registration.DOB;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class GenderPicker {
    /**
     * Holds a position such as "0" or "1", never the label itself.
     */
    public String selectedGenderType = "0";
    NumberPicker genderWheel;

    String [] genderTypes = null;
    Context mContext;

    View rootView;

    public GenderPicker(View rootView, Context mContext) {
        this.rootView = rootView;
        this.mContext = mContext;
    }

    public void buildGenderPicker() {
        genderWheel = (NumberPicker) rootView.findViewById(R.id.genderWheel);

        if (genderWheel != null) {
            genderTypes = mContext.getResources().getStringArray(R.array.genderValues);

            genderWheel.setMaxValue(genderTypes.length - 1);
            genderWheel.setMinValue(0);
            genderWheel.setDisplayedValues(genderTypes);
            genderWheel.setClickable(false);
            //set focusable to false
            genderWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            genderWheel.clearFocus();
            // This wheel wraps from the last label back to the first; the year and A1C wheels do
            // not.
            genderWheel.setWrapSelectorWheel(true);

            NumberPicker.OnValueChangeListener onValueChanged
                    = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int currentItem = genderWheel.getValue();
                    selectedGenderType = currentItem+"";
                }
            };

            // Set default value
            genderWheel.setValue(0);
            // setValue does not fire the listener, so the default position is copied into the
            // field by hand.
            int currentItem = genderWheel.getValue();
            selectedGenderType = currentItem+"";

            genderWheel.setOnValueChangedListener(onValueChanged);
        }
    }

    public void setGenderPickerValue(String str) {
        // "1" selects position 1. A string that is not a number makes parseInt throw
        // NumberFormatException.
        genderWheel.setValue(Integer.parseInt(str));
        selectedGenderType = str;
    }
}
