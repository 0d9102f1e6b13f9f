/*
 * Feeds an expandable list with reminder groups as parents and each group's reminder entries as
 * children. Counts and lookups read straight from the reminderGroups list passed to the
 * constructor, held by reference, so changes to that list appear on the next refresh. Group rows
 * show the upper-cased group name and its item count. Child rows pick a layout by reminder type
 * and show content, formatted time and repeat frequency.
 */
package app.AlroRex.Main.Reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderGroupEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Locale;

public class ReminderExpandableListAdapter extends BaseExpandableListAdapter{
	private Context mContext;
	/**
	 * Public and pointing at the caller's list once the constructor runs; the empty list from the
	 * initializer is replaced there.
	 */
	public ArrayList<ReminderGroupEntity> reminderGroups = new ArrayList<ReminderGroupEntity>();
	private LayoutInflater inflater;

	public ReminderExpandableListAdapter(Context c, ArrayList<ReminderGroupEntity> groups) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		reminderGroups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The size check makes an empty group list return 0 instead of indexing; otherwise both
		// positions must be in range.
		return reminderGroups.size() > 0 ? reminderGroups.get(groupPosition).reminderItems.get(childPosition) : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return reminderGroups.size() > 0 ? reminderGroups.get(groupPosition).reminderItems.size() : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, which is why hasStableIds reports false: an id shifts when
		// items before it are added or removed.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return reminderGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return reminderGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not consulted, since the layout
		// depends on the reminder type.
		ReminderEntity reminderEntityItem = reminderGroups.get(groupPosition).reminderItems.get(childPosition);
		View reminderListItemView = null;
		TextView subContentText = null;
        // Only Medication reminders use the layout with a sub-content field; subContentText stays
        // null for every other type, so setting it is skipped below.
        if(reminderEntityItem.reminderType.equals("Medication")) {
        	reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withvalue, null);
        	subContentText = (TextView)reminderListItemView.findViewById(R.id.reminderSubContent);
        } else {
        	reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withoutvalue, null);
        }
        TextView contentText = (TextView)reminderListItemView.findViewById(R.id.reminderContent);
        TextView timeText = (TextView)reminderListItemView.findViewById(R.id.reminderTime);
        TextView repeatText = (TextView)reminderListItemView.findViewById(R.id.reminderRepeat);
        contentText.setText(reminderEntityItem.reminderContent);
        if(subContentText != null) {
        	subContentText.setText(reminderEntityItem.reminderSubContent);
        }
        timeText.setText(AlroRexConfiguration.timeDF.format(reminderEntityItem.reminderCalendar));
        // Repeat types other than NEVER, DAILY and WEEKLY leave the repeat text as the layout
        // defines it.
        switch(reminderEntityItem.repeatType) {
    		case NEVER:
    			repeatText.setText("One Time");
    			break;
    		case DAILY:
    			repeatText.setText("Daily");
    			break;
    		case WEEKLY:
    			repeatText.setText("Weekly");
    			break;
        }
        return reminderListItemView;
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View reminderParentItem = null;
		reminderParentItem = inflater.inflate(R.layout.gg_reminder_list_parent_item, null);
		TextView groupName = (TextView)reminderParentItem.findViewById(R.id.groupName);
		// Upper-casing with Locale.US keeps the result independent of the device locale. For
		// example, a group named "Morning" with itemsNumber 3 shows "MORNING (3) ". The count
		// comes from the itemsNumber field, not from the size of reminderItems.
		groupName.setText(reminderGroups.get(groupPosition).reminderGroupName.toUpperCase(Locale.US) + " (" + reminderGroups.get(groupPosition).itemsNumber + ") ");
		return reminderParentItem;
	}
}
