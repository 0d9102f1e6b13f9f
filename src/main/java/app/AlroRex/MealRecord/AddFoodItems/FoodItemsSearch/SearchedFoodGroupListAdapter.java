/*
 * Drives an expandable search-results list in which row 0 is always a diet-hint header and each
 * later group row shows one food group, with that group's food items as its children. Every method
 * converts the list position to an index into foodGroups by subtracting one, so the header never
 * consumes a group. Child rows are built fresh as SearchedFoodItemView instances, with an icon
 * background chosen from the item's food class. setFoodGroups swaps in a new list, and the list
 * view only redraws after the usual adapter change notification.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.DietFoodGroupEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchedFoodGroupListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group data shared by every callback; position p (p ≥ 1) maps to foodGroups.get(p - 1).
	 */
	private ArrayList<DietFoodGroupEntity> foodGroups = new ArrayList<DietFoodGroupEntity>();
	private int lastPosition = -1;
    private Context mContext;
    private LayoutInflater inflater;

    public SearchedFoodGroupListAdapter(Context context, ArrayList<DietFoodGroupEntity> _foodGroups) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        foodGroups = _foodGroups;
    }
    
    /**
     * Only replaces the reference and does not notify observers, so the caller must trigger a
     * refresh for the new groups to appear.
     */
    public void setFoodGroups(ArrayList<DietFoodGroupEntity> _foodGroups){  	
	   foodGroups = _foodGroups; 
    }
  
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 0 is the hint header and has no children
		if(groupPosition == 0) return 0;
		else                    
		      return foodGroups.get(groupPosition - 1).foodItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return "dd";
	}

	/**
	 * The extra row is the hint header; for example, 3 food groups give 4 group rows, and row 2
	 * reads foodGroups.get(1).
	 */
	@Override
	public int getGroupCount() {
		return foodGroups.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}	
	
	/**
	 * Ignores convertView and inflates a new item view for every child; group 0 has no children,
	 * so the early null return is only a guard.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int adjustedGroupPosition = groupPosition - 1;
		SearchedFoodItemView foodItemSelectionLinearLayout = null;
		if(adjustedGroupPosition == -1)  return foodItemSelectionLinearLayout;

		FoodItemEntity foodItem = foodGroups.get(adjustedGroupPosition).foodItems.get(childPosition);
		foodItemSelectionLinearLayout = new SearchedFoodItemView(mContext);
		String foodClass = foodItem.foodClass;

		ImageView itemImage = (ImageView ) foodItemSelectionLinearLayout.findViewById(R.id.foodIcon);
		// The match is exact and case-sensitive, so a class other than these four leaves the
		// layout's own icon background, and foodClass must be non-null.
		if(foodClass.equals("Less Often"))
			itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_lessoften));
		if(foodClass.equals("In Moderation"))
			itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_moderate));
		if(foodClass.equals("More Often"))
			itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_moreoften));
		if(foodClass.equals("Not Given"))
			itemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_default));
		TextView featureTitle = (TextView ) foodItemSelectionLinearLayout.findViewById(R.id.foodName);
		featureTitle.setText(foodItem.name);
		
		return foodItemSelectionLinearLayout;
	}
	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The label uppercases the group name with Locale.US so the result does not depend on the
		// device locale; a group named "Dairy" with itemsNumber 5 shows "DAIRY (5) ". The count
		// comes from itemsNumber, not from foodItems.size().
		int adjustedGroupPosition = groupPosition - 1;
		View searchfoodParentItem = null;
		if( groupPosition > 0 ){		
			searchfoodParentItem = inflater.inflate(R.layout.gg_searchedfood_list_parent_item, null);
			TextView groupName = (TextView) searchfoodParentItem.findViewById(R.id.groupName);
	        groupName.setText(foodGroups.get(adjustedGroupPosition).foodGroupName.toUpperCase(Locale.US)
	        		         + " ("+ foodGroups.get(adjustedGroupPosition).itemsNumber +") ");  
		}else{
			searchfoodParentItem = inflater.inflate(R.layout.gg_diethint_content, null);
		}           
		return searchfoodParentItem;
	}

	
}
