/*
 * Builds the rows of a meal-history list from a list of recorded meals, showing the last list
 * entry first. If the list is empty when the adapter is built, it reports a single row and shows
 * an instruction image instead of meals. Each meal row gets a label, a date shown as today,
 * yesterday or a formatted date, a score colored by band, and a photo. The photo URL is built from
 * string resources and the user's profile ID, and is loaded only if setImageFetcher was called
 * before rows are drawn. The row count and placeholder flag are fixed in the constructor and
 * change only through setSize and setIntialFlag.
 */
package app.AlroRex.MealRecord;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Util.ImageFetcher;
import app.AlroRex.Util.RecyclingImageView;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class AlroRexDietMainListAdapter extends ArrayAdapter{

	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance of this adapter shares one list. Building a second adapter or
	 * calling setMealEntities replaces the list that all instances read, but no instance's cached
	 * size changes.
	 */
	private static ArrayList<RecordMealEntity> mealEntities;
	private Date today = new Date();
	/**
	 * Both dates are taken once, at construction. An adapter kept past midnight still compares
	 * meal dates against the day it was created.
	 */
	private Date yesterday = new Date(today.getTime()-AlroRexConfiguration.dayInMilisecs);
	private int size;
	/**
	 * True only when the list was empty at construction; getView then ignores the list and always
	 * inflates the instruction row.
	 */
	private boolean intialFlag;
	private int lastPosition=-1;
	private int imageWidth;
	private int imageHeight;
	private ImageFetcher imageFetcher;
	private LinearLayout.LayoutParams mImageViewLayoutParams;
	private LinearLayout.LayoutParams mInitialImageViewLayoutParams;
    static final float imageViewRatio = 1f;
    private static final float InitialHeightRatio = 9f/16f;
    private static final float WidthHeightRatio = 1f/2f;
    private static final int widthOffsetDP = 20;
    private AlroRexPreference preference;
    private String userID;
    
	public AlroRexDietMainListAdapter(Activity context, ArrayList<RecordMealEntity> _mealEntities) {
        super(context, 0, _mealEntities);
        mContext = context;
        mealEntities = _mealEntities;
        inflater = LayoutInflater.from(mContext);
        // An empty list still reports one row, so the instruction row has a slot to appear in.
        // Meals added to the list later do not raise getCount, because size is cached here.
        if(mealEntities.size()==0){
        	intialFlag = true;
        	size=1;
        }
        else{
        	intialFlag = false;
        	size=mealEntities.size();
        }
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float deviceDensity = mContext.getResources().getDisplayMetrics().density;
		// Example: a 1080-pixel-wide screen at density 3 gives a 60-pixel offset, so meal images
		// are 1020x510. The instruction image is 1020 wide and 1080*9/16 = 607 pixels high,
		// truncated from 607.5.
		int widthOffsetPixels = Math.round(widthOffsetDP * deviceDensity);

        imageWidth = (int) (displayMetrics.widthPixels* imageViewRatio) - widthOffsetPixels;
        imageHeight = (int) (imageWidth* WidthHeightRatio);
        int initialImageHeight = (int) (displayMetrics.widthPixels* InitialHeightRatio);

        mImageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        mInitialImageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, initialImageHeight);
        
        preference = new AlroRexPreference(mContext);
		// The profile ID becomes a folder in each meal photo URL built in getView.
		userID = preference.getProfileID();
    }    

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public int getCount() {
		return size;
	}

	public Object getItem(int index) {
		if(mealEntities.size()==0)
			return null;
		// Reverses the order: with three meals, index 0 returns the element at list position 2, so
		// the newest-appended meal comes first.
		int convertedIndex = getCount()-index-1; 
		return mealEntities.get(convertedIndex);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int location, View arg1, ViewGroup arg2) {
		
		View dietHistoryListItemView;

		// Placeholder mode. Every position gets the same instruction layout, sized by the initial
		// layout params.
		if(intialFlag==true){

			dietHistoryListItemView = inflater.inflate(R.layout.gg_activity_diet_main_instruction,null);

			ImageView instructionImageView = (ImageView) dietHistoryListItemView.findViewById(R.id.instructionImageView);
			instructionImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			instructionImageView.setLayoutParams(mInitialImageViewLayoutParams);

			// The instruction image is shown only; it does not react to taps.
			instructionImageView.setClickable(false);
			instructionImageView.setEnabled(false);
		}
		else{
			// The same reversal as getItem, using the cached size. The list must still hold at
			// least size entries when a row is drawn.
			RecordMealEntity recordMealEntity = mealEntities.get(size - 1 - location);

			String imageURL = null;

			// A null or empty photo name falls back to the default meal photo under the same base
			// URL.
			if(recordMealEntity.getMealPhotoURL()==null||recordMealEntity.getMealPhotoURL().equals("")){
				imageURL = mContext.getResources().getString(R.string.PhotoDowningURL)+mContext.getResources().getString(R.string.DefaultMealPhotoURL);
				Log.d("UMFIAK not found",imageURL);
			}
			else{
				imageURL = mContext.getResources().getString(R.string.PhotoDowningURL)+ "images/"+ userID + "/"+recordMealEntity.getMealPhotoURL();
				Log.d("UMFIAK found",imageURL);
			}
			
			
			Date mealTime = null;
			try {
				// If the stored time cannot be parsed, mealTime stays null, and the date text
				// keeps whatever the layout defines.
				mealTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(recordMealEntity.getMealTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			dietHistoryListItemView = inflater.inflate(R.layout.gg_activity_diet_main_history_fooditem,null);
			LinearLayout imageLayout = (LinearLayout)dietHistoryListItemView.findViewById(R.id.contentFeedImageLayout);

			TextView mealTypeText = (TextView) dietHistoryListItemView.findViewById(R.id.mealType);
			int foodItemSize = 0; 
			if(recordMealEntity.getFoodItemsInMeal()!=null)
				foodItemSize = recordMealEntity.getFoodItemsInMeal().size();
			
			// Example: a meal with three food items shows its type name from the mealTypes array,
			// then ", 3 item(s).", then the calories and " kcal". The meal type value must be a
			// valid index into that array. A non-empty meal name replaces this whole label.
			String mealTypeTextString = mContext.getResources().getStringArray(R.array.mealTypes)[recordMealEntity.getMealType()] +", "+ foodItemSize + " item(s)." + " " + recordMealEntity.getCalories() + " kcal";
			if(recordMealEntity.getMealName().equals(""))				
				mealTypeText.setText(mealTypeTextString);
			else
				mealTypeText.setText(recordMealEntity.getMealName());
			
			
			TextView mealDateText = (TextView) dietHistoryListItemView.findViewById(R.id.contentDateText);
			if(mealTime!=null){
				mealDateText.setText(AlroRexConfiguration.dateDF.format(mealTime));
				String dateString = AlroRexConfiguration.dateDF.format(mealTime);
				// The plain formatted date is set first. It is overwritten when the date string
				// matches today's or yesterday's, as formatted at construction.
				if(dateString.equals(AlroRexConfiguration.dateDF.format(today)))
					mealDateText.setText(mContext.getResources().getString(R.string.content_feed_date_today));
				if(dateString.equals(AlroRexConfiguration.dateDF.format(yesterday)))
					mealDateText.setText(mContext.getResources().getString(R.string.content_feed_date_yesterday));
			}
			
			TextView mealScoreText = (TextView) dietHistoryListItemView.findViewById(R.id.mealScore);
			float mealScore = recordMealEntity.getMealScore();
			mealScoreText.setText(""+(int)mealScore);
			// Bands: up to 59 is red, above 59 up to 79 is yellow, and above 79 is green. The band
			// uses the float value but the text shows it truncated, so 59.5 displays as 59 in
			// yellow.
			if(mealScore<=59){
				mealScoreText.setTextColor(mContext.getResources().getColor(R.color.progressBarRed));
			}
			else if(mealScore>59&&mealScore<=79){
				mealScoreText.setTextColor(mContext.getResources().getColor(R.color.progressBarYellow));
			}
			else{
				mealScoreText.setTextColor(mContext.getResources().getColor(R.color.progressBarGreen));
			}
			
			// A new image view is created for each call and added to the freshly inflated row. It
			// is sized by the shared layout params and crops to fill them.
			RecyclingImageView imageView = new RecyclingImageView(mContext);
			imageView.setId(R.id.mealImageView);
            imageView.setLayoutParams(mImageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Records the most recently drawn position; this class only exposes it through
            // getLastPosition.
            lastPosition = location;

            // Without a fetcher set beforehand, the image view is added empty.
            if (imageFetcher != null) {
	            imageFetcher.loadImage(imageURL, imageView);
	        }
	        imageLayout.addView(imageView);

		}
		return dietHistoryListItemView;
	}

	public Activity getmContext() {
		return mContext;
	}

	public void setmContext(Activity mContext) {
		this.mContext = mContext;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public static float getWidthHeightRatio() {
		return WidthHeightRatio;
	}

	public static float getInitialHeightRatio() {
		return InitialHeightRatio;
	}
	
	public static int getWidthOffsetDP() {
		return widthOffsetDP;
	}

	public static ArrayList<RecordMealEntity> getMealEntities() {
		return mealEntities;
	}

	public static void setMealEntities(ArrayList<RecordMealEntity> mealEntities) {
		AlroRexDietMainListAdapter.mealEntities = mealEntities;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isIntialFlag() {
		return intialFlag;
	}

	public void setIntialFlag(boolean intialFlag) {
		this.intialFlag = intialFlag;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public LinearLayout.LayoutParams getmImageViewLayoutParams() {
		return mImageViewLayoutParams;
	}

	public void setmImageViewLayoutParams(
			LinearLayout.LayoutParams mImageViewLayoutParams) {
		this.mImageViewLayoutParams = mImageViewLayoutParams;
	}

	public LinearLayout.LayoutParams getmInitialImageViewLayoutParams() {
		return mInitialImageViewLayoutParams;
	}

	public void setmInitialImageViewLayoutParams(
			LinearLayout.LayoutParams mInitialImageViewLayoutParams) {
		this.mInitialImageViewLayoutParams = mInitialImageViewLayoutParams;
	}

	public static float getImageViewRatio() {
		return imageViewRatio;
	}

	public AlroRexPreference getPreference() {
		return preference;
	}

	public void setPreference(AlroRexPreference preference) {
		this.preference = preference;
	}
	
		
}
