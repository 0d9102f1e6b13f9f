/*
 * NumberPicker used as the serving-type wheel ("servingTypeWheel") of the serving pickers. The
 * wheel shows serving names such as "1 cup, chopped" rather than short numbers, so the text of
 * its input field is made smaller than the framework default to let such names fit the wheel.
 */
package app.AlroRex.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class MealTypeNumberPicker extends NumberPicker {

    private static final float SERVING_TYPE_TEXT_SIZE_SP = 14.0f;

    public MealTypeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * Every ViewGroup.addView variant ends here. The framework adds the picker's input field
     * while its constructor inflates the picker layout; the serving names are shown through it.
     */
    private void updateView(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, SERVING_TYPE_TEXT_SIZE_SP);
        }
    }
}
