/*
 * List adapter for food-name suggestions shown as plain text rows. AlroRexFoodItemAddActivity
 * keeps a field of this type; the action-bar SearchView itself uses the cursor-based
 * FoodItemsSearch.FoodSearchSuggestionsAdapter.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class AlroRexFoodSearchSuggestionListAdapter extends ArrayAdapter<String> {

    public AlroRexFoodSearchSuggestionListAdapter(Context context, List<String> suggestions) {
        super(context, android.R.layout.simple_list_item_1, suggestions);
    }
}
