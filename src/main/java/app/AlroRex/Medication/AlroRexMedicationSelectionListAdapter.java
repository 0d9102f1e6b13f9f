/*
 * Feeds an expandable list of medications grouped by type: each RecordMedicationGroupEntity is one
 * group and its medications list holds the children. The group and child views read the list
 * directly by position, showing the group name and the medication name. getGroup and getChild
 * return null and every id is 0, so the list positions are the only handle callers get.
 */
package app.AlroRex.Medication;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationGroupEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class AlroRexMedicationSelectionListAdapter extends BaseExpandableListAdapter{

	private LayoutInflater inflater;

	Activity mContext;
	/**
	 * Shared by every count and view method below; groupPosition and childPosition index straight
	 * into it and into each group's medications.
	 */
	ArrayList<RecordMedicationGroupEntity> recordMedicationGroupEntities;

	public AlroRexMedicationSelectionListAdapter(Activity context, ArrayList<RecordMedicationGroupEntity> _allInsulins) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		recordMedicationGroupEntities = _allInsulins;
	}

	@Override
	public int getGroupCount() {
		return recordMedicationGroupEntities.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects each group's medications list to be non-null, since its size is read without a
		// check.
		return recordMedicationGroupEntities.get(groupPosition).medications.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group data is read only inside getGroupView, so this returns null for every position.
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
		// False because every id above is 0 and cannot tell rows apart.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new group row is inflated on every call; convertView is not used.
		View medicineGroupItemView = inflater.inflate(R.layout.gg_medication_type_group_item, null);
		RecordMedicationGroupEntity medicationGroupName = recordMedicationGroupEntities.get(groupPosition);
		TextView insulinName= (TextView)medicineGroupItemView.findViewById(R.id.medicineGroupName);
		insulinName.setText(medicationGroupName.medicationGroupName);
		return medicineGroupItemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View medicineChildItemView = inflater.inflate(R.layout.gg_medication_type_child_item, null);
		// Looks up the child through its group, for example group 1, child 0 is the first
		// medication of the second group.
		MedicationEntity medicationEntity = recordMedicationGroupEntities.get(groupPosition).medications.get(childPosition);
		TextView insulinName= (TextView)medicineChildItemView.findViewById(R.id.medicineName);
		insulinName.setText(medicationEntity.name);
		return medicineChildItemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach the list's child-click listener.
		return true;
	}

}
