/*
 * Feeds an ExpandableListView with measurement conversion groups, which are loaded once at
 * construction from an XML-backed manager. Each group row shows its conversion type, and each
 * child row shows an imperial value beside a metric value. Group and child counts come straight
 * from the loaded list, while getGroup and getChild return null and every id is 0, so a caller can
 * reach the data only through the rows drawn here. Drawing a group row also expands that group, so
 * every group stays open once shown.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MeasurementConversion;
import app.AlroRex.LocalDataDAO.Entities.MeasurementConversionGroup;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MeasurementConversionTableXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexMeasurementTableListAdapter extends BaseExpandableListAdapter {

	Activity mContext;
	private LayoutInflater inflater;
	ArrayList<MeasurementConversionGroup> measurementConversionGroups;	

	public AlroRexMeasurementTableListAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		measurementConversionGroups = new ArrayList<MeasurementConversionGroup>();
		// The groups are read once, here; nothing in this adapter reloads them, so later changes
		// to the XML source are not reflected until a new adapter is built.
		measurementConversionGroups = new MeasurementConversionTableXMLManager(context).obtainMeasurementConversionGroups();
	}

	@Override
	public int getGroupCount() {
		return measurementConversionGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition must be below getGroupCount(), or get() throws.
		return measurementConversionGroups.get(groupPosition).getMeasurementConversions().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call and convertView is ignored, so scrolled-off rows
		// are not reused.
		View measurementGroupItemView = inflater.inflate(R.layout.gg_measurement_type_group_item, null);
		// The cast assumes the list passes itself as parent. Expanding here keeps each group open
		// as soon as it is drawn, so the user never has to tap it to see its rows.
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(groupPosition);
		
		MeasurementConversionGroup measurementConversionGroup = measurementConversionGroups.get(groupPosition);
		TextView measurementGroupName = (TextView)measurementGroupItemView.findViewById(R.id.measurementTableGroupName);
		measurementGroupName.setText(measurementConversionGroup.getMeasurementConversionType());
		
		return measurementGroupItemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View measurementChildItemView = inflater.inflate(R.layout.gg_measurement_type_child_item, null);
		// Both positions index straight into the loaded list, so they must lie within the counts
		// reported above.
		MeasurementConversion measurementConversion = measurementConversionGroups.get(groupPosition).getMeasurementConversions().get(childPosition);
		
		TextView imperialMeasurement = (TextView)measurementChildItemView.findViewById(R.id.imperialMeasurement);
		imperialMeasurement.setText(measurementConversion.getImperial());
		
		TextView metricMeasurement = (TextView)measurementChildItemView.findViewById(R.id.metricMeasurement);
		metricMeasurement.setText(measurementConversion.getMetric());
		
		return measurementChildItemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list register clicks on conversion rows.
		return true;
	}

}
