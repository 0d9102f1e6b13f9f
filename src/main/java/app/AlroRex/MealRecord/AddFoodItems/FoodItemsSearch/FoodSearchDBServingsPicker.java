/*
 * Drives the serving picker on a food's detail screen. Three wheels set the portion size, the
 * serving size, the conversion factor, the display string and the measure ID on the shared food
 * entity: a whole number from 0 to 9, a fraction from a string-array resource, and a serving type
 * from the food's own serving types. The nutrient labels then show each nutrient scaled by
 * portionSize × CONV_FACTOR. The constructor collects the serving-type names and looks up the
 * labels, and buildServingPicker must be called afterwards to fill and wire the wheels. Each wheel
 * change rewrites the entity, then refreshes the labels through an AsyncTask whose onPostExecute
 * runs on the UI thread.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class FoodSearchDBServingsPicker {

	private Activity mActivity;

	/**
	 * Filled from R.array.serverings in buildServingPicker; the right wheel's index picks both the
	 * shown label and the fraction added to portionSize.
	 */
	private String[] servingDecimalPortions = null;
	/**
	 * Names kept in the same order as currentSelectedFoodItem.servingTypes, so a serving-type
	 * wheel index also picks the matching DietServingType when msrID is read.
	 */
	private ArrayList<String> servingTypes = null;

	private NumberPicker servingLeftWheel;
	private NumberPicker servingRightWheel;
	private MealTypeNumberPicker servingTypesWheel;

	private TextView choLabel;
	private TextView fatLabel;
	private TextView proLabel;
	private TextView fiberLabel;
	private TextView calsLabel;
	private TextView netChoLabel;
	private TextView sugarLabel;	

	/**
	 * Per-nutrient amounts for the current selection; updateNutrtions writes them and
	 * updateNutritionTextView reads them, so that order must be kept.
	 */
	private float tempCarbAmountValue = 0.0f;
	private float tempFatAmountValue = 0.0f;
	private float tempProAmountValue = 0.0f;
	private float tempFiberAmountValue = 0.0f;
	private float tempCalsAmountValue = 0.0f;
	private float tempSugarAmount = 0.0f;

	/**
	 * Shared with the caller and changed in place by buildServingPicker and by every wheel change.
	 */
	public FoodItemEntity currentSelectedFoodItem;
	/**
	 * Set by buildServingPicker; when it is 0, a fibre or sugar amount of exactly zero is shown as
	 * a dash instead of a number.
	 */
	private int logType = 0;
	
	private UpdateNutritionAsyncTask updateNutritionTask;


	public FoodSearchDBServingsPicker(Activity _mActivity, FoodItemEntity _currentItem){

		mActivity = _mActivity;
		currentSelectedFoodItem = _currentItem;
		servingTypes = new ArrayList<String>();
		for(DietServingType dietServingType: currentSelectedFoodItem.servingTypes){
			servingTypes.add(dietServingType.servingType);
		}

		//to init views
		initNutritionFoodInForThisFood();
	}


	/**
	 * The label lookups here must happen before updateNutritionTextView or
	 * setErrorNutritionTextView, which write to these fields without checking them.
	 */
	public void initNutritionFoodInForThisFood(){

		//initiate temp values
		tempCarbAmountValue = 0.0f;
		tempProAmountValue = 0.0f;
		tempFatAmountValue = 0.0f;
		tempFiberAmountValue = 0.0f;
		tempCalsAmountValue = 0.0f;
		tempSugarAmount = 0.0f;

		choLabel = (TextView) mActivity.findViewById(R.id.carbAmount);
		fiberLabel = (TextView) mActivity.findViewById(R.id.fiberAmount);
		proLabel = (TextView) mActivity.findViewById(R.id.proAmount);
		fatLabel = (TextView) mActivity.findViewById(R.id.fatAmount);
		calsLabel = (TextView) mActivity.findViewById(R.id.calsAmount);	
		netChoLabel = (TextView) mActivity.findViewById(R.id.netCarbAmount);
		sugarLabel = (TextView) mActivity.findViewById(R.id.sugarAmount);

	}


	public void updateNutrtions(){

		//initiate temp values
		tempCarbAmountValue = 0.0f;
		tempProAmountValue = 0.0f;
		tempFatAmountValue = 0.0f;
		tempFiberAmountValue = 0.0f;
		tempCalsAmountValue = 0.0f;
		tempSugarAmount = 0.0f;

		// Example: portionSize 1.5 and CONV_FACTOR 2 give a factor of 3, so CHO 10 becomes 30 g; a
		// CONV_FACTOR of 0 makes every amount 0.
		float _multiplyFactor = currentSelectedFoodItem.portionSize * currentSelectedFoodItem.CONV_FACTOR;
		tempCarbAmountValue = currentSelectedFoodItem.CHO * _multiplyFactor;
		tempFiberAmountValue = currentSelectedFoodItem.Fibers * _multiplyFactor;
		tempProAmountValue = currentSelectedFoodItem.Pro * _multiplyFactor;
		tempFatAmountValue = currentSelectedFoodItem.Fat * _multiplyFactor;
		tempCalsAmountValue = currentSelectedFoodItem.Cals * _multiplyFactor;
		tempSugarAmount = currentSelectedFoodItem.Sugars * _multiplyFactor;

	}

	public void updateNutritionTextView(){

		//update visual TextView
		choLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue)+" (g)");

		// Only log type 0 treats a zero amount as unknown; other log types print "0" with the
		// unit.
		if((logType == 0)&&(tempFiberAmountValue == 0)){
			fiberLabel.setText(" - ");			
		}else{						
			fiberLabel.setText(AlroRexConfiguration.floatFormat.format(tempFiberAmountValue)+" (g)");
		}

		if((logType == 0)&&(tempSugarAmount == 0)){
			sugarLabel.setText(" - ");			
		}else{						
			sugarLabel.setText(AlroRexConfiguration.floatFormat.format(tempSugarAmount)+" (g)");
		}		

		// Net carbs follow the fibre rule: a dash when fibre is shown as a dash, otherwise carbs
		// minus fibre, e.g. 30 − 4 = 26 (g).
		if((logType == 0)&&(tempFiberAmountValue == 0)){	
			netChoLabel.setText(" - ");	
		}else{
			netChoLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue - tempFiberAmountValue)+" (g)");			
		}

		proLabel.setText(AlroRexConfiguration.floatFormat.format(tempProAmountValue)+" (g)");
		fatLabel.setText(AlroRexConfiguration.floatFormat.format(tempFatAmountValue)+" (g)");
		// Calories are truncated rather than rounded, so 129.9 prints as "129 kcal".
		calsLabel.setText(((int)tempCalsAmountValue) +" kcal");	

	}

	/**
	 * Used when the picker cannot be built, so no label keeps an old value.
	 */
	public void setErrorNutritionTextView(){

		//update visual TextView
		choLabel.setText(" - ");			
		fiberLabel.setText(" - ");			
		sugarLabel.setText(" - ");			
		netChoLabel.setText(" - ");			

		proLabel.setText(" - ");
		fatLabel.setText(" - ");
		calsLabel.setText(" - ");

	}


	public void buildServingPicker(int _logType){

		logType = _logType;

		TextView foodName = (TextView) mActivity.findViewById(R.id.foodName);
		foodName.setText(currentSelectedFoodItem.name);
		String foodClass = currentSelectedFoodItem.foodClass;

		ImageView foodIcon = (ImageView) mActivity.findViewById(R.id.foodIcon);
		// Only these three exact class names change the icon background; any other value leaves it
		// as it was.
		if(foodClass.equals("Less Often"))
		{
			foodIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_lessoften));
		}
		if(foodClass.equals("In Moderation"))
		{
			foodIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_moderate));
		}
		if(foodClass.equals("More Often"))
		{
			foodIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_moreoften));
		}

		servingLeftWheel = (NumberPicker) mActivity.findViewById(R.id.serveringIntegerWheel);
		servingRightWheel = (NumberPicker) mActivity.findViewById(R.id.serveringFloatWheel);
		servingTypesWheel = (MealTypeNumberPicker) mActivity.findViewById(R.id.servingTypeWheel);

		// Any missing wheel, an empty serving-type list or a zero conversion factor sends the
		// picker down the error path, and none of the wheels get listeners.
		if((servingLeftWheel==null)||(servingRightWheel==null)||(servingTypesWheel==null)||(servingTypes.size() < 1)||(currentSelectedFoodItem.CONV_FACTOR == 0)){
			CharSequence foodDBErrorText = "FoodDB error, please try search other similar food items";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(mActivity, foodDBErrorText, duration);
			toast.show();


			//update visual TextView
			setErrorNutritionTextView();

			// Zeroing the factor makes any later nutrient calculation on this entity come out as
			// 0.
			currentSelectedFoodItem.CONV_FACTOR = 0;

		}else{


			// Labels "0" through "9"; the left wheel's value doubles as the index into this array.
			final String _tempPortionSize[] = new String[10];

			for(int i=0; i < _tempPortionSize.length; i++)
				_tempPortionSize[i] = Integer.toString(i);

			float lastPortionSize = currentSelectedFoodItem.portionSize;

			Resources res = mActivity.getResources();

			servingLeftWheel.setMaxValue(_tempPortionSize.length - 1);
			servingLeftWheel.setMinValue(0);
			servingLeftWheel.setDisplayedValues(_tempPortionSize);
			servingLeftWheel.setClickable(false);
			// The whole part of the previous portion, e.g. 2.75 gives 2.
			servingLeftWheel.setValue((int) Math.floor(lastPortionSize));
			servingLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			servingLeftWheel.setWrapSelectorWheel(true);
			servingLeftWheel.clearFocus();

			servingDecimalPortions = res.getStringArray(R.array.serverings);	

			servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
			servingRightWheel.setMinValue(0);
			servingRightWheel.setDisplayedValues(servingDecimalPortions);
			servingRightWheel.setClickable(false);
			servingRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			servingRightWheel.clearFocus();
			servingRightWheel.setWrapSelectorWheel(true);

			// The fractional part counted in quarters, e.g. 2.75 gives round(0.75 × 4) = 3, and
			// 2.5 gives 2.
			int quarterServingIndex = (int) Math.round((lastPortionSize - Math.floor(lastPortionSize)) * 4);

			servingRightWheel.setValue(quarterServingIndex);

			servingTypesWheel.setMaxValue(servingTypes.size() - 1);
			servingTypesWheel.setMinValue(0);
			servingTypesWheel.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()]));
			servingTypesWheel.setClickable(false);

			// Defaults to the first serving type when the entity has no saved serving size;
			// otherwise the saved name is looked up among the wheel's labels.
			int servingTypeIndex = 0;
			if(!currentSelectedFoodItem.servingSize.equals("")){					
				servingTypeIndex = AlroRexConfiguration.convertingServingSizeStringToIndex(servingTypes.toArray(new String[servingTypes.size()]), currentSelectedFoodItem.servingSize);
			}
			servingTypesWheel.setValue(servingTypeIndex);

			servingTypesWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			servingTypesWheel.setWrapSelectorWheel(true);
			servingTypesWheel.clearFocus();

			// Child 1 of the picker is treated as the selected-value text and enlarged when it
			// exists.
			TextView servingWheelTypeSize = (TextView) servingTypesWheel.getChildAt(1);
			if(servingWheelTypeSize != null){
				servingWheelTypeSize.setTextSize(20.0f);
			}

			//init food item entity
			currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
			currentSelectedFoodItem.portionSize = Integer.parseInt(_tempPortionSize[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
			// Conversion factor for the chosen serving type, 1.0 if the name matches none of them.
			currentSelectedFoodItem.CONV_FACTOR = getConvFactor(currentSelectedFoodItem.servingSize,currentSelectedFoodItem.servingTypes);
			currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(
					servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);
			//search for measeure id
			currentSelectedFoodItem.msrID = currentSelectedFoodItem.servingTypes.get(servingTypesWheel.getValue()).measureID;

			//update visual TextView
			updateNutrtions();
			// The first calculation runs synchronously; only later changes go through the async
			// task.
			updateNutritionTextView();

			// One listener serves all three wheels and reads every wheel's current value, so a
			// change on any one of them rebuilds the whole selection.
			NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener(){

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

					currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
					currentSelectedFoodItem.portionSize = Integer.parseInt(_tempPortionSize[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
					currentSelectedFoodItem.CONV_FACTOR = getConvFactor(currentSelectedFoodItem.servingSize,currentSelectedFoodItem.servingTypes);							
					currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(
							servingLeftWheel.getValue(), 
							servingRightWheel.getValue(), 
							currentSelectedFoodItem.servingSize,
							servingDecimalPortions);
					//search for measeure id
					currentSelectedFoodItem.msrID = currentSelectedFoodItem.servingTypes.get(servingTypesWheel.getValue()).measureID;

					//new async task
					updateNutritionTask = new UpdateNutritionAsyncTask();
					updateNutritionTask.execute();

				}				

			};

			servingLeftWheel.setOnValueChangedListener(onValueChanged);
			servingRightWheel.setOnValueChangedListener(onValueChanged);
			servingTypesWheel.setOnValueChangedListener(onValueChanged);

		}

	}	
	
	/**
	 * Linear scan in which the last entry with a matching name wins. Example: [("cup", 2.0), ("g",
	 * 0.01)] with key "g" returns 0.01, and an unknown key returns 1.0.
	 */
	public float getConvFactor(String key, ArrayList<DietServingType> dietServingTypes){				
		
		float conv_factor = 1.0f;
		for(DietServingType dietServingType : dietServingTypes){
				
			if(dietServingType.servingType.equals(key)){
				conv_factor = dietServingType.conv_factor;
			}
		}
		
		return conv_factor;		
	}
	
	/**
	 * The background step only returns a message; the recalculation and label updates happen in
	 * onPostExecute on the UI thread, after the listener has returned.
	 */
	public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String>{

		protected String doInBackground(Integer... params) {

			return "Calculating Nutrition...";
		}

		protected void onProgressUpdate(Integer... progress){

		}

		protected void onPostExecute(String result){

			//update nutrition values and visual TextView
			updateNutrtions();
			updateNutritionTextView();
		}
	}


}
