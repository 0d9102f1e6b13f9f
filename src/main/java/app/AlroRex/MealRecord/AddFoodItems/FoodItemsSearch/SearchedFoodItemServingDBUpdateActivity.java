/*
 * Lets the user change or drop a food item that was already picked from the local food database.
 * onCreate reads the item from the launching intent and starts a background task that opens the
 * database, loads the item's nutrients and serving types, and then builds the serving picker on
 * the UI thread. The Update and Remove menu actions return the picker's current item in the
 * launching intent with an "UpdateType" extra, while Home cancels. Until the task has finished,
 * the picker is null and both menu actions do nothing.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.net.URL;
import java.util.Map;

public class SearchedFoodItemServingDBUpdateActivity extends Activity {
	
	/**
	 * Passed to buildServingPicker once the nutrition data has loaded.
	 */
	private static final int foodItemLogType = AlroRexConfiguration.SEARCH_LOGTYPE;
	/**
	 * Stays null until UpdateNutritionTask.onPostExecute runs, and never gets set when no item was
	 * passed in.
	 */
	private FoodSearchDBServingsPicker foodServingPicker;
	private FoodItemEntity selectedFoodItem = null;	
	private FoodItemNutritionCalculationManager foodItemNutritionCalculationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searched_food_item_serving_selection);		
		foodItemNutritionCalculationManager = new FoodItemNutritionCalculationManager(this);
		selectedFoodItem = getIntent().getParcelableExtra("SelectedFoodItem");
		
        // With no item, the toast is shown but the activity stays open; because no picker is
        // built, only Home, through exit, closes it.
        if (selectedFoodItem != null) {
			new UpdateNutritionTask().execute(new URL[] {});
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
	 * A portion size of 0 or less counts as a removal, so the call goes to removeFooditemToMeal
	 * instead of sending an update.
	 */
	public void updateFooditemToMeal(){
    	if (foodServingPicker != null){
    		if(foodServingPicker.currentSelectedFoodItem.portionSize > 0){
        	     // The launching intent is reused as the result, so whatever extras the caller put
        	     // in come back along with the item and "UpdateType".
        	     final Intent updatedFoodItemIntent = getIntent();
        	     updatedFoodItemIntent.putExtra("SelectedFoodItem", foodServingPicker.currentSelectedFoodItem);
        	     updatedFoodItemIntent.putExtra("UpdateType", "Update");
     			// When this activity runs inside a parent activity, the result has to be set on
     			// the parent for it to reach the caller.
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
	 * Returns the item with "UpdateType" set to "Remove"; if the picker has no current item, the
	 * screen is cancelled instead.
	 */
	public void removeFooditemToMeal(){
    	if (foodServingPicker != null){
    		if(foodServingPicker.currentSelectedFoodItem != null){
        	     final Intent updatedFoodItemIntent = getIntent();
        	     updatedFoodItemIntent.putExtra("SelectedFoodItem", foodServingPicker.currentSelectedFoodItem);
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
     * Cancels with no result intent, so the caller receives RESULT_CANCELED and a null data
     * intent.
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

	/**
	 * Runs on the background thread from UpdateNutritionTask; it queries nutrient names and then
	 * measurements by the item's ID before it reads serving types and nutrient values from the
	 * manager.
	 */
	public void updateFoodItemNutritionInfo(){
		String nutritionNameSQL = foodItemNutritionCalculationManager.assembleNutritionNameSQL(selectedFoodItem.ID);
		foodItemNutritionCalculationManager.queryNutritionFoodData(nutritionNameSQL);
		String measurementNameSQL = foodItemNutritionCalculationManager.assembleMeasurementSQL(selectedFoodItem.ID);
		foodItemNutritionCalculationManager.queryMeasurementFoodData(measurementNameSQL);
		selectedFoodItem.servingTypes = foodItemNutritionCalculationManager.getFoodItemSearchServingTypes();
		// Copies only the ten nutrient keys listed below into the item's fields; any other key in
		// the map is ignored, and a field whose key is absent keeps its earlier value.
		for (Map.Entry<String, Float> entry : foodItemNutritionCalculationManager.nutritionHashMap.entrySet()) {
			  String mapKey = entry.getKey();
			  switch (mapKey) {
			    case "ENERGY(KILOCALORIES)" : selectedFoodItem.Cals = entry.getValue();
			           break;
			    case "PROTEIN" : selectedFoodItem.Pro = entry.getValue();
			           break;
			    case "FAT(TOTALLIPIDS)" : selectedFoodItem.Fat = entry.getValue();
			           break;
			    case "FIBRE, TOTAL DIETARY" : selectedFoodItem.Fibers = entry.getValue();
			           break;
			    case "SUGARS, TOTAL" : selectedFoodItem.Sugars = entry.getValue();
			           break;
			    case "CARBOHYDRATE, TOTAL (BY DIFFERENCE)" : selectedFoodItem.CHO = entry.getValue();
			           break;
			    case "IRON" : selectedFoodItem.Iron = entry.getValue();
			           break;
			    case "SODIUM" : selectedFoodItem.Sodium = entry.getValue();
			           break;
			    case "FATTY ACIDS, TRANS, TOTAL" : selectedFoodItem.TransFat = entry.getValue();
			           break;
			    case "FATTY ACIDS, SATURATED, TOTAL" : selectedFoodItem.SaturatedFat = entry.getValue();
			           break;
			  }
		}	
		
	}
	
	
	/**
	 * The database work happens in doInBackground, and the picker is built in onPostExecute
	 * because it touches views, which must be done on the UI thread.
	 */
	private class UpdateNutritionTask extends AsyncTask<URL, Integer, Long> {
		@Override
		protected Long doInBackground(URL... urls) {
			foodItemNutritionCalculationManager.createDB();
			updateFoodItemNutritionInfo();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {}

		@Override
		protected void onPostExecute(Long result) {				
			// Built only after the database fill has finished, so the picker sees the completed
			// servingTypes and nutrient values.
			foodServingPicker = new FoodSearchDBServingsPicker(SearchedFoodItemServingDBUpdateActivity.this, selectedFoodItem);
			foodServingPicker.buildServingPicker(foodItemLogType);
		}
	}
	
}
