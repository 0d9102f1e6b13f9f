package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.AlroRex.GlucoGuideplus.R;

/*************************************************
Class:           SearchedFoodItemView

Description:     A UI template for food item entries in the search results listview

**************************************************/ 

public class SearchedFoodItemView extends LinearLayout  {

	public SearchedFoodItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.gg_searchfood_listitem, this, true);
	}
	
}
