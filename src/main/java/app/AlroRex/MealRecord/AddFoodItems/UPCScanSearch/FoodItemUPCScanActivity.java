/*
 * Lets the user scan a UPC barcode, look up its nutrition labels and return one as a food item to
 * the calling activity. onCreate builds the state holder and serving picker, wires the views, then
 * starts a scan right away; the scan result comes back through onActivityResult, which starts an
 * async nutrition request whose callback fills the label list and builds selectedFoodItem from the
 * first label. The meal-label fragment callback can rebuild the item from another label index. The
 * add menu action returns the item with RESULT_OK and the typed name, and any path without an item
 * ends in RESULT_CANCELED.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.MealRecord.MealNameAutoSelectionFragment;
import app.AlroRex.MealRecord.MeasurementConversionTableFragment;
import app.AlroRex.Util.DoneOnEditorActionListener;

import com.AlroRex.GlucoGuideplus.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class FoodItemUPCScanActivity extends Activity
        implements UPCScanNutritionRequestAsyncTask.OnUPCNutritionDataReceivedListener,
        MealNameAutoSelectionFragment.OnMealLabelFragmentInteractionListener {

    /**
     * Tag for this activity's log messages.
     */
    private final static String TAG = "FIUSA";
    /**
     * Fixed log type handed to the serving picker with every label.
     */
    private final int foodItemLogType = AlroRexConfiguration.BARCODE_LOGTYPE;
    private FoodItemUPCScanManager foodItemUPCScanManager;
    private ImageView foodPhotoView;
    private TextView mealNameTextView;
    /**
     * Index last picked in the meal-label fragment; 0 matches the first label used after a
     * successful lookup.
     */
    private int lastLabelIndex = 0;
    /**
     * Stays null until a label is applied and is reset to null when a lookup fails;
     * addFooditemToMeal uses it to choose between returning a result and cancelling.
     */
    private FoodItemEntity selectedFoodItem = null;
    private FoodUPCScanServingsPicker foodServingPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_item_upc_scan);
        // Models come first because the text watcher wired in initUPCScanUI writes to
        // foodItemUPCScanManager, and the scan is started last so the camera opens as soon as the
        // screen does.
        initalModels();
        initUPCScanUI();
        scanFoodUPC();
    }


    public void initUPCScanUI() {
        foodPhotoView = (ImageView) findViewById(R.id.mealUPCImageView);
        mealNameTextView = (TextView) findViewById(R.id.foodName);
        TextView fatSecretAttributionText = (TextView) findViewById(R.id.upcScanNutritionTitle);
        // Lets links in the nutrition title text respond to taps.
        fatSecretAttributionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the photo starts a new scan; its result follows the same onActivityResult path.
        foodPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanFoodUPC();

            }
        });
        // Both callbacks store the name, and empty text is skipped, so clearing the field keeps
        // the last non-empty name. setText from updateFoodItemName fires this watcher too, but it
        // only writes back the same name and never sets text, so there is no loop.
        mealNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    foodItemUPCScanManager.setFoodItemName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    foodItemUPCScanManager.setFoodItemName(s.toString());
            }
        });

        mealNameTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    public void initalModels() {
        foodItemUPCScanManager = new FoodItemUPCScanManager(this);
        foodServingPicker = new FoodUPCScanServingsPicker(this);
    }

    public void addFooditemToMeal() {
        if (selectedFoodItem != null) {
            // A non-empty typed name replaces the name taken from the label.
            if (mealNameTextView.getText().length() > 0)
                selectedFoodItem.name = mealNameTextView.getText().toString();
            // The incoming intent is reused as the result, so any extras it carried go back to the
            // caller along with the item.
            Intent intent = getIntent();
            intent.putExtra("SelectedFoodItem", selectedFoodItem);
            // When this activity runs inside a parent activity, the result is set on the parent so
            // it reaches the caller.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            AlroRexConfiguration.activityAnimationLeave(this);
            finish();
        } else {
            // Without a built item, adding counts as cancelling.
            exit();
        }
    }

    public void exit() {
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, null);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, null);
        }
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    public void updateUPCScanUI() {

        // An empty name leaves the field untouched; the manager returns a record meal's name
        // instead of the stored one whenever a record meal is set.
        if (!foodItemUPCScanManager.getFoodItemName().equals(""))
            mealNameTextView.setText(foodItemUPCScanManager.getFoodItemName());
    }

    public void scanFoodUPC() {
        // Uses the ZXing integrator with this app's own capture activity; the scan result arrives
        // in onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(UPCScanCameraActivity.class);
        integrator.setPrompt("Align the barcode across the red line");
        integrator.initiateScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_item_upc_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Home cancels, the measurement item opens the conversion dialog, and the add item returns
        // the current food item.
        switch (item.getItemId()) {
            case android.R.id.home:
                exit();
                break;
            case R.id.measurementTable:
                openMeasurementConversionTable();
                break;
            case R.id.addFoodItem:
                addFooditemToMeal();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    public void openMeasurementConversionTable() {
        // Opens the conversion table as a dialog fragment tagged "MeasurementConversion".
        MeasurementConversionTableFragment newFragment = MeasurementConversionTableFragment.newInstance();
        final String tag = "MeasurementConversion";
        newFragment.show(getFragmentManager(), tag);
    }

    public int getLastLabelIndex() {
        return lastLabelIndex;
    }

    public void setLastLabelIndex(int lastLabelIndex) {
        this.lastLabelIndex = lastLabelIndex;
    }

    @Override
    public void onUPCNutritionDataReceived(boolean success, ArrayList<FoodWebLabelEntity> _labelList) {
        if (success) {
            foodItemUPCScanManager.setLabelList(_labelList);
            // On success the first label supplies both the food item and the shown name; the
            // meal-label fragment can later switch to another index.
            updateFoodUPCScanUIFromNutritionLabel(0);
            updateFoodItemName((_labelList.get(0)).Name);
        } else {
            // Clearing the item makes a later add cancel; with the record meal cleared too,
            // updateUPCScanUI shows "UNKNOWN" in the name field.
            selectedFoodItem = null;
            foodItemUPCScanManager.setRecordMealEntity(null);
            foodItemUPCScanManager.setLabelList(null);
            foodItemUPCScanManager.setFoodItemName("UNKNOWN");
            Toast toast = Toast.makeText(this, "Unable to recognize your food.\n" +
                    "Please estimate manually or use SEARCH", Toast.LENGTH_LONG);
            toast.show();
        }
        updateUPCScanUI();
    }

    public void updateFoodUPCScanUIFromNutritionLabel(int index) {
        // An index of -1 means nothing was chosen, and a null list is what a failed lookup leaves
        // behind; either case keeps the current item.
        if (index != -1 && foodItemUPCScanManager.getLabelList() != null) {
            FoodWebLabelEntity foodWebLabelEntity = foodItemUPCScanManager.getLabelList().get(index);
            // A new entity replaces any earlier choice on every call; its nutrient fields start at
            // zero, and this same object is passed to the serving picker together with the label.
            selectedFoodItem = new FoodItemEntity();
            selectedFoodItem.ID = foodWebLabelEntity.ItemID;
            selectedFoodItem.name = foodWebLabelEntity.Name;
            selectedFoodItem.portionSize = 1.0f;
            selectedFoodItem.CONV_FACTOR = 1.0f;
            selectedFoodItem.foodClass = "Not Given";
            selectedFoodItem.foodItemType = 0;
            selectedFoodItem.CHO = 0.0f;
            selectedFoodItem.Pro = 0.0f;
            selectedFoodItem.Fat = 0.0f;
            selectedFoodItem.Cals = 0.0f;
            selectedFoodItem.Fibers = 0.0f;
            selectedFoodItem.Sugars = 0;
            // The item's final type is the barcode log type, which replaces the 0 set a few lines
            // above.
            selectedFoodItem.foodItemType = AlroRexConfiguration.BARCODE_LOGTYPE;
            foodServingPicker.buildServingPicker(foodItemLogType,foodWebLabelEntity, selectedFoodItem);
        }
    }

    public void updateFoodItemName(String _mealName) {
        foodItemUPCScanManager.setFoodItemName(_mealName);
        // The name is read back through the manager, so a set record meal's name would be shown
        // instead of _mealName.
        mealNameTextView.setText(foodItemUPCScanManager.getFoodItemName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results from the scan this activity started are handled here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                String formatName = scanResult.getFormatName();
                if (formatName != null) {
                    // Only UPC-A and UPC-E codes start a lookup; any other format ends with no
                    // message. The code's contents go to the async task, which reports back
                    // through onUPCNutritionDataReceived.
                    if (formatName.equals("UPC_A") || formatName.equals("UPC_E")) {
                        UPCScanNutritionRequestAsyncTask upcScanNutritionRequestAsyncTask = new UPCScanNutritionRequestAsyncTask(this);
                        upcScanNutritionRequestAsyncTask.setCallback(this);
                        upcScanNutritionRequestAsyncTask.execute(scanResult.getContents());
                    }
                }
            } else {
                Log.e(TAG, "UPC scan result == null");
            }
        }

    }

    @Override
    public void OnMealLabelFragmentInteractionListener(String mealName, int selectedIndex) {
        // The item is rebuilt from the chosen label first, then the name, stored index and name
        // field are updated from it.
        updateFoodUPCScanUIFromNutritionLabel(selectedIndex);
        updateFoodItemName(mealName);
        setLastLabelIndex(selectedIndex);
        updateUPCScanUI();
    }


}
