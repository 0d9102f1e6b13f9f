/*
 * Wraps the meal-score description layout in a RelativeLayout, inflating that layout as this
 * view's own children when it is constructed.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.AlroRex.GlucoGuideplus.R;

public class MealScoreDescriptionItemView extends RelativeLayout {

	public MealScoreDescriptionItemView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_meal_score_description, this, true);
	}

}
