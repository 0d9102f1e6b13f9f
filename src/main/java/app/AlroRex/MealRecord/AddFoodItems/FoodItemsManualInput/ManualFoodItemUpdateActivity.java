/*
 * Shows one food item for editing: its name, nutrient labels, a photo, and a serving picker
 * (ManualFoodServingsUpdatePicker) that rewrites the item's portion fields in place. The item
 * arrives as the "SelectedFoodItem" parcelable extra; onCreate reads it through initModels and
 * then builds the views in updateAutoEstimateUI. A stored photo is loaded from a DiskLruCache
 * keyed by the hashed download URL, and tapping the photo starts the camera, whose result
 * onActivityResult stores, caches and uploads. The menu ends the screen with RESULT_CANCELED, or
 * RESULT_OK carrying the edited item and an "UpdateType" of "Update" or "Remove".
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.MealPhoto.FoodItemPhotoStorageTask;
import app.AlroRex.UploadingManager.UploadingImageForRecognitionAsyncTask;
import com.jakewharton.disklrucache.DiskLruCache;
import app.AlroRex.Util.ImageCache;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class ManualFoodItemUpdateActivity  extends Activity {
	
// Fields	
	private ImageView foodPhotoView;
	private	TextView			mealNameTextView;	
	/**
	 * Name of the item's photo file; empty means no photo is loaded, and after a successful
	 * capture it holds the new file's name.
	 */
	private String imageFileName = "";
	
	/**
	 * Handed to FoodItemPhotoStorageTask and then to the upload task in onActivityResult.
	 */
	public MealImageEntity mealImageEntity = null;
	private FoodItemEntity selectedFoodItem = null;
	private AlroRexPreference preference;
	
	// Meal Nutriiton Labels
	private TextView calsLabel;
	private TextView choLabel;
	private TextView proLabel;
	private TextView fatLabel;
	
	/**
	 * Photo currently shown; set from the disk cache in generateBitmapFromDiskCache or from the
	 * camera result, and null when neither produced an image.
	 */
	private Bitmap bitmap;
	/**
	 * Target file given to the camera in toCameraActivity and read back in onActivityResult, so
	 * createImageFile must have run before the result arrives.
	 */
	private File rawFoodImageFile;
	
//  Serving size/type info picker
	private ManualFoodServingsUpdatePicker foodServingsUpdatePicker;
	
// Http disk cache
    private static final int DISK_CACHE_INDEX = 0;
    private 			File 			mHttpCacheDir;
    /**
     * Opened only when the cache directory has more than HTTP_CACHE_SIZE bytes of usable space,
     * otherwise null and no cached photo is loaded; guarded by mHttpDiskCacheLock and closed in
     * onDestroy.
     */
    private 			DiskLruCache 	mHttpDiskCache;
    private static final String 	HTTP_CACHE_DIR = "thumbs";
    private static final int		HTTP_CACHE_SIZE = 40 * 1024 * 1024; // 40MB
    private static final int 	IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Cleared, with a notifyAll on mHttpDiskCacheLock, once initHttpDiskCache finishes, whether or
     * not the cache opened.
     */
    private boolean mHttpDiskCacheStarting = true;
    private final Object mHttpDiskCacheLock = new Object();	
    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_TAKE_PHOTO = 174;	
