package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * This class drives the serving size picker wheels for the currently selected food item.
 * <p/>
 * The serving types are taken either from the food item itself or from a FoodWebLabelEntity,
 * and the nutrition values shown to the user are recalculated whenever the selected portion
 * or serving type changes.
 */
public class FoodItemSearchWebInterfaceServingsPicker {
    // Activity.
    private Activity mActivity;

    // Task that recalculates the nutrition values.
    private UpdateNutritionAsyncTask updateNutritionTask;

    // These are the used serving decimal portions.
    private String[] servingDecimalPortions = null;

    // These are the serving type strings to be populated within the STRING MEASURE ID Wheel
    private ArrayList<String> servingTypes = null;

    // This is the current selected FOOD label.
    private FoodWebLabelEntity foodWebLabelEntity;

    // These are the temporary nutrition amounts for the selected portion.
    private float tempCarbAmountValue = 0;
    private float tempFatAmountValue = 0;
    private float tempProAmountValue = 0;
    private float tempFiberAmountValue = 0;
    private float tempCalsAmountValue = 0;
    private float tempSugarAmount = 0;
    private float tempIronAmount = 0;
    private float tempSaturedFatAmount = 0;

    // These is the last selected food item serving size in the STRING MEASURE ID Wheel container.
    private int lastSelectedServingSize = 0;

    // This is the currently selected food item by the interface.
    private FoodItemEntity currentSelectedFoodItem;

    public FoodItemSearchWebInterfaceServingsPicker(Activity _mActivity) {
        this.mActivity = _mActivity;
        initComponents();

    }

    public FoodItemEntity getCurrentSelectedFoodItem() {
        return currentSelectedFoodItem;
    }

    public void setCurrentSelectedFoodItem(FoodItemEntity currentSelectedFoodItem) {
        this.currentSelectedFoodItem = currentSelectedFoodItem;
    }

    /**
     * This method is used to update the serving options in the current selected food.
     */
    public void updateServingOptions() {
        if (foodWebLabelEntity.servingSizeOptions.size() >= 1) {

            ServingSizeOption servingSizeOption = foodWebLabelEntity.servingSizeOptions.get(lastSelectedServingSize);
            currentSelectedFoodItem.Cals = servingSizeOption.getCalories(); // Cals
            currentSelectedFoodItem.CHO = servingSizeOption.getCarbs(); // CHOs (Carbohydrates)
            currentSelectedFoodItem.Pro = servingSizeOption.getProtein(); // Pro
            currentSelectedFoodItem.Fat = servingSizeOption.getFat(); // Fat
            currentSelectedFoodItem.Fibers = servingSizeOption.getFibre(); // Fibers
            currentSelectedFoodItem.Sugars = servingSizeOption.getSugar(); // Sugars
            currentSelectedFoodItem.Iron = servingSizeOption.getIron(); // Iron
            currentSelectedFoodItem.SaturatedFat = servingSizeOption.getSaturedfat(); // Saturated Fat
            currentSelectedFoodItem.Sodium = servingSizeOption.getSodium(); // Sodium

            ServingSizeOption currentEstimateServingSizeOption = foodWebLabelEntity.servingSizeOptions.get(lastSelectedServingSize);
            // Building a Diet Serving Type for the diet serving connection to this food item.
            DietServingType dietServingType = new DietServingType();
            dietServingType.measureID = Integer.parseInt(currentEstimateServingSizeOption.getServingSizeID());
            dietServingType.conv_factor = 1.0f;
            dietServingType.servingType = currentEstimateServingSizeOption.getServingSize();
            currentSelectedFoodItem.servingSize = currentEstimateServingSizeOption.getServingSize();
            currentSelectedFoodItem.msrID = Integer.parseInt(currentEstimateServingSizeOption.getServingSizeID());

            currentSelectedFoodItem.servingTypes = null;
            currentSelectedFoodItem.servingTypes = new ArrayList<>();
            currentSelectedFoodItem.servingTypes.add(dietServingType);

            // Updating nutrition.
            updateNutritionTask = new UpdateNutritionAsyncTask();
            updateNutritionTask.execute();

        }

    }

    /**
     * This method initializes the activity components.
     */
    public void initComponents() {
        // Initializing the serving types list (Measure ID Wheel).
        servingTypes = new ArrayList<String>();

        // Initializing the nutrition values.
        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;
        tempIronAmount = 0;
        tempSaturedFatAmount = 0;

        // Getting the TextViews for the display of the nutrition values.
        choLabel = (TextView) mActivity.findViewById(R.id.carbAmount);
        fiberLabel = (TextView) mActivity.findViewById(R.id.fiberAmount);
        proLabel = (TextView) mActivity.findViewById(R.id.proAmount);
        fatLabel = (TextView) mActivity.findViewById(R.id.fatAmount);
        calsLabel = (TextView) mActivity.findViewById(R.id.calsAmount);
        netChoLabel = (TextView) mActivity.findViewById(R.id.netCarbAmount);
        sugarLabel = (TextView) mActivity.findViewById(R.id.sugarAmount);

    }

