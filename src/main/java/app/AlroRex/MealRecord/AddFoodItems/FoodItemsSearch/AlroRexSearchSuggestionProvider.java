/*
 * Supplies the search box's recent-query suggestions through the platform's recent-suggestions
 * provider, which stores past queries under this fixed authority.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.SearchRecentSuggestionsProvider;

public class AlroRexSearchSuggestionProvider extends SearchRecentSuggestionsProvider{
	
	public final static String AUTHORITY = "app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.AlroRexSearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;
 
    public AlroRexSearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
