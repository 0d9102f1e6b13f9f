/*
 * Lets the user change or drop a food item that came from the web interface, without any database
 * lookup. onCreate builds the web-interface picker straight from the intent's item without a web
 * label. The Update and Remove menu actions send selectedFoodItem, the same object handed to the
 * picker, back in the launching intent with an "UpdateType" extra, while Home cancels. If no item
 * arrives, only a toast is shown and the picker stays null.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import com.AlroRex.GlucoGuideplus.R;

public class SearchedFoodItemServingWebInterfaceUpdateActivity extends Activity {
	
	private static final int foodItemLogType = AlroRexConfiguration.SEARCH_LOGTYPE;
	/**
	 * Non-null only when onCreate received an item, and both menu actions do nothing while it is
	 * null.
	 */
	private FoodItemSearchWebInterfaceServingsPicker foodServingPicker;
	private FoodItemEntity selectedFoodItem = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searched_food_item_serving_selection);		
		selectedFoodItem = getIntent().getParcelableExtra("SelectedFoodItem");

        // With no item, the activity stays open after the toast, and only Home, through exit,
        // closes it.
        if (selectedFoodItem != null) {
        	
        	foodServingPicker = new FoodItemSearchWebInterfaceServingsPicker(SearchedFoodItemServingWebInterfaceUpdateActivity.this);
        	foodServingPicker.buildServingPickerWithOutWebLabel(selectedFoodItem);
			
		} else {
			Context context = getApplicationContext();
			CharSequence text = "FoodDB error!";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fooditem_update, menu);
        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.updateFoodItem:
                updateFooditemToMeal();
                break;
            case R.id.removeFoodItem:
                removeFooditemToMeal();
                break;
            case android.R.id.home:
                exit();;
            	returnValue = true; 
            	break;           
            default:
                returnValue =  super.onOptionsItemSelected(item);
                break;
        }
    	return returnValue;
    }

	/**
	 * Reads portionSize from selectedFoodItem, not from the picker; a portion size of 0 or less
	 * turns the update into a removal.
	 */
	public void updateFooditemToMeal(){
    	if (foodServingPicker != null){
    		if(selectedFoodItem.portionSize > 0){
        	     final Intent updatedFoodItemIntent = getIntent();
        	     updatedFoodItemIntent.putExtra("SelectedFoodItem", selectedFoodItem);
        	     updatedFoodItemIntent.putExtra("UpdateType", "Update");
     			if (getParent() == null) {
     				setResult(RESULT_OK, updatedFoodItemIntent);
     			} else {
     				getParent().setResult(RESULT_OK, updatedFoodItemIntent);
     			}
     			AlroRexConfiguration.activityAnimationLeave(this);
     			finish();
        	}
    		else {
    			removeFooditemToMeal();
    		}
    	}
    }
	
	/**
	 * Returns the item with "UpdateType" set to "Remove", and the result goes to the parent
	 * activity when one hosts this screen.
	 */
	public void removeFooditemToMeal(){
    	if (foodServingPicker != null){
    		if(selectedFoodItem != null){
        	     final Intent updatedFoodItemIntent = getIntent();
        	     updatedFoodItemIntent.putExtra("SelectedFoodItem", selectedFoodItem);
        	     updatedFoodItemIntent.putExtra("UpdateType", "Remove");
     			if (getParent() == null) {
     				setResult(RESULT_OK, updatedFoodItemIntent);
     			} else {
     				getParent().setResult(RESULT_OK, updatedFoodItemIntent);
     			}
     			AlroRexConfiguration.activityAnimationLeave(this);
     			finish();
        	}
    		else {
    			exit();
    		}
    	}
    }
	
	
    /**
     * Sends RESULT_CANCELED with no data intent and then closes with the leave animation.
     */
    public void exit(){
    	if (getParent() == null) {
 			setResult(RESULT_CANCELED, null);
 		} else {
 			getParent().setResult(RESULT_CANCELED, null);
 		}

     	AlroRexConfiguration.activityAnimationLeave(this);
     	finish();
    }

	
}
