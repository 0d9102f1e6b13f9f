/*
 * Drives three wheel pickers for one food item and shows nutrition totals scaled by the chosen
 * portion. The wheels are whole servings from 0 to 9, a fraction taken from a string array
 * resource, and a serving type. buildServingPicker is the entry point. It takes or builds an
 * ImageRecognitionLabelEntity whose serving size options hold per-serving nutrients, copies the
 * selected option onto the item, sets up the wheels and attaches listeners. Each wheel change
 * rewrites the item's portionSize, CONV_FACTOR or nutrients and its selectedPortionSizeString,
 * then starts an UpdateNutritionAsyncTask that recomputes the temp totals and writes them to the
 * labels. buildServingPicker must run before updateServingOptions or
 * getLastSelectedServingSizeIndex, since both read the estimation it sets.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Class for handling the serving size selection pickers of an auto estimated food item.
 *
 */
public class FoodAutoEstimateServingsPicker {
    /**
     * The activity used to look up the picker views and resources.
     */
    private Activity mActivity;

    /**
     * Task used to recalculate and display the nutrition values.
     */
    private UpdateNutritionAsyncTask updateNutritionTask;
    /**
     * Array used to construct the serving decimal portion selector.
     */
    private String[] servingDecimalPortions = null;

    /**
     * Array list of strings of serving types
     */
    private ArrayList<String> servingTypes = null;

    /**
     * The food item currently being edited.
     */
    private FoodItemEntity currentSelectedFoodItem;

    /**
     * Floating point values used temporarily to store the totals for the nutrition calculations
     * based off the number of servings selected.
     */
    private float
        tempCarbAmountValue = 0.0f,
        tempFatAmountValue = 0.0f,
        tempProAmountValue = 0.0f,
        tempFiberAmountValue = 0.0f,
        tempCalsAmountValue = 0.0f,
        tempSugarAmount = 0.0f;

    /**
     * Labels for the nutrition amounts.
     */
    private TextView choLabel,
         fiberLabel,
         proLabel,
         fatLabel,
         calsLabel,
         netChoLabel,
         sugarLabel;

    /**
     * Index into imageRecognitionLabelEntity.servingSizeOptions of the chosen serving type, and
     * the value shown on the type wheel; it persists across buildServingPicker calls and is kept
     * when no option matches the item's current serving type.
     */
    private int lastSelectedServingSize = 0;
    /**
     * Nutrition Estimation
     */
    private ImageRecognitionLabelEntity imageRecognitionLabelEntity;

    /**
     * Constructor that does some initializing of components
     */
    public FoodAutoEstimateServingsPicker(Activity _mActivity) {
        this.mActivity = _mActivity;
        // Labels are looked up once here, so the activity's layout must already be set; a label
        // that is not found stays null and updateNutritionTextView would fail on it.
        initComponents();
    }

    public FoodItemEntity getCurrentSelectedFoodItem() {
        return currentSelectedFoodItem;
    }

    public void setCurrentSelectedFoodItem(FoodItemEntity currentSelectedFoodItem) {
        this.currentSelectedFoodItem = currentSelectedFoodItem;
    }

