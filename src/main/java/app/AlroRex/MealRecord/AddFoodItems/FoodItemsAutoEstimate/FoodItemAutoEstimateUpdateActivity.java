/*
 * An activity that shows one auto-estimated food item passed in through the launching intent, lets
 * a serving picker adjust it, and returns the result to the caller. onCreate reads the intent
 * extras, fills the nutrient labels and builds the picker. When the item has a photo name, it also
 * loads the photo from a disk LRU cache and scales it to a 360 dp box. The menu actions finish
 * with RESULT_OK and an intent carrying the picker's current item with an UpdateType of Update or
 * Remove, or with RESULT_CANCELED for the home button. The cache is opened and closed again within
 * each image load.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.Main.AlroRexPreference;
import com.jakewharton.disklrucache.DiskLruCache;
import app.AlroRex.Util.ImageCache;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;

public class FoodItemAutoEstimateUpdateActivity extends Activity
{
	/**
	 * The cache is opened with one value per entry, so index 0 is the only stream an entry holds.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	private static final String HTTP_CACHE_DIR = "thumbs";
	/**
	 * The cache is opened only when the cache directory's volume has more usable space than this.
	 */
	private static final int HTTP_CACHE_SIZE = 40 * 1024 * 1024; // 40MB
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private TextView mealNameTextView;
	private TextView calsLabel;
	private TextView choLabel;
	private TextView fiberLabel;
	private TextView proLabel;
	private TextView fatLabel;
	private TextView sugarLabel;
	private TextView netChoLabel;
	private Bitmap bitmap;
	private File mHttpCacheDir;
	private DiskLruCache mHttpDiskCache;
	/**
	 * Cleared and announced through notifyAll under mHttpDiskCacheLock once initHttpDiskCache
	 * finishes, whether or not the cache opened.
	 */
	private boolean mHttpDiskCacheStarting = true;
	private final Object mHttpDiskCacheLock = new Object();
	private ImageView foodPhotoView;
	private FoodItemEntity selectedFoodItem = null;
	private ImageRecognitionLabelEntity imageRecognitionLabelEntity = null;
	private final int foodItemLogType = AlroRexConfiguration.AUTOESTIMATE_LOGTYPE;
	private FoodAutoEstimateServingsPicker foodServingPicker;
	private AlroRexPreference preference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_item_auto_estimate_update);
		// The models must be read first, because updateAutoEstimateUI reads selectedFoodItem and
		// preference.
		initalModels();
		initAutoEstimateUI();
	}
	public void initAutoEstimateUI()
	{
		choLabel = (TextView) findViewById(R.id.carbAmount);
		fiberLabel = (TextView) findViewById(R.id.fiberAmount);
		proLabel = (TextView) findViewById(R.id.proAmount);
		fatLabel = (TextView) findViewById(R.id.fatAmount);
		calsLabel = (TextView) findViewById(R.id.calsAmount);
		netChoLabel = (TextView) findViewById(R.id.netCarbAmount);
		sugarLabel = (TextView) findViewById(R.id.sugarAmount);
		foodPhotoView = (ImageView) findViewById(R.id.mealUPCImageView);
		mealNameTextView = (TextView)findViewById(R.id.foodName);
		try
		{
			// A ParseException is only printed, so labels filled before the failure keep their
			// text and the rest keep the layout's text.
			updateAutoEstimateUI();

		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_fooditem_update, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.removeFoodItem:
				removeFooditemToMeal();
				return true;

			case R.id.updateFoodItem:
				updateFooditemToMeal();
				return true;

			case android.R.id.home:
				exit();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}
	
	public void updateFooditemToMeal()
	{
		if (foodServingPicker != null)
		{
			// A portion of zero or less turns an update into a removal, so the caller never gets
			// an Update with no portion.
			if(foodServingPicker.getCurrentSelectedFoodItem().portionSize>0)
			{
				Intent intent = getIntent();
				intent.putExtra("SelectedFoodItem", foodServingPicker.getCurrentSelectedFoodItem());
				intent.putExtra("UpdateType", "Update");
				// Inside a parent activity, the result is set on the parent instead of on this
				// one.
				if (getParent() == null)
				{
					setResult(RESULT_OK, intent);
				}
				else
				{
					this.getParent().setResult(RESULT_OK, intent);
				}
				AlroRexConfiguration.activityAnimationLeave(this);
				finish();
			}
			else
			{
				removeFooditemToMeal();
			}
		}
	}

	public void removeFooditemToMeal()
	{
		if (foodServingPicker != null)
		{
			Intent intent = getIntent();
			// A removal still sends the picker's current item, so the caller can tell which item
			// to drop.
			intent.putExtra("SelectedFoodItem", foodServingPicker.getCurrentSelectedFoodItem());
			intent.putExtra("UpdateType", "Remove");
			if (getParent() == null)
			{
				setResult(RESULT_OK, intent);
			}
			else
			{
				this.getParent().setResult(RESULT_OK, intent);
			}
			AlroRexConfiguration.activityAnimationLeave(this);
			finish();
		}
		else
		{
			exit();
		}

	}

	public void initalModels()
	{
		selectedFoodItem = (FoodItemEntity) getIntent().getParcelableExtra("SelectedFoodItem");
		imageRecognitionLabelEntity = (ImageRecognitionLabelEntity) getIntent().getParcelableExtra("SelectedImageLabelEntity");
		// updateAutoEstimateUI replaces this picker with a new one, and that later picker is the
		// one the menu actions read.
		foodServingPicker = new FoodAutoEstimateServingsPicker(this);
		// A missing item only shows a short toast; onCreate still goes on to build the UI.
		if (selectedFoodItem == null)
		{
			Context context = FoodItemAutoEstimateUpdateActivity.this;
			CharSequence text = "FoodDB error!";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
		preference = new AlroRexPreference(this);

	}

	public void exit()
	{
		if (getParent() == null)
		{
			// Cancelling sends no intent, so the caller gets neither SelectedFoodItem nor
			// UpdateType.
			setResult(RESULT_CANCELED, null);
		}
		else
		{
			this.getParent().setResult(RESULT_CANCELED, null);
		}
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}
	
	public void updateAutoEstimateUI() throws ParseException
	{
		mealNameTextView.setText(selectedFoodItem.name);
		// Carbohydrate, protein and fat go through the locale-aware formatter and get a gram
		// suffix, while calories are cast to int instead, so 215.6 shows as 215 kcal.
		choLabel.setText(AlroRexConfiguration.parseLocacleFloatString(FoodItemAutoEstimateUpdateActivity.this,
				selectedFoodItem.CHO) + " (g)");
		// Fibre, sugar and net carbs always show a dash here, whatever the item holds.
		fiberLabel.setText(" - ");
		sugarLabel.setText(" - ");
		netChoLabel.setText(" - ");
		proLabel.setText(AlroRexConfiguration.parseLocacleFloatString(FoodItemAutoEstimateUpdateActivity.this,
				selectedFoodItem.Pro) + " (g)");
		fatLabel.setText(AlroRexConfiguration.parseLocacleFloatString(FoodItemAutoEstimateUpdateActivity.this,
				selectedFoodItem.Fat) + " (g)");
		calsLabel.setText(((int) selectedFoodItem.Cals + " kcal"));
	
		foodServingPicker = new FoodAutoEstimateServingsPicker(this);
		if (selectedFoodItem != null)
		{
			foodServingPicker.buildServingPicker(imageRecognitionLabelEntity, selectedFoodItem);
		}
		String imageURL = selectedFoodItem.foodPhotoURL;
		// An empty photo name means no image. Otherwise the name is joined to the download base,
		// "images/" and the profile ID, and that full string is what the cache key is hashed from.
		if (!imageURL.equals(""))
		{
			imageURL = getResources().getString(R.string.PhotoDowningURL) + "images/" + preference.getProfileID() + "/" + imageURL;
			// The load runs on the calling thread and only reads the disk cache, so a photo that
			// is not cached leaves bitmap null and nothing is shown.
			generateBitmapFromDiskCache(imageURL);		
			updateMealImageFromBitmp();
		}
	}
	
	public void updateMealImageFromBitmp()
	{
		if (bitmap != null)
		{
			foodPhotoView.setImageBitmap(bitmap);
			Drawable drawing = foodPhotoView.getDrawable();
			if (drawing == null)
			{
				return;
			}
			Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
			foodPhotoView.setImageBitmap(bitmap);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// The scale is uniform, and the smaller ratio wins so the image fits a 360 dp square.
			// At density 2 the target is 720 px, so a 1440x960 bitmap gives ratios 0.5 and 0.75,
			// both become 0.5, and the result is 720x480.
			int newWidth = AlroRexConfiguration.dpToPx(this, 360);
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newWidth) / height;
			if (scaleWidth <= scaleHeight)
			{
				scaleHeight = scaleWidth;
			}
			else
			{
				scaleWidth = scaleHeight;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

			width = bitmap.getWidth();
			height = bitmap.getHeight();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.height = height;
			lp.leftMargin = AlroRexConfiguration.dpToPx(this, 10);
			lp.rightMargin = AlroRexConfiguration.dpToPx(this, 10);

		}
	}

	private void initHttpDiskCache()
	{
		// The directory is created before the space check, so getUsableSpace measures a path that
		// exists.
		if (!mHttpCacheDir.exists())
		{
			mHttpCacheDir.mkdirs();
		}
		synchronized (mHttpDiskCacheLock)
		{
			if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE)
			{
				try
				{
					// The cache is opened with app version 1 and one value per entry; an
					// IOException leaves it null, which makes generateBitmapFromDiskCache skip the
					// read.
					mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
				} catch (IOException e)
				{
					mHttpDiskCache = null;
				}
			}
			mHttpDiskCacheStarting = false;
			mHttpDiskCacheLock.notifyAll();
		}
	}

	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache)
	{
		// First read the bounds only, then decode with inSampleSize set
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels, and the
		// second pass decodes at the sample size chosen from them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		return bitmap;
	}
	
	public void generateBitmapFromDiskCache( String imageURL)
	{
		Bitmap bitmap = null;
		mHttpCacheDir = ImageCache.getDiskCacheDir(FoodItemAutoEstimateUpdateActivity.this, HTTP_CACHE_DIR);
		initHttpDiskCache();
		final String key = ImageCache.hashKeyForDisk(imageURL);
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;
		DiskLruCache.Snapshot snapshot = null;
		// With no open cache, the whole read is skipped and bitmap is set to null below.
		if (mHttpDiskCache != null)
			try
			{
				// A cache miss leaves the descriptor null, so nothing is decoded.
				if ((snapshot = mHttpDiskCache.get(key)) != null)
				{
					fileInputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
					fileDescriptor = fileInputStream.getFD();
				}
				if (fileDescriptor != null)
				{
					// The bitmap is decoded towards 800x600; calculateInSampleSize chooses how far
					// to reduce it.
					bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, 800, 600, null);
				}
				if (fileInputStream != null)
				{
					try
					{
						fileInputStream.close();
					} catch (IOException e)
					{
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed here only when no descriptor was obtained, because the path
				// that got one closes the stream itself.
				if (fileDescriptor == null && fileInputStream != null)
				{
					try
					{
						fileInputStream.close();
					} catch (IOException e)
					{
					}
				}
				if (snapshot != null)
				{
					snapshot.close();
				}
				try
				{
					// The cache is closed after every read, so each call opens it again through
					// initHttpDiskCache.
					mHttpDiskCache.close();
				} catch (IOException e)
				{
				}
			}

		// The field is assigned even when the result is null, which clears any earlier image.
		this.bitmap = bitmap;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within both limits keep 1, meaning full size.
		if (height > reqHeight || width > reqWidth)
		{

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			long totalPixels = width * height / inSampleSize;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels > totalReqPixelsCap)
			{
				inSampleSize *= 2;
				totalPixels /= 2;
			}
		}
		return inSampleSize;
	}

}
