/*
 * Turns a camera photo into a square meal image. It decodes the photo at reduced size, rotates it
 * by its EXIF orientation, crops the centre square, saves it as JPEG over the original file, and
 * fills in the MealImageEntity and a download URL. storeMealPhoto must run first, because
 * saveBitmap, putMealPhotoToStream and appendFoodPhotoToHttpDiskCache use the path, cropped bitmap
 * and URL it leaves in fields. The cache step opens a DiskLruCache under a lock and stores the
 * cropped image under a hash of that URL; flush writes and closes the cache. A progress dialog is
 * shown when the object is built and dismissed when storeMealPhoto ends.
 */
package app.AlroRex.MealRecord.MealPhoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.Main.AlroRexPreference;
import com.jakewharton.disklrucache.DiskLruCache;
import app.AlroRex.Util.ImageCache;

import com.AlroRex.GlucoGuideplus.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class FoodItemPhotoStorageTask{

	private Activity mContext;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Filled in by storeMealPhoto after a successful crop.
	 */
	MealImageEntity mealImageEntity;

	private Bitmap bitmap; 
	private Bitmap croppedBitmap;
	
	private AlroRexPreference alroRexPreference;
	private String mealImageNamePath;

	private static final String TAG = "MealPhotoStorage";
	private static final String HTTP_CACHE_DIR = "thumbs";
	/**
	 * The cache opens only if the directory has more usable space than this.
	 */
	private static final int HTTP_CACHE_SIZE = 40 * 1024 * 1024; // 40MB
	private static final int DISK_CACHE_INDEX = 0;
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private DiskLruCache mHttpDiskCache;

	private File mHttpCacheDir;
	/**
	 * Set to false under the lock after each open attempt, and notifyAll wakes any thread waiting
	 * on the lock.
	 */
	private boolean mHttpDiskCacheStarting = true;
	private final Object mHttpDiskCacheLock = new Object();

	
	private String imageURL;
	
	/**
	 * Shows the dialog at once, so this object must be built on the UI thread.
	 */
	public FoodItemPhotoStorageTask(Activity context, MealImageEntity _mealEntityImage) {
		mContext = context;
		
		mealImageEntity = _mealEntityImage;
		
		//initialize progress dialog
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("Processing meal images..");
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.food_photo_processing_message));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * Initializes the disk cache. Note that this includes disk access so this
	 * should not be executed on the main/UI thread.
	 */
	private void initHttpDiskCache() {
        if (!mHttpCacheDir.exists()) {
            mHttpCacheDir.mkdirs();
        }
        synchronized (mHttpDiskCacheLock) {
            // If space is too small, mHttpDiskCache keeps its earlier value, which is null on the
            // first call.
            if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
                try {
                    // Uses app version 1 and one value per entry, which matches DISK_CACHE_INDEX
                    // 0.
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
                } catch (IOException e) {
                    mHttpDiskCache = null;
                }
            }
            mHttpDiskCacheStarting = false;
            mHttpDiskCacheLock.notifyAll();
        }
    }
	
	public Bitmap storeMealPhoto(File foodPhoto) {
		try {
			alroRexPreference = new AlroRexPreference(mContext);
			// For profile "0" the photo file is left as it is. The entity is still filled in,
			// using a path and cropped bitmap from any earlier call, or null if there was none.
			if (!alroRexPreference.getProfileID().equals("0")) {
	
			    int targetW = 800;
			    int targetH = 600;
			
			    // Get the dimensions of the bitmap
			    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			    // This pass reads only the width and height, without decoding pixels.
			    bmOptions.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(foodPhoto.getAbsolutePath(), bmOptions);
					
				ExifInterface exif = new ExifInterface(foodPhoto.getPath());
			    int photoW = bmOptions.outWidth;
			    int photoH = bmOptions.outHeight;
			
			    // Determine how much to scale down the image
			    int scaleFactor = Math.max(photoW/targetW, photoH/targetH);
			
			    // Decode the image file into a scaled-down Bitmap
			    bmOptions.inJustDecodeBounds = false;
			    bmOptions.inSampleSize = scaleFactor;
			    bmOptions.inPurgeable = true;
			    
			    mealImageNamePath = foodPhoto.getAbsolutePath();
				
				bitmap = BitmapFactory.decodeFile(foodPhoto.getAbsolutePath(), bmOptions);

				// The image is rotated before its orientation is tested, so the crop follows the
				// upright image.
				bitmap = rotateBitmap(bitmap, exif);

			    int orientation;
			    
			    // A square image takes the landscape branch with a crop offset of 0.
			    if(bitmap.getHeight() > bitmap.getWidth()){
			    	orientation = 1;
			    }
			    else{
			    	orientation = 2;
			    }
				
			    int squareSideLength;
				if (orientation == 1){
					squareSideLength = bitmap.getWidth();
				}
				else{
					squareSideLength = bitmap.getHeight();
				}
				
				//calculate cropping dimensions
				int cropDimension = 0;
				//crop portrait image
				if (orientation == 1){
					// A portrait image of 612x816 gives an offset of (816-612)/2 = 102. The
					// 612-pixel square is taken starting 102 rows down.
					cropDimension = (bitmap.getHeight() - bitmap.getWidth())/2;
				}
				else{ 
					//crop landscape image
					cropDimension = (bitmap.getWidth() - bitmap.getHeight())/2;
				}
				
				
				if (orientation == 2){
					// A landscape image of 816x612 gives the square starting 102 columns in.
					croppedBitmap = Bitmap.createBitmap(bitmap, cropDimension, 0, squareSideLength, squareSideLength);
				}	
				else{
					croppedBitmap = Bitmap.createBitmap(bitmap, 0, cropDimension, squareSideLength, squareSideLength);
				}
				
				// The crop is written to a ".tmp" file first, so the original photo is deleted
				// only after a successful write. If the write fails, the temp file is removed and
				// the thrown IOException makes the method return null.
				File croppedFile = new File(mealImageNamePath + ".tmp");
				if (!writeBitmap(croppedBitmap, croppedFile)) {
					croppedFile.delete();
					throw new IOException("Could not save cropped photo");
				}
				foodPhoto.delete();
				croppedFile.renameTo(foodPhoto);
			}
	
		} catch (Exception e) {
	    	// Any failure dismisses the dialog and returns null without touching the entity.
	    	Log.e("BitmapFactory", "Unable to decode stream: " + e);
			e.printStackTrace();
			mProgressDialog.dismiss();
			return null;
		}
		mProgressDialog.dismiss();
		
		//set meal photo object details
		mealImageEntity.mealPhotoUserID = ""+ alroRexPreference.getProfileID();		
		mealImageEntity.mealPhotoName = mealImageNamePath;
		mealImageEntity.mealPhotoDate = AlroRexConfiguration.meal_photo_df.format(Calendar.getInstance().getTime());
 		
		//get image name and URL
		String imageName = foodPhoto.getName();
		// The URL is the resource base + "images/" + profile ID + "/" + file name. It also serves
		// as the disk cache key.
		imageURL = mContext.getResources().getString(R.string.PhotoDowningURL) + "images/" + alroRexPreference.getProfileID() + "/" + imageName;
		
		return croppedBitmap;
	}
	
	public void saveBitmap(Bitmap bm){
		// Overwrites the photo path from the last storeMealPhoto call with bm as JPEG at quality
		// 90.
		writeBitmap(bm, new File(mealImageNamePath));
	}
	
	private boolean writeBitmap(Bitmap bm, File file){
		try {

		    FileOutputStream out = new FileOutputStream(file);
		    // Returns whether the bitmap was compressed; any exception makes it return false.
		    boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);

		    out.flush();
		    out.close();
		    return ok;
		} catch (Exception e) {
		   Log.e("Could not save", e.toString());
		   return false;
		}
	}
	
    public void flush() {
        if (mHttpDiskCache != null) {
            try {
                mHttpDiskCache.flush();
                // After this the cache is closed, and appendFoodPhotoToHttpDiskCache must reopen
                // it.
                mHttpDiskCache.close();
            } catch (IOException e) {
                Log.e(TAG, "flush - " + e);
            }
        }
    }
    
    
    public boolean putMealPhotoToStream(OutputStream outputStream){
    	boolean isSuccess = false;
    	
    	if (croppedBitmap != null){
    		    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		    // Re-encodes the cropped bitmap as JPEG at quality 90 in memory, then copies it
    		    // byte by byte through buffers.
    		    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
    		    byte[] bitmapdata = bos.toByteArray();
    		    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

    	        BufferedInputStream in = new BufferedInputStream(bs, IO_BUFFER_SIZE);
    	        BufferedOutputStream out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
    	        
	    	    try {
	    	        int b;
	    	        while ((b = in.read()) != -1) {
	    	            out.write(b);
	    	        }
					// True only when the whole copy finishes. The finally block also closes the
					// caller's stream.
					isSuccess = true;	
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	    finally {			    
			        try {
			        	if (out != null) {
			        		out.close();
			        	}
			        	if (in != null) {
			        		in.close();
			        	}
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}	    		        
	    	    
	     }
    	
    	return isSuccess;
    }
    
    public void appendFoodPhotoToHttpDiskCache(){
    	
        // Add to disk cache
        mHttpCacheDir = ImageCache.getDiskCacheDir(mContext, HTTP_CACHE_DIR);
        initHttpDiskCache();

        final String key = ImageCache.hashKeyForDisk(imageURL);
        FileInputStream fis = null;
    
            if (mHttpDiskCache != null) {
                boolean success = false;
                
                try {
            		DiskLruCache.Editor editor;
					editor = mHttpDiskCache.edit(key);
	                // A null editor means the entry cannot be edited now, and the image is not
	                // cached.
	                if (editor != null) {
	                	if (putMealPhotoToStream(editor.newOutputStream(DISK_CACHE_INDEX))){
	                            // The entry is committed only after the full image is written;
	                            // otherwise the edit is aborted so no partial entry remains.
	                            mHttpDiskCache.flush();
	                            editor.commit();
	                		}
	                		else{
	                			editor.abort();
	                		}
	                    
	                }
				} catch (IOException e) {
					Log.e(TAG, "Cache Meal Image " + e);
				}
                catch (IllegalStateException e) {
					Log.e(TAG, "Cache Meal Image " + e);
				}
                 finally{
                	 if (!success && fis != null){
                    	try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}	                    
                     }
                 }   	
            }               
    }
    
	/**
	 * Only the three plain rotations map to degrees. Flipped, transposed, undefined and normal
	 * values all give 0.
	 */
	private static int exifToDegrees(int exifOrientation) { 
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }              
	    return 0; 
	} 
	
	public static Bitmap rotateBitmap(Bitmap bitmap, ExifInterface exif) 
	{
	    Matrix matrix = new Matrix();
	    
	    // With a null exif or null bitmap, the input bitmap is returned unchanged.
	    if (exif != null && bitmap != null){
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
		    int rotate = exifToDegrees(orientation);
		    	    
		    matrix.postRotate(rotate);
		    // Makes a new bitmap with filtering on; a rotation of 90 or 270 swaps the width and
		    // height.
		    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
	    }
	    
	    return bitmap;
	}
}