    /**
     * Applies the option at lastSelectedServingSize to the item: its nutrient values become the
     * item's per-serving values, and the item's serving types shrink to one entry for that option
     * with conversion factor 1. With no options nothing changes; the index must be below the
     * option count and option IDs must parse as integers.
     */
    public void updateServingOptions() {
        if (imageRecognitionLabelEntity.servingSizeOptions.size() >= 1) {
            ServingSizeOption i = imageRecognitionLabelEntity.servingSizeOptions.
                    get(lastSelectedServingSize);

            currentSelectedFoodItem.Cals = i.getCalories();
            currentSelectedFoodItem.CHO = i.getCarbs();
            currentSelectedFoodItem.Pro = i.getProtein();
            currentSelectedFoodItem.Fat = i.getFat();
            currentSelectedFoodItem.Fibers = i.getFibre();
            currentSelectedFoodItem.Sugars = i.getSugar();

            ServingSizeOption servingSizeOption = imageRecognitionLabelEntity.
                            servingSizeOptions.get(lastSelectedServingSize);

            DietServingType ds = new DietServingType();
            ds.measureID = Integer.parseInt(servingSizeOption.getServingSizeID());
            ds.conv_factor = 1.0f;
            ds.servingType = servingSizeOption.getServingSize();

            currentSelectedFoodItem.servingSize = servingSizeOption.getServingSize();
            currentSelectedFoodItem.msrID = Integer.parseInt(servingSizeOption.getServingSizeID());
            // Replacing the list means a later getLastSelectedServingSizeIndex matches this
            // option, and a later build without an estimation would offer only this one serving
            // type.
            if (currentSelectedFoodItem.servingTypes != null) {
                currentSelectedFoodItem.servingTypes = null;
            }

            currentSelectedFoodItem.servingTypes = new ArrayList<DietServingType>();
            currentSelectedFoodItem.servingTypes.add(ds);
            // A new task is made each time because an AsyncTask instance can run only once; the
            // recalculation itself happens in its onPostExecute.
            updateNutritionTask = new UpdateNutritionAsyncTask();
            updateNutritionTask.execute();
        }
    }

    /**
     * Resets the totals and the serving type names and looks up the seven nutrition labels from
     * the activity; the constructor calls it.
     */
    public void initComponents() {
        servingTypes = new ArrayList<String>();

        tempCarbAmountValue = 0.0f;
        tempProAmountValue = 0.0f;
        tempFatAmountValue = 0.0f;
        tempFiberAmountValue = 0.0f;
        tempCalsAmountValue = 0.0f;
        tempSugarAmount = 0.0f;
        choLabel = (TextView)mActivity.findViewById(R.id.carbAmount);
        fiberLabel = (TextView)mActivity.findViewById(R.id.fiberAmount);
        proLabel = (TextView)mActivity.findViewById(R.id.proAmount);
        fatLabel = (TextView)mActivity.findViewById(R.id.fatAmount);
        calsLabel = (TextView)mActivity.findViewById(R.id.calsAmount);
        netChoLabel = (TextView)mActivity.findViewById(R.id.netCarbAmount);
        sugarLabel = (TextView)mActivity.findViewById(R.id.sugarAmount);
    }

