/*
 * An Android screen where the user enters a food's name, calories, carbs, protein, fat and serving
 * label, optionally with a photo, and logs it as a manual food item. onCreate loads any photo
 * named by the "MealPhotoURL" extra from the profile's external meal folder. Tapping the photo
 * opens the camera with a fresh target file, and onActivityResult stores, shows and uploads the
 * captured image. The Add action checks the name and calories, then saveFoodItem fills the shared
 * foodItemEntity and dietServingType, builds a request XML and starts an upload with this activity
 * as callback. OnManualFoodItemUploadedListener then saves the item locally and returns it with
 * RESULT_OK, or finishes with RESULT_CANCELED.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.FoodManualInputIDRequestXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.MealPhoto.FoodItemPhotoStorageTask;
import app.AlroRex.UploadingManager.UploadingImageForRecognitionAsyncTask;
import app.AlroRex.UploadingManager.UploadingManualFoodItemAsyncTask;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class ManualFoodItemInputActivity extends Activity implements UploadingManualFoodItemAsyncTask.OnManualFoodItemUploadedListener{
    /**
     * Holds only a file name, resolved against external storage + External_Meal_PATH + "/" +
     * profile ID. It is replaced by the intent extra, which may be null, and later by the camera
     * file's name.
     */
    private String imageFileName = "";
    public MealImageEntity mealImageEntity = null;
    public int scrollOffset = 0;
    /**
     * Lets onActivityResult recognise the return from the camera activity launched in
     * toCameraActivity.
     */
    private static final int REQUEST_TAKE_PHOTO = 174;
    /**
     * Set by createImageFile just before the camera starts, and read back in onActivityResult to
     * learn the captured file's name.
     */
    private File rawFoodImageFile;

    private AlroRexPreference preference;
    public FoodItemEntity foodItemEntity;
    private Bitmap bitmap;

    /**
     * Photo box width is the screen width times imageViewRatio minus widthOffsetDP converted to
     * pixels, and height is width times WidthHeightRatio. For example, a 1080 px screen at density
     * 3 gives 1080 - 60 = 1020 wide and 510 high.
     */
    static final float imageViewRatio = 1.0f;
    private static final float WidthHeightRatio = 0.5f;
    private static final float InitialHeightRatio = 0.5625f;
    private static final int widthOffsetDP = 20;
    private int imageWidth,imageHeight;
    private LinearLayout.LayoutParams mImageViewLayoutParams;

    private EditText foodNameEditText;
    private EditText foodCalEditText;
    private EditText foodCarbsEditText;
    private EditText foodFatEditText;
    private EditText foodProteinEditText;
    private EditText servingSizeEditText;
    private ImageView foodPhotoView;
    private CardView foodPhotoEditLayout;

    private String defaultServingSize = "1 Serving";
    /**
     * Nothing in this class changes this value, so the portion string built after upload always
     * starts with 1.
     */
    private int servingSize = 1;

    private AlroRexDBManager dbManager;

    DietServingType dietServingType;

    /**
     * Shows group_item_bg while the view is touched and clears it on ACTION_UP; every other
     * action, including moves, sets the highlight. Returning false leaves the event unconsumed, so
     * the photo's click listener still fires.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(R.color.transparent);
                    break;
                default:
                    v.setBackgroundResource(R.color.group_item_bg);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_item_input);

        // Null when the caller sent no such extra; initAutoEstimateUI checks for null and empty
        // before loading.
        imageFileName = getIntent().getStringExtra("MealPhotoURL");
        // Must come before initAutoEstimateUI, which reads preference.getProfileID() to build the
        // photo path.
        initModels();
        initAutoEstimateUI();
    }

    public void initModels(){
        mealImageEntity = new MealImageEntity();
        preference = new AlroRexPreference(this);

        foodItemEntity = new FoodItemEntity();

        dietServingType = new DietServingType();
        dbManager = new AlroRexDBManager(this);

    }

    private void initAutoEstimateUI() {
        this.foodNameEditText = (EditText)findViewById(R.id.foodNameEditText);
        this.foodCalEditText = (EditText)findViewById(R.id.foodCalEditText);
        this.foodCarbsEditText = (EditText)findViewById(R.id.foodCarbsEditText);
        this.foodProteinEditText = (EditText)findViewById(R.id.foodProteinEditText);
        this.foodFatEditText = (EditText)findViewById(R.id.foodFatEditText);
        this.servingSizeEditText = (EditText)findViewById(R.id.servingSizeEditText);

        this.foodPhotoView = (ImageView)findViewById(R.id.foodPhoto);

        foodPhotoView.setOnTouchListener(onTouchListener);

        //the default estimation size for food as 1 serving;
        servingSizeEditText.setHint(defaultServingSize);
        foodNameEditText.setHint("myfood");
        foodCalEditText.setHint("0 kcals");
        foodCarbsEditText.setHint("0 g");
        foodProteinEditText.setHint("0 g");
        foodFatEditText.setHint("0 g");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Converts the dp offset to pixels, e.g. 20 dp at density 2.0 rounds to 40 px.
        float density = getResources().getDisplayMetrics().density;
        int pixel = Math.round(widthOffsetDP * density);

        imageWidth = (int)(metrics.widthPixels * imageViewRatio) - pixel;
        imageHeight = (int)(imageWidth * WidthHeightRatio);

        mImageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        if (imageFileName != null && !imageFileName.equals("")) {
            File SDFile = android.os.Environment
                    .getExternalStorageDirectory();
            try {

                FileInputStream fis = new FileInputStream(SDFile.getAbsolutePath()
                        + AlroRexConfiguration.External_Meal_PATH + "/"
                        + preference.getProfileID() + "/" + imageFileName);


                Log.i("InputActivity", "File Name:" + SDFile.getAbsolutePath()
                        + AlroRexConfiguration.External_Meal_PATH + "/"
                        + preference.getProfileID() + "/" + imageFileName);

                // decodeStream yields null for data it cannot decode, in which case
                // updateMealImageFromBitmp changes nothing.
                setBitmap(BitmapFactory.decodeStream(fis));
                fis.close();

                updateMealImageFromBitmp();

            } catch (Exception e) {
                // Any failure, such as a missing file, is only logged, and the photo view keeps
                // its layout default.
                Log.i("InputActivity", "No such file" + SDFile.getAbsolutePath()
                        + AlroRexConfiguration.External_Meal_PATH + "/"
                        + preference.getProfileID() + "/" + imageFileName);
            }
        }
        foodPhotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toCameraActivity();

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manual_food, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private void saveFoodItem(){

        // Every manual item gets a serving type with conversion factor 1.0 and measure ID 1000000,
        // labelled "1 Serving" unless the user typed a label below.
        foodItemEntity.servingSize = defaultServingSize;
        dietServingType.conv_factor = 1.0f;
        dietServingType.measureID = 1000000;
        dietServingType.servingType = defaultServingSize;

        foodItemEntity.name = foodNameEditText.getText().toString();

        try {
        // getText() returns an Editable, so the length test is what skips empty fields; an empty
        // field leaves the entity's existing value for that nutrient.
        if (!foodCalEditText.getText().equals("") && foodCalEditText.getText().length()>0){
            foodItemEntity.Cals = Float.parseFloat(foodCalEditText.getText().toString());
        }
        if (!foodCarbsEditText.getText().equals("") && foodCarbsEditText.getText().length()>0){
            foodItemEntity.CHO = Float.parseFloat(foodCarbsEditText.getText().toString());
        }
        if (!foodProteinEditText.getText().equals("") && foodProteinEditText.getText().length() > 0){
            foodItemEntity.Pro = Float.parseFloat(foodProteinEditText.getText().toString());
        }
        if (!foodFatEditText.getText().equals("") && foodFatEditText.getText().length() > 0){
            foodItemEntity.Fat = Float.parseFloat(foodFatEditText.getText().toString());
        }
        } catch (NumberFormatException e) {
            // Parsing stops at the first bad field, and fields parsed before it stay written to
            // foodItemEntity. For example, calories "120" and carbs "12a" set Cals to 120, show
            // this toast and return before any upload.
            Toast.makeText(ManualFoodItemInputActivity.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();
            return;
        }
        // A typed label replaces the default serving label; only dietServingType is changed, not
        // foodItemEntity.servingSize.
        if (!servingSizeEditText.getText().toString().equals("") && servingSizeEditText.getText().toString().length() > 0){
            dietServingType.servingType = servingSizeEditText.getText().toString();
        }

        FoodManualInputIDRequestXMLManager foodManualInputIDRequestXMLManager = new FoodManualInputIDRequestXMLManager(this);
        AlroRexPreference alroRexPreference = new AlroRexPreference(this);

        // Only the profile ID and foodItemEntity go into the request, so the serving label typed
        // above is not part of it.
        foodManualInputIDRequestXMLManager.updateFoodItemManualRequestXML(alroRexPreference.getProfileID(), foodItemEntity);


        UploadingManualFoodItemAsyncTask uploadingManualFoodItemAsyncTask = new UploadingManualFoodItemAsyncTask(this);
        // The upload result arrives in OnManualFoodItemUploadedListener, which finishes the save.
        uploadingManualFoodItemAsyncTask.setCallback(this);
        uploadingManualFoodItemAsyncTask.execute(foodManualInputIDRequestXMLManager.getManualFoodInputRequestString());


    }

    /**
     * Returns the item to the caller by reusing the launching intent as the result. A null photo
     * URL becomes "" before the entity is attached. When this activity is embedded in a parent,
     * the result is set on the parent instead.
     */
    public void addFoodItemToMeal(){

        if(foodItemEntity!=null){
            Intent intent = getIntent();
            if (foodItemEntity.foodPhotoURL == null) {
                foodItemEntity.foodPhotoURL = "";
            }
            intent.putExtra("SelectedFoodItem", foodItemEntity);
            // May be null when no photo was passed in and none was taken.
            intent.putExtra("MealPhotoURL", imageFileName);

            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            AlroRexConfiguration.activityAnimationLeave(this);
            finish();
        }else{
            exit();
        }
    }


    /**
     * Finishes with RESULT_CANCELED and no data, on the parent when embedded; reached from the
     * home button, a failed upload or a null entity.
     */
    public void exit(){
        if(getParent()==null){
            setResult(Activity.RESULT_CANCELED,null);
        }else{
            getParent().setResult(Activity.RESULT_CANCELED, null);
        }
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }


    /**
     * If the target file cannot be created, the IOException is only printed and the camera never
     * starts, so the tap has no visible effect.
     */
    private void toCameraActivity() {
        Intent intent = new Intent(this, AlroRexCameraActivity.class);
        intent.putExtra("GGCameraType",
                AlroRexCameraActivity.GGCameraType.GENERIC);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created


        if (photoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }


    /**
     * Builds "food_<timestamp>.jpg" in the profile's meal folder. File.mkdir creates only the last
     * directory level, so External_Meal_PATH itself must already exist. A file that already has
     * the name is reused, not replaced.
     */
    private File createImageFile() throws IOException {


        rawFoodImageFile = null;
        // Create an image file name
        String timeStamp = AlroRexConfiguration.meal_photo_df
                .format(new Date());
        String newImageFileName = "food_" + timeStamp + ".jpg";


        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File SDFile = android.os.Environment.getExternalStorageDirectory();

        File mealPhotoDir = new File(SDFile.getAbsolutePath()
                + AlroRexConfiguration.External_Meal_PATH + "/"
                + preference.getProfileID());
        if (!mealPhotoDir.exists()) {
            mealPhotoDir.mkdir();
        }
        rawFoodImageFile = new File(SDFile.getAbsolutePath()
                + AlroRexConfiguration.External_Meal_PATH + "/"
                + preference.getProfileID() + "/" + newImageFileName);

        if (!rawFoodImageFile.exists()) {
            rawFoodImageFile.createNewFile();
        }

        return rawFoodImageFile;
    }

    /**
     * Does nothing without a bitmap; otherwise it sizes the view to the computed box and
     * CENTER_CROP fills it, cropping any overflow.
     */
    public void updateMealImageFromBitmp(){
        if(bitmap!=null){
            foodPhotoView.setImageBitmap(bitmap);
            foodPhotoView.setLayoutParams(mImageViewLayoutParams);
            foodPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_add:
                boolean canAddFood = true;
                // Each check runs even after an earlier one fails, so an empty name and empty
                // calories show two toasts.
                if(foodNameEditText.getText().length()==0){
                    canAddFood = false;
                    Toast.makeText(ManualFoodItemInputActivity.this,R.string.food_name_not_enter,Toast.LENGTH_SHORT).show();
                }
                String calsString = foodCalEditText.getText().toString();
                if(calsString.length()==0){
                    canAddFood = false;
                    Toast.makeText(ManualFoodItemInputActivity.this,R.string.food_calories_zero,Toast.LENGTH_SHORT).show();
                }else if(calsString.equals("0") || calsString.equals("0.0")){
                    canAddFood = false;
                    Toast.makeText(ManualFoodItemInputActivity.this,R.string.food_calories_zero,Toast.LENGTH_SHORT).show();
                }

                if(canAddFood){
                    saveFoodItem();
                }

                result = true;
                break;
            // The up/home button leaves without a result, the same as a failed upload.
            case android.R.id.home:
                exit();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO
                && resultCode == Activity.RESULT_OK) {

            // Only the name is kept, matching the folder-relative form used when loading and when
            // the result is returned.
            imageFileName = rawFoodImageFile.getName();
            // store the captured photo, show it and send it for recognition
            synchronized (this) {
                FoodItemPhotoStorageTask foodItemPhotoStorageTask = new FoodItemPhotoStorageTask(
                        this, mealImageEntity);
                // The storage task, built with mealImageEntity, turns the raw capture into the
                // bitmap to show; null means nothing usable was stored.
                bitmap = foodItemPhotoStorageTask.storeMealPhoto(rawFoodImageFile);

                // The cache append and flush run only when a bitmap came back.
                if (bitmap != null) {
                    foodItemPhotoStorageTask
                            .appendFoodPhotoToHttpDiskCache();
                    foodItemPhotoStorageTask.flush();
                }
                setBitmap(bitmap);

                updateMealImageFromBitmp();
            }

            // Sends the same mealImageEntity the storage task was given, so the upload depends on
            // storeMealPhoto having run first.
            UploadingImageForRecognitionAsyncTask uploadingTask = new UploadingImageForRecognitionAsyncTask(
                    this, false);
            uploadingTask.execute(mealImageEntity);



        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void OnManualFoodItemUploadedListener(boolean success, String myFoodID) {
        if(success){
            foodItemEntity.ID = myFoodID;
            // Stores the photo file name, or "" when none, so the returned entity never carries a
            // null URL from this path.
            foodItemEntity.foodPhotoURL = imageFileName == null ? "" : imageFileName;
            foodItemEntity.foodItemType = AlroRexConfiguration.MANUAL_LOGTYPE;
            // For example, servingSize 1 with a typed label "cup" gives "1 (cup) ", and with no
            // label gives "1 (1 Serving) ".
            foodItemEntity.selectedPortionSizeString = servingSize + " (" + dietServingType.servingType +") ";
            foodItemEntity.servingTypes.add(dietServingType);
            // The database is opened for the current profile, written once and closed before the
            // screen finishes.
            dbManager.open(preference.getProfileID());
            dbManager.insertMyFoodRecord(foodItemEntity);
            dbManager.close();


            // Only reached on success, after the local insert, so the caller receives the entity
            // carrying the new ID.
            addFoodItemToMeal();
        }else{
            exit();
        }
    }
}
