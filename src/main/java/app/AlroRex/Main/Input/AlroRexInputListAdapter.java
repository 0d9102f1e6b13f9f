package app.AlroRex.Main.Input;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexInputListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	// list of features to be listed on the dashboard
	public ArrayList<AlroRexFeatureEntity> features;

	private int actionBarSize;
	private int statusBarSize;
	private int navigationBarSize;

	private int screenHeight;
	private int listViewItemHeight;

	// Dashboard expects to display a certain number of Health Feature Items
	// Let's set that here
	private int itemNumberPerScreen = 6;

	// Padding between Health Feature Items, in dp
	private float listMarginDP = 0;

	// Class constructor, creates a list of Health Feature Items
	public AlroRexInputListAdapter(Activity activity) {

		mContext = activity;

		// First let's init Feature List
		initFeatureInputList();

		inflater = LayoutInflater.from(mContext);

		// Dashboard Height Calculation
		actionBarSize = getActionBarHeight();
		statusBarSize = getStatusBarHeight(mContext);
		navigationBarSize = getNavigationBarHeight(mContext);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;

		Resources r = mContext.getResources();
		float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				listMarginDP, r.getDisplayMetrics());

		int listViewHeight = screenHeight
				- (int) (actionBarSize + statusBarSize + navigationBarSize + (itemNumberPerScreen - 1)
						* marginPx);

		listViewItemHeight = listViewHeight / itemNumberPerScreen;

	}

	// Creates list of Feature Items
	public void initFeatureInputList() {

		FeatureInputsXMLManager featureInputsXMLManager = new FeatureInputsXMLManager(
				mContext);

		try {
			featureInputsXMLManager.generateFeatureInputEntities();

			//Rank those based on Selection Table
			featureInputsXMLManager.rankFeaturesBySelection();

			// Add data that is displayed on the Tile
			featureInputsXMLManager.setRichListItemViews();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Hard Coded List Scenario
		// In case no features were loaded
		if (featureInputsXMLManager.getFeatureEntities().size() == 0)
			featureInputsXMLManager.initialHardCodedFeatureList();

		features = featureInputsXMLManager.getFeatureEntities();
	}

	// Number of elements in the list
	@Override
	public int getCount() {
		return features.size();
	}

	// Returns a particular element
	@Override
	public Object getItem(int position) {
		return features.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {

		// View Initializations
		TextView featureName;
		ImageView logImage;
		LinearLayout featureExtra;

		// Step 1: Get package name, package name is needed for resource ID
		// retrieval
		ApplicationInfo appInfo = mContext.getApplicationInfo();

		// Step 2: Adjust item according to the user's selection value
		boolean showItem = true;
		if (features.get(location).selected == 1) { // show item
		} else {
			showItem = false;
			// unselected items show no extra content
			features.get(location).extraType = AlroRexFeatureEntity.Extra_Type.NONE;
		}

		// Step 1: attach layout files to each tile
		View mainLayoutListItemView = inflater.inflate(R.layout.gg_main_listitem, null);
		mainLayoutListItemView.setMinimumHeight(listViewItemHeight);

		// Step 2: here we need to fill the items within the layout
		// 2.1: setting name of feature
		featureName = (TextView) mainLayoutListItemView.findViewById(R.id.featureName);
		featureName.setText(AlroRexConfiguration.externalizeFeatureNames(mContext, features
				.get(location).featureName));

		// 2.1.1: set icon of log button
		logImage = (ImageView) mainLayoutListItemView.findViewById(R.id.featureIcon);
		int resIDLog = mContext.getResources().getIdentifier(
				features.get(location).featureLogIcon, "drawable",
				appInfo.packageName);
		logImage.setImageResource(resIDLog);

		// 2.2: First set the extra layout, then determine its extra content
		featureExtra = (LinearLayout) mainLayoutListItemView.findViewById(R.id.featureExtra);
		
		// 2.3: set extra field according to the type of FeatureEntity
		switch (features.get(location).extraType) {
		case SIMPLE_GRAPH:
			View simpleGraphLayout = inflater.inflate(
					R.layout.gg_main_listitem_simple_graph,
					null);

			// add graph to the view
			DashboardGraphView dgv = (DashboardGraphView) simpleGraphLayout
					.findViewById(R.id.gg_main_item_graph);
			dgv.setGraphViewStats(features.get(location).maxBarValue,
					features.get(location).currentBarValue,
					features.get(location).graphMeaning,
					features.get(location).barColor);

			// then "add" the graph to the feature extra section
			featureExtra.addView(simpleGraphLayout, 0,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			break;

		case TEXT:
			View textLayout = inflater.inflate(R.layout.gg_main_listitem_text,
					null);

			/* Below, set features of the TextViews within the text view */
			TextView tvValue = (TextView) textLayout
					.findViewById(R.id.gg_main_item_textValue);
			tvValue.setText(features.get(location).textValue);

			TextView tvMeaning = (TextView) textLayout
					.findViewById(R.id.gg_main_item_textMeaning);
			tvMeaning.setText(features.get(location).textMeaning);

			// then "add" the whole layout to the feature extra section
			featureExtra.addView(textLayout, 0,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			break;

		case STEP_GRAPH:
			View stepGraphLayout = inflater.inflate(
					R.layout.gg_main_listitem_step_graph,
					null);

			/* Below, set features of the TextViews within the step graph view */
			TextView remainingGoalTextView = (TextView) stepGraphLayout
					.findViewById(R.id.remainStepGoalText);
			ProgressBar stepProgressBar = (ProgressBar) stepGraphLayout
					.findViewById(R.id.dailyStepProgressBar);
			TextView dailyStepsGoalTextView = (TextView) stepGraphLayout
					.findViewById(R.id.currentDailyStepsGoal);
			
			int stepGoal = features.get(location).dailyStepGoal;
			int stepCount = features.get(location).dailyStepCount;
			
			int remainingSteps = stepGoal-stepCount;
			// steps per minute of walking
			int remaininMinutes = (int)( remainingSteps/(float) AlroRexConfiguration.walkingStepMinute );
			
			dailyStepsGoalTextView.setText(mContext.getResources().getString(R.string.exercise_goal) + stepGoal);
			if ( remainingSteps<=0 ) {
				//Goal reached. Let's say it
				remainingGoalTextView.setText(mContext.getResources().getString(R.string.exercise_minutes_congs) + stepCount + mContext.getString(R.string.exercise_steps_title));
				remainingGoalTextView.setTextSize(16);
				
				//And set the progress bar to full
				stepProgressBar.setProgress(100);
			} else {
				//We still have some distance to cover
				remainingGoalTextView.setText(mContext.getResources().getString(R.string.exercise_minutes_remaining) + remainingSteps + " (~"+remaininMinutes + mContext.getResources().getString(R.string.exercise_minutes_title) + ")");
			
				//And set progress bar accordingly
				stepProgressBar.setProgress( (int)(((float)stepCount)/stepGoal*100.0F) );
			}
			
			stepProgressBar.setScaleY(1.5F);
			
			// then "add" the whole layout to the feature extra section
			featureExtra.addView(stepGraphLayout, 0,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));	
			
			break;

		case NONE:
			// Let's say No Selection
			// The name area takes up the whole tile
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(   
					LayoutParams.MATCH_PARENT,
			        LayoutParams.MATCH_PARENT,
			        1.0f);
			
			LinearLayout featureNameLayout=(LinearLayout) mainLayoutListItemView.findViewById(R.id.featureNameLayout);
			featureNameLayout.setLayoutParams(param);
			//And align the name left, vertically centered
			featureName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
			
		default:
			break;

		}

		//Step 3: If selection is not on this element, put a background to say it's not
		if (!showItem) //Not selected, so background says this
			mainLayoutListItemView.setBackgroundResource(R.color.no_feature_background);
		
		return mainLayoutListItemView;
	}

	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (mContext.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					mContext.getResources().getDisplayMetrics());
		}

		return actionBarHeight;
	}

	private static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
	}

	private static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}

		return 0;
	}

}
