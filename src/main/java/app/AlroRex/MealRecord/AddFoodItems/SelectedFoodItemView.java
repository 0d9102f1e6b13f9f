/*
 * Supplies the row for a selected food item by inflating its layout into itself, so the list
 * adapter can look up name, size and image views on it.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

public class SelectedFoodItemView extends LinearLayout {

	public SelectedFoodItemView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.gg_food_selectedlist_item, this, true);
	}

}
