/*
 * Builds one list row per feature, with a translated name, an icon found by drawable name, and a
 * checkbox. The Boolean list is the same object the selection fragment reads, so checkbox clicks
 * reach the fragment's count. Each click flips that entry and writes the whole list back through
 * updateFeatureInputSelectionConfigXML, which saves the selection on every click rather than when
 * the user leaves the screen.
 */
package app.AlroRex.FeatureInput;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

/**
 * Custom adapter implementation. An adapter is the connecting piece for your ListView
 * to the visible items to display and inform the ListView how these data should be 
 * displayed. Constructor connects Context-Layout parent which was given as parameter and 
 * the LayoutInflater to inflate on each invocation of getView(int, View, ViewGroup)
 * a list item surface.
 * 
 */
public class AlroRexInputSelectionListAdapter extends BaseAdapter {

	// Display
	private Context mContext;
	/**
	 * Built once from the activity context and used by getView to inflate every row.
	 */
	private LayoutInflater inflater;
	
	// Data
	ArrayList<Boolean> selectedIndexes;
	/**
	 * Position i here matches position i in selectedIndexes; both lists come from the same
	 * fragment.
	 */
	ArrayList<AlroRexFeatureEntity> features;
	FeatureInputsXMLManager featureInputsXMLManager;
	
	/**
	 * Constructor which initializes the data and provide the context and parent layout.
	 * 
	 * @param activity	the hosting activity
	 * @param _selectedIndexes	selection state of each feature
	 * @param _featureEntities	features to be displayed
	 * @param _featureInputsXMLManager	manager persisting the selection
	 */
	public AlroRexInputSelectionListAdapter(Activity activity, ArrayList<Boolean> _selectedIndexes, ArrayList<AlroRexFeatureEntity> _featureEntities, FeatureInputsXMLManager _featureInputsXMLManager) {
		mContext = activity;
		inflater = LayoutInflater.from(mContext);
		
		// Stored by reference, so changes made here and in the fragment affect one shared list.
		selectedIndexes = _selectedIndexes;
		features = _featureEntities;
		featureInputsXMLManager = _featureInputsXMLManager;
	}

	/**
	 * <Override> Return how many items to display to the end user.
	 */
	public int getCount() {
		return features.size();
	}

	/**
	 * <Override> Return the item on the given position.
	 */
	public Object getItem(int position) {
		return features.get(position);
	}

	/**
	 * <Override> Return the item's id on the given position.
	 */
	public long getItemId(int position) {
		// The id is the position itself, e.g. row 2 has id 2.
		return position;
	}

	/** 
	 * <Override> Returns a view containing all graphical information you want to display on a specific location.
	 * 				(!)<location> is passed via position parameter
	 * 
	 * @param int the position in the data (list) to display
	 * @param view the view to recycle, if not null else you need to inflate a new view
	 * @param ViewGroup the parent to which this view is attached to.
	 * */
	public View getView(final int location, View view, ViewGroup parent) {

		ApplicationInfo appInfo = mContext.getApplicationInfo(); 

		// A new row is inflated on every call and the passed view is never reused, so no listener
		// from an earlier position can remain on a row.
		View mainLayoutListItemView = inflater.inflate(R.layout.gg_input_listitem_check, null);

		// (1) Log category name - easy to read
		TextView featureName = (TextView)mainLayoutListItemView.findViewById(R.id.featureName);
		// externalize name
		String name = AlroRexConfiguration.externalizeFeatureNames(mContext, features.get(location).featureName);
		featureName.setText(name);

		// (2) Log category image 
		ImageView logImage = (ImageView)mainLayoutListItemView.findViewById(R.id.featureIcon);
		// getIdentifier looks up a drawable by the entity's name string in the app package and
		// returns 0 when no such resource exists.
		int resIDLog = mContext.getResources().getIdentifier(features.get(location).featureLogIcon, "drawable", appInfo.packageName);
		logImage.setImageResource(resIDLog);
		
		// (3) CheckBox
		CheckBox checkBox = (CheckBox) mainLayoutListItemView.findViewById(R.id.checkBox);

		// Unboxes the stored Boolean, so a null entry would throw NullPointerException.
		checkBox.setChecked(selectedIndexes.get(location));
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The captured location ties the click to this row, e.g. true at position 3
				// becomes false.
				selectedIndexes.set(location, !selectedIndexes.get(location));
				// The full list is saved after each single toggle, so the stored selection always
				// matches the screen.
				featureInputsXMLManager.updateFeatureInputSelectionConfigXML(selectedIndexes);
			}
		});
		

        return mainLayoutListItemView;		
	}
}
