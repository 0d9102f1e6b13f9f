/*
 * Suggestions adapter of the add-food SearchView. AlroRexFoodItemAddActivity swaps in a
 * MatrixCursor with the columns {_id, SUGGEST_COLUMN_TEXT_1} each time the web suggestion search
 * answers; every row shows the suggestion text, and the activity reads the text back from
 * column 1 of the row's cursor when a suggestion is picked.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.AlroRex.GlucoGuideplus.R;

public class FoodSearchSuggestionsAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    /**
     * Starts with no cursor; rows appear once the first suggestions are swapped in.
     */
    public FoodSearchSuggestionsAdapter(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.gg_food_search_suggestion_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView suggestionText = (TextView) view.findViewById(R.id.suggestionText);
        suggestionText.setText(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }
}
