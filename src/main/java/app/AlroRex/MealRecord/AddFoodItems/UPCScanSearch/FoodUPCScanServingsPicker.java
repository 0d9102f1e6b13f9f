/*
 * Shows the serving choices for a scanned food and keeps the on-screen nutrition totals in step
 * with the user's picks. buildServingPicker must run first: it stores the label entity and food
 * item, applies the first serving option and fills three wheels (whole amount, fraction, serving
 * type), then attaches their listeners. Moving an amount wheel recomputes the item's portionSize.
 * Moving the type wheel copies that option's per-serving nutrients into the item. Both paths start
 * an UpdateNutritionAsyncTask, which scales the nutrients by the portion and then writes the
 * labels on the UI thread.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.Util.MealTypeNumberPicker;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

/*
Displays serving pickers and nutrition values for a scanned food item
 */
public class FoodUPCScanServingsPicker {

    /*
    Components
     */
    private TextView choLabel, fiberLabel, proLabel, fatLabel, calsLabel, netChoLabel, sugarLabel;

    /**
     * The constructor looks up the labels at once, so this activity's content view must already
     * contain the nutrition label views.
     */
    private Activity mActivity;
    private UpdateNutritionAsyncTask updateNutritionTask;
    /**
     * Fraction labels loaded from R.array.serverings; the right wheel's value is an index into
     * this array.
     */
    private String[] servingDecimalPortions = null;

    /**
     * Serving option names in the same order as foodWebLabelEntity.servingSizeOptions, so a type
     * wheel index also selects the matching option.
     */
    private ArrayList<String> servingTypes = null;

    private FoodWebLabelEntity foodWebLabelEntity;
    public FoodItemEntity currentSelectedFoodItem;
    /**
     * Totals for the chosen portion, written by updateNutrtions (also when the task completes)
     * and read by updateNutritionTextView.
     */
    private float tempCarbAmountValue = 0, tempFatAmountValue = 0, tempProAmountValue = 0, tempFiberAmountValue = 0, tempCalsAmountValue = 0;
    private float tempSugarAmount = 0;

    private int logType = 2;


    public FoodUPCScanServingsPicker(Activity _mActivity) {
        mActivity = _mActivity;

        initComponents();
    }


    /**
     * Makes the option at selectedServingOptionIndex the item's current serving: copies its
     * per-serving nutrients, name and measure ID into currentSelectedFoodItem, then starts a
     * recalculation of the displayed totals.
     */
    public void updateServingOptions(int selectedServingOptionIndex) {

        if (foodWebLabelEntity.servingSizeOptions.size() >= 1) {

            ServingSizeOption servingSizeOption = foodWebLabelEntity.servingSizeOptions.get(selectedServingOptionIndex);

            currentSelectedFoodItem.Cals = servingSizeOption.getCalories();
            currentSelectedFoodItem.CHO = servingSizeOption.getCarbs();
            currentSelectedFoodItem.Pro = servingSizeOption.getProtein();
            currentSelectedFoodItem.Fat = servingSizeOption.getFat();
            currentSelectedFoodItem.Fibers = servingSizeOption.getFibre();
            currentSelectedFoodItem.Sugars = servingSizeOption.getSugar();
        }

        if (foodWebLabelEntity.servingSizeOptions.isEmpty())
            return;

        ServingSizeOption currentEstimateServingSizeOption = foodWebLabelEntity.servingSizeOptions.get(selectedServingOptionIndex);

        // The item gets a single serving type with a factor of 1, because the copied nutrients
        // already describe exactly this serving.
        DietServingType dietServingType = new DietServingType();
        dietServingType.measureID = Integer.parseInt(currentEstimateServingSizeOption.getServingSizeID());
        dietServingType.conv_factor = (float) 1.0;
        dietServingType.servingType = currentEstimateServingSizeOption.getServingSize();

        currentSelectedFoodItem.servingSize = currentEstimateServingSizeOption.getServingSize();
        currentSelectedFoodItem.msrID = Integer.parseInt(currentEstimateServingSizeOption.getServingSizeID());
        currentSelectedFoodItem.servingTypes = null;
        // Replaces any earlier list, so after this call the item's servingTypes holds only the
        // current option.
        currentSelectedFoodItem.servingTypes = new ArrayList<DietServingType>();
        currentSelectedFoodItem.servingTypes.add(dietServingType);

        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        updateNutritionTask = new UpdateNutritionAsyncTask();
        updateNutritionTask.execute();

    }


    public void initComponents() {

        servingTypes = new ArrayList<String>();
        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;

        choLabel = (TextView) (mActivity.findViewById(R.id.carbAmount));
        fiberLabel = (TextView) (mActivity.findViewById(R.id.fiberAmount));
        proLabel = (TextView) (mActivity.findViewById(R.id.proAmount));
        fatLabel = (TextView) (mActivity.findViewById(R.id.fatAmount));
        calsLabel = (TextView) (mActivity.findViewById(R.id.calsAmount));
        netChoLabel = (TextView) (mActivity.findViewById(R.id.netCarbAmount));
        sugarLabel = (TextView) (mActivity.findViewById(R.id.sugarAmount));


    }

