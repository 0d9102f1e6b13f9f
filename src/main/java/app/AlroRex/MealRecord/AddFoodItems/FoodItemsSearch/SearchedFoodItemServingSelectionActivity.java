/*
 * Lets the user choose a serving size for a searched food and hands the result back to the meal
 * record. The "NutritionType" extra selects the source: 0 loads nutrients and serving types from
 * the local database in a background task and then builds the database picker, while 1 with a
 * "FoodWebLabel" extra builds the web-interface picker at once. Adding returns the current item
 * from whichever picker exists as RESULT_OK, and the extras the caller put in come back too. A
 * missing item, or a type with no picker, ends in a cancelled result.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.MealRecord.MeasurementConversionTableFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.net.URL;
import java.util.Map;

public class SearchedFoodItemServingSelectionActivity extends Activity {
	
	/**
	 * Set only on the database path, and only after UpdateDBNutritionTask finishes.
	 */
	private FoodSearchDBServingsPicker foodDBServingPicker;
	/**
	 * Set only on the web-label path, and set synchronously in onCreate.
	 */
	private FoodItemSearchWebInterfaceServingsPicker foodWebInterfaceServingPicker;
	private FoodItemEntity selectedFoodItem = null;	
	private FoodItemNutritionCalculationManager foodItemNutritionCalculationManager;
	private FoodWebLabelEntity foodWebLabelEntity;
	private int nutritionType;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searched_food_item_serving_selection);		
		foodItemNutritionCalculationManager = new FoodItemNutritionCalculationManager(this);
		selectedFoodItem = getIntent().getParcelableExtra("SelectedFoodItem");
		// A missing extra defaults to 0, so callers that don't pass it get the database path.
		nutritionType = getIntent().getIntExtra("NutritionType", 0);
		foodWebLabelEntity = getIntent().getParcelableExtra("FoodWebLabel");
        if(selectedFoodItem == null){
        	exit();
        }else{
        	// Any other type, or type 1 without a label, builds no picker, and then the add action
        	// cancels the screen.
        	if(nutritionType == 0){
        	   new UpdateDBNutritionTask().execute(new URL[] {});
            } 
            else if(nutritionType == 1 && foodWebLabelEntity != null){
                 foodWebInterfaceServingPicker = new FoodItemSearchWebInterfaceServingsPicker(this);
                 foodWebInterfaceServingPicker.buildServingPickerWithWebLabel(foodWebLabelEntity,selectedFoodItem);
            }
        }
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fooditem_servingsize_selection, menu);
        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.measurementTable:
            	openMeasurementConversionTable();; 
            	break;
            case R.id.addFoodItem:
            	addFooditemToMeal();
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
	

	
	public void openMeasurementConversionTable(){
	    MeasurementConversionTableFragment newFragment = MeasurementConversionTableFragment.newInstance();
		newFragment.show(getFragmentManager(), "MeasurementConversion");
	}
	
	/**
	 * Both pickers end here; the launching intent carries the chosen item back, and its result
	 * goes to the parent activity when this one runs inside one.
	 */
	public void sendFoodItemToRecordActivity(FoodItemEntity foodItemEntity){
	     final Intent selectedFoodIntent = getIntent();
	     selectedFoodIntent.putExtra("SelectedFoodItem", foodItemEntity);
			if (getParent() == null) {
				setResult(RESULT_OK, selectedFoodIntent);
			} else {
				getParent().setResult(RESULT_OK, selectedFoodIntent);
			}
			AlroRexConfiguration.activityAnimationLeave(this);
			finish();	
	}
	
	/**
	 * When neither picker exists, exit finishes the activity, and the null checks below then skip
	 * both branches.
	 */
	public void addFooditemToMeal(){
		if (foodDBServingPicker == null && foodWebInterfaceServingPicker == null){
			exit();
		}
    	// The database picker takes priority; an item is sent only when both portionSize and
    	// CONV_FACTOR are above 0, and otherwise nothing happens and the screen stays open.
    	if (foodDBServingPicker != null){
    		if(foodDBServingPicker.currentSelectedFoodItem.portionSize > 0 && foodDBServingPicker.currentSelectedFoodItem.CONV_FACTOR > 0){
        	    sendFoodItemToRecordActivity(foodDBServingPicker.currentSelectedFoodItem);
        	}
    	}else if (foodWebInterfaceServingPicker != null){
    		if(foodWebInterfaceServingPicker.getCurrentSelectedFoodItem().portionSize > 0 && 
    		   foodWebInterfaceServingPicker.getCurrentSelectedFoodItem().CONV_FACTOR > 0){
    		    Log.d("FoodWebInterface", foodWebInterfaceServingPicker.getCurrentSelectedFoodItem().toString());
        	    sendFoodItemToRecordActivity(foodWebInterfaceServingPicker.getCurrentSelectedFoodItem());
    	    }
    	}
    	
    }
	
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
	 * Runs on the background thread; it marks the item with the search log type first, then
	 * queries nutrient names and measurements by ID before it copies serving types and nutrient
	 * values.
	 */
	public void updateFoodItemNutritionInfo(){
		selectedFoodItem.foodItemType = AlroRexConfiguration.SEARCH_LOGTYPE;
		String nutritionNameSQL = foodItemNutritionCalculationManager.assembleNutritionNameSQL(selectedFoodItem.ID);
		foodItemNutritionCalculationManager.queryNutritionFoodData(nutritionNameSQL);
		String measurementNameSQL = foodItemNutritionCalculationManager.assembleMeasurementSQL(selectedFoodItem.ID);
		foodItemNutritionCalculationManager.queryMeasurementFoodData(measurementNameSQL);
		selectedFoodItem.servingTypes = foodItemNutritionCalculationManager.getFoodItemSearchServingTypes();
		// Only the ten listed nutrient keys are copied; other keys are skipped, and fields whose
		// key is absent are left unchanged.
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
	 * Keeps the database queries off the UI thread and builds the picker in onPostExecute, where
	 * view work is allowed.
	 */
	private class UpdateDBNutritionTask extends AsyncTask<URL, Integer, Long> {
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
			if(nutritionType == 0){	
			     foodDBServingPicker = new FoodSearchDBServingsPicker(SearchedFoodItemServingSelectionActivity.this, selectedFoodItem);
			     foodDBServingPicker.buildServingPicker(1);
			}
		}
	}

	
}
