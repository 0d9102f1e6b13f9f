/*
 * Shows the stored blood pressure readings as a list and routes the user away from it. onCreate
 * wires the row click handler and starts a BloodPressureRecentListRequestAsyncTask with no
 * arguments. When the task finishes, onBloodPressureHistoryReceived sorts the readings and hands
 * them to the adapter. Tapping a reading opens the record screen for it, while Back and the home
 * button go to the main screen, and either way this activity finishes.
 */
package app.AlroRex.BloodPressure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Collections;

public class AlroRexBloodPressureHistoryListActivity extends Activity implements BloodPressureRecentListRequestAsyncTask.OnBloodPressureHistoryReceivedListener{
	private AlroRexBloodPressureHistoryListAdapter bpListAdapter;
	private ListView bpListView;
	private BloodPressureRecentListRequestAsyncTask bloodPressureHistoryRequestAsyncTask;
	/**
	 * Sent to the main activity as the "LastSelected" extra; nothing here changes it.
	 */
	private int parentMainActivityTabIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_activity_bloodglucose_main);
		bpListView = (ListView) this.findViewById(R.id.bgListView);
		bpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false reports the long press as unhandled.
				return false;
			}
		});
		bpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns null for the single placeholder row shown when there are no
				// readings, so tapping that row does nothing.
				BloodPressureEntity selectedBPRecord = (BloodPressureEntity) bpListView.getAdapter().getItem(position);
				if(null != selectedBPRecord){
					toBloodPressureRecordActivityUpdate(selectedBPRecord.pressureID);
				}
			}
		});
		
		// The activity is both the task's context and its listener; execute() with no arguments
		// makes the task load every reading rather than a date range.
		bloodPressureHistoryRequestAsyncTask = new BloodPressureRecentListRequestAsyncTask(AlroRexBloodPressureHistoryListActivity.this);
		bloodPressureHistoryRequestAsyncTask.setCallback(AlroRexBloodPressureHistoryListActivity.this);
		bloodPressureHistoryRequestAsyncTask.execute();
	}
	
	public void toMainActivity(){
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}
	
	private void toBloodPressureRecordActivityUpdate(int pressureID){
		Intent intent = new Intent(this, AlroRexBloodPressureRecordActivity.class);
		intent.putExtra("UpdatingPressure", true);
		// The reading's database _id, so the record screen can find the entry being updated.
		intent.putExtra("UpdatingPressureID", pressureID);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationEnter(this);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			toMainActivity();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Back takes the same path as the home button and starts the main screen explicitly.
		toMainActivity();
	}

	@Override
	public void onBloodPressureHistoryReceived(boolean success, ArrayList<BloodPressureEntity> bloodPressureEntryList) {
		// Uses BloodPressureEntity's natural ordering; the adapter reads from the end, so the last
		// element after sorting is shown first.
		Collections.sort(bloodPressureEntryList);
		bpListAdapter = new AlroRexBloodPressureHistoryListAdapter(this, bloodPressureEntryList);
		bpListView.setAdapter(bpListAdapter);
	}
}
