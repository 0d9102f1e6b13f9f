/*
 * Renders each recorded exercise session as a non-clickable row. A row shows whether the session
 * came from manual input or the pedometer, the step count for pedometer sessions, calories, start
 * time, minutes and an intensity icon. The minutes are formatted through the locale-aware parser
 * in AlroRexConfiguration. The intensity icon is chosen from the exercise type string. The
 * three icon drawables are loaded once in the constructor and shared by every row.
 */
package app.AlroRex.Exercise;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class ExerciseDetailedHistoryListAdapter extends BaseAdapter {

	private ArrayList<RecordExerciseEntity> recordExerciseEntities;
	private Activity mContext;
	private LayoutInflater inflater;
	private int size;
	public boolean intialFlag;
	private Date today = new Date();
	private Date yesterday = new Date(today.getTime() - 60 * 60 * 24 * 1000);
	private Drawable lightExerciseDrawable ;
	private Drawable moderateExerciseDrawable ;
	private Drawable vigorousExerciseDrawable ;

	public ExerciseDetailedHistoryListAdapter(final Activity _mContext, ArrayList<RecordExerciseEntity> _recordExerciseEntities) {
		// Loaded once here, not per row, so getView only has to pick one of the three.
		lightExerciseDrawable = _mContext.getResources().getDrawable(R.drawable.light);
		moderateExerciseDrawable = _mContext.getResources().getDrawable(R.drawable.moderate);
		vigorousExerciseDrawable = _mContext.getResources().getDrawable(R.drawable.vigorous);
		mContext = _mContext;

		inflater = LayoutInflater.from(mContext);

		recordExerciseEntities = _recordExerciseEntities;

		// The row count is fixed at construction, so later changes to the list are not reflected.
		size = recordExerciseEntities.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// All rows are disabled, so taps produce no item clicks or selection highlight.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public Object getItem(int position) {
		return recordExerciseEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int location, View view, ViewGroup parent) {
		// The entity and its exercise type are used without a null check, so every list entry must
		// be non-null.
		RecordExerciseEntity entityCardio = (RecordExerciseEntity) getItem(location);

		Date cardioTime = entityCardio.getRecordedTime();

		View cardioHistoryListItemView = inflater.inflate(R.layout.gg_exercise_child_listitem, null);

		TextView exerciseRecordTypeText = (TextView) cardioHistoryListItemView.findViewById(R.id.exercise_record_type_title);
		ImageView exerciseTypeIcon = (ImageView) cardioHistoryListItemView.findViewById(R.id.exerciseTypeIcon);	
		TextView exerciseDateTimeText = (TextView) cardioHistoryListItemView.findViewById(R.id.exercise_starting_datetime);
		TextView exerciseMinutesText = (TextView) cardioHistoryListItemView.findViewById(R.id.exercise_history_minutes);
		TextView caloriesTextView = (TextView) cardioHistoryListItemView.findViewById(R.id.caloriesTextView);

		final TextView stepTextView = (TextView) cardioHistoryListItemView.findViewById(R.id.exercise_history_steps);

		int recordType = entityCardio.getRecordType();

		// Any recordType other than 0 is treated as pedometer. Only pedometer rows get a step
		// text, so manual rows keep the layout's default.
		if (recordType == 0) {// 0 means manual input
			exerciseRecordTypeText.setText("Manual Input");
		} else {
			stepTextView.setText(entityCardio.stepValue + " steps");
			exerciseRecordTypeText.setText("Pedometer");
		}

		// Truncates toward zero, for example 45.7 becomes "45 cals".
		caloriesTextView.setText((int)(entityCardio.getExerciseCals()) + " cals");
		String exerciseType = entityCardio.getExerciseType();
		// With no recorded time, the date view keeps its layout text.
		if (cardioTime != null) {
			exerciseDateTimeText.setText(AlroRexConfiguration.exerciseDateFormat.format(cardioTime));
		}
		
		
		// If parsing throws, the minutes view keeps its layout text and the row is still returned.
		try {
			exerciseMinutesText.setText(AlroRexConfiguration.parseLocacleFloatString(mContext, entityCardio.getExerciseMinutes()) + " Min");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Exact, case-sensitive match. Any value other than "Vigorous" or "Moderate", including an
		// unknown one, gets the light icon.
		if (exerciseType.equals("Vigorous")) {
			exerciseTypeIcon.setImageDrawable(vigorousExerciseDrawable);
		}else if (exerciseType.equals("Moderate")) {
			exerciseTypeIcon.setImageDrawable(moderateExerciseDrawable);
		}else {
			exerciseTypeIcon.setImageDrawable(lightExerciseDrawable);
		}

		return cardioHistoryListItemView;
	}

}
