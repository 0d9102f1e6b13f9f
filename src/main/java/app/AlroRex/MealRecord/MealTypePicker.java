/*
 * Drives a NumberPicker inside a given root view to choose a meal type from the mealTypes string
 * array. buildMealTypePicker maps wheel values 0 to n-1 onto the array, shows the names and sets
 * the starting value. On each change it updates mealType and selectedMealType and calls the host
 * activity with the new index.
 */
package app.AlroRex.MealRecord;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.AlroRex.GlucoGuideplus.R;

public class MealTypePicker {

    public int mealType;
    public String selectedMealType;
    private View rootView;
    private NumberPicker mealTimeWheel;
    private String[] mealTimes = null;
    private AlroRexMealRecordMainActivity mContext;

    public MealTypePicker(View _rootView, Activity c) {
        this.rootView = _rootView;
        // The constructor casts the activity, so passing any activity other than
        // AlroRexMealRecordMainActivity throws ClassCastException.
        this.mContext = (AlroRexMealRecordMainActivity) c;
    }

    public void buildMealTypePicker(int _mealType) {
        this.mealType = _mealType;
        this.mealTimeWheel = (NumberPicker) rootView.findViewById(R.id.mealTypeView);

        // If the root view has no picker, nothing is set up and selectedMealType stays null.
        if (this.mealTimeWheel != null) {
            mealTimes = mContext.getResources().getStringArray(R.array.mealTypes);

            // With four names, for example, the wheel values run from 0 to 3, and each value
            // indexes mealTimes directly.
            mealTimeWheel.setMaxValue(mealTimes.length - 1);
            mealTimeWheel.setMinValue(0);


            mealTimeWheel.setDisplayedValues(mealTimes);
            mealTimeWheel.setClickable(false);
            mealTimeWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mealTimeWheel.clearFocus();

            mealTimeWheel.setWrapSelectorWheel(true);

            mealTimeWheel.setValue(mealType);

            // The value is read back from the wheel so that selectedMealType matches what the
            // wheel actually shows.
            int currentItem = mealTimeWheel.getValue();
            selectedMealType = mealTimes[currentItem];

            NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int currentItem = mealTimeWheel.getValue();
                    selectedMealType = mealTimes[currentItem];
                    mealType = mealTimeWheel.getValue();
                    // The host activity receives the new index on every change, not only when
                    // scrolling stops.
                    mContext.OnMealTypeFragmentInteractionListener(mealType);
                }
            };

            mealTimeWheel.setOnValueChangedListener(onValueChanged);
        }
    }
}