    /**
    * Updates the nutrition labels with the currently calculated nutrition totals.
    */
    public void updateNutritionTextView()
        throws ParseException
    {
        // Gram values are formatted through AlroRexConfiguration.parseLocacleFloatString, and its
        // ParseException is passed on to the caller.
        choLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                tempCarbAmountValue) + " (g)");
        fiberLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                tempFiberAmountValue) + " (g)");
        sugarLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                tempSugarAmount) + " (g)");
        // Net carbs are carbs minus fiber, for example 30 g and 4 g give 26 g.
        netChoLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                tempCarbAmountValue - tempFiberAmountValue) + " (g)");
        proLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                    tempProAmountValue) + " (g)");
        fatLabel.setText(AlroRexConfiguration.parseLocacleFloatString(mActivity,
                    tempFatAmountValue) + " (g)");
        // Calories are cut to an integer, not rounded, so 249.9 shows as 249 kcal.
        calsLabel.setText((int) tempCalsAmountValue + " kcal");
    }

    /**
     * Returns the position of the option whose integer ID equals the measureID of the item's first
     * serving type, or -1 if the item has no serving types or nothing matches; with duplicate IDs
     * the last match wins. The item's servingTypes must not be null.
     */
    public int getLastSelectedServingSizeIndex() {
        int lastSelected = -1;

        int currentNumberI = 0;
        int size = imageRecognitionLabelEntity.servingSizeOptions.size();
        for (int i = 0; i < size; i++) {
            ServingSizeOption serving = imageRecognitionLabelEntity.servingSizeOptions.get(i);
            if (currentSelectedFoodItem.
                    servingTypes.size() >= 1 &&
                    currentSelectedFoodItem.
                    servingTypes.get(0).measureID == Integer.parseInt(serving.getServingSizeID())) {

                lastSelected = currentNumberI;
            }
            currentNumberI++;
        }

        return lastSelected;
    }

    /**
     * Builds an estimation from the item's own serving types: each becomes an option whose ID is
     * the measureID as text and whose nutrients are the item's values times that type's
     * conv_factor, for example 200 kcal with a factor of 0.5 gives 100 kcal.
     */
    public void initImageRecognitionLabelEntity() {
        float totalCarbs = 0.0f;
        float totalfibers = 0.0f;
        float totalPro = 0.0f;
        float totalFat = 0.0f;
        float totalCals = 0.0f;
        float totalSugar = 0.0f;

        // When portion size times conversion factor is zero, every option gets zero for all
        // nutrients; otherwise the item's values are used without scaling by the portion.
        float servingSizeCount = (currentSelectedFoodItem.portionSize * currentSelectedFoodItem.CONV_FACTOR) ;
        if (servingSizeCount != 0) {
            totalCarbs = currentSelectedFoodItem.CHO;
            totalfibers = currentSelectedFoodItem.Fibers;

            totalPro = currentSelectedFoodItem.Pro;
            totalFat = currentSelectedFoodItem.Fat;
        
            totalCals = currentSelectedFoodItem.Cals;
            totalSugar = currentSelectedFoodItem.Sugars;
        }

        imageRecognitionLabelEntity = new ImageRecognitionLabelEntity();
        imageRecognitionLabelEntity.ItemID = currentSelectedFoodItem.ID;
        imageRecognitionLabelEntity.Name = currentSelectedFoodItem.name;
        for (DietServingType dietServingType : currentSelectedFoodItem.servingTypes) {
            ServingSizeOption servingSizeOption = new ServingSizeOption();
            servingSizeOption.setServingSizeID(dietServingType.measureID + "");
            servingSizeOption.setServingSize(dietServingType.servingType);

            servingSizeOption.setCalories(dietServingType.conv_factor * totalCals);
            servingSizeOption.setCarbs(dietServingType.conv_factor * totalCarbs);
            servingSizeOption.setFat(dietServingType.conv_factor * totalFat);
            servingSizeOption.setFibre(dietServingType.conv_factor * totalfibers);
            servingSizeOption.setProtein(dietServingType.conv_factor * totalPro);
            servingSizeOption.setSugar(dietServingType.conv_factor * totalSugar);
            imageRecognitionLabelEntity.servingSizeOptions.add(servingSizeOption);
        }
    }

    /**
     * Methode that initializes the serving pickers for the given food item and
     * its nutrition estimation.
     * @param _imageRecognitionLabelEntity - The nutrition estimation, or null to build one
     *   from the food item's serving types.
     * @param _currentItem - The current food item.
     */
    public void buildServingPicker(ImageRecognitionLabelEntity
                                   _imageRecognitionLabelEntity, FoodItemEntity _currentItem) {

        // The names are rebuilt on every call so the type wheel never shows names left from an
        // earlier item.
        servingTypes = new ArrayList<String>();
        currentSelectedFoodItem = _currentItem;

        if (_imageRecognitionLabelEntity != null) {
            imageRecognitionLabelEntity = _imageRecognitionLabelEntity;
        } else {
            initImageRecognitionLabelEntity();
        }

        // Selects the option matching the item's current serving type; when none matches, the
        // index from an earlier build, or 0, remains.
        int lastSelectedIndex = getLastSelectedServingSizeIndex();
        if (lastSelectedIndex != -1) {
            lastSelectedServingSize = lastSelectedIndex;
        }

        // Runs before the wheels are set up so the item's nutrients, servingSize and msrID already
        // reflect the chosen option.
        updateServingOptions();

        // Names are collected in option order, so a type wheel position equals the option index
        // that onTypeChanged stores.
        for (ServingSizeOption i : imageRecognitionLabelEntity.servingSizeOptions) {
            DietServingType ds = new DietServingType();
            ds.measureID = Integer.parseInt(i.getServingSizeID());
            ds.conv_factor = 1.0f;
            ds.servingType = i.getServingSize();
            servingTypes.add(ds.servingType);
        }

        TextView foodName = (TextView)mActivity.findViewById(R.id.foodName);
        foodName.setText(currentSelectedFoodItem.name);

        final NumberPicker servingLeftWheel = (NumberPicker) mActivity.
            findViewById(R.id.serveringIntegerWheel);

        final NumberPicker servingRightWheel = (NumberPicker) mActivity.
            findViewById(R.id.serveringFloatWheel);

        MealTypeNumberPicker servingTypesWheel = (MealTypeNumberPicker) mActivity.
            findViewById(R.id.servingTypeWheel);

        // If any wheel is absent or there are no options, no wheel is set up and no listener
        // attached, though the item was already updated above.
        if (servingLeftWheel != null &&
                servingRightWheel != null &&
                servingTypesWheel != null &&
                servingTypes.size() >= 1) {

            // The whole-serving wheel shows the labels 0 to 9.
            final String[] leftValues = new String[10];
            for (int j = 0; j < leftValues.length; j++) {
                leftValues[j] = Integer.toString(j);
            }

            float lastPortionSize = currentSelectedFoodItem.portionSize;
            final Resources res = mActivity.getResources();
            // Clearing the displayed values before changing the range keeps the picker from
            // pairing the new range with an old, differently sized label array.
            servingLeftWheel.setDisplayedValues(null);
            servingLeftWheel.setMaxValue(leftValues.length - 1);
            servingLeftWheel.setMinValue(0);
            servingLeftWheel.setDisplayedValues(leftValues);
            servingLeftWheel.setClickable(false);
            // Shows the whole part of the stored portion, for example 2 for 2.75.
            servingLeftWheel.setValue((int)Math.floor(lastPortionSize));
            servingLeftWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            servingLeftWheel.setWrapSelectorWheel(true);
            servingLeftWheel.clearFocus();

            servingDecimalPortions = res.getStringArray(R.array.serverings);
            servingRightWheel.setDisplayedValues(null);
            servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
            servingRightWheel.setMinValue(0);
            servingRightWheel.setDisplayedValues(servingDecimalPortions);

            servingRightWheel.setClickable(false);
                servingRightWheel.setDescendantFocusability(
                        ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                servingRightWheel.clearFocus();
                servingRightWheel.setWrapSelectorWheel(true);

                // The fractional part of the portion, in quarter servings
                int lastSelectedServingRightWheelIndex  = (int)Math.round(
                        (lastPortionSize - Math.floor(lastPortionSize)) * 4);
                // For example 2.75 gives round(0.75 × 4) = 3, and 1.5 gives 2.
                servingRightWheel.setValue(lastSelectedServingRightWheelIndex);

                servingTypesWheel.setDisplayedValues(null);
                servingTypesWheel.setMaxValue(servingTypes.size() - 1);
                servingTypesWheel.setMinValue(0);
                servingTypesWheel.setDisplayedValues(servingTypes.
                        toArray(new String[servingTypes.size()]));

                servingTypesWheel.setClickable(false);
                servingTypesWheel.setDescendantFocusability(
                        ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                servingTypesWheel.setWrapSelectorWheel(true);
                servingTypesWheel.clearFocus();
                // Shows the option chosen above, the same index updateServingOptions used.
                servingTypesWheel.setValue(lastSelectedServingSize);

                // Factor 1 because the item's nutrients already hold the chosen option's
                // per-serving values, so each total is simply nutrient times portion.
                currentSelectedFoodItem.CONV_FACTOR = 1.0f;
                // The readable portion text is built from both wheel positions, the serving size
                // name and the fraction labels.
                currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.
                        generateFormatedSelectedPortionString(
                                servingLeftWheel.getValue(),
                                servingRightWheel.getValue(),
                                currentSelectedFoodItem.servingSize,
                                servingDecimalPortions);

                // Totals are computed and shown right away; the task started by
                // updateServingOptions repeats this later with the same inputs unless a wheel
                // changes first.
                updateNutrtions();
                try {
                    updateNutritionTextView();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Either portion wheel sets portionSize to the whole wheel's number plus the
                // fraction label converted to a float, for example 2 plus a label converting to
                // 0.5 gives 2.5, then refreshes the portion text and starts a recalculation.
                NumberPicker.OnValueChangeListener onValueChanged =
                        new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        currentSelectedFoodItem.portionSize =
                                (Integer.parseInt(leftValues[servingLeftWheel.getValue()]) +
                                AlroRexConfiguration.convertingServingStringToFloat(
                                        servingDecimalPortions[servingRightWheel.
                                        getValue()]));
                        currentSelectedFoodItem.CONV_FACTOR = 1.0f;
                        currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.
                                generateFormatedSelectedPortionString(
                                        servingLeftWheel.getValue(),
                                        servingRightWheel.getValue(),
                                        currentSelectedFoodItem.
                                        servingSize,
                                        servingDecimalPortions);

                            updateNutritionTask = new UpdateNutritionAsyncTask();
                            updateNutritionTask.execute();
                        }
                };

                // The type wheel's new value is the option index; updateServingOptions must run
                // before the text is rebuilt, since it sets the servingSize the text uses. The
                // portion wheels keep their values, so the same count applies to the new serving.
                NumberPicker.OnValueChangeListener onTypeChanged =
                        new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        lastSelectedServingSize = newVal;
                        updateServingOptions();
                        currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.
                                generateFormatedSelectedPortionString(
                                        servingLeftWheel.getValue(),
                                        servingRightWheel.getValue(),
                                        currentSelectedFoodItem.servingSize,
                                        servingDecimalPortions);
                    }
                };

                // Both portion wheels share one listener because it reads both wheels whichever
                // one moved.
                servingLeftWheel.setOnValueChangedListener(onValueChanged);
                servingRightWheel.setOnValueChangedListener(onValueChanged);
                servingTypesWheel.setOnValueChangedListener(onTypeChanged);
            }
    }

    /**
     * Method to update the nutritional information for the currently selected food item
     * based upon the updated serving portion size or measurement type.
     */
    public void updateNutrtions() {
        tempCarbAmountValue = 0.0f;
        tempProAmountValue = 0.0f;
        tempFatAmountValue = 0.0f;
        tempFiberAmountValue = 0.0f;
        tempCalsAmountValue = 0.0f;
        tempSugarAmount = 0.0f;

        // Each total is nutrient × portionSize × CONV_FACTOR, for example 15 g carbs per serving
        // at 2.5 servings and factor 1 gives 37.5 g.
        float servingSizeCount = (currentSelectedFoodItem.portionSize *
                currentSelectedFoodItem.CONV_FACTOR) ;
        tempCarbAmountValue = currentSelectedFoodItem.CHO * servingSizeCount;
        tempFiberAmountValue = currentSelectedFoodItem.Fibers * servingSizeCount;

        tempProAmountValue = currentSelectedFoodItem.Pro * servingSizeCount;
        tempFatAmountValue = currentSelectedFoodItem.Fat * servingSizeCount;

        tempCalsAmountValue = currentSelectedFoodItem.Cals * servingSizeCount;
        tempSugarAmount = currentSelectedFoodItem.Sugars * servingSizeCount;
    }

    /**
     * Asynchronous Task class for updating the nutritional information based upon the
     * food item selected in case the nutritional updates being to takes long.
     *
     */
    public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * doInBackground does no calculation, and onPostExecute ignores the text it returns.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return "Calculating Nutrition...";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The recalculation and label update run here on the main thread after the task
            // finishes, so they read the item's fields as they are at that moment; a
            // ParseException is only printed and leaves the labels after the failing one
            // unchanged.
            updateNutrtions();
            try {
                updateNutritionTextView();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
