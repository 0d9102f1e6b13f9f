/*
 * Supplies list rows for food items found by a search, one row per entity in a list that is held
 * by reference and can be swapped through setFoodItems. Each row is a new SearchedFoodItemView
 * whose icon background is picked from the item's food class and whose text shows the item's name
 * and category, with " - " for an empty category.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class SearchedFoodItemsListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Kept by reference rather than copied; getCount and getItem read it on every call, so they
     * always reflect the list most recently passed in.
     */
    private ArrayList<FoodItemEntity> allFoodLeafNodes;

    public SearchedFoodItemsListAdapter(Context c, ArrayList<FoodItemEntity> searchedFoodLeafNodes) {
        mContext = c;
        allFoodLeafNodes = searchedFoodLeafNodes;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return allFoodLeafNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return allFoodLeafNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id refers to a different item once the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        // The recycled view argument is never used, so each call builds a new row view; a negative
        // location or a null entity makes this return null.
        int foodItemIndex = location;
        View searchfoodItemView = null;
        if (location >= 0) {
            SearchedFoodItemView foodItemSelectionLinearLayout = new SearchedFoodItemView(mContext);
            FoodItemEntity foodItemEntity = (FoodItemEntity) getItem(foodItemIndex);
            if (foodItemEntity != null) {
                String foodClass  = foodItemEntity.foodClass;
                // Strips ".png" from the entity's own icon field, so the change stays on the
                // shared entity in the list; a second pass finds no suffix and changes nothing.
                foodItemEntity.foodIcon =  foodItemEntity.foodIcon.replace(".png", "");
                ImageView itemImage = (ImageView) foodItemSelectionLinearLayout.findViewById(R.id.foodIcon);
                // The default background is set first, and at most one of the three class checks
                // below replaces it; any other class string keeps the default.
                itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_default));
                if (foodClass.equals("Less Often"))
                    itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_lessoften));
                if (foodClass.equals("In Moderation"))
                    itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_moderate));
                if (foodClass.equals("More Often"))
                    itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_moreoften));

                TextView featureTitle = (TextView) foodItemSelectionLinearLayout.findViewById(R.id.foodName);
                featureTitle.setText(foodItemEntity.name);
                TextView foodCategory = (TextView) foodItemSelectionLinearLayout.findViewById(R.id.foodCategory);
                // An empty category shows " - " so the row never has a blank category line.
                if (!foodItemEntity.category.equals(""))
                    foodCategory.setText(foodItemEntity.category);
                else foodCategory.setText(" - ");
                searchfoodItemView = foodItemSelectionLinearLayout;
            }
        }
        return searchfoodItemView;
    }
    /**
     * Replaces the list reference that getCount, getItem and getView read from.
     */
    public void setFoodItems(ArrayList<FoodItemEntity> _foodItems){
        allFoodLeafNodes = _foodItems;
    }
}