//////////////////////////////// "On" event handlers ///////////////////////////////////////////////////
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_item_manual_update);
    	initModels();    	
    	// initModels() already finished the activity when no food item was passed
    	if ( selectedFoodItem == null )
    		return;
    	updateAutoEstimateUI();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing under the same lock that initHttpDiskCache uses keeps a close and an open from
        // interleaving; the field is then nulled so later reads see no cache.
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.close();
                } catch (IOException e) {}
                mHttpDiskCache = null;
            }
        }
    }
    
    // Models
    public void initModels(){
    	mealImageEntity = new MealImageEntity();
    	preference 		= new AlroRexPreference(this);
    	// Null when the caller sent no item; the block below then finishes the activity.
    	selectedFoodItem	= getIntent().getParcelableExtra("SelectedFoodItem");   
    	
    	// error handling, toast the error back to it's parent
		if ( selectedFoodItem == null ){
			CharSequence text  	= "FoodDB error!";
			int duration  		= Toast.LENGTH_SHORT;
			final Toast toast 	= Toast.makeText(this, text, duration);
			toast.show();
			// exit() reports RESULT_CANCELED and finishes, but control returns here and onCreate
			// continues.
			exit();
		}
    }
    
    private void updateAutoEstimateUI(){
    	
    	mealNameTextView	= (TextView)findViewById(R.id.foodName);
    	calsLabel = (TextView)findViewById(R.id.foodCalEditText);
    	choLabel = (TextView)findViewById(R.id.foodCarbsEditText);
    	proLabel = (TextView)findViewById(R.id.foodProteinEditText);
    	fatLabel = (TextView)findViewById(R.id.foodFatEditText);
    	foodPhotoView	= (ImageView)findViewById(R.id.foodPhoto);
    	
    	// The touch listener only tints the background; its false return lets the click listener
    	// below still get the tap.
    	foodPhotoView.setOnTouchListener(onTouchListener);
    	foodPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toCameraActivity();
			}
    	});
    	
    	// Set Texts:
    	mealNameTextView.setText(selectedFoodItem.name);
    	// Values are cast to int, so 12.7 kcal shows as "12 kcals"; unless a wheel is missing from
    	// the layout, the picker built below overwrites these labels with portion-scaled values.
    	calsLabel.setText((int)selectedFoodItem.Cals+" kcals");
    	choLabel.setText((int)selectedFoodItem.CHO+" g");
    	proLabel.setText((int)selectedFoodItem.Pro+" g");
    	fatLabel.setText((int)selectedFoodItem.Fat+" g");

    	// The picker gets the same item object, so the portionSize, servingSize and other fields
    	// it sets are the ones sent back in the result intent.
    	foodServingsUpdatePicker = new ManualFoodServingsUpdatePicker(this, selectedFoodItem);    	
    	foodServingsUpdatePicker.buildServingPicker(selectedFoodItem.foodItemType);
    	
    	imageFileName = selectedFoodItem.foodPhotoURL;
    	if ( !imageFileName.equals("") ){
    		// The URL is the configured base, "images/", the profile ID and the file name; it is
    		// only hashed into a cache key here, never fetched.
    		String imageFullFileName = this.getResources().getString(R.string.PhotoDowningURL)+"images/"+preference.getProfileID() + "/" + imageFileName;
        	generateBitmapFromDiskCache(imageFullFileName);
    		// Shows whatever generateBitmapFromDiskCache left in bitmap; on a cache miss that is
    		// null and the view is not changed.
    		updateMealImageFromBitmp();    		
    	}
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fooditem_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
    	
    	updateFoodItem();
    	
        boolean selected = true;
        int id = item.getItemId();
    	switch (id) {
			case android.R.id.home:
					// Home leaves with RESULT_CANCELED.
					exit();
					break;
			case R.id.removeFoodItem:
					removeFooditemToMeal();
					break;
			case R.id.updateFoodItem:
					// Returns the item only when its portion is above zero; otherwise this falls
					// through to removal.
					updateFooditemToMeal(); 
					break;
						
			default:
				selected = super.onOptionsItemSelected(item);
				break;
		}
        
        return selected;
    }
    
