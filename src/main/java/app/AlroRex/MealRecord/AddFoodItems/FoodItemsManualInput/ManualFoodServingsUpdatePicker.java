/*
 * Drives three NumberPicker wheels for one food item, a whole-number part 0–9, a fractional part
 * from the "serverings" string array and a serving-type wheel, and writes the chosen portion back
 * into the FoodItemEntity it was given. buildServingPicker must run after the activity's layout is
 * set, since it finds the wheels and labels by id; it restores the wheels from the item's current
 * portionSize, binds the labels and shows portion-scaled nutrients. Turning the whole or
 * fractional wheel recomputes portionSize, the conversion factor and the portion text, and an
 * AsyncTask then refreshes the four labels on the UI thread.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput;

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

import java.text.ParseException;
import java.util.ArrayList;

public class ManualFoodServingsUpdatePicker {
	public	FoodItemEntity 		currentSelectedFoodItem;
	private NumberPicker		servingLeftWheel; 
	private NumberPicker		servingRightWheel;
	private MealTypeNumberPicker servingTypesWheel;

	private UpdateNutritionAsyncTask 		updateNutritionTask;
	private Activity mActivity;
	
	private String[]					servingDecimalPortions 	= null; 
	private ArrayList<String>			servingTypes 			= null;
	
	/**
	 * Portion-scaled totals shown in the labels; rebuilt from zero on each updateNutrtions call.
	 */
	private float tempCarbAmountValue 		= 0;
	private float tempFatAmountValue 		= 0;
	private float tempProAmountValue 		= 0;
	private float tempCalsAmountValue		= 0;
	
	private int logType = 0;
	
	/**
	 * Bound by initNutritionForThisFood; updateNutritionTextView needs them set first.
	 */
	private TextView calsLabel;
	private TextView choLabel;
	private TextView proLabel;
	private TextView fatLabel;

	/**************************************
	 * 
	 * Constructor
	 * 
	 * ************************************/
    public ManualFoodServingsUpdatePicker(Activity _mActivity, FoodItemEntity _currentItem){
    	mActivity = _mActivity;    	
    	currentSelectedFoodItem 	= _currentItem;
    	servingTypes				= new ArrayList<String>();
		// Display strings kept in the same order as the item's servingTypes, so one wheel index
		// selects both.
		for	( DietServingType dietServingType : currentSelectedFoodItem.servingTypes )
			servingTypes.add(dietServingType.servingType);

    }

