/*
 * Adapts a flat list of reminder entries to list rows, using the caller's list by reference.
 * getView picks a row layout and icon by reminder type. Medication rows get the layout with a
 * sub-content field and the medication icon; Blood Glucose, Exercise and Diet rows use the plain
 * layout, each with its own icon. Every row then shows content, formatted time and repeat
 * frequency.
 */
package app.AlroRex.Main.Reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

public class ReminderListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced in the constructor by the caller's list, so outside edits to it show up when the
	 * list refreshes.
	 */
	private ArrayList<ReminderEntity> reminderItems = new ArrayList<ReminderEntity>();
	private LayoutInflater inflater;

	public ReminderListAdapter(Context c, ArrayList<ReminderEntity> items) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		reminderItems = items;
	}

    @Override
    public int getCount() {
        return reminderItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list instead of indexing; when items are present, position
        // must be in range.
        return reminderItems.size() == 0 ? null : reminderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id moves with the item's place in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ReminderEntity reminderEntityItem = reminderItems.get(position);
		View reminderListItemView = null;
		TextView subContentText = null;
		// The string switch is exact and case-sensitive, and each case both inflates the row and
		// sets its icon. The view lookups below rely on one of these four cases having run.
		switch(reminderEntityItem.reminderType) {
			case "Medication":
				reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withvalue, null);
				subContentText = (TextView)reminderListItemView.findViewById(R.id.reminderSubContent);
				ImageView ivMedReminder = (ImageView)reminderListItemView.findViewById(R.id.reminderIcon);
				ivMedReminder.setImageResource(R.drawable.medication_icon);
				break;
			case "Blood Glucose":
				reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withoutvalue, null);
				ImageView ivBloodGlucoseReminder = (ImageView)reminderListItemView.findViewById(R.id.reminderIcon);
				ivBloodGlucoseReminder.setImageResource(R.drawable.blood_icon);
				break;
			case "Exercise":
				reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withoutvalue, null);
				ImageView ivExerciseReminder = (ImageView)reminderListItemView.findViewById(R.id.reminderIcon);
				ivExerciseReminder.setImageResource(R.drawable.exercise_icon);
				break;
			case "Diet":
				reminderListItemView = inflater.inflate(R.layout.gg_reminder_list_item_withoutvalue, null);
				ImageView ivMealReminder = (ImageView)reminderListItemView.findViewById(R.id.reminderIcon);
				ivMealReminder.setImageResource(R.drawable.meal_icon);
		}
        TextView contentText = (TextView)reminderListItemView.findViewById(R.id.reminderContent);
        TextView timeText = (TextView)reminderListItemView.findViewById(R.id.reminderTime);
        TextView repeatText = (TextView)reminderListItemView.findViewById(R.id.reminderRepeat);
        contentText.setText(reminderEntityItem.reminderContent);
        // Non-null only for Medication rows, the only ones using the layout with a sub-content
        // field.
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
}
