/*
 * Supplies a list of reminder categories, each row showing a name and an icon, with the Medication
 * row also showing a compliance percentage. The constructor first measures the screen bars and
 * sizes rows so a fixed number fit on one screen. It then reads the stored reminder counts to
 * compute compliance, and only after that builds the category list, because the Medication entry
 * formats that value. getView picks one of two row layouts by category name and gives every
 * inflated row the height computed up front.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;

public class AlroRexReminderTypesListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Row count reported by getCount; it is set from the list size at the end of
	 * initialFeatureList and stays 0 until that runs.
	 */
	private int size = 0;
	private ArrayList<AlroRexFeatureEntity> features;
	private float medicineComplience;
	private int actionBarSize;
	private int statusBarSize;
	private int navigationBarSize;
	private int screenHeight;
	/**
	 * Minimum height in pixels given to every row, derived in the constructor from the screen
	 * height left after the system bars.
	 */
	private int listViewItemHeight;

	// use this variable to control listview item number in one screen in both
	// portrait and landscape
	private int itemNumberPerScreen = 6;
	/**
	 * Gap between rows in dp; at 0 the margin term in the row-height formula adds nothing.
	 */
	private float listMarginDP = (float) 0.0;

	public AlroRexReminderTypesListAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);

		actionBarSize = getActionBarHeight();
		statusBarSize = getStatusBarHeight(mContext);
		navigationBarSize = getNavigationBarHeight(mContext);

		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		screenHeight = displayMetrics.heightPixels;
		Resources r = mContext.getResources();
		float listMarginPixel = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, listMarginDP, r.getDisplayMetrics());

		// Subtracts the three bars and the gaps between rows from the screen height, e.g. 1920 -
		// (168 + 72 + 144 + 5 * 0) = 1536 px, which divided by 6 gives rows of 256 px.
		int listViewHeight = screenHeight
				- (int) (actionBarSize + statusBarSize + navigationBarSize + (itemNumberPerScreen - 1) * listMarginPixel);
		listViewItemHeight = listViewHeight / itemNumberPerScreen;
		
		AlroRexPreference preference = new AlroRexPreference(mContext);
		// Percentage of medication reminders marked taken out of those fired; ReceiverAlarm raises
		// the total each time a Medication alarm arrives.
		medicineComplience = preference.getTakenMedicineReminderNumber()/preference.getTotalMedicineReminderNumber()*100;
		
		// Called last because the Medication entry formats medicineComplience, which must already
		// be computed.
		initialFeatureList();
	}

	public void initialFeatureList() {
		String strFeatureName;
		String strFeatureIcon;
		String strTextValue = null;
		String strTextMeaning;

		features = new ArrayList<AlroRexFeatureEntity>();
		AlroRexFeatureEntity entity = null;

		entity = new AlroRexFeatureEntity();
		strFeatureName = "Medication";
		strFeatureIcon = "medication_icon";
		try {
			// Formats the percentage for the device locale; if that throws, the exception is only
			// printed and textValue stays null, so the row shows no value.
			strTextValue = AlroRexConfiguration.parseLocacleFloatString(mContext, medicineComplience)
			+ " % ";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		strTextMeaning = "Compliance Rate: ";

		entity.featureName = strFeatureName;
		entity.featureLogIcon = strFeatureIcon;
		entity.textValue = strTextValue;
		entity.textMeaning = strTextMeaning;
		features.add(entity);

		// The remaining entries carry only a name and an icon; getView renders them with the plain
		// layout and never reads their text fields.
		entity = new AlroRexFeatureEntity();
		strFeatureName = "Blood Glucose";
		strFeatureIcon = "blood_icon";

		entity.featureName = strFeatureName;
		entity.featureLogIcon = strFeatureIcon;
		features.add(entity);

		entity = new AlroRexFeatureEntity();
		strFeatureName = "Exercise";
		strFeatureIcon = "exercise_icon";

		entity.featureName = strFeatureName;
		entity.featureLogIcon = strFeatureIcon;
		features.add(entity);

		entity = new AlroRexFeatureEntity();
		strFeatureName = "Diet";
		strFeatureIcon = "meal_icon";

		entity.featureName = strFeatureName;
		entity.featureLogIcon = strFeatureIcon;
		features.add(entity);

		// Keeps getCount in step with the list, so any entry added above must come before this
		// line.
		size = features.size();
	}


	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity, so callers needing the data must
		// look in the adapter's list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int location, View view, ViewGroup arg2) {
		View mainLayoutListItemView;
		
		ApplicationInfo appInfo = mContext.getApplicationInfo();

		// Chooses the layout by exact name match, so only the Medication entry gets the extra text
		// block; renaming that entry would send it to the plain layout.
		if (features.get(location).featureName.equals("Medication")) {
			mainLayoutListItemView = inflater.inflate(
					R.layout.gg_remindertype_listitem_extra, null);
			mainLayoutListItemView.setMinimumHeight(listViewItemHeight);

			TextView featureName = (TextView) mainLayoutListItemView
					.findViewById(R.id.featureName);
			featureName.setText(features.get(location).featureName);

			ImageView logImage = (ImageView) mainLayoutListItemView
					.findViewById(R.id.featureIcon);
			// Looks up the drawable by the name stored in the entity within the app's own package;
			// an unknown name yields id 0.
			int resIDLog = mContext.getResources().getIdentifier(
					features.get(location).featureLogIcon, "drawable",
					appInfo.packageName);
			logImage.setImageResource(resIDLog);

			View textLayout = inflater.inflate(R.layout.gg_main_listitem_text,
					null);
			TextView tvValue = (TextView) textLayout.findViewById(R.id.gg_main_item_textValue);
			tvValue.setText(features.get(location).textValue);
			TextView tvMeaning = (TextView) textLayout.findViewById(R.id.gg_main_item_textMeaning);
			tvMeaning.setText(features.get(location).textMeaning);

			LinearLayout pExtraText = (LinearLayout) mainLayoutListItemView
					.findViewById(R.id.featureExtra);
			// Inserted at index 0 so the value and meaning text come before any children the extra
			// container already holds.
			pExtraText.addView(textLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mainLayoutListItemView = inflater.inflate(
					R.layout.gg_remindertype_listitem, null);
			mainLayoutListItemView.setMinimumHeight(listViewItemHeight);

			TextView featureName = (TextView) mainLayoutListItemView
					.findViewById(R.id.featureName);
			featureName.setText(features.get(location).featureName);

			ImageView logImage = (ImageView) mainLayoutListItemView
					.findViewById(R.id.featureIcon);
			int resIDLog = mContext.getResources().getIdentifier(
					features.get(location).featureLogIcon, "drawable",
					appInfo.packageName);
			logImage.setImageResource(resIDLog);
		}

		return mainLayoutListItemView;
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels; returns 0 when the theme does not
	 * define it.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					mContext.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	private static int getStatusBarHeight(Context c) {
		int result = 0;
		Resources resources = c.getResources();
		// Reads the platform's own dimension resource by name; if the platform has none the id is
		// 0 and the height stays 0.
		int resourceId = resources.getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private static int getNavigationBarHeight(Context c) {
		int result = 0;
		Resources resources = c.getResources();
		// Same lookup as the status bar; a device without this resource contributes 0 to the bar
		// total.
		int resourceId = resources.getIdentifier(
				"navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
