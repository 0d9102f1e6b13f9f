/*
 * Backs a list of chosen food items with one extra row at the end that offers to add another item.
 * getView draws each list entry as a SelectedFoodItemView tagged "UpdateFoodItem" and the final
 * row as an AddFoodItemView tagged "AddFoodItem", so click handlers can tell the two apart by tag.
 * The image beside each entry is picked by its foodItemType; a photo entry builds a per-user URL
 * and loads it through the ImageFetcher, which must be supplied with setImageFetcher first.
 * lastPosition and selectedIndex together decide whether a row slides in and from which side.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Util.ImageFetcher;
import app.AlroRex.Util.RecyclingImageView;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexSelectedFoodItemsListAdapter extends ArrayAdapter{

	
	private ImageFetcher imageFetcher;
	/**
	 * Entries plus the trailing add row; it is set in the constructor and changes later only
	 * through setListItemSize, not when the list itself grows or shrinks.
	 */
	private int listItemSize = 0;
	private Activity mContext;
	private AlroRexPreference preference;
	private RelativeLayout.LayoutParams mFoodLogTypeIconImageViewLayoutParams;
	private RelativeLayout.LayoutParams mAutoEstimateImageViewLayoutParams;
	/**
	 * Starts below every position, so the first row drawn counts as moving downward.
	 */
	private int lastPosition = -1;
	/**
	 * -1 matches no row, so nothing animates until a caller sets it.
	 */
	public int selectedIndex = -1;
	private final ArrayList<FoodItemEntity> selectedFoodItemList;
	/**
	 * Converted to pixels only in the constructor, so changing it afterwards does not resize the
	 * photo views.
	 */
	private int imageSizeDP = 240;
	private float imageSizePixel = 0;
	private String userID;
	
	public AlroRexSelectedFoodItemsListAdapter(Activity context,
			ArrayList<FoodItemEntity> searchedFoodLeafNodes) {
		super(context, 0, searchedFoodLeafNodes);
		this.selectedFoodItemList = searchedFoodLeafNodes;
		mContext = context;
		// Getting AlroRexUsage preferences
		preference = new AlroRexPreference(mContext);
		// one extra row for the "add food item" entry at the end
		listItemSize = searchedFoodLeafNodes.size() + 1;
		
		Resources r = mContext.getResources();
		// DIP units scale by screen density, e.g. 240dp on a density-2.0 screen gives 480 pixels.
		imageSizePixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSizeDP, r.getDisplayMetrics());
		float searchPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());
		// One LayoutParams instance is shared by every photo view, and the one below by every icon
		// view.
		mAutoEstimateImageViewLayoutParams = new RelativeLayout.LayoutParams((int)imageSizePixel,(int)imageSizePixel);
		mFoodLogTypeIconImageViewLayoutParams = new RelativeLayout.LayoutParams((int) searchPixel, (int) searchPixel);	
		// RelativeLayout.TRUE is -1, so this centers each icon in its image container.
		mFoodLogTypeIconImageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		preference = new AlroRexPreference(mContext);
		// Used below as a path segment when building the photo URL for type 3 items.
		userID = preference.getProfileID();
		
	}
	
	@Override
	public int getCount() {
		return listItemSize;
	}

	@Override
	public FoodItemEntity getItem(int position) {
		// getView only calls this for positions below listItemSize - 1, keeping the add row from
		// indexing past the list.
		return this.selectedFoodItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View retView = null;
		// Positions before the last map to list entries, the last position is the add row, and any
		// position beyond that falls through and returns null.
		if (position < listItemSize-1) {
			FoodItemEntity item = getItem(position);
			
			if (item == null) {
				retView = null;
			}
			else {
				String imageURL = item.foodPhotoURL;
				SelectedFoodItemView selectedItemView = new SelectedFoodItemView(mContext);
				selectedItemView.setTag("UpdateFoodItem");
				TextView foodTitle = (TextView) selectedItemView.findViewById(R.id.foodName);
				// The escaped name is written back into the entity itself, not just into the
				// displayed text.
				item.name = AlroRexConfiguration.escapeSpecialCharacters(item.name);
				
				// preparing the image or icon
				RelativeLayout imageLayout = (RelativeLayout)selectedItemView.findViewById(R.id.foodImageLayout);
				// Clears whatever the inflated layout put in the image container, so only the
				// image chosen below is shown.
				imageLayout.removeAllViews();
				ImageView imageView;
				Drawable drawableIcon;
				// Types 0, 1, 4 and 5 get a built-in camera or search icon, type 2 a barcode
				// background, type 3 its photo or a manual-input picture, and any other value a
				// default background.
				switch (item.foodItemType){
					case 0:					
							imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							drawableIcon = this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera);
							imageView.setImageDrawable(drawableIcon);				
							break;
					case 1:
							imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							drawableIcon = this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_search);
							imageView.setImageDrawable(drawableIcon);
							break;
					case 2:
							imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							imageView.setBackground(mContext.getResources().getDrawable(R.drawable.barcode));
							break;
					case 3:
							// A type 3 item with no stored photo name shows the manual-input
							// picture instead of fetching anything.
							if (imageURL == null || imageURL.equals("")){
								imageView = new ImageView(mContext);
								imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
								imageView.setBackground(mContext.getResources().getDrawable(R.drawable.gg_food_manual_input));
							}
							else{				     
					        	// The stored value is only a file name; e.g. user "7" and file
					        	// "a.jpg" give the configured base followed by "images/7/a.jpg".
					        	imageURL =  mContext.getResources().getString(R.string.PhotoDowningURL) + "images/" + userID + "/" +  imageURL;
					        	
					        	imageView = new RecyclingImageView(mContext);
					            imageView.setId(R.id.mealImageView);
					            imageView.setLayoutParams(mAutoEstimateImageViewLayoutParams);
					            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					            // imageFetcher starts out null, so setImageFetcher must run before
					            // a row with a photo is drawn.
					            this.imageFetcher.loadImage(imageURL, imageView);
							}
							break;
					case 4:
						    imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							drawableIcon = this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_search);
							imageView.setImageDrawable(drawableIcon);
							break;
					case 5:
						    imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							drawableIcon = this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_search);
							imageView.setImageDrawable(drawableIcon);
							break;					
					default:
							imageView = new ImageView(mContext);
							imageView.setLayoutParams(mFoodLogTypeIconImageViewLayoutParams);
							imageView.setBackground(mContext.getResources().getDrawable(R.drawable.gg_background_foodlist_default));							
							break;
				}
				imageLayout.addView(imageView);
				
				foodTitle.setText(item.name);
							
				TextView foodSize = (TextView) selectedItemView.findViewById(R.id.foodSize);
				foodSize.setText(AlroRexConfiguration.assemblePortionSizeString(mContext, item));
				// A row further down than the last one drawn slides up from the bottom; e.g. with
				// lastPosition 3, drawing position 2 uses down_from_top.
				Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
				// Only the selected row plays the animation, but lastPosition below is updated for
				// every row, so the direction follows scrolling.
				if(position == selectedIndex)
					selectedItemView.startAnimation(animation);					
				lastPosition = position;					
				retView = selectedItemView;
			}
		}
		else if (position == listItemSize-1) {
			// The add row is built fresh each time and carries no food item.
			AddFoodItemView addFoodItemView = new AddFoodItemView(mContext);
			addFoodItemView.setTag("AddFoodItem");
			retView = addFoodItemView;
		}
		return retView;
	}
	
	public ArrayList<FoodItemEntity> getItems() {
		return selectedFoodItemList;
	}

	public float getImageSizePixel() {
		return imageSizePixel;
	}

	public void setImageSizePixel(float imageSizePixel) {
		this.imageSizePixel = imageSizePixel;
	}

	public int getImageSizeDP() {
		return imageSizeDP;
	}

	public void setImageSizeDP(int imageSizeDP) {
		this.imageSizeDP = imageSizeDP;
	}

	public AlroRexPreference getPreference() {
		return preference;
	}

	public void setPreference(AlroRexPreference preference) {
		this.preference = preference;
	}

	public int getListItemSize() {
		return listItemSize;
	}

	public void setListItemSize(int listItemSize) {
		// The value must count the trailing add row, so it should be the entry count plus one.
		this.listItemSize = listItemSize;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public ArrayList<FoodItemEntity> getSelectedFoodItemList() {
		return selectedFoodItemList;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}
}