    /**
     * This method updates the nutrition TextViews from the current selected food item information to be displayed to the user.
     */
    public synchronized void updateNutritionTextView() throws ParseException {
        // Setting the current nutrition values from the selected food.
        choLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempCarbAmountValue) + " (g)");
        fiberLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempFiberAmountValue) + " (g)");
        sugarLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempSugarAmount) + " (g)");
        netChoLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, (tempCarbAmountValue - tempFiberAmountValue)) + " (g)");
        proLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempProAmountValue) + " (g)");
        fatLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity, tempFatAmountValue) + " (g)");
        calsLabel.setText((int) tempCalsAmountValue + " kcal");
    }

    // These TextViews display the food nutrition values.
    private TextView choLabel;
    private TextView proLabel;
    private TextView fatLabel;
    private TextView sugarLabel;
    private TextView netChoLabel;
    private TextView calsLabel;
    private TextView fiberLabel;

    /**
     * This method returns the index of the web label serving option matching the first serving type
     * of the current selected food item, or -1 if none matches.
     */
    public int getLastSelectedServingSizeIndex() {

        // Initializing with an invalid index.
        int index = -1;

        // Number of serving options.
        int servingOptionSizes = foodWebLabelEntity.servingSizeOptions.size();

        for (int i = 0; i < servingOptionSizes; i++) {

            ServingSizeOption servingSizeOption = foodWebLabelEntity.servingSizeOptions.get(i);
            if (currentSelectedFoodItem.servingTypes.size() >= 1) {

                if (currentSelectedFoodItem.servingTypes.get(0).measureID == Integer.parseInt(servingSizeOption.getServingSizeID())) {
                    index = i;
                }

            }

        }

        return index;

    }

    /**
     * This method updates the UI interface controls.
     */
    public void updatePickerUI() {

        TextView foodName = (TextView) mActivity.findViewById(R.id.foodName);
        foodName.setText(currentSelectedFoodItem.name);

        // Retrieving the components identifiers from the layout
        NumberPicker servingLeftWheel, servingRightWheel;
        servingLeftWheel = (NumberPicker) mActivity.findViewById(R.id.serveringIntegerWheel);
        servingRightWheel = (NumberPicker) mActivity.findViewById(R.id.serveringFloatWheel);
        MealTypeNumberPicker servingTypesWheel = (MealTypeNumberPicker) mActivity.findViewById(R.id.servingTypeWheel);

        // Sanity checking the wheels references and the serving types.
        if (servingLeftWheel == null || servingRightWheel == null || servingTypesWheel == null || servingTypes.size() < 1) {
            return;
        }

        //Configuring Serving Wheels according to the TYPE OF SERVING OF THE FOOD BEING impoorted
        //and the CORRENT CHOSEN SERVING SIZE amount by the user
        // Assembling string values
        String values[] = new String[10];
        int i;

        // Left wheel values are the whole portions 0 to 9.
        for (i = 0; i < values.length; i++) {
            values[i] = Integer.toString(i);

        }

        float lastPortionSize = currentSelectedFoodItem.portionSize;
        //RIGHT Values
        Resources res = mActivity.getResources();

        //Configuring LEFT value scroller (discrete values)
        servingLeftWheel.setDisplayedValues(null);
        servingLeftWheel.setMaxValue(values.length - 1);
        servingLeftWheel.setMinValue(0);
        servingLeftWheel.setDisplayedValues(values);
        servingLeftWheel.setClickable(false);
        servingLeftWheel.setValue((int) Math.floor(lastPortionSize));
        servingLeftWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        servingLeftWheel.setWrapSelectorWheel(true);
        servingLeftWheel.clearFocus();

        servingDecimalPortions = res.getStringArray(R.array.serverings);

        servingRightWheel.setDisplayedValues(null);
        servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
        servingRightWheel.setMinValue(0);
        servingRightWheel.setDisplayedValues(servingDecimalPortions);
        servingRightWheel.setClickable(false);
        servingRightWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        servingRightWheel.clearFocus();
        servingRightWheel.setWrapSelectorWheel(true);

        //Configuring RIGHT value choser value to be within the range of fractions.
        int quarterServingIndex = (int) Math.round((lastPortionSize - Math.floor(lastPortionSize)) * 4);
        servingRightWheel.setValue(quarterServingIndex);

        servingTypesWheel.setDisplayedValues(null);
        servingTypesWheel.setMaxValue(servingTypes.size() - 1);
        servingTypesWheel.setMinValue(0);
        servingTypesWheel.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()]));
        servingTypesWheel.setClickable(false);
        servingTypesWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        servingTypesWheel.setWrapSelectorWheel(true);
        servingTypesWheel.clearFocus();

        currentSelectedFoodItem.CONV_FACTOR = 1f;

        // Updating selected serving portion string.
        currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);
        updateNutrtions();
        try {

            updateNutritionTextView();

        } catch (ParseException e) {

            e.printStackTrace();

        }

        // Assembling the listener events for picker wheels.
        final String[] leftValues = values;

        // Action on number picker value change in order to update nutrition values.
        NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                currentSelectedFoodItem.portionSize = ((Integer.parseInt(leftValues[servingLeftWheel.getValue()])) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]));
                currentSelectedFoodItem.CONV_FACTOR = 1f;


                // Updating selected serving portion string.
                currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);

                // Updating nutrition.
                updateNutritionTask = new UpdateNutritionAsyncTask();
                updateNutritionTask.execute();


            }
        };

        //Action on STRING MEASURE ID Values Wheel in order to update nutrtion values for the current food item.
        NumberPicker.OnValueChangeListener onTypeChanged = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                // Setting the new Serving Size.
                lastSelectedServingSize = newVal;

                // Updating the current food item serving sizes.
                updateServingOptions();


                // Updating selected serving portion string.
                currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);

            }
        };

        servingLeftWheel.setOnValueChangedListener(onValueChanged);
        servingRightWheel.setOnValueChangedListener(onValueChanged);
        servingTypesWheel.setOnValueChangedListener(onTypeChanged);

    }

    public void buildServingPickerWithOutWebLabel(FoodItemEntity _currentItem) {
        // Initializing serving types lists.
        servingTypes = new ArrayList<String>();

        currentSelectedFoodItem = _currentItem;

        for (DietServingType dietServingType : _currentItem.servingTypes) {
            servingTypes.add(dietServingType.servingType);
        }

        // Updating picker UI with the current item serving size options.
        updatePickerUI();

    }


    /**
     * This method is used to build the serving picker from a FoodWebLabelEntity sent by the AlroRex® Server.
     * If a null value has been passed it is assumed to refresh the UI interface with the currently selected
     * food item and the currentFoodWebLabelEntity associated with it.
     */
    public void buildServingPickerWithWebLabel(FoodWebLabelEntity _foodWebLabelEntity, FoodItemEntity _currentItem) {

        // Initializing serving types lists.
        servingTypes = new ArrayList<String>();

        currentSelectedFoodItem = _currentItem;

        // Setting the current food web label entity.
        if (_foodWebLabelEntity != null)
            foodWebLabelEntity = _foodWebLabelEntity;

        // Sanity the serving size of the current selected food.
        int lastSelectedIndex = getLastSelectedServingSizeIndex();
        if (lastSelectedIndex != -1) {

            lastSelectedServingSize = lastSelectedIndex;

        }

        // Updating the current food item serving sizes.
        updateServingOptions();

        for (ServingSizeOption servingSizeOption : foodWebLabelEntity.servingSizeOptions) {

            // Building a Diet Serving Type for the diet serving connection to this food item.
            DietServingType dietServingType = new DietServingType();
            dietServingType.measureID = Integer.parseInt(servingSizeOption.getServingSizeID());
            dietServingType.conv_factor = 1.0f;
            dietServingType.servingType = servingSizeOption.getServingSize();

            servingTypes.add(dietServingType.servingType);

        }

        // Updating picker UI with the current item serving size options.
        updatePickerUI();

    }

    /**
     * This method is used to update the nutrition values depending on the serving size for the
     * current selected food item.
     */
    public synchronized void updateNutrtions() {

        // Resetting the nutrition values.
        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;
        tempSaturedFatAmount = 0;
        tempIronAmount = 0;

        // Getting the current Portion Size.
        float currentPortionSize = (currentSelectedFoodItem.portionSize * currentSelectedFoodItem.CONV_FACTOR);

        // Updating temporal values with the selected food portions.
        tempCarbAmountValue = ((currentSelectedFoodItem.CHO) * currentPortionSize);
        tempFiberAmountValue = ((currentSelectedFoodItem.Fibers) * currentPortionSize);
        tempProAmountValue = ((currentSelectedFoodItem.Pro) * currentPortionSize);
        tempFatAmountValue = ((currentSelectedFoodItem.Fat) * currentPortionSize);
        tempCalsAmountValue = ((currentSelectedFoodItem.Cals) * currentPortionSize);
        tempSugarAmount = ((currentSelectedFoodItem.Sugars) * currentPortionSize);
        tempIronAmount = ((currentSelectedFoodItem.Iron) * currentPortionSize);
        tempSaturedFatAmount = ((currentSelectedFoodItem.SaturatedFat) * currentPortionSize);

    }

    public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            updateNutrtions();

            return "Calculating Nutrition...";

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                updateNutritionTextView();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

}