//////////////////////////////// Helper functions ///////////////////////////////////////////////////
    private void updateFoodItem(){
    	// Called at the start of every menu action, including Home, so the result intent carries
    	// the latest photo name.
    	selectedFoodItem.foodPhotoURL = imageFileName;
    }
    
    public void exit(){
    	// getParent() is non-null only when this activity is embedded in another, and then the
    	// parent's result is the one delivered.
    	if ( getParent() == null ){
    		setResult(Activity.RESULT_CANCELED, null);
    	}              		
    	else{
    		getParent().setResult(Activity.RESULT_CANCELED, null);
    	}		    		
    	AlroRexConfiguration.activityAnimationLeave(this);
    	finish();
    }
    
    @SuppressWarnings("unused")
	private void toCameraActivity(){
    	// Start the image capture intent to take photo
    	Intent intent = new Intent(this, AlroRexCameraActivity.class);    	    	
    	intent.putExtra("GGCameraType", AlroRexCameraActivity.GGCameraType.GENERIC);
 
    	// If the file cannot be created the camera is not started and the tap does nothing.
    	File photoFile = null;
    	try {
			photoFile = createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	if ( photoFile != null ){
    		// EXTRA_OUTPUT tells the camera activity where to write the image; the same File stays
    		// in rawFoodImageFile for onActivityResult.
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
    		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    	}
    	
    }
    
    private File createImageFile() throws IOException {
    	rawFoodImageFile		= null;
    	// Two captures whose timestamps format to the same string share one file, since an
    	// existing file is kept rather than recreated.
    	String timeStamp 	=  AlroRexConfiguration.meal_photo_df.format(new Date());
    	String imageFileName 	= "food_"+timeStamp+".jpg";// Image File Name     
    	
    	File SDFile 			= Environment.getExternalStorageDirectory();    	
    	
    	// Target Food Photo storage URI 
    	File mealPhotoDir = 
    			new File (SDFile.getAbsolutePath()+ AlroRexConfiguration.External_Meal_PATH+"/"+preference.getProfileID());    	
        if (!mealPhotoDir.exists()){
        	// mkdir creates only the last directory level, so the path above it must already exist
        	// for createNewFile below to succeed.
        	mealPhotoDir.mkdir();
        }

        rawFoodImageFile 		= new File(SDFile.getAbsolutePath()+ AlroRexConfiguration.External_Meal_PATH+
			"/"+preference.getProfileID()+"/" + imageFileName);
    	if( !rawFoodImageFile.exists() ) {
    		rawFoodImageFile.createNewFile();
    	}

        return rawFoodImageFile;
    }

    /********************************
     *
     * update the meal image view with current/new bitmap
     *
     **********************************/
    public void updateMealImageFromBitmp()
    {

        // With no bitmap the view is left untouched.
        if( bitmap != null ) {

            // set the photo
            foodPhotoView.setImageBitmap(bitmap);
            // get the layout drawing
            Drawable drawing = foodPhotoView.getDrawable();

            // holds the bitmap
            Bitmap bitmap;

            // make sure the photo shows
            if( drawing != null ) {

                // retrieve bitmap from image view
                bitmap = ((BitmapDrawable) drawing).getBitmap();

                // show the bitmap
                foodPhotoView.setImageBitmap(bitmap);

                // dimensions
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();

                // image size of 360 dp width or height
                // but first convert the size of the width from dp to px
                final int REQUIRED_SIZE = AlroRexConfiguration.dpToPx(this, 360);

                // real scale
                float scale = REQUIRED_SIZE / width;

                // if height is the larger edge
                if ( scale > (REQUIRED_SIZE / height) ) {
                    // instead use the height scale
                    scale = REQUIRED_SIZE / height;
                }

                // The scale above is the smaller of REQUIRED_SIZE/width and REQUIRED_SIZE/height,
                // so the longer edge ends at REQUIRED_SIZE: with 720 px and an 800×600 bitmap,
                // width gives 0.9 and height 1.2, 0.9 is kept, giving 720×540.
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                // createBitmap with the matrix returns a new scaled bitmap, filtered because the
                // last argument is true.
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true);
                width = resizedBitmap.getWidth();
                height = resizedBitmap.getHeight();

                // layout parameters sized to the scaled photo
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = (int) height;
                params.leftMargin = AlroRexConfiguration.dpToPx(this, 10);
                params.rightMargin = AlroRexConfiguration.dpToPx(this, 10);
            }
        }
    }
    
    /********************************
    *
    * Load Bitmap data from disk Cache
    *
    **********************************/   
   private void initHttpDiskCache() {
       // mkdirs also creates any missing parent directories.
       if (!mHttpCacheDir.exists()) {
           mHttpCacheDir.mkdirs();
       }
       synchronized (mHttpDiskCacheLock) {
           if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
               try {
                   // App version 1 and one value per entry, which is why entries are read at
                   // DISK_CACHE_INDEX 0.
                   mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
               } catch (IOException e) {
                   mHttpDiskCache = null;
               }
           }
           mHttpDiskCacheStarting = false;
           mHttpDiskCacheLock.notifyAll();
       }
   }
   
   public static Bitmap decodeSampledBitmapFromDescriptor(
           FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {

       // Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight
       // without allocating pixels; the second decodes at the reduced size chosen by
       // calculateInSampleSize.
       final BitmapFactory.Options options = new BitmapFactory.Options();
       options.inJustDecodeBounds = true;
       BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

       // Calculate inSampleSize
       options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

       // Decode bitmap with inSampleSize set
       options.inJustDecodeBounds = false;
       return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
   }
   
   /**
    * Always replaces this.bitmap, so a miss, an I/O error or an unopened cache leaves it null.
    */
   public void generateBitmapFromDiskCache(String imageURL) {
       // Set up disk cache
       mHttpCacheDir 	= ImageCache.getDiskCacheDir(this, HTTP_CACHE_DIR);
       initHttpDiskCache();
       
       // Set up bitmap
       Bitmap bitmap = null;
       // The key is the hash of the full URL, so the URL must match the one used when the photo
       // was cached.
       final String key = ImageCache.hashKeyForDisk(imageURL);
       FileInputStream fileInputStream = null; 
       FileDescriptor fileDescriptor = null;
       if (mHttpDiskCache != null) {
           try {
               final DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
               if (snapshot != null) {
                   fileInputStream = (FileInputStream)snapshot.getInputStream(DISK_CACHE_INDEX);
                   fileDescriptor = fileInputStream.getFD();
               }
               if (fileDescriptor != null) {
                   // Decoding is bounded by 800×600 through calculateInSampleSize, independent of
                   // the view's size.
                   bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, 800, 600, null);
               }
               if (fileInputStream != null) {
                   try {
                       fileInputStream.close();
                   } catch (IOException e) {}
               }
           } catch (IOException e) {
               e.printStackTrace();
           } finally {
               // Closes the stream when an exception struck after it was opened but before a
               // descriptor was obtained; on the normal path it was already closed above.
               if (fileDescriptor == null && fileInputStream != null) {
                   try {
                       fileInputStream.close();
                   } catch (IOException e) {}
               }
           }
       }
       this.bitmap = bitmap;
   }
   
   
   /**
    * Returns a power of two, 1 when the image already fits the request; the first loop halves
    * while both halves stay above the request, the second keeps halving while the pixel count
    * exceeds twice the requested area.
    */
   public static int calculateInSampleSize(
           BitmapFactory.Options options, int reqWidth, int reqHeight) {
       // Raw height and width of image
       final int height = options.outHeight;
       final int width = options.outWidth;
       int inSampleSize = 1;

       if (height > reqHeight || width > reqWidth) {

           // Calculate ratios of height and width to requested height and width
           final int halfHeight = height / 2;
           final int halfWidth = width / 2;

           // Calculate the largest inSampleSize value that is a power of 2 and keeps both
           // height and width larger than the requested height and width.
           while ((halfHeight / inSampleSize) > reqHeight
                   && (halfWidth / inSampleSize) > reqWidth) {
               inSampleSize *= 2;
           }

           // This offers some additional logic in case the image has a strange
           // aspect ratio. For example, a panorama may have a much larger
           // width than height. In these cases the total pixels might still
           // end up being too large to fit into memory. So we should be more
           // aggressive with sample down the image (=larger inSampleSize).

           long totalPixels = (width * height) / inSampleSize;

           // Anything more than 2x the requested pixels we'll sample down further
           final long totalReqPixelsCap = ((reqWidth * reqHeight) * 2);

           // For a 3264×2448 image and an 800×600 request the first loop stops at 4 (1224/4=306 is
           // not above 600); totalPixels is 7990272/4=1997568 against a cap of 960000, so this
           // loop doubles twice to 16 (998784, then 499392).
           while (totalPixels > totalReqPixelsCap) {
               inSampleSize *= 2;
               totalPixels /= 2;
           }
       }
       return inSampleSize;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

       // Any other request code or a cancelled capture is ignored.
       if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
       {
           synchronized(this) {

               FoodItemPhotoStorageTask foodItemPhotoStorageTask = new FoodItemPhotoStorageTask(
                       this, mealImageEntity);
               // storeMealPhoto reads the captured file and returns its bitmap; on null,
               // imageFileName keeps the old name and nothing is added to the cache.
               bitmap = foodItemPhotoStorageTask.storeMealPhoto(rawFoodImageFile);
               if (bitmap != null) {
                   imageFileName = rawFoodImageFile.getName();
                   foodItemPhotoStorageTask.appendFoodPhotoToHttpDiskCache();
                   foodItemPhotoStorageTask.flush();
               }
               this.setBitmap(bitmap);
               updateMealImageFromBitmp();
           }
           // The upload runs even when storing produced no bitmap.
           UploadingImageForRecognitionAsyncTask uploadingTask =
                   new UploadingImageForRecognitionAsyncTask(this, false);
           uploadingTask.execute(mealImageEntity);
       }
   }
   
   View.OnTouchListener onTouchListener = new View.OnTouchListener(){
    	   @Override
           public boolean onTouch(View v, MotionEvent event) {
       	   // Any action other than ACTION_UP, including ACTION_DOWN and ACTION_MOVE, shows the
       	   // pressed colour.
       	   if ( event.getAction() == MotionEvent.ACTION_UP )
       		   v.setBackgroundResource(R.color.transparent);
       	   else
       		   v.setBackgroundResource(R.color.group_item_bg);
       	   
               return false;
           }
   };
   
   public Bitmap getBitmap() {
       return bitmap;
   }

   public void setBitmap(Bitmap bitmap) {
       this.bitmap = bitmap;
   }
    
    public void updateFooditemToMeal(){
    	// A zero or negative portion is treated as a request to remove the item.
    	if ( selectedFoodItem != null && selectedFoodItem.portionSize > 0 ){
			// The launching intent is reused as the result, so its other extras are returned too.
			Intent intent =  getIntent(); 
			intent.putExtra("SelectedFoodItem", selectedFoodItem);     
			intent.putExtra("UpdateType", "Update");
        	if ( getParent() == null ){
        		setResult(Activity.RESULT_OK, intent);
        	}              		
        	else{
        		getParent().setResult(Activity.RESULT_OK, intent);
        	}		    		
        	AlroRexConfiguration.activityAnimationLeave(this);
        	finish();
  		} 
		else{
			removeFooditemToMeal();
		}
    }

	
	public void removeFooditemToMeal(){
		// With no item the screen just cancels through exit().
		if ( selectedFoodItem!= null ){
			Intent intent =  getIntent(); 
			intent.putExtra("SelectedFoodItem", selectedFoodItem);   
			intent.putExtra("UpdateType", "Remove");
        	if ( getParent() == null ){
        		setResult(Activity.RESULT_OK, intent);
        	}              		
        	else{
        		getParent().setResult(Activity.RESULT_OK, intent);
        	}		    		
        	AlroRexConfiguration.activityAnimationLeave(this);
        	finish();
		}	
		else{
			exit();
		}
	}
}
