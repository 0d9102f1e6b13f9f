/*
 * Shows the exercise records of one day, picked by a parent activity. onCreate reads a UTC date
 * string from the "SelectedExerciseDate" extra and parses it. It writes the pretty-printed date
 * into the header and starts ExerciseRecordHistoryRequestAsyncTask with that date. The task
 * reports back through onExerciseRecordHistoryReceived, which binds the records to the list. Both
 * the Up button and the system back button open the daily summary list and finish this activity.
 */
package app.AlroRex.Exercise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseRecordHistoryRequestAsyncTask;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.Main.AlroRexHelpTipDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class AlroRexDetailedExerciseHistoryListActivity extends FragmentActivity implements AlroRexHelpTipDialogFragment.OnHelpTipDialogInteractionListener, ExerciseRecordHistoryRequestAsyncTask.OnExerciseRecordHistoryRequestListener {

	//LOCAL VARIABLES
	private ListView exerciseRecordListView;
	
	//LIFECYCLE METHODS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gg_exercise_record_history_layout);
		//Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        /*******EXERCISE FRAGMENTS REQUEST FOR DETAILED EXERCISE HISTORY****/
        Date selectedDate;
        
        // With no extra, nothing is requested, so the date header and the list stay as the layout
        // defines them.
        String selectedDateString = this.getIntent().getStringExtra("SelectedExerciseDate");
        //If an UTC Date has been sent as extra from a parent activity then load the detailed Summary list for this date.
        if(selectedDateString != null) {
        	try {
				// A ParseException only prints its stack trace: no header text is set and no
				// request is made.
				selectedDate = AlroRexConfiguration.parseUTCString(selectedDateString);
				//Now update the top Date TextView
				TextView detailedExerciseDate = (TextView)this.findViewById(R.id.detailedExerciseDate);
				detailedExerciseDate.setText(AlroRexConfiguration.prettyDateFormat.format(selectedDate));
				//Now actually fetch the Detailed Exercise History data
				ExerciseRecordHistoryRequestAsyncTask exerciseRecordProcessAsyncTask = new ExerciseRecordHistoryRequestAsyncTask(this);
				// The callback must be registered before execute so that the result reaches this
				// activity.
				exerciseRecordProcessAsyncTask.setCallback(this);
		        exerciseRecordProcessAsyncTask.execute(selectedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnBoolean = false;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				toSummaryExerciseHistoryActivity();
				returnBoolean = true;
				break;
			default:
				returnBoolean = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnBoolean;
	}
	
	/**
	 * Starts the daily summary list and finishes this activity, so it replaces this screen rather
	 * than returning to one below it on the stack.
	 */
	public void toSummaryExerciseHistoryActivity() {
        
        Intent intent = new Intent(this, AlroRexDailySummaryHistoryListActivity.class);     
        startActivity(intent);
        
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }
	
	/**
	 * Back is routed through the same path as Up, so both leave the same way.
	 */
	@Override
	public void onBackPressed() {
		toSummaryExerciseHistoryActivity();
	}
	
	//FRAGMENTS INTERACTION METHODS
	@Override
	public void OnHelpTipDialogInteractionListener(Uri uri) {
		
	}

	@Override
	public void onExerciseRecordHistoryReceived(boolean success, ArrayList<RecordExerciseEntity> exerciseEntryList) {
		
		if(success) {
			// Only a successful result builds a new adapter, so on failure the list stays as it
			// was.
			exerciseRecordListView = (ListView)this.findViewById(R.id.exercisesListView);
			ExerciseDetailedHistoryListAdapter exerciseMainListAdapter = new ExerciseDetailedHistoryListAdapter(this,exerciseEntryList);
			exerciseRecordListView.setAdapter(exerciseMainListAdapter);  
		}
	}
	
}
