/*
 * LinearLayout that inflates the auto estimate food item layout when constructed and adds the
 * inflated layout to itself as a child.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class AutoEstimationButton extends LinearLayout {
    public AutoEstimationButton(Context context) {
        super(context);

        LayoutInflater.from(context).
            inflate(R.layout.gg_autoestimate_fooditem, this, true);
    }
}
