/*
 * Shows every stored glucose reading in a list. onCreate starts a
 * BloodGlucoseRecentListRequestAsyncTask with no date range, and the task's callback sorts the
 * returned list and gives it to a new adapter. Tapping a row opens the record activity in update
 * mode with that row's glucoseID. Back and the home action return to the main activity with tab
 * index 1. Each of these moves finishes this screen.
 */
package app.AlroRex.BloodGlucose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Collections;

public class AlroRexBloodGlucoseHistoryListActivity extends Activity  implements BloodGlucoseRecentListRequestAsyncTask.OnBloodGlucoseHistoryReceivedListener
{
    private AlroRexBloodGlucoseHistoryListAdapter bgListAdapter;
    private ListView bgListView;

    /**
     * Sent to the main activity under the "LastSelected" extra.
     */
    private int parentMainActivityTabIndex = 1;

    private BloodGlucoseRecentListRequestAsyncTask bloodGlucoseHistoryRequestAsyncTask;
    public AlroRexBloodGlucoseHistoryListActivity() {
        super();
    }

    protected void onCreate(Bundle paramBundle){
        super.onCreate(paramBundle);

        setContentView(R.layout.gg_activity_bloodglucose_main);

        bgListView = (ListView)findViewById(R.id.bgListView);
        bgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Returning false leaves long presses unconsumed, so they do nothing here.
                    return false;
            }
        });

        bgListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the Item from ListView
                RecordGlucoseEntity selectedBGRecord = (RecordGlucoseEntity) bgListView.getAdapter().getItem(position);
                if(selectedBGRecord != null){
                    toBloodGlucoseRecordActivityUpdate(selectedBGRecord.glucoseID);
                }
            }
        });

        // load glucose history from the local database.
        bloodGlucoseHistoryRequestAsyncTask = new BloodGlucoseRecentListRequestAsyncTask(this);
        bloodGlucoseHistoryRequestAsyncTask.setCallback(this);
        // With no parameters the task loads all records rather than a date range.
        bloodGlucoseHistoryRequestAsyncTask.execute();


    }

    public void toMainActivity()
    {
        Intent intent = new Intent(AlroRexBloodGlucoseHistoryListActivity.this, AlroRexMainActivity.class);
        intent.putExtra("LastSelected", parentMainActivityTabIndex);
        startActivity(intent);
        AlroRexConfiguration.activityAnimationLeave(this);
        // Finishing here stops this screen from staying on the back stack behind the main
        // activity.
        finish();
    }

    private void toBloodGlucoseRecordActivityUpdate(int bgID){
        Intent intent = new Intent(this, AlroRexBloodGlucoseRecordActivity.class);
        intent.putExtra("UpdatingGlucose", true);
        intent.putExtra("UpdatingGlucoseID", bgID);
        startActivity(intent);
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item){
        boolean ret = false;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                toMainActivity();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onBackPressed()
    {
        toMainActivity();
    }

    /**
     * Called on the UI thread from onPostExecute. The success flag is ignored, so an empty list
     * still gets an adapter, which then shows the instruction row. The list must be non-null for
     * the sort. The sort uses RecordGlucoseEntity's own ordering, and the adapter then displays
     * that ordering reversed.
     */
    public void onBloodGlucoseHistoryReceived(boolean success, ArrayList<RecordGlucoseEntity> bloodGlucoseEntryList) {
        Collections.sort(bloodGlucoseEntryList);
        bgListAdapter = new AlroRexBloodGlucoseHistoryListAdapter(this, bloodGlucoseEntryList);
        bgListView.setAdapter(bgListAdapter);

    }
}
