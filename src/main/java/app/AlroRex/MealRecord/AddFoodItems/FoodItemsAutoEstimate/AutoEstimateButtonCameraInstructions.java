/*
 * Custom RelativeLayout that, when constructed, inflates the meal auto estimation button
 * instructions layout and attaches the inflated views to itself.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.AlroRex.GlucoGuideplus.R;

public class AutoEstimateButtonCameraInstructions extends RelativeLayout {

    public AutoEstimateButtonCameraInstructions(Context context) {
        super(context);

        LayoutInflater.from(context).
            inflate(R.layout.meal_auto_estimation_btn_instructions, this, true);
    }

}
