/*
 * Loads the user's daily exercise summaries in an async task and shows them with
 * ExerciseDailySummaryHistoryListAdapter once the callback reports success. Tapping a row opens
 * the detailed history for that day; the date is passed as a string produced by formateUTCDate.
 * Both the Up button and the back button go to the exercise main screen. Every navigation out of
 * this screen also finishes it.
 */
package app.AlroRex.Exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseDailySummaryHistoryRequestAsyncTask;
import app.AlroRex.LocalDataDAO.Entities.DailySummaryEntity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents an activity that creates and displays the list view for daily exercise summaries
 * */
public class AlroRexDailySummaryHistoryListActivity extends FragmentActivity implements
		ExerciseDailySummaryHistoryRequestAsyncTask.OnExerciseDailySummaryHistoryRequestListener {

	/**
	 * Null until a successful callback; the click handler checks for this before indexing.
	 */
	ArrayList<DailySummaryEntity> exerciseDailySummaryList;

	private ListView exerciseDailySummaryListView;

	/**
	 * Set on each row tap, then only its exerciseDate is read.
	 */
	private DailySummaryEntity selectedDailySummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_exercise_daily_summary_history_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		exerciseDailySummaryListView = (ListView) findViewById(R.id.exercisesDailySummaryListView);
		// The click listener is attached before loading starts, but it has nothing to act on until
		// the list arrives.
		exerciseDailySummaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position >= 0) {
					if (exerciseDailySummaryList != null) {
						// The tap position indexes this list directly, which matches the rows
						// because the adapter is built from the same list.
						selectedDailySummary = exerciseDailySummaryList.get(position);

						toDetailedExerciseHistoryActivity(selectedDailySummary.exerciseDate);
					}
				}

			}

		});

		ExerciseDailySummaryHistoryRequestAsyncTask exerciseDailySummaryHistoryRequestAsyncTask = new ExerciseDailySummaryHistoryRequestAsyncTask(
				this);
		// The callback is registered before execute so the result is delivered to this activity.
		exerciseDailySummaryHistoryRequestAsyncTask.setCallback(this);
		exerciseDailySummaryHistoryRequestAsyncTask.execute();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

			case android.R.id.home:
				// Up is handled by starting the main screen explicitly, the same as the back
				// button.
				toExerciseMainActivity();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public void toExerciseMainActivity() {
		Intent intent = new Intent(this, AlroRexExerciseMainActivity.class);

		startActivity(intent);
		// The transition animation is applied after startActivity and before finish.
		AlroRexConfiguration.activityAnimationLeave(AlroRexDailySummaryHistoryListActivity.this);
		// Finishing removes this screen, so leaving the main screen does not return here.
		finish();

	}

	/**
	 * Overrides the device back button funciton
	 */
	@Override
	public void onBackPressed() {
		toExerciseMainActivity();
	}

	/*********************************************************************************************
	 * Interface Methods
	 *********************************************************************************************/

	/**
	 * receives the user's daily exercise summaries and shows them in the list
	 */
	@Override
	public void OnExerciseDailySummaryHistoryRequestListener(boolean success,
			ArrayList<DailySummaryEntity> _exerciseDailySummaryList) {

		// On failure no adapter is set, so the list stays empty and no message is shown.
		if (success) {
			exerciseDailySummaryList = _exerciseDailySummaryList;
			ExerciseDailySummaryHistoryListAdapter exerciseMainListAdapter = new ExerciseDailySummaryHistoryListAdapter(
					AlroRexDailySummaryHistoryListActivity.this, exerciseDailySummaryList);

			// update exercise tabular summary
			exerciseDailySummaryListView.setAdapter(exerciseMainListAdapter);

		}
	}

	public void toDetailedExerciseHistoryActivity(Date selectedDate) {
		Intent intent = new Intent(this, AlroRexDetailedExerciseHistoryListActivity.class);
		// The date travels as a formatted string under "SelectedExerciseDate", not as a Date
		// object.
		intent.putExtra("SelectedExerciseDate", AlroRexConfiguration.formateUTCDate(selectedDate));
		startActivity(intent);
		AlroRexConfiguration.activityAnimationEnter(AlroRexDailySummaryHistoryListActivity.this);
		// This screen is finished as the detail screen opens.
		finish();
	}
}