// Init Nutrition for the meal:
    public void initNutritionForThisFood(){    	
    	tempCarbAmountValue 	= 0;
    	tempProAmountValue 		= 0;
    	tempFatAmountValue 		= 0;
    	tempCalsAmountValue		= 0;
    	
    	calsLabel 		= (TextView)mActivity.findViewById(R.id.foodCalEditText);
    	choLabel 		= (TextView)mActivity.findViewById(R.id.foodCarbsEditText);
    	proLabel 		= (TextView)mActivity.findViewById(R.id.foodProteinEditText);
    	fatLabel 		= (TextView)mActivity.findViewById(R.id.foodFatEditText);  
    }
    
    public void updateNutrtions()
    {
    	tempCarbAmountValue 	= 0;
    	tempProAmountValue 		= 0;
    	tempFatAmountValue 		= 0;
    	tempCalsAmountValue		= 0;
    	
    	// Only portionSize scales the per-unit values: CHO 15 with portionSize 1.5 gives 22.5 g.
    	float multiplier		= currentSelectedFoodItem.portionSize;
    	
    	tempCarbAmountValue += currentSelectedFoodItem.CHO*multiplier;
    	tempProAmountValue  += currentSelectedFoodItem.Pro*multiplier;
    	tempFatAmountValue  += currentSelectedFoodItem.Fat*multiplier;
    	tempCalsAmountValue += currentSelectedFoodItem.Cals*multiplier;
    }
    
    public void updateNutritionTextView() throws ParseException{
		// Carbs, protein and fat go through the locale-aware formatter, while calories are
		// truncated to a whole number.
		choLabel 		.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempCarbAmountValue)+" (g)");
		proLabel 		.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempProAmountValue)+" (g)");
		fatLabel 		.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempFatAmountValue)+" (g)");
		calsLabel		.setText((int)tempCalsAmountValue+" kcal");
    }
    
	
    public void buildServingPicker(int _logType){
    	logType = _logType;
    	
		// get name text view
		TextView foodName = (TextView) mActivity.findViewById(R.id.foodName);  
		
		foodName.setText(currentSelectedFoodItem.name); 
    	// Serving integer:
		servingLeftWheel = (NumberPicker)mActivity.findViewById(R.id.serveringIntegerWheel);
		// Serving Decimal portions
		servingRightWheel = (NumberPicker)mActivity.findViewById(R.id.serveringFloatWheel);
		// Serving Types Wheel
		servingTypesWheel = (MealTypeNumberPicker)mActivity.findViewById(R.id.servingTypeWheel);
		
		// A missing wheel makes the method return before the item's portion, the labels or the
		// listeners are set.
		if ( servingLeftWheel == null || servingRightWheel == null || servingTypesWheel == null)
			return;
		
		
		String string=null;
		// Integer Serving 
		final String[] leftValues = new String[10]; // 0~9
		for( int i = 0; i < leftValues.length; i++ )
		{
			string = Integer.toString(i);
			leftValues[i] = string;
		 }
		
		// Read before portionSize is rewritten below, so the wheels open at the item's previous
		// portion.
		float lastPortionSize = currentSelectedFoodItem.portionSize;
		
		// Serving decimal portions:
		Resources res = mActivity.getResources();
		
		servingLeftWheel.setMaxValue(leftValues.length-1);
		servingLeftWheel.setMinValue(0);
		servingLeftWheel.setDisplayedValues(leftValues);
		servingLeftWheel.setClickable(false);
		servingLeftWheel.setValue((int)Math.floor(lastPortionSize));
		servingLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingLeftWheel.setWrapSelectorWheel(true);
		servingLeftWheel.clearFocus();
				
		
		// Serving decimal portions:
		servingDecimalPortions = res.getStringArray(R.array.serverings);
		servingRightWheel.setMaxValue(servingDecimalPortions.length-1);
		servingRightWheel.setMinValue(0);
		servingRightWheel.setDisplayedValues(servingDecimalPortions);
		servingRightWheel.setClickable(false);
		servingRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingRightWheel.clearFocus();
		servingRightWheel.setWrapSelectorWheel(true);
				
		// The fraction times four, rounded, gives the right wheel's index: portionSize 2.75 sets
		// the left wheel to 2 and the right to round(0.75*4)=3.
		int quarterServingIndex = (int)Math.round((lastPortionSize-Math.floor(lastPortionSize))*4);
		servingRightWheel.setValue(quarterServingIndex); 
				
		// Serving Types
		servingTypesWheel.setMaxValue(servingTypes.size()-1);
		servingTypesWheel.setMinValue(0);
		servingTypesWheel.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()])); 
		servingTypesWheel.setClickable(false);
		// servingTypes must hold at least one entry, since index 0 is selected here and read just
		// below.
		int servingTypeIndex = 0;
		servingTypesWheel.setValue(servingTypeIndex);
		servingTypesWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		servingTypesWheel.setWrapSelectorWheel(true);
		servingTypesWheel.clearFocus();
			
  
		// Change the font size of the middle selector text: why that would be that (20.0f  hardcode number)
		TextView servingWheelTypeSize = (TextView) servingTypesWheel.getChildAt(1);
		if ( servingWheelTypeSize != null)
			servingWheelTypeSize.setTextSize(20.0f);
		
		// portionSize is rebuilt from the wheel positions, so the stored value becomes one the
		// wheels can show.
		currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
		currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + 
				AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
		
		initNutritionForThisFood();
		updateNutrtions();
		try {
			updateNutritionTextView();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		NumberPicker.OnValueChangeListener onValueChanged = 
		new NumberPicker.OnValueChangeListener() {
			@Override
	        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Integer Wheel
	        	currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
	        	// All three wheels are read, not only the one that changed, so the item always
	        	// matches the current positions.
	        	currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + 
	        			AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
	        	
	        	// Looks up the factor belonging to the newly selected serving type.
	        	currentSelectedFoodItem.CONV_FACTOR 					= getConvFactor(currentSelectedFoodItem.servingSize, 
	        													  			currentSelectedFoodItem.servingTypes); 
	        	currentSelectedFoodItem.selectedPortionSizeString  	= AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(),
	        																									    	servingRightWheel.getValue(),
	        																									    	currentSelectedFoodItem.servingSize,
	        																									    	servingDecimalPortions);
				
	        	// A new task per change, since an AsyncTask instance can run only once.
	        	updateNutritionTask = new UpdateNutritionAsyncTask(); 
				updateNutritionTask.execute();
			}
		};
		

		
		// Only the whole and fractional wheels get this listener.
		servingLeftWheel.setOnValueChangedListener(onValueChanged);
		servingRightWheel.setOnValueChangedListener(onValueChanged);
	}
    
    
	/////////////////////////////////
    //  Async update nutrition Task
    ////////////////////////////////
    public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {

        protected String doInBackground(Integer... item) { 
        	
            // The returned text is not used; onPostExecute does the recomputation on the UI
            // thread, where the labels may be updated.
            return "Calculating nutrition...";
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(String result) {
        	updateNutrtions();
			try {
				updateNutritionTextView();
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
    }
    
    public float getConvFactor(String key, ArrayList<DietServingType> dietServingTypes){
    	// 1.0 is kept when no serving type matches the key; if several match, the last one's
    	// factor wins.
    	float conv_factor = 1.0f;
    	for	( DietServingType dietServingType : dietServingTypes ){
    		if ( dietServingType.servingType.equals(key) ){
    			conv_factor = dietServingType.conv_factor;
    		}
    	}
    	 
    	return conv_factor;
    }

}
