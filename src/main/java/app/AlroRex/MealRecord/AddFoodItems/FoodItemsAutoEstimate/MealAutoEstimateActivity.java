/*
 * Runs a photo-based food estimate: as soon as the screen is created it opens the app camera with
 * a file on external storage as the output target, and it handles the camera result here.
 * "Analyze" compresses and caches the photo, shows it, then uploads it for recognition; "Save"
 * stores and uploads it without recognition; "Skipped" and cancel delete the file and close the
 * screen. The upload task calls back into onImageRecognitionDataReceived, which opens a
 * multi-selection dialog over the returned labels. The selection callback turns each chosen label
 * into a FoodItemEntity and returns the list to the caller through the result intent. The photo
 * name and file, the shared meal image entity and the uploadForRecognition flag carry state across
 * these asynchronous steps.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.AlroRex.UploadingManager.UploadingImageForRecognitionAsyncTask;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own listener for the upload task's recognition result and for both the single-label
 * and multi-label selection fragments, so all three callbacks land on this instance.
 */
public class MealAutoEstimateActivity extends Activity
        implements UploadingImageForRecognitionAsyncTask.OnImageRecognitionDataReceivedListener,MealNameAutoSelectionFragment.OnMealLabelFragmentInteractionListener,
        MealNameAutoMultiSelectionFragment.OnMutliFoodSelectionListener
{

    /**
     * Request code passed to startActivityForResult for the camera and matched in
     * onActivityResult; results carrying any other request code are ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 173;


    private ImageView mealPhotoView;

    /**
     * Handed to FoodItemPhotoStorageTask and then passed to the upload task's execute, so the
     * upload works on the same entity the storage step filled in.
     */
    public MealImageEntity mealImageEntity =null;
    /**
     * Assigned in createImageFile before the camera starts; onActivityResult later stores this
     * file or deletes it, so it must be set before any camera result arrives.
     */
    private File rawFoodImageFile;
    private Bitmap bitmap;
    /**
     * Holds "food_" plus the timestamp plus ".jpg"; it is returned to the caller as MealPhotoURL
     * and copied into every built food item's foodPhotoURL.
     */
    public String imageFileName;
    /**
     * Written just before an upload task starts and read in the recognition callback to choose
     * between showing the selection dialog and returning a save-only result.
     */
    private boolean uploadForRecognition;

    private AlroRexPreference preference;
    private FoodAutoEstimateServingsPicker foodServingPicker;
    private FoodItemAutoEstimateManager foodItemAutoEstimateManager;

    private int lastLabelIndex = 0;
    /**
     * Set in updateMealImageFromBitmp to three quarters of the displayed bitmap's height.
     */
    public int scrollOffset = 0;

    private FoodItemEntity selectedFoodItem = null;

    /**
     * Stays null until the multi-selection callback builds it; addMultipleFooditemsToMeal treats
     * null as nothing chosen and exits with RESULT_CANCELED.
     */
    private ArrayList<FoodItemEntity> multipleSelectedFoodItems = null;

    /**
     * Filled in step with multipleSelectedFoodItems, so the same position in both lists pairs a
     * food item with the label it came from.
     */
    private ArrayList<ImageRecognitionLabelEntity> imageRecognitionLabelEntities = null;


    private final int foodItemLogType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_meal_auto_estimate);
        // Must run before takeFoodItemPhoto, because createImageFile reads the profile ID from
        // preference and passes the file name to the manager.
        initModels();
        mealPhotoView = (ImageView)findViewById(R.id.mealAutoImageView);

        // The camera opens at once on creation, so this screen only shows a photo after the camera
        // returns with "Analyze".
        takeFoodItemPhoto();

    }




    private void initModels() {
        mealImageEntity = new MealImageEntity();

        preference = new AlroRexPreference(this);

        foodItemAutoEstimateManager = new FoodItemAutoEstimateManager(this);
        foodServingPicker = new FoodAutoEstimateServingsPicker(this);

    }


    private void addMultipleFooditemsToMeal(){

        if (multipleSelectedFoodItems!=null) {
            // Reuses the launching intent, so extras the caller supplied travel back together with
            // the ones added here.
            Intent intent = getIntent();
            intent.putParcelableArrayListExtra("MultipleSelectedFoodItems",multipleSelectedFoodItems);
            intent.putParcelableArrayListExtra("MultipleSelectedFoodItemImageEntities",imageRecognitionLabelEntities);
            intent.putExtra("MealPhotoURL", imageFileName);
            intent.putExtra("SaveOnly",false);
            // When this activity is embedded in a parent, the result is set on the parent, because
            // the parent is the one that reports back to the original caller.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }

            AlroRexConfiguration.activityAnimationLeave(MealAutoEstimateActivity.this);
            finish();
        } else {
            exit();
        }

    }


    /**
     * Returns RESULT_OK with SaveOnly=true and only the photo name, once a store-only upload
     * reports success.
     */
    private void addSaveOnlyPhotoFooditemToMeal(){

        Intent intent = getIntent();
        intent.putExtra("MealPhotoURL", imageFileName);
        intent.putExtra("SaveOnly",true);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        AlroRexConfiguration.activityAnimationLeave(MealAutoEstimateActivity.this);
        finish();

    }

    /**
     * Uses RESULT_CANCELED but still sends data with Skipped=true, so the caller can tell a
     * deliberate skip apart from exit(), which sends no data at all.
     */
    private void skipAutoEstimate(){
        Intent intent = getIntent();
        intent.putExtra("Skipped",true);
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        AlroRexConfiguration.activityAnimationLeave(MealAutoEstimateActivity.this);
        finish();

    }

    /**
     * Reports RESULT_OK with Recognized=false and the photo name, so the caller still gets the
     * stored photo when recognition fails.
     */
    private void foodItemsUnrecognized(){

        Intent intent = getIntent();
        intent.putExtra("MealPhotoURL", imageFileName);
        intent.putExtra("SaveOnly",false);
        intent.putExtra("Recognized",false);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        AlroRexConfiguration.activityAnimationLeave(MealAutoEstimateActivity.this);
        finish();

    }


    /**
     * Cancels with null data; used on camera cancel and when the multi-selection yields no list.
     */
    private void exit(){
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, null);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, null);
        }

        AlroRexConfiguration.activityAnimationLeave(MealAutoEstimateActivity.this);
        finish();
    }


    private void takeFoodItemPhoto() {


            Intent foodPhotoTakerIntent = new Intent(MealAutoEstimateActivity.this, AlroRexCameraActivity.class);
            foodPhotoTakerIntent.putExtra("GGCameraType", AlroRexCameraActivity.GGCameraType.FOOD_AUTO_ESTIMATE);
            // Stays null if createImageFile throws; the null check below then takes the skip path
            // instead of starting the camera.
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera writes the photo into the file created ahead of time, which is why
                // onActivityResult reads rawFoodImageFile rather than data from the returned
                // intent.
                foodPhotoTakerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(foodPhotoTakerIntent, REQUEST_TAKE_PHOTO);
            } else {
                skipAutoEstimate();
            }


    }


    private File createImageFile() throws IOException {
        // Create an image file name
        rawFoodImageFile = null;
        // For example, timestamp T gives imageFileName "food_T.jpg" and the file <external
        // storage><External_Meal_PATH>/<profileID>/food_T.jpg.
        String timeStamp = AlroRexConfiguration.meal_photo_df.format(new Date());
        imageFileName = "food_" + timeStamp + ".jpg";

        File SDFile = Environment.getExternalStorageDirectory();


        File mealPhotoDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Meal_PATH +
                "/" + preference.getProfileID());
        if (!mealPhotoDir.exists()) {
            // File.mkdir creates only the last directory level and its boolean result is not
            // checked; if it cannot create the directory, createNewFile below throws IOException,
            // and the caller then skips.
            mealPhotoDir.mkdir();

        }

        // The manager gets the same name that later appears as MealPhotoURL in the results.
        foodItemAutoEstimateManager.setFoodItemPhotoURL(imageFileName);

        rawFoodImageFile = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Meal_PATH +
                "/" + preference.getProfileID() + "/" + imageFileName);
        // An existing file with this name is reused rather than recreated.
        if (!rawFoodImageFile.exists()) {
            rawFoodImageFile.createNewFile();
        }


        return rawFoodImageFile;
    }


    private void updateMealImageFromBitmp() {
            // Does nothing when storage produced no bitmap, leaving the view empty.
            if (bitmap!=null) {
                mealPhotoView.setImageBitmap(bitmap);
                Drawable d = mealPhotoView.getDrawable();
                if (d != null) {
                    // The cast holds because setImageBitmap just installed a BitmapDrawable; the
                    // bitmap is read back from the view and set again.
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    mealPhotoView.setImageBitmap(b);

                    int bitmapWidth = b.getWidth();
                    int bitmapHeight = b.getHeight();

                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    params.height = bitmapHeight;
                    params.leftMargin = AlroRexConfiguration.dpToPx(this, 10);
                    params.rightMargin = AlroRexConfiguration.dpToPx(this, 10);


                    // For example, a bitmap 800 pixels tall gives scrollOffset = (int)(800 * 0.75)
                    // = 600.
                    scrollOffset = (int) (((float)bitmapHeight) * 0.75);
                }
            }


    }

    //update last selected label
    private void setLastLabelIndex(int lastLabelIndex) {
        this.lastLabelIndex = lastLabelIndex;
    }




    //called from async task when the image uploading and recognition is done
    @Override
    public void onImageRecognitionDataReceived(boolean success, ArrayList<ImageRecognitionLabelEntity> _labelList, ArrayList<Boolean> selectedIndexes) {

        // A failed upload or recognition always ends the screen through foodItemsUnrecognized,
        // whichever upload mode was used.
        if (success)
        {
                // The flag was set in onActivityResult before this upload started, so it tells
                // whether labels were requested.
                if (uploadForRecognition){
                    //keep retrieved label list
                    foodItemAutoEstimateManager.setLabelList(_labelList);
                    //show the food item selection dialog
                    multiSelectFoodItems(selectedIndexes);

                }else{
                    addSaveOnlyPhotoFooditemToMeal();
                }

        } else {
            // The toast is shown before finishing, and the photo name is still sent back to the
            // caller.
            Toast toast = Toast.makeText(this, getString(R.string.food_recog_not_found), Toast.LENGTH_LONG);
            toast.show();
            foodItemsUnrecognized();
        }
    }



    private void updateFoodAutoEstimateUIFromRecognitionLabel(int label_index) {


        // An index of -1 means no label was chosen, and a null label list leaves nothing to read;
        // in either case selectedFoodItem is left unchanged.
        if (label_index!=-1 && foodItemAutoEstimateManager.getLabelList()!=null) {
            //read ingredient data
            ImageRecognitionLabelEntity imageRecognitionLabelEntity =
                    foodItemAutoEstimateManager.getLabelList().get(label_index);
            //build serving picker
            selectedFoodItem = new FoodItemEntity();
            selectedFoodItem.ID = imageRecognitionLabelEntity.ItemID;
            selectedFoodItem.name = imageRecognitionLabelEntity.Name;
            // Portion and conversion factor start at 1 and every nutrient value at 0;
            // buildServingPicker receives both the label and this item.
            selectedFoodItem.portionSize = 1;
            selectedFoodItem.CONV_FACTOR = 1;
            selectedFoodItem.foodClass = "Not Given";
            selectedFoodItem.foodPhotoURL = imageFileName;
            selectedFoodItem.foodItemType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;
            selectedFoodItem.CHO = 0;
            selectedFoodItem.Pro = 0;
            selectedFoodItem.Fat = 0;
            selectedFoodItem.Cals = 0;
            selectedFoodItem.Fibers = 0;
            selectedFoodItem.Sugars = 0;
            selectedFoodItem.foodItemType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;


            foodServingPicker.buildServingPicker(imageRecognitionLabelEntity,selectedFoodItem);

        }
    }



    private void updateFoodItemName(String _mealName) {

        // Passes the chosen name to the shared manager, which also holds the photo name and the
        // label list.
        foodItemAutoEstimateManager.setFoodItemName(_mealName);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                switch (resultCode){
                    case Activity.RESULT_OK:
                        if (intent!=null) {
                            // The camera reports which button was pressed; a null intent, a null
                            // ResultType or any value other than the three cases below does
                            // nothing here.
                            String updateType = intent.getStringExtra("ResultType");
                            if (updateType!=null) {
                                switch (updateType) {
                                    case "Analyze":
                                        // Storage runs under the activity's lock; the compressed
                                        // bitmap from storeMealPhoto is cached and flushed only
                                        // when it is non-null.
                                        synchronized (this) {
                                            MealImageEntity mealImageEntity = this.mealImageEntity;
                                            FoodItemPhotoStorageTask foodItemPhotoStorageTask =
                                                    new FoodItemPhotoStorageTask(this, mealImageEntity);
                                            //dispatch image files first, retrieve the compressed bitmap
                                            bitmap = foodItemPhotoStorageTask.storeMealPhoto(rawFoodImageFile);
                                            if (bitmap != null) {
                                                foodItemPhotoStorageTask.appendFoodPhotoToHttpDiskCache();
                                                foodItemPhotoStorageTask.flush();
                                            }
                                            // Assigns the same bitmap again through the setter
                                            // before the view is updated from the field.
                                            this.setBitmap(bitmap);
                                            //update image in UI
                                            updateMealImageFromBitmp();
                                        }

                                        //the user wants to upload the photo for recognition
                                        uploadForRecognition = true;
                                        //allocate async task here
                                        UploadingImageForRecognitionAsyncTask uploadingTask = new UploadingImageForRecognitionAsyncTask(this, true);
                                        uploadingTask.setCallback(this);
                                        //begin uploading
                                        uploadingTask.execute(this.mealImageEntity);
                                        break;
                                    case "Save":
                                        //the user only wants to store the photo, without recognition
                                        synchronized (this) {
                                            MealImageEntity mealImageEntity = this.mealImageEntity;
                                            FoodItemPhotoStorageTask foodItemPhotoStorageTask =
                                                    new FoodItemPhotoStorageTask(this, mealImageEntity);
                                            //dispatch image files first, retrieve the compressed bitmap
                                            bitmap = foodItemPhotoStorageTask.storeMealPhoto(rawFoodImageFile);
                                            if (bitmap != null) {
                                                foodItemPhotoStorageTask.appendFoodPhotoToHttpDiskCache();
                                                foodItemPhotoStorageTask.flush();
                                            }
                                        }


                                        //tell the result function that this uploading is just for storing only
                                        uploadForRecognition = false;
                                        // Passing false makes this a store-only upload; its
                                        // success leads to addSaveOnlyPhotoFooditemToMeal.
                                        UploadingImageForRecognitionAsyncTask uploadingPhotoOnlyTask = new UploadingImageForRecognitionAsyncTask(this, false);
                                        //set the callback listener
                                        uploadingPhotoOnlyTask.setCallback(this);
                                        uploadingPhotoOnlyTask.execute(this.mealImageEntity);
                                        break;

                                    case "Skipped":
                                        // Removes the file created before the camera opened, since
                                        // no photo is kept on a skip.
                                        rawFoodImageFile.delete();
                                        skipAutoEstimate();
                                        break;
                                }
                            }

                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancelled camera also removes the file prepared in createImageFile
                        // before closing the screen.
                        rawFoodImageFile.delete();
                        exit();
                        break;
                }
            }
        }
    }



    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }




    private void multiSelectFoodItems(ArrayList<Boolean> selectedIndexes) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Adding to the back stack lets the back button dismiss the dialog.
        ft.addToBackStack(null);


        String tag = getString(R.string.food_estimation);
        if (foodItemAutoEstimateManager.getLabelList()!=null) {
            MealNameAutoMultiSelectionFragment newFragment = MealNameAutoMultiSelectionFragment
                    .newInstance(foodItemAutoEstimateManager.getLabelList(), tag, imageFileName);
            // Preselects the entries flagged by the recognition result, one boolean per label
            // position.
            newFragment.setSelectedIndexes(selectedIndexes);
            newFragment.show(ft, tag);
        }else{
            // With no label list no dialog opens and no result is set, so the screen stays open.
            Toast toast = Toast.makeText(this, "empty prediction list",
                    Toast.LENGTH_SHORT);
            toast.show();
        }


    }

    @Override
    public void OnMealLabelFragmentInteractionListener(String mealName,int selectedIndex) {
        // Builds the food item from the chosen label first, then records the name and the index.
        updateFoodAutoEstimateUIFromRecognitionLabel(selectedIndex);
        updateFoodItemName(mealName);
        setLastLabelIndex(selectedIndex);



    }

    @Override
    public void OnMutliFoodSelectionListener(ArrayList<Boolean> selectedIndexes) {
        // A null selection or a null label list builds nothing and sets no result.
        if (selectedIndexes!=null && foodItemAutoEstimateManager.getLabelList()!=null) {
            multipleSelectedFoodItems = new ArrayList<>();
            imageRecognitionLabelEntities = new ArrayList<>();
            // index advances for every entry, selected or not, so a flag at position i always maps
            // to label i; for example [true, false, true] picks labels 0 and 2.
            int index = 0;
            for (boolean res : selectedIndexes) {
                if (res){

                    ImageRecognitionLabelEntity imageRecognitionLabelEntity =
                            foodItemAutoEstimateManager.getLabelList().get(index);
                    FoodItemEntity foodItem = new FoodItemEntity();
                    foodItem.ID = imageRecognitionLabelEntity.ItemID;
                    foodItem.name = imageRecognitionLabelEntity.Name;
                    foodItem.foodClass = "Not Given";
                    foodItem.foodPhotoURL = imageFileName;
                    foodItem.foodItemType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;
                    //get the first serving type only
                    if (imageRecognitionLabelEntity.servingSizeOptions.size()>=1){
                        ServingSizeOption servingSizeOption = imageRecognitionLabelEntity.servingSizeOptions.get(0);
                        foodItem.Cals = servingSizeOption.getCalories();
                        foodItem.CHO = servingSizeOption.getCarbs();
                        foodItem.Pro = servingSizeOption.getProtein();
                        foodItem.Fat = servingSizeOption.getFat();
                        foodItem.Fibers = servingSizeOption.getFibre();
                        foodItem.Sugars = servingSizeOption.getSugar();
                        DietServingType dietServingType = new DietServingType();
                        // The serving size ID must be a decimal integer string, otherwise
                        // Integer.parseInt throws NumberFormatException.
                        dietServingType.measureID = Integer.parseInt(servingSizeOption.getServingSizeID());
                        dietServingType.conv_factor = 1.0f;
                        dietServingType.servingType = servingSizeOption.getServingSize();
                        foodItem.servingSize = servingSizeOption.getServingSize();
                        foodItem.msrID = Integer.parseInt(servingSizeOption.getServingSizeID());
                        foodItem.servingTypes = null;
                        // Replaces any serving list with one entry that describes the first
                        // option, using a conversion factor of 1.0.
                        foodItem.servingTypes = new ArrayList<>();
                        foodItem.servingTypes.add(dietServingType);

                    }
                    imageRecognitionLabelEntities.add(imageRecognitionLabelEntity);
                    multipleSelectedFoodItems.add(foodItem);

                }
                index++;
            }

            // Every selected label has been converted by now, so the result carries both lists and
            // the photo name back to the caller.
            addMultipleFooditemsToMeal();
        }
    }
}
