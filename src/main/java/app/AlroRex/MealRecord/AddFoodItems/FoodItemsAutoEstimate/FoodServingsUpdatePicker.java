/*
 * Drives a serving editor for one food item. The editor shows the item's name and class icon, and
 * three wheels for a whole number, a fractional part and a serving type. buildServingPicker must
 * run first, because it finds the nutrient labels, seeds the wheels from the item's portion size
 * and attaches a shared change listener. The listener writes the chosen serving type, portion
 * size, conversion factor and portion text straight back into the food item. An AsyncTask then
 * recomputes each nutrient as the item's value times the portion size and refreshes the labels on
 * the UI thread.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class FoodServingsUpdatePicker {
    /**
     * Shared with the caller and modified in place by the wheels, so the caller sees the chosen
     * portion without any return value.
     */
    public FoodItemEntity currentSelectedFoodItem;
    private Activity mActivity;

    private NumberPicker servingLeftWheel;
    private String[] servingDecimalPortions = null;
    private NumberPicker servingRightWheel;
    private MealTypeNumberPicker servingTypesWheel;

    private UpdateNutritionAsyncTask updateNutritionTask;

    /**
     * Serving type names in the same order as the item's serving types, so a wheel index maps to a
     * name.
     */
    private ArrayList<String> servingTypes = null;

    private TextView choLabel;
    private TextView fiberLabel;
    private TextView fatLabel;
    private TextView proLabel;
    private TextView calsLabel;
    private TextView netChoLabel;
    private TextView sugarLabel;

    /**
     * Last computed nutrient totals; updateNutrtions fills them and updateNutritionTextView only
     * reads them.
     */
    private float tempCarbAmountValue = 0;
    private float tempFatAmountValue = 0;
    private float tempProAmountValue = 0;
    private float tempFiberAmountValue = 0;
    private float tempCalsAmountValue = 0;
    private float tempSugarAmount = 0;

    /**
     * Set by buildServingPicker; 0 makes zero fiber or sugar show as a dash instead of a number.
     */
    private int logType = 0;


    public FoodServingsUpdatePicker(Activity _mActivity,
                                    FoodItemEntity _currentItem) {

        this.mActivity = _mActivity;
        this.currentSelectedFoodItem = _currentItem;

        servingTypes = new ArrayList<String>();
        for (DietServingType dietServingType : currentSelectedFoodItem.servingTypes) {
            servingTypes.add(dietServingType.servingType);
        }


    }

    /**
     * Looks up the label views on the activity; updateNutritionTextView dereferences them, so this
     * must run before it.
     */
    public void initNutritionFoodInForThisFood() {

        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;

        choLabel = (TextView) this.mActivity.findViewById(R.id.carbAmount);
        fiberLabel = (TextView) this.mActivity.findViewById(R.id.fiberAmount);
        proLabel = (TextView) this.mActivity.findViewById(R.id.proAmount);
        fatLabel = (TextView) this.mActivity.findViewById(R.id.fatAmount);
        calsLabel = (TextView) this.mActivity.findViewById(R.id.calsAmount);
        netChoLabel = (TextView) this.mActivity.findViewById(R.id.netCarbAmount);
        sugarLabel = (TextView) this.mActivity.findViewById(R.id.sugarAmount);

    }

    /**
     * Each total is the stored nutrient value times portionSize. For example, CHO 20 with portion
     * 1.5 gives 30. The conversion factor is not applied here.
     */
    public void updateNutrtions() {
        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;
        float multiplier = currentSelectedFoodItem.portionSize;
        tempCarbAmountValue = currentSelectedFoodItem.CHO * multiplier;
        tempFiberAmountValue = currentSelectedFoodItem.Fibers * multiplier;
        tempProAmountValue = currentSelectedFoodItem.Pro * multiplier;
        tempFatAmountValue = currentSelectedFoodItem.Fat * multiplier;
        tempCalsAmountValue = currentSelectedFoodItem.Cals * multiplier;
        tempSugarAmount = currentSelectedFoodItem.Sugars * multiplier;
    }

    /**
     * Calories are cast to int, which truncates: 149.9 becomes 149 kcal.
     */
    public void updateNutritionTextView() {

        choLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue) + " (g)");

        if (logType == 0 && tempFiberAmountValue == 0) {
            fiberLabel.setText(" - ");
        } else {
            fiberLabel.setText(AlroRexConfiguration.floatFormat.format(tempFiberAmountValue) + " (g)");

        }

        if (logType == 0 && tempSugarAmount == 0) {
            sugarLabel.setText(" - ");
        } else {
            sugarLabel.setText(AlroRexConfiguration.floatFormat.format(tempSugarAmount) + " (g)");

        }

        // Net carbs are carbs minus fiber, so 30 g carbs with 4 g fiber shows 26 g. Net carbs show
        // a dash under the same zero-fiber rule as the fiber label.
        if (logType == 0 && tempFiberAmountValue == 0) {
            netChoLabel.setText(" - ");
        } else {
            netChoLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue - tempFiberAmountValue) + " (g)");

        }

        proLabel.setText(AlroRexConfiguration.floatFormat.format(tempProAmountValue) + " (g)");
        fatLabel.setText(AlroRexConfiguration.floatFormat.format(tempFatAmountValue) + " (g)");
        calsLabel.setText((int) tempCalsAmountValue + " kcal");

    }


    public void buildServingPicker(int _logType) {

        logType = _logType;

        TextView foodName = (TextView) this.mActivity.findViewById(R.id.foodName);


        foodName.setText(currentSelectedFoodItem.name);


        String foodClass = currentSelectedFoodItem.foodClass;

        ImageView foodIcon = (ImageView) this.mActivity.findViewById(R.id.foodIcon);
        // The three checks do not exclude each other; a class matching none of them leaves the
        // icon background unchanged.
        if (foodClass.equals("Less Often")) {
            foodIcon.setBackground(this.mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_lessoften));

        }

        if (foodClass.equals("In Moderation")) {
            foodIcon.setBackground(this.mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_moderate));
        }

        if (foodClass.equals("More Often")) {
            foodIcon.setBackground(this.mActivity.getResources().getDrawable(R.drawable.gg_background_foodlist_moreoften));
        }


        servingLeftWheel = (NumberPicker) this.mActivity.findViewById(R.id.serveringIntegerWheel);
        servingRightWheel = (NumberPicker) this.mActivity.findViewById(R.id.serveringFloatWheel);
        servingTypesWheel = (MealTypeNumberPicker) this.mActivity.findViewById(R.id.servingTypeWheel);


        // If any wheel is missing from the layout, the wheels, labels and listener are all
        // skipped; only the name and icon are set.
        if ((servingLeftWheel != null) && (servingRightWheel != null) && (servingTypesWheel != null)) {
            // The left wheel offers whole numbers 0 to 9.
            final String[] leftValues = new String[10];
            for (int i = 0; i < leftValues.length; i++) {
                leftValues[i] = Integer.toString(i);
            }

            float lastPortionSize = currentSelectedFoodItem.portionSize;


            Resources res = this.mActivity.getResources();


            servingLeftWheel.setMaxValue(leftValues.length - 1);
            servingLeftWheel.setMinValue(0);
            servingLeftWheel.setDisplayedValues(leftValues);
            servingLeftWheel.setClickable(false);

            // The whole part of the existing portion selects the left wheel, so 2.75 selects 2.
            servingLeftWheel.setValue((int) Math.floor(lastPortionSize));
            servingLeftWheel.setDescendantFocusability(
                    NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            servingLeftWheel.setWrapSelectorWheel(true);
            servingLeftWheel.clearFocus();

            servingDecimalPortions = res.getStringArray(R.array.serverings);
            servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
            servingRightWheel.setMinValue(0);
            servingRightWheel.setDisplayedValues(servingDecimalPortions);
            servingRightWheel.setClickable(false);
            servingRightWheel.setDescendantFocusability(
                    NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            servingRightWheel.clearFocus();
            servingRightWheel.setWrapSelectorWheel(true);
            // The right wheel index is the fractional part times four, rounded: 2.75 gives (0.75 ×
            // 4) = 3, and 2.1 gives round(0.4) = 0.
            int quarterServingIndex = (int) Math.round(((lastPortionSize - Math.floor(lastPortionSize)) * 4));

            servingRightWheel.setValue(quarterServingIndex);


            servingTypesWheel.setMaxValue(servingTypes.size() - 1);
            servingTypesWheel.setMinValue(0);
            servingTypesWheel.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()]));
            servingTypesWheel.setClickable(false);
            // The type wheel always starts on the first serving type, whatever serving size the
            // item already had.
            int servingTypeIndex=0;
            
            servingTypesWheel.setValue(servingTypeIndex);
            servingTypesWheel.setDescendantFocusability(
                    NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            servingTypesWheel.setWrapSelectorWheel(true);
            servingTypesWheel.clearFocus();

            // Enlarges the text of the wheel's second child when there is one.
            final TextView servingWheelTypeSize = (TextView) servingTypesWheel.getChildAt(1);
            if (servingWheelTypeSize != null) {
                servingWheelTypeSize.setTextSize(20);
            }

            // Writes the wheel selections back before computing nutrition. The shown totals then
            // match what the wheels display, and the portion snaps to a whole number plus a
            // fraction from the wheel. The conversion factor is not updated on this path.
            currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
            currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);

            initNutritionFoodInForThisFood();

            updateNutrtions();

            updateNutritionTextView();

            // One listener serves all three wheels and always rereads every wheel, so the wheel
            // that changed does not matter.
            NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    currentSelectedFoodItem.servingSize = servingTypes.get(servingTypesWheel.getValue());
                    currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) +
                            AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
                    // The conversion factor is looked up from the newly chosen serving type name.
                    currentSelectedFoodItem.CONV_FACTOR = getConvFactor(currentSelectedFoodItem.servingSize, currentSelectedFoodItem.servingTypes);

                    currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);
                    // A new task is made for each change, since an AsyncTask instance can be
                    // executed only once; the field keeps only the latest one.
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
     * Scans every entry with no early exit, so when names repeat the last match wins. It returns 1
     * when no name matches or the list is empty.
     */
    public float getConvFactor(String key, ArrayList<DietServingType> dietServingTypes) {
        float conv_factor = 1;
        for (DietServingType dietServingType : dietServingTypes) {
            if (dietServingType.servingType.equals(key)) {
                conv_factor = dietServingType.conv_factor;
            }
        }
        return conv_factor;
    }

    /**
     * The background step does no work and its string is ignored. The task only serves to run the
     * recompute and label refresh in onPostExecute, which runs on the UI thread.
     */
    public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {


        @Override
        protected String doInBackground(Integer... params) {
            return "Calculating Nutrition...";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            updateNutrtions();
            updateNutritionTextView();
        }
    }


}
