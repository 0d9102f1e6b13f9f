/*
 * Shows a calorie balance history graph, first filled from an entry list passed in the launching
 * intent's extras. The options menu reloads the graph for a past week or month range. Each reload
 * builds a fresh async request task with this activity as its callback. The result handler pushes
 * the returned entries into the graph view and redraws it, or returns to the main screen on
 * failure. The share item's intent points at a fixed PNG path on external storage, and the graph
 * bitmap is written there when a share target is picked. Back and home both route to the main
 * activity's progress tab.
 */
package app.AlroRex.CalorieBalance.History;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexMainActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlroRexCalorieBalanceHistoryActivity extends Activity implements CalorieBalanceHistoryRequestAsyncTask.OnCalorieBalanceHistoryReceivedListener{

	private CalorieBalanceHistoryGraphView mGraphView;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Path of the shared graph PNG, reassigned to the same location when the share intent is built
	 * and again when a target is chosen.
	 */
	private File graphPhotoFile = null;
	private static final String TAG = "GGCBHA";
	/**
	 * Sent as the "LastSelected" extra so the main activity opens on this tab.
	 */
	private final static int tabIndex = 2;
	/**
	 * Set by the week and month menu items before each history request starts.
	 */
	public Chart_Range chartRange = Chart_Range.ONE_WEEK;
	/**
	 * Replaced by a new task on every range request, because an AsyncTask instance can execute
	 * only once.
	 */
	private CalorieBalanceHistoryRequestAsyncTask calorieBalanceHistoryRequestAsyncTask;
	/**
	 * Bounds of the latest requested range: the end is the coming midnight, and the start is 7 or
	 * 31 days before it.
	 */
	private Date historyStartDate;
	private Date historyEndDate;

	
	public static enum Chart_Range{
		ONE_WEEK, 
		ONE_MONTH,
		THREE_MONTHS,
		SIX_MONTHES,
		ONE_YEAR
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gg_calorie_balance_history_activity);

		mGraphView = (CalorieBalanceHistoryGraphView)findViewById(R.id.calorie_balance_history_graph);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// Unchecked cast of the serialized extra; a missing key yields null, which is handed
			// to the graph view as is.
			ArrayList<ExerciseDietEntry> exerciseDietEntryList = (ArrayList<ExerciseDietEntry>)extras.get("ExerciseDietEntryList");

			mGraphView.setGraphViewStats(exerciseDietEntryList);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate menu resource file
		getMenuInflater().inflate(R.menu.calorie_balance_history_menu, menu);

		// Locate menu item with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_item_share);

		// Fetch reference to the share action provider
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();

		// The intent refers to the file before it exists; the image is written only in the
		// listener below, once a share target is picked.
		mShareActionProvider.setShareIntent(createGraphImageShareIntent());


		mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener(){

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,Intent intent) {
				try {
					graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
							AlroRexConfiguration.External_Photo_PATH + File.separator + "calorie_balance_graph" + ".png");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					// The bitmap is compressed to PNG in memory, then copied to the shared file,
					// and the stream is closed even if the write throws.
					Bitmap bm = mGraphView.getBitmapFromGraphView();
					bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					FileOutputStream fo;
					fo = new FileOutputStream(graphPhotoFile);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Both failure branches only log and toast, and the listener returns true
					// either way.
					Toast.makeText(AlroRexCalorieBalanceHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(AlroRexCalorieBalanceHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				}
				return true;
			}

		});


		return true;
	}
	private Intent createGraphImageShareIntent() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		shareIntent.setType("image/*");

		graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				AlroRexConfiguration.External_Photo_PATH + File.separator + "calorie_balance_graph" + 
				".png");
		Uri uri = Uri.fromFile(graphPhotoFile);

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		return shareIntent;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			toMainActivityProgressTab();
			break;
			
		case R.id.week_graph:	
			chartRange = Chart_Range.ONE_WEEK;

			calorieBalanceHistoryRequestAsyncTask = new CalorieBalanceHistoryRequestAsyncTask(this);
			calorieBalanceHistoryRequestAsyncTask.setCallback(this);

			Calendar calWeekRange = Calendar.getInstance();
			// For example, at 15:00 on a Wednesday the end becomes Thursday 00:00 and the start
			// the previous Thursday 00:00, covering the seven days ending today.
			calWeekRange.add(Calendar.DAY_OF_MONTH, 1);
			calWeekRange.set(Calendar.HOUR_OF_DAY, 0);
			calWeekRange.set(Calendar.MINUTE, 0);
			calWeekRange.set(Calendar.SECOND, 0);

			historyEndDate = calWeekRange.getTime();

			calWeekRange.add(Calendar.DAY_OF_MONTH, -7);

			historyStartDate = calWeekRange.getTime();

			// The two formatted bounds are the task's string parameters, and the result comes back
			// through onCalorieBalanceHistoryReceived.
			calorieBalanceHistoryRequestAsyncTask.execute(AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate), 
					AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
			break;
			
		case R.id.month_graph:	
			chartRange = Chart_Range.ONE_MONTH;

			calorieBalanceHistoryRequestAsyncTask = new CalorieBalanceHistoryRequestAsyncTask(this);
			calorieBalanceHistoryRequestAsyncTask.setCallback(this);

			Calendar calMonth = Calendar.getInstance();
			calMonth.add(Calendar.DAY_OF_MONTH, 1);
			calMonth.set(Calendar.HOUR_OF_DAY, 0);
			calMonth.set(Calendar.MINUTE, 0);
			calMonth.set(Calendar.SECOND, 0);

			historyEndDate = calMonth.getTime();

			// Steps back 31 days from the coming midnight, covering today and the 30 days before
			// it.
			calMonth.add(Calendar.DAY_OF_MONTH, -31);

			historyStartDate = calMonth.getTime();

			calorieBalanceHistoryRequestAsyncTask.execute(AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate), 
					AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	public void toMainActivityProgressTab() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", tabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		// Finishing drops this screen from the back stack, so back from the main activity does not
		// return here.
		this.finish();
	}
	@Override
	public void onBackPressed() {
		toMainActivityProgressTab();
	}
	@Override
	public void onCalorieBalanceHistoryReceived(boolean success,
			ArrayList<ExerciseDietEntry> exerciseDietEntryList) {
		if(success){
			mGraphView.setGraphViewStats(exerciseDietEntryList);
			// The value count is recomputed before invalidate, so the redraw reflects the new
			// entries.
			mGraphView.measureGraphValueCount();
			mGraphView.invalidate();
		}
		else{
			Toast toast = Toast.makeText(this, "There was an error retrieving your calorie balance history", Toast.LENGTH_LONG);
			toast.show();
			// On failure the user is sent back to the progress tab instead of staying on the old
			// graph.
			toMainActivityProgressTab();
		}
	}
}
