package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class FoodServingsUpdatePicker {
	
	
	
	/** The hosting activity. */
    private Activity mActivity       = null;
    private NumberPicker servingLeftWheel = null;
    private NumberPicker servingRightWheel = null;
    private MealTypeNumberPicker servingTypesWheel = null;

    private TextView choLabel = null;
    private TextView fiberLabel = null;
    private TextView proLabel = null;
    private TextView fatLabel = null;
    private TextView calsLabel = null;
    private TextView netChoLabel = null;
    private TextView sugarLabel = null;
    
    private String[] servingDecimalPortions = null;
    private ArrayList<String> servingTypes = null;
    
    /** The selected food item to be updated and returned */
    public FoodItemEntity currentSelectedFoodItem;
    
    /* temp Nutrition value */
    /** Carbohydrate value. */
    private float  tempCarbAmountValue  = 0.0f;
    /** Fat value. */
    private float  tempFatAmountValue  = 0.0f;
    /** Protein value. */
    private float  tempProAmountValue  = 0.0f;
    private float  tempFiberAmountValue  = 0.0f;
    private float  tempCalsAmountValue  = 0.0f;
    private float  tempSugarAmount  = 0.0f;
    
    /** 0 for normal meal insertion, 1 for alpha insertion, 2 for UPC insertion*/
    private int logType = 2;
	

	private UpdateNutritionAsyncTask updateNutritionTask;
    /** Creates the picker for the given food item. */
    public FoodServingsUpdatePicker (final Activity act,FoodItemEntity _currentItem) {
    	this.mActivity 		= act;
    	currentSelectedFoodItem = _currentItem;
    	servingTypes = new ArrayList<String>();
    	for(DietServingType dietServingType: currentSelectedFoodItem.servingTypes){
    		servingTypes.add(dietServingType.servingType);
    	}
    }
    
    public void initNutritionFoodInForThisFood(){
    	//Initialize the nutrition variables
    	tempCarbAmountValue = 0.0f;
		tempProAmountValue = 0.0f;
		tempFatAmountValue = 0.0f;
		tempFiberAmountValue = 0.0f;
		tempCalsAmountValue = 0.0f;
		tempSugarAmount = 0.0f;

		//Get handlers to textviews to set the nutrition values;
    	choLabel      = (TextView)mActivity.findViewById(R.id.carbAmount);
        fiberLabel  = (TextView)mActivity.findViewById(R.id.fiberAmount);
        proLabel  = (TextView)mActivity.findViewById(R.id.proAmount);
        fatLabel  = (TextView)mActivity.findViewById(R.id.fatAmount);
        calsLabel  = (TextView)mActivity.findViewById(R.id.calsAmount);
        netChoLabel  = (TextView)mActivity.findViewById(R.id.netCarbAmount);
        //Get handlers to textviews to set the nutrition values;
        sugarLabel   = (TextView)mActivity.findViewById(R.id.sugarAmount);

    }
    
	public void updateNutrtions(){
		//Initialize the nutrition variables
		tempCarbAmountValue = 0.0f;
		tempProAmountValue = 0.0f;
		tempFatAmountValue = 0.0f;
		tempFiberAmountValue = 0.0f;
		tempCalsAmountValue = 0.0f;
		tempSugarAmount = 0.0f;
		
		//Scale the food's nutrition by the selected portion size
			float servingPortionSize = currentSelectedFoodItem.portionSize;
			tempCarbAmountValue += currentSelectedFoodItem.CHO * servingPortionSize;
			tempFiberAmountValue += currentSelectedFoodItem.Fibers * servingPortionSize;
			tempProAmountValue += currentSelectedFoodItem.Pro * servingPortionSize;
			tempFatAmountValue += currentSelectedFoodItem.Fat * servingPortionSize;
			tempCalsAmountValue += currentSelectedFoodItem.Cals * servingPortionSize;
			tempSugarAmount += currentSelectedFoodItem.Sugars * servingPortionSize;
		}
	
	/**
	 * Update nutrition values if need.
	 */
	public void updateNutritionTextView(){
		choLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue) + " (g)");
	
		// Set Fiber label
		if(logType == 2 && tempFiberAmountValue == 0.0f){
			fiberLabel.setText(" - ");
		}else{
			fiberLabel.setText(AlroRexConfiguration.floatFormat.format(tempFiberAmountValue) + " (g)");
		}
		
		// Set Sugar label
    	if(logType == 2 && tempSugarAmount == 0.0f){
    		sugarLabel.setText(" - ");
		}else{
			sugarLabel.setText(AlroRexConfiguration.floatFormat.format(tempSugarAmount) + " (g)");
		}
		
		// Set net carbohydrate level
		if(logType == 2 && tempFiberAmountValue == 0.0f){
			netChoLabel.setText(" - ");
		}else{
			netChoLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue - tempFiberAmountValue) + " (g)");
		}
		
		// Set Protein label
		proLabel.setText(AlroRexConfiguration.floatFormat.format(tempProAmountValue) + " (g)");
		
		
		// Set Fat label
		fatLabel.setText(AlroRexConfiguration.floatFormat.format(tempFatAmountValue) + " (g)");

		// Set Calorie label
		calsLabel.setText((int)tempCalsAmountValue + " kcal");
		
		
	}
	
    /**
     * builds the serving size picker
     * 
     * @param _logType
     *                  The logType of this meal record: 0 - From normal search; 1 - From alpha search; 2 - From UPC, barcode search.
     */
	public void buildServingPicker(int _logType){

		// Initialise log type
		logType = _logType;
			
		//Set the foodname
		TextView foodName = 	(TextView)mActivity
				.findViewById(R.id.foodName);
		foodName.setText(currentSelectedFoodItem.name);
		String foodClass = currentSelectedFoodItem.foodClass;

		servingLeftWheel = (android.widget.NumberPicker) mActivity
				.findViewById(R.id.serveringIntegerWheel);
		servingRightWheel = (android.widget.NumberPicker) mActivity
				.findViewById(R.id.serveringFloatWheel);
		servingTypesWheel = (MealTypeNumberPicker) mActivity
				.findViewById(R.id.servingTypeWheel);

		if (servingLeftWheel == null || servingRightWheel == null || servingTypesWheel == null)
			return;

		
		final String[] leftValues = new String[10];
		for (int i = 0; i < leftValues.length; i++)
			leftValues[i] = Integer.toString(i);
		
		//Start from the food's current portion size
		float lastPortionSize = currentSelectedFoodItem.portionSize;
		
		// Resources for the serving portions array.
		Resources res = mActivity.getResources();
		
		
		// Initialise integer portions.
		servingLeftWheel.setMaxValue(leftValues.length - 1);
		servingLeftWheel.setMinValue(0);
		servingLeftWheel
				.setDisplayedValues(leftValues);
		servingLeftWheel.setClickable(false);

		servingLeftWheel
				.setValue((int) Math.floor(lastPortionSize));
		servingLeftWheel
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingLeftWheel.setWrapSelectorWheel(true);
		servingLeftWheel.clearFocus();

		// Initialise decimal portions.

		servingDecimalPortions = res.getStringArray(R.array.serverings);
		servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
		servingRightWheel.setMinValue(0);
		servingRightWheel
				.setDisplayedValues(servingDecimalPortions);
		servingRightWheel.setClickable(false);

		servingRightWheel
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingRightWheel.clearFocus();
		servingRightWheel.setWrapSelectorWheel(true);

		// round to the nearest .25 (and format for array index)
		int quarterServingIndex = (int) Math.round(
                (lastPortionSize - Math.floor(lastPortionSize)) * 4.0D);
		servingRightWheel.setValue(quarterServingIndex);

		// Set up serving types.
		servingTypesWheel.setMaxValue(servingTypes.size() - 1);
		servingTypesWheel.setMinValue(0);
		servingTypesWheel
				.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()]));
		servingTypesWheel.setClickable(false);
		
		servingTypesWheel.setValue(0);
		
		servingTypesWheel
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingTypesWheel.setWrapSelectorWheel(true);
		servingTypesWheel.clearFocus();
		TextView servingWheelTypeSize = (TextView) servingTypesWheel.getChildAt(1);
		if (servingWheelTypeSize != null)
			servingWheelTypeSize.setTextSize(20);

		currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
		currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
		
    	
    	// Initialize the nutrition textviews
		initNutritionFoodInForThisFood();
    	// Initialize the nutrition value
    	updateNutrtions();
		// Set nutrition.
		updateNutritionTextView();
		
		NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(
					NumberPicker picker, 
					int oldVal,
					int newVal) {
				
				// The selected value has been changed
				// So,we need to update the food's nutrition info.
				
				// Update the currentSelectedFoodItem's serving size
				currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
				// Update the currentSelectedFoodItem's portion size field
				currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
				
				// Update the currentSelectedFoodItem's conversion factor
				currentSelectedFoodItem.CONV_FACTOR = getConvFactor(currentSelectedFoodItem.servingSize,
										currentSelectedFoodItem.servingTypes);
				currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(),servingRightWheel.getValue(),currentSelectedFoodItem.servingSize, servingDecimalPortions);
				
	    		// Recalculate nutrition in the background
	    		updateNutritionTask = new UpdateNutritionAsyncTask();
	    		updateNutritionTask.execute();
			}

		};
		servingLeftWheel.setOnValueChangedListener(onValueChanged);
		servingRightWheel.setOnValueChangedListener(onValueChanged);
		servingTypesWheel.setOnValueChangedListener(onValueChanged);
	}
	
	/**
	 * asynctask to update nutrition value
	 */
	public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... values) {
			return "Calculating Nutrition...";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Update the nutrition value on the UI thread
			updateNutrtions();
			updateNutritionTextView();
		}
	}
	
	
	/**
	 * Get the conversion factor based on the serving type
	 * 
	 * @param key the serving type to look up
	 * @param servingTypes the serving types of the food item
	 *           
	 * @return  the matching conversion factor, or 1 if none matches
	 */
	public float getConvFactor(String key, ArrayList<DietServingType> servingTypes) {
		float conv_factor = 1;
		for(DietServingType DST:servingTypes){
			if(DST.servingType.equals(key)){
				conv_factor = DST.conv_factor;
			}
		}
		return conv_factor;
}
	
}
