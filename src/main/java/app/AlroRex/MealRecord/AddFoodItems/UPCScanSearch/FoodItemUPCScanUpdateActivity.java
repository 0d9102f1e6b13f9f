/*
 * Lets the user change or remove a food item that was already added from a barcode scan. The item
 * arrives as the "SelectedFoodItem" parcelable extra, its nutrients are shown in the scan layout,
 * and a serving picker is built for it. The update and remove actions both return the picker's
 * current item with RESULT_OK and an "UpdateType" extra of "Update" or "Remove", while home
 * cancels.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import com.AlroRex.GlucoGuideplus.R;

public class FoodItemUPCScanUpdateActivity extends Activity {
	private FoodServingsUpdatePicker foodServingPicker;
	/**
	 * Fixed log type passed to the serving picker when it is built.
	 */
	private final int foodItemLogType = AlroRexConfiguration.BARCODE_LOGTYPE;
	private TextView mealNameTextView;
	private TextView choLabel;
	private TextView fiberLabel;
	private TextView proLabel;
	private TextView fatLabel;
	private TextView calsLabel;
	private TextView sugarLabel;
	private TextView netChoLabel;
	private FoodItemEntity selectedFoodItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the scan screen's layout only to show the item; this activity never starts a
		// scan.
		setContentView(R.layout.activity_food_item_upc_scan);
		initalModels();
		initUPCScanUI();
		
	}

	public void initUPCScanUI(){
			choLabel = (TextView) findViewById(R.id.carbAmount);
			fiberLabel = (TextView) findViewById(R.id.fiberAmount);
			proLabel = (TextView) findViewById(R.id.proAmount);
			fatLabel = (TextView) findViewById(R.id.fatAmount);
			calsLabel = (TextView) findViewById(R.id.calsAmount);
			netChoLabel = (TextView) findViewById(R.id.netCarbAmount);
			sugarLabel = (TextView) findViewById(R.id.sugarAmount);
			mealNameTextView = (TextView) findViewById(R.id.foodName);
			TextView fatSecretAttributionText = (TextView) findViewById(R.id.upcScanNutritionTitle);
			fatSecretAttributionText.setMovementMethod(LinkMovementMethod.getInstance());
		// Runs after the lookups above because it writes into those views and builds the picker.
		updateUPCScanUI();
	}

	public void initalModels(){
		// Expects the item under the same key that FoodItemUPCScanActivity uses for its result.
		selectedFoodItem = getIntent().getParcelableExtra("SelectedFoodItem");
		foodServingPicker = new FoodServingsUpdatePicker(this, selectedFoodItem);
		if(selectedFoodItem == null) {
			CharSequence text = "FoodDB error!";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	public void updateFooditemToMeal(){
		if(foodServingPicker != null) {
			// A portion of zero or less counts as removal, so setting the serving to 0 sends
			// "Remove" instead of "Update".
			if(foodServingPicker.currentSelectedFoodItem.portionSize > 0) {
				Intent intent = getIntent();
				intent.putExtra("SelectedFoodItem", foodServingPicker.currentSelectedFoodItem);
				// Tells the caller whether to replace or drop the item it sent.
				intent.putExtra("UpdateType", "Update");
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, intent);
				} else {
					getParent().setResult(Activity.RESULT_OK, intent);
				}
				AlroRexConfiguration.activityAnimationLeave(this);
				finish();
			} else {
				removeFooditemToMeal();
			}
		}
	}

	public void removeFooditemToMeal(){
		if(foodServingPicker != null) {
			// With no current item, removal becomes a plain cancel.
			if(foodServingPicker.currentSelectedFoodItem != null) {
				Intent intent = getIntent();
				intent.putExtra("SelectedFoodItem", foodServingPicker.currentSelectedFoodItem);
				intent.putExtra("UpdateType", "Remove");
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, intent);
				} else {
					getParent().setResult(Activity.RESULT_OK, intent);
				}
				AlroRexConfiguration.activityAnimationLeave(this);
				finish();
			} else {					
				exit();
			}
		}
	}

	public void exit(){
		if (getParent() == null) {
			setResult(Activity.RESULT_CANCELED, null);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED, null);
		}
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}

	public void updateUPCScanUI(){
		mealNameTextView.setText(selectedFoodItem.name);
		choLabel.setText(AlroRexConfiguration.floatFormat.format(selectedFoodItem.CHO) + " (g)");
		// Fiber, sugar and net carbs are not shown for barcode items and display " - ".
		fiberLabel.setText(" - ");
		sugarLabel.setText(" - ");
		netChoLabel.setText(" - ");
		proLabel.setText(AlroRexConfiguration.floatFormat.format(selectedFoodItem.Pro) + " (g)");
		fatLabel.setText(AlroRexConfiguration.floatFormat.format(selectedFoodItem.Fat) + " (g)");
		// Calories are cast to int, so 152.8 shows as "152 kcal".
		calsLabel.setText((int)selectedFoodItem.Cals + " kcal");
		// A new picker replaces the one made in initalModels and is then built with the barcode
		// log type.
		foodServingPicker = new FoodServingsUpdatePicker(this, selectedFoodItem);
		foodServingPicker.buildServingPicker(foodItemLogType);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fooditem_update, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		// Home cancels, remove returns the item marked "Remove", and update either returns it
		// marked "Update" or falls back to removal.
		switch(item.getItemId()){
		case android.R.id.home:
			exit();
			break;
		case R.id.removeFoodItem:
			removeFooditemToMeal();
			break;
		case R.id.updateFoodItem:
			updateFooditemToMeal();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	

	

}
