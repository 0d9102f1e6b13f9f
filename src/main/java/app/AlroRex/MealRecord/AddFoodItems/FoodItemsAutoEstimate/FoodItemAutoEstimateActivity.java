/*
 * Runs the quick-estimate flow for one food photo. On creation it opens the app's camera screen
 * with a fresh output file. The camera's result type then decides whether the stored photo is
 * uploaded for recognition, uploaded only to be saved, or deleted. Recognition results come back
 * through a callback, are kept in FoodItemAutoEstimateManager as the shared label list, and feed a
 * multi-selection dialog whose choices become FoodItemEntity objects for the caller. Every exit
 * path writes its data onto the launching intent and sets the result on the parent activity when
 * there is one. The photo file name made before the camera opens is reused as the photo URL of
 * every returned food item.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.MealNameAutoMultiSelectionFragment;
import app.AlroRex.MealRecord.MealNameAutoSelectionFragment;
import app.AlroRex.MealRecord.MealPhoto.FoodItemPhotoStorageTask;
import app.AlroRex.MealRecord.MeasurementConversionTableFragment;
import app.AlroRex.UploadingManager.UploadingImageForRecognitionAsyncTask;
import app.AlroRex.Util.DoneOnEditorActionListener;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class FoodItemAutoEstimateActivity extends Activity
        implements UploadingImageForRecognitionAsyncTask.OnImageRecognitionDataReceivedListener,
        MealNameAutoSelectionFragment.OnMealLabelFragmentInteractionListener,
        MealNameAutoMultiSelectionFragment.OnMutliFoodSelectionListener {
    /**
     * Matched in onActivityResult to recognise the camera screen's result, so it must differ from
     * any other request code this activity uses.
     */
    private static final int REQUEST_TAKE_PHOTO = 173;
    /**
     * updateAutoEstimateUI switches on the literals 0, 1 and 2 rather than these constants, so
     * changing a value here will not change that mapping.
     */
    private final static int CODE_NO_PREDICTION = 0;
    private final static int CODE_FAILED_PREDICTION = 1;
    private final static int CODE_SUCCEEDED_PREDICTION = 2;

    /**
     * Handed to FoodItemPhotoStorageTask and then to the upload task in onActivityResult, so both
     * tasks work on this same entity.
     */
    public MealImageEntity mealImageEntity = null;
    private ImageView foodPhotoView;
    private LinearLayout predictionStatusLinearLayout;

    private FoodItemAutoEstimateManager foodItemAutoEstimateManager;
    private FoodPredictionStatus nonePrediction;
    private FoodPredictionStatus failedPrediction;
    private FoodPredictionStatus successedPrediction;
    private TextView mealNameTextView;
    /**
     * Index of the label last picked in the single-selection dialog, passed back to it so it
     * reopens on that label.
     */
    private int lastLabelIndex = 0;
    /**
     * Derived in updateMealImageFromBitmp as three quarters of the scaled photo height.
     */
    public int scrollOffset = 0;

    /**
     * Recreated by createImageFile before each camera launch, read by the photo storage task, and
     * deleted when the camera is skipped or cancelled.
     */
    private File rawFoodImageFile;
    /**
     * Has the form food_<timestamp>.jpg and becomes the photo URL of every returned item and of
     * the save-only result.
     */
    private String imageFileName;
    private Bitmap bitmap;
    /**
     * Set just before each upload so the shared recognition callback can tell an analyze upload
     * from a save-only upload.
     */
    private boolean uploadForRecognition;

    private FoodAutoEstimateServingsPicker foodServingPicker;
    private AlroRexPreference preference;

    private FoodItemEntity selectedFoodItem = null;
    private ArrayList<FoodItemEntity> multipleSelectedFoodItems = null;
    /**
     * Type written to every FoodItemEntity built here.
     */
    private final int foodItemLogType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_item_auto_estimate);

        // initModels must run before takeFoodItemPhoto because createImageFile reads the
        // preference and writes to the manager.
        initModels();
        initAutoEstimateUI();

        // The camera opens at once, and everything after that is driven by onActivityResult.
        takeFoodItemPhoto();
    }

    public void initAutoEstimateUI() {
        foodPhotoView = (ImageView) findViewById(R.id.mealUPCImageView);
        predictionStatusLinearLayout = (LinearLayout) findViewById(R.id.preditionlinearlayout);
        mealNameTextView = (TextView) findViewById(R.id.foodName);

        // Tapping the photo retakes it, which creates a new file and file name that replace the
        // previous ones.
        foodPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeFoodItemPhoto();
            }
        });

        // Opens the single-choice label dialog only after recognition has filled the label list;
        // before that a tap has no visible effect.
        predictionStatusLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(null);

                String tag = "Top-5 Food predictions: ";
                if (foodItemAutoEstimateManager.getLabelList() != null) {
                    MealNameAutoSelectionFragment newFragment = MealNameAutoSelectionFragment.newInstance(
                            foodItemAutoEstimateManager.getFoodItemName(),
                            foodItemAutoEstimateManager.getLabelList(), lastLabelIndex, tag);
                    newFragment.show(ft, tag);
                }
            }
        });

        mealNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text reaches the manager, so clearing the field keeps the last
                // non-empty value. For example, deleting "rice" one letter at a time leaves "r"
                // stored.
                if (s.length() > 0) {
                    foodItemAutoEstimateManager.setFoodItemName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    foodItemAutoEstimateManager.setFoodItemName(s.toString());
                }
            }
        });

        // enter to done
        mealNameTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    /**
     * The statements built here are what updateAutoEstimateUI shows for each prediction code.
     */
    public void initPredictionCodes () {
        nonePrediction = new FoodPredictionStatus();
        nonePrediction.setPredicationStatusCode(CODE_NO_PREDICTION);
        nonePrediction.setPredictionStatement(getString(R.string.quick_estimate_none));
        nonePrediction.setPredictionIndicatorIcon(R.drawable.pre_none);

        failedPrediction = new FoodPredictionStatus();
        failedPrediction.setPredicationStatusCode(CODE_FAILED_PREDICTION);
        failedPrediction.setPredictionStatement(getString(R.string.quick_estimate_failed));
        failedPrediction.setPredictionIndicatorIcon(R.drawable.pre_fail);

        successedPrediction = new FoodPredictionStatus();
        successedPrediction.setPredicationStatusCode(CODE_SUCCEEDED_PREDICTION);
        successedPrediction.setPredictionStatement(getString(R.string.quick_estimate_success));
        successedPrediction.setPredictionIndicatorIcon(R.drawable.pre_suc);
    }

    /**
     * The preference and the manager must exist before createImageFile runs.
     */
    public void initModels() {
        mealImageEntity = new MealImageEntity();
        preference = new AlroRexPreference(this);
        foodItemAutoEstimateManager = new FoodItemAutoEstimateManager(this);
        initPredictionCodes();
        foodServingPicker = new FoodAutoEstimateServingsPicker(this);
    }

    /**
     * Returns the single item built by updateFoodAutoEstimateUIFromRecognitionLabel under
     * "SelectedFoodItem". If nothing was picked it falls back to exit, which is a cancel with no
     * data.
     */
    public void addFooditemToMeal() {
        if (selectedFoodItem != null) {
            if (mealNameTextView.getText().length() > 0)
                selectedFoodItem.name = mealNameTextView.getText().toString();
            Intent intent = getIntent();
            intent.putExtra("SelectedFoodItem", selectedFoodItem);

            // When the activity is embedded in a parent, the result is set on the parent so that
            // it reaches the original caller.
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

    public void addMultipleFooditemsToMeal() {
        if (multipleSelectedFoodItems != null) {
            Intent intent = getIntent();
            intent.putParcelableArrayListExtra("MultipleSelectedFoodItems",
                    multipleSelectedFoodItems);
            // SaveOnly false tells the caller these are recognised items, not a photo-only save.
            intent.putExtra("SaveOnly", false);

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

    /**
     * Called from the recognition callback after a save-only upload succeeds, and returns just the
     * photo file name with SaveOnly true.
     */
    public void addSaveOnlyPhotoFooditemToMeal() {
        Intent intent = getIntent();
        intent.putExtra("MealPhotoURL", imageFileName);
        intent.putExtra("SaveOnly", true);

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    public void skipAutoEstimate() {
        Intent intent = getIntent();
        // The result is still cancelled, but the "Skipped" extra lets the caller tell a user skip
        // from a plain exit, which sends no intent.
        intent.putExtra("Skipped", true);

        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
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

    public void updateAutoEstimateUI() {
        // The name field is overwritten only when the manager holds a non-empty name.
        if (!foodItemAutoEstimateManager.getFoodItemName().equals("")) {
            mealNameTextView.setText(foodItemAutoEstimateManager.getFoodItemName());
        }

        TextView predicationText = (TextView) predictionStatusLinearLayout.findViewById(R.id.predictionStatusText);
        // The manager's code starts at 0, so the "none" statement shows unless some other code
        // sets the prediction code. Any value outside 0 to 2 leaves the text unchanged.
        switch (foodItemAutoEstimateManager.getPredictionCode()) {
            //none
            case 0:
                predicationText.setText(nonePrediction.getPredictionStatement());
                break;
            //failed
            case 1:
                predicationText.setText(failedPrediction.getPredictionStatement());
                break;
            //success
            case 2:
                predicationText.setText(successedPrediction.getPredictionStatement());
                break;
            default:
                break;
        }
    }

    /**
     * Each call makes a new file. If file creation throws, the trace is printed and the camera is
     * not started, so the activity stays open without a photo.
     */
    public void takeFoodItemPhoto() {
        Intent intent = new Intent(this, AlroRexCameraActivity.class);
        intent.putExtra("GGCameraType",
                AlroRexCameraActivity.GGCameraType.FOOD_AUTO_ESTIMATE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (photoFile != null) {
            // The camera screen receives a file URI to write the captured image into.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Builds the path <external storage root><External_Meal_PATH>/<profile
     * ID>/food_<timestamp>.jpg. mkdir creates only the last directory, so if its parent is missing
     * createNewFile throws and takeFoodItemPhoto catches the IOException.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        rawFoodImageFile = null;
        String timeStamp = AlroRexConfiguration.meal_photo_df.format(new Date());
        imageFileName = "food_" + timeStamp + ".jpg";
        File SDFile = Environment.getExternalStorageDirectory();
        File mealPhotoDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Meal_PATH + "/" + preference.getProfileID());
        if (!mealPhotoDir.exists()) {
            mealPhotoDir.mkdir();
        }
        // The manager keeps only the bare file name, not the full path.
        foodItemAutoEstimateManager.setFoodItemPhotoURL(imageFileName);
        rawFoodImageFile = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Meal_PATH + "/" + preference.getProfileID() + "/" + imageFileName);
        if (!rawFoodImageFile.exists()) {
            // An empty file is created ahead of the camera write. A file that already has the same
            // name is reused as is.
            rawFoodImageFile.createNewFile();
        }
        return rawFoodImageFile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_item_auto_estimate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true, and any other item is passed to the superclass.
        boolean clickOK = true;
        switch (item.getItemId()) {
            // The home button leaves the same way as a camera cancel, with no result data.
            case android.R.id.home: {
                this.exit();
                break;
            }
            case R.id.measurementTable: {
                this.openMeasurementConversionTable();
                break;
            }
            case R.id.addFoodItem: {
                addFooditemToMeal();
                break;
            }
            default: {
                clickOK = super.onOptionsItemSelected(item);
            }
        }
        return clickOK;
    }


    public void openMeasurementConversionTable() {
        MeasurementConversionTableFragment newFragment = MeasurementConversionTableFragment.newInstance();
        String tag = "MeasurementConversion";
        newFragment.show(getFragmentManager(), tag);
    }

    /**
     * Fits the displayed photo inside a square 360dp on a side while keeping its aspect ratio. For
     * example, a 1080x1920 photo at 3x density gives a 1080px bound, so xScale is 1.0, yScale is
     * 0.5625, scale is 0.5625 and the result is 607x1080. scrollOffset then becomes 810.
     */
    public void updateMealImageFromBitmp() {
        int bounding;
        float xScale, yScale, scale;
        if (bitmap != null) {
            foodPhotoView.setImageBitmap(bitmap);
            Drawable drawing = foodPhotoView.getDrawable();
            // The bitmap is read back from the view's drawable. The null check ends the method
            // before any scaling when there is no drawable.
            if (drawing == null) {
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
            foodPhotoView.setImageBitmap(bitmap);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            bounding = AlroRexConfiguration.dpToPx(this, 360);

            // Compute the scaling ratio
            xScale = ((float) bounding) / width;
            yScale = ((float) bounding) / height;
            // Keep aspect ratio
            scale = (xScale <= yScale) ? xScale : yScale;

            // Set the scale ratio to a matrix
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Create a scaled bitmap using the matrix above
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            width = scaledBitmap.getWidth();
            height = scaledBitmap.getHeight();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = height;
            layoutParams.leftMargin = AlroRexConfiguration.dpToPx(this, 10);
            layoutParams.rightMargin = AlroRexConfiguration.dpToPx(this, 10);

            // y offset of the scroll view
            scrollOffset = (int) (height * 0.75);

        }
    }

    public int getLastLabelIndex() {
        return lastLabelIndex;
    }

    public void setLastLabelIndex(int lastLabelIndex) {
        this.lastLabelIndex = lastLabelIndex;
    }

    @Override
    public void onImageRecognitionDataReceived(boolean statusFlag, ArrayList<ImageRecognitionLabelEntity> _labelList,
                                               ArrayList<Boolean> parseStatusArrayList) {
        // On failure the user only sees a toast and the activity stays open, so they can retake
        // the photo.
        if (statusFlag) {
            // This flag was set in onActivityResult just before the upload started.
            if (uploadForRecognition) {
                foodItemAutoEstimateManager.setLabelList(_labelList);
                multiSelectFoodItems();
            } else {
                this.addSaveOnlyPhotoFooditemToMeal();
            }
        } else {
            Toast messageToast = Toast.makeText(this,
                    "Unable to recognize any food.\nPlease estimate manually or use SEARCH", Toast.LENGTH_LONG);
            messageToast.show();
        }
        return;
    }

    /**
     * An index of -1 means no choice was made. An index at or past the list size throws from get.
     * The item is built with portion 1, conversion factor 1 and zero nutrients, and is then passed
     * to the serving picker together with its label.
     */
    public void updateFoodAutoEstimateUIFromRecognitionLabel(int index) {
        ImageRecognitionLabelEntity imageRecognitionLabelEntity;
        if (index == -1 || foodItemAutoEstimateManager.getLabelList() == null)
            return;
        imageRecognitionLabelEntity = foodItemAutoEstimateManager.getLabelList().get(index);

        // save selected food into selectedFoodItem
        // set default value
        selectedFoodItem = new FoodItemEntity();
        selectedFoodItem.ID = imageRecognitionLabelEntity.ItemID;
        selectedFoodItem.name = imageRecognitionLabelEntity.Name;
        selectedFoodItem.portionSize = 1.0f;
        selectedFoodItem.CONV_FACTOR = 1.0f;
        selectedFoodItem.foodClass = "Not Given";
        selectedFoodItem.foodPhotoURL = imageFileName;
        selectedFoodItem.foodItemType = foodItemLogType;

        // set zero nutrition values
        selectedFoodItem.CHO = 0.0f;
        selectedFoodItem.Pro = 0.0f;
        selectedFoodItem.Fat = 0.0f;
        selectedFoodItem.Cals = 0.0f;
        selectedFoodItem.Fibers = 0.0f;
        selectedFoodItem.Sugars = 0.0f;

        selectedFoodItem.foodItemType = foodItemLogType;

        foodServingPicker.buildServingPicker(imageRecognitionLabelEntity, selectedFoodItem);
    }

    /**
     * The name is read back through the manager, so a name from a RecordMealEntity, when one is
     * set, is what gets displayed.
     */
    public void updateFoodItemName(String _mealName) {
        foodItemAutoEstimateManager.setFoodItemName(_mealName);
        mealNameTextView.setText(foodItemAutoEstimateManager.getFoodItemName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String resultType;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (intent != null) {
                            resultType = intent.getStringExtra("ResultType");
                            if (resultType != null) {

                                // ResultType comes from the camera screen. Values other than these
                                // three, or a missing extra, leave the activity open and the file
                                // in place.
                                switch (resultType) {

                                    case "Analyze":
                                        // The photo is stored while holding the activity's lock. A
                                        // null bitmap skips caching and leaves the image view
                                        // unchanged, because updateMealImageFromBitmp ignores
                                        // null.
                                        synchronized (this) {
                                            FoodItemPhotoStorageTask storeMealPhotoTask = new FoodItemPhotoStorageTask(this, mealImageEntity);
                                            bitmap = storeMealPhotoTask.storeMealPhoto(rawFoodImageFile);

                                            // cache the photo if it was stored
                                            if (bitmap != null) {
                                                storeMealPhotoTask.appendFoodPhotoToHttpDiskCache();
                                                storeMealPhotoTask.flush();
                                            }

                                            setBitmap(bitmap);
                                            updateMealImageFromBitmp();
                                        }
                                        // upload for food image recognition
                                        uploadForRecognition = true;
                                        UploadingImageForRecognitionAsyncTask uploadingImageForRecognitionAsyncTask
                                                = new UploadingImageForRecognitionAsyncTask(this, true);
                                        uploadingImageForRecognitionAsyncTask.setCallback(this);
                                        uploadingImageForRecognitionAsyncTask.execute(mealImageEntity);
                                        break;

                                    case "Save":
                                        synchronized (this) {
                                            FoodItemPhotoStorageTask storeMealPhotoTask = new FoodItemPhotoStorageTask(this, mealImageEntity);
                                            // The Save path stores and caches the photo but does
                                            // not display it, because the activity finishes once
                                            // the upload callback succeeds.
                                            bitmap = storeMealPhotoTask.storeMealPhoto(rawFoodImageFile);

                                            // cache the photo if it was stored
                                            if (bitmap != null) {
                                                storeMealPhotoTask.appendFoodPhotoToHttpDiskCache();
                                                storeMealPhotoTask.flush();
                                            }
                                        }
                                        // upload for save photo only
                                        uploadForRecognition = false;
                                        UploadingImageForRecognitionAsyncTask uploadingPhotoOnlyAsyncTask
                                                = new UploadingImageForRecognitionAsyncTask(this, false);
                                        uploadingPhotoOnlyAsyncTask.setCallback(this);
                                        uploadingPhotoOnlyAsyncTask.execute(mealImageEntity);
                                        break;

                                    case "Skipped":
                                        // Nothing is kept when the user skips, so the file made by
                                        // createImageFile is removed.
                                        rawFoodImageFile.delete();
                                        skipAutoEstimate();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        // Cancelling the camera deletes the file and closes this screen, so the
                        // screen never stays open without a photo.
                        rawFoodImageFile.delete();
                        this.exit();
                        break;

                    default:
                        break;
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The dialog receives the labels and the photo name, and the user's choices come back through
     * OnMutliFoodSelectionListener. With no label list the user sees a toast and stays here.
     */
    private void multiSelectFoodItems() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        String tag = "Select food items in the meal: ";
        if (foodItemAutoEstimateManager.getLabelList() != null) {
            MealNameAutoMultiSelectionFragment newFragment = MealNameAutoMultiSelectionFragment.newInstance(foodItemAutoEstimateManager.getLabelList(),
                    tag, imageFileName);
            newFragment.show(ft, tag);
        } else {
            Toast toast;
            CharSequence text = "empty prediction list";
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void OnMealLabelFragmentInteractionListener(String mealName, int selectedIndex) {
        // The item is built first, then the name, index and status text are updated from the same
        // selection.
        updateFoodAutoEstimateUIFromRecognitionLabel(selectedIndex);
        updateFoodItemName(mealName);
        setLastLabelIndex(selectedIndex);
        updateAutoEstimateUI();
    }

    @Override
    public void OnMutliFoodSelectionListener(ArrayList<Boolean> selectedIndexes) {
        // selectedIndexes runs parallel to the label list, so position i refers to label i. For
        // example, [true, false, true] picks labels 0 and 2. A flags list longer than the label
        // list throws from get.
        if (selectedIndexes == null || foodItemAutoEstimateManager.getLabelList() == null)
            return;
        multipleSelectedFoodItems = new ArrayList<>();
        ImageRecognitionLabelEntity imageRecognitionLabelEntity;
        FoodItemEntity foodItem;
        int index = 0;
        for (Boolean selected : selectedIndexes) {
            if (selected) {
                imageRecognitionLabelEntity = foodItemAutoEstimateManager.getLabelList().get(index);
                foodItem = new FoodItemEntity();
                foodItem.ID = imageRecognitionLabelEntity.ItemID;
                foodItem.name = imageRecognitionLabelEntity.Name;
                foodItem.foodClass = "Not Given";
                foodItem.foodPhotoURL = imageFileName;
                foodItem.foodItemType = foodItemLogType;

                // Only the first serving option is used, and its nutrient values are copied with a
                // conversion factor of 1. Labels with no options produce items whose nutrients and
                // serving fields are left unset.
                if (imageRecognitionLabelEntity.servingSizeOptions.size() >= 1 ) {
                    ServingSizeOption servingSizeOption = imageRecognitionLabelEntity.servingSizeOptions.get(0);

                    foodItem.Cals = servingSizeOption.getCalories();
                    foodItem.CHO = servingSizeOption.getCarbs();
                    foodItem.Pro = servingSizeOption.getProtein();
                    foodItem.Fat = servingSizeOption.getFat();
                    foodItem.Fibers = servingSizeOption.getFibre();
                    foodItem.Sugars = servingSizeOption.getSugar();

                    DietServingType dietServingType = new DietServingType();
                    // The serving size ID must be numeric, otherwise the NumberFormatException
                    // from parseInt propagates.
                    dietServingType.measureID = Integer.parseInt(servingSizeOption.getServingSizeID());
                    dietServingType.conv_factor = 1.0f;
                    dietServingType.servingType = servingSizeOption.getServingSize();

                    foodItem.servingSize = servingSizeOption.getServingSize();
                    foodItem.msrID = Integer.parseInt(servingSizeOption.getServingSizeID());
                    foodItem.servingTypes = null;
                    foodItem.servingTypes = new ArrayList<>();
                    foodItem.servingTypes.add(dietServingType);
                }
                multipleSelectedFoodItems.add(foodItem);
            }
            index++;
        }

        // The items are returned at once with RESULT_OK. If no flag was true, an empty but
        // non-null list is returned.
        this.addMultipleFooditemsToMeal();
    }
}