    /**
     * Net carbs are carbs minus fibre, for example 30 g carbs and 8 g fibre show 22 (g). Calories
     * are cast to int, so 152.8 shows as 152 kcal.
     */
    public void updateNutritionTextView() {

        choLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue) + " (g)");
        fiberLabel.setText(AlroRexConfiguration.floatFormat.format(tempFiberAmountValue) + " (g)");
        sugarLabel.setText(AlroRexConfiguration.floatFormat.format(tempSugarAmount) + " (g)");
        netChoLabel.setText(AlroRexConfiguration.floatFormat.format(tempCarbAmountValue - tempFiberAmountValue) + " (g)");
        proLabel.setText(AlroRexConfiguration.floatFormat.format(tempProAmountValue) + " (g)");
        fatLabel.setText(AlroRexConfiguration.floatFormat.format(tempFatAmountValue) + " (g)");
        calsLabel.setText((int) tempCalsAmountValue + " kcal");

    }


    /**
     * Binds the picker to a scanned food: stores the log type, entity and item, and sets up the
     * wheels so they start from the item's existing portionSize.
     */
    public void buildServingPicker(int _logType, FoodWebLabelEntity _foodWebLabelEntity, FoodItemEntity _currentItem) {

        servingTypes = new ArrayList<>();

        foodWebLabelEntity = _foodWebLabelEntity;
        currentSelectedFoodItem = _currentItem;

        // Applies the first option before the wheels are built, so its nutrients and serving name
        // are already on the item for the first calculation below.
        updateServingOptions(0);

        for (ServingSizeOption servingSizeOption : foodWebLabelEntity.servingSizeOptions) {

            DietServingType dietServingType = new DietServingType();
            dietServingType.measureID = Integer.parseInt(servingSizeOption.getServingSizeID());
            dietServingType.conv_factor = (float) 1.0;
            dietServingType.servingType = servingSizeOption.getServingSize();

            servingTypes.add(dietServingType.servingType);

        }

        logType = _logType;

        TextView foodName = (TextView) (mActivity.findViewById(R.id.foodName));
        foodName.setText(currentSelectedFoodItem.name);
        final NumberPicker servingLeftWheel = (NumberPicker) mActivity.findViewById(R.id.serveringIntegerWheel);
        final NumberPicker servingRightWheel = (NumberPicker) mActivity.findViewById(R.id.serveringFloatWheel);
        final MealTypeNumberPicker servingTypesWheel = (MealTypeNumberPicker) mActivity.findViewById(R.id.servingTypeWheel);

        if (servingLeftWheel != null && servingRightWheel != null && servingTypesWheel != null) {

            // Without at least one serving option the wheels are not set up and no listeners are
            // attached.
            if (servingTypes.size() >= 1) {
                //Set up round wheel for serving size

                final String[] leftValues = new String[10];

                for (int i = 0; i < leftValues.length; i++)
                    leftValues[i] = Integer.toString(i);

                // The earlier portion is split across the two amount wheels: its whole part goes
                // to the left wheel and its fraction to the right wheel.
                float lastPortionSize = currentSelectedFoodItem.portionSize;
                Resources res = mActivity.getResources();

                // Displayed values are cleared before the range changes, because NumberPicker
                // rejects a range larger than the current displayed-values array when the wheel is
                // reused.
                servingLeftWheel.setDisplayedValues(null);
                servingLeftWheel.setMaxValue(leftValues.length - 1);
                servingLeftWheel.setMinValue(0);
                servingLeftWheel.setDisplayedValues(leftValues);
                servingLeftWheel.setClickable(false);
                servingLeftWheel.setValue((int) Math.floor(lastPortionSize));


                servingLeftWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                servingLeftWheel.setWrapSelectorWheel(true);
                servingLeftWheel.clearFocus();

                servingDecimalPortions = res.getStringArray(R.array.serverings);

                servingRightWheel.setDisplayedValues(null);
                servingRightWheel.setMaxValue(servingDecimalPortions.length - 1);
                servingRightWheel.setMinValue(0);
                servingRightWheel.setDisplayedValues(servingDecimalPortions);
                servingRightWheel.setClickable(false);
                servingRightWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                servingRightWheel.clearFocus();
                servingRightWheel.setWrapSelectorWheel(true);
                // The fraction is counted in quarters: a portion of 2.75 sets the left wheel to 2
                // and this index to round(4 × 0.75) = 3.
                int quarterServingIndex = (int) Math.round(4.0 * (lastPortionSize - Math.floor(lastPortionSize)));
                servingRightWheel.setValue(quarterServingIndex);

                servingTypesWheel.setDisplayedValues(null);
                servingTypesWheel.setMaxValue(servingTypes.size() - 1);
                servingTypesWheel.setMinValue(0);
                servingTypesWheel.setValue(0);

                servingTypesWheel.setDisplayedValues(servingTypes.toArray(new String[servingTypes.size()]));
                servingTypesWheel.setClickable(false);
                servingTypesWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                servingTypesWheel.setWrapSelectorWheel(true);
                servingTypesWheel.clearFocus();


                //Set Init portion size and serving size type
                currentSelectedFoodItem.servingSize = (servingTypes.get(servingTypesWheel.getValue()));
                // The portion is rebuilt from what the wheels now show, so the stored value always
                // matches the selection on screen.
                currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
                currentSelectedFoodItem.CONV_FACTOR = 1.0f;


                currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);

                currentSelectedFoodItem.msrID = currentSelectedFoodItem.servingTypes.get(servingTypesWheel.getValue()).measureID;


                // Runs the first calculation synchronously, so the labels are filled before any
                // wheel moves.
                updateNutrtions();

                updateNutritionTextView();

                //when value changes
                NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
                    // Either amount wheel lands here; portionSize is rebuilt from both wheels
                    // together, not only from the one that moved.
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        //update portion size, then nutrition informations
                        currentSelectedFoodItem.portionSize = Integer.parseInt(leftValues[servingLeftWheel.getValue()]) + AlroRexConfiguration.convertingServingStringToFloat(servingDecimalPortions[servingRightWheel.getValue()]);
                        currentSelectedFoodItem.CONV_FACTOR = 1.0f;
                        currentSelectedFoodItem.selectedPortionSizeString = AlroRexConfiguration.generateFormatedSelectedPortionString(servingLeftWheel.getValue(), servingRightWheel.getValue(), currentSelectedFoodItem.servingSize, servingDecimalPortions);

                        updateNutritionTask = new UpdateNutritionAsyncTask();
                        updateNutritionTask.execute();

                    }
                };

                NumberPicker.OnValueChangeListener onTypeChanged = new NumberPicker.OnValueChangeListener() {
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                        // The portion stays as it is; only the per-serving nutrients and the
                        // serving name change, so the same amount is applied to the new serving.
                        updateServingOptions(newVal);

                        // The string is rebuilt with the new serving name, for example left 1 and
                        // right 0 gives "1 (" + servingSize + ")" without the " and " part.
                        if (servingRightWheel.getValue() != 0)
                            currentSelectedFoodItem.selectedPortionSizeString = leftValues[servingLeftWheel.getValue()] + " and " + servingDecimalPortions[servingRightWheel.getValue()] + " (" + currentSelectedFoodItem.servingSize + ")";
                        else
                            currentSelectedFoodItem.selectedPortionSizeString = leftValues[servingLeftWheel.getValue()] + " (" + currentSelectedFoodItem.servingSize + ")";


                    }
                };


                //setup value actions changes
                servingLeftWheel.setOnValueChangedListener(onValueChanged);
                servingRightWheel.setOnValueChangedListener(onValueChanged);
                servingTypesWheel.setOnValueChangedListener(onTypeChanged);

            }


        }

    }

    /**
     * Scales the item's per-serving nutrients by portionSize × CONV_FACTOR into the temp fields.
     */
    public void updateNutrtions() {

        tempCarbAmountValue = 0;
        tempProAmountValue = 0;
        tempFatAmountValue = 0;
        tempFiberAmountValue = 0;
        tempCalsAmountValue = 0;
        tempSugarAmount = 0;

        // For example, 1.5 servings at a factor of 1.0 with 20 g CHO per serving gives 30 g carbs.
        float multiplier = currentSelectedFoodItem.portionSize * currentSelectedFoodItem.CONV_FACTOR;
        tempCarbAmountValue = (currentSelectedFoodItem.CHO * multiplier);
        tempFiberAmountValue = (currentSelectedFoodItem.Fibers * multiplier);
        tempProAmountValue = (currentSelectedFoodItem.Pro * multiplier);
        tempFatAmountValue = (currentSelectedFoodItem.Fat * multiplier);
        tempCalsAmountValue = (currentSelectedFoodItem.Cals * multiplier);
        tempSugarAmount = (currentSelectedFoodItem.Sugars * multiplier);


    }

    /**
     * Runs updateNutrtions and updates the labels in onPostExecute, on the UI thread, where the
     * item's fields and the TextViews are changed.
     */
    public class UpdateNutritionAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arrayList) {

            return "Calculating Nutrition...";


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // this is executed on every call to publishProgress()

        }


        @Override
        protected void onPostExecute(String result) {

            /** The system calls this to perform work in the UI thread and delivers
             * the result from doInBackground() */

            updateNutrtions();
            updateNutritionTextView();
        }


    }


}
