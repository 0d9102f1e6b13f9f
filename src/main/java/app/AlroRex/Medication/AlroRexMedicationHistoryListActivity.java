/*
 * Shows the user's recorded medications as a list, loaded in the background and returned through a
 * callback. onCreate sets the layout, finds the list view and starts
 * MedicineRecentListRequestAsyncTask with this activity as its listener. When the records arrive,
 * onMedicineHistoryReceived sorts them and binds them through AlroRexMedicationHistoryListAdapter.
 * The back key and the action-bar home button both return to AlroRexMainActivity and close this
 * screen.
 */
package app.AlroRex.Medication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Collections;

public class AlroRexMedicationHistoryListActivity extends Activity implements MedicineRecentListRequestAsyncTask.OnMedicineHistoryReceivedListener{
	private AlroRexMedicationHistoryListAdapter medicineListAdapter;
	private MedicineRecentListRequestAsyncTask medicineHistoryRequestAsyncTask;
	private ListView medicineListView;

	/**
	 * Sent to the main activity as the "LastSelected" extra, so it opens on tab 1 on return.
	 */
	private int parentMainActivityTabIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_activity_medicine_history);



		medicineListView = (ListView) findViewById(R.id.medicineListView);

		//Retrieve medication history asynchronously
		medicineHistoryRequestAsyncTask = new MedicineRecentListRequestAsyncTask(this);
		// The callback is set before execute() so the finished task has a listener to deliver the
		// records to.
		medicineHistoryRequestAsyncTask.setCallback(this);
		medicineHistoryRequestAsyncTask.execute();

	}
	/**
	 * Starts the main activity on the stored tab, plays the leave animation and calls finish() so
	 * this screen is not left on the back stack.
	 */
	public void toMainActivity() { 
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			toMainActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onBackPressed (){
		toMainActivity();
	}
	@Override
	public void onMedicineHistoryReceived(boolean success, ArrayList<RecordMedicationEntity> medicationEntryList) {
		// Sorts in place by RecordMedicationEntity's own ordering; the adapter then reads the list
		// from the end backwards.
		Collections.sort(medicationEntryList);
		medicineListAdapter = new AlroRexMedicationHistoryListAdapter(this, medicationEntryList);
		medicineListView.setAdapter(medicineListAdapter);
	}

}
