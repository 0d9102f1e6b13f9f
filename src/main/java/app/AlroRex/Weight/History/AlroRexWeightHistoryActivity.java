/*
 * Shows a weight graph that starts with the entries passed in the launching intent, and whose menu
 * reloads a 7-day or 31-day range through WeightHistoryRequestAsyncTask. The task's callback turns
 * the result into one entry per day with DataProcessing and redraws the view. The share item's
 * intent carries the URI of a PNG on external storage, but that file is only written from the
 * view's bitmap once a share target is picked. Home, back and a failed load all return to the main
 * activity's progress tab and finish this activity. The callback reads the date range that
 * requestWeightHistory stored before starting the task.
 */
package app.AlroRex.Weight.History;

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

/**
 * Weight graph opened from the Progress tab with the last week's weights ("WeightEntryList").
 * The menu reloads a week or a month from the local database and shares the graph as an image.
 */
public class AlroRexWeightHistoryActivity extends Activity implements
WeightHistoryRequestAsyncTask.OnWeightHistoryReceivedListener {

	private static final String TAG = "GGWHA";

	/**
	 * Sent as the "LastSelected" extra by toMainActivityProgressTab.
	 */
	private static final int tabIndex = 2; //index of the progress tab in the main activity

	private File graphPhotoFile = null;

	private WeightHistoryGraphView mGraphView;

	private WeightHistoryRequestAsyncTask weightHistoryRequestAsyncTask;

	private ShareActionProvider mShareActionProvider;

	/**
	 * Range of the latest request, set before the task starts, so onWeightHistoryReceived can
	 * split the returned records into the same days.
	 */
	private Date historyStartDate;
	private Date historyEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_weight_history_activity);
		mGraphView = (WeightHistoryGraphView) findViewById(R.id.weight_history_graph);

		// Check whether there are weight records passed from previous activity
		Bundle extras = getIntent().getExtras();
		// Without this extra the view keeps the empty list from its constructor until a range is
		// loaded from the menu.
		if (extras != null && extras.get("WeightEntryList") != null) { // passed
			ArrayList<WeightEntry> weightEntryList = (ArrayList<WeightEntry>) extras.get("WeightEntryList");
			mGraphView.setGraphViewStats(weightEntryList);
			// Before the first layout the plot bounds are still zero, so onMeasure repeats this
			// computation once the view size is known.
			mGraphView.measureGraphValueCount();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.weight_history_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_item_share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		// The intent is built up front with the file's URI, and the file content is produced later
		// in the listener below.
		mShareActionProvider.setShareIntent(createGraphImageShareIntent());

		mShareActionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

					@Override
					public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
						try {
							// Same path as in createGraphImageShareIntent, so the URI already in
							// the share intent refers to the file written here.
							graphPhotoFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ AlroRexConfiguration.External_Photo_PATH
									+ File.separator + "weight_graph.png");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							Bitmap bm = mGraphView.getBitmapFromGraphView();
							bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
							FileOutputStream fos = new FileOutputStream(graphPhotoFile);
							try {
								fos.write(bytes.toByteArray());
							} finally {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(AlroRexWeightHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(AlroRexWeightHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
						}
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.toMainActivityProgressTab();
			break;
		case R.id.week_graph:
			// The range ends at the start of tomorrow, so 7 covers today and the six days before
			// it.
			requestWeightHistory(7);
			break;
		case R.id.month_graph:
			requestWeightHistory(31);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Loads the weight records of the last days (up to the end of today) from the local database.
	 */
	private void requestWeightHistory(int days) {
		weightHistoryRequestAsyncTask = new WeightHistoryRequestAsyncTask(this);
		weightHistoryRequestAsyncTask.setCallback(this);

		// Worked example: at 15:20 on the 10th with days = 7, the end becomes 00:00:00 on the 11th
		// and the start 00:00:00 on the 4th, giving seven day slots from the 4th to the 10th.
		Calendar calRange = Calendar.getInstance();
		calRange.add(Calendar.DAY_OF_MONTH, 1);
		calRange.set(Calendar.HOUR_OF_DAY, 0);
		calRange.set(Calendar.MINUTE, 0);
		calRange.set(Calendar.SECOND, 0);
		historyEndDate = calRange.getTime();
		calRange.add(Calendar.DAY_OF_MONTH, -days);
		historyStartDate = calRange.getTime();
		weightHistoryRequestAsyncTask.execute(AlroRexConfiguration
				.formatUTCDateWithoutTimeZone(historyStartDate),
				AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
	}

	/**
	 * Finishing after the start keeps this activity out of the back stack, so back from the main
	 * activity does not return here.
	 */
	public void toMainActivityProgressTab() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", tabIndex);
		this.startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}

	@Override
	public void onBackPressed() {
		this.toMainActivityProgressTab();
	}

	@Override
	public void onWeightHistoryReceived(boolean success, ArrayList<WeightEntry> weightEntryList) {
		if (success) {
			// Days without a record come back as 0-weight entries, which the view leaves undrawn,
			// and a range with no records at all gives an empty list.
			ArrayList<WeightEntry> dateRangeWeightEntryList =
					DataProcessing.prepareWeightDataForGraph(weightEntryList, historyStartDate, historyEndDate);
			mGraphView.setGraphViewStats(dateRangeWeightEntryList);
			mGraphView.measureGraphValueCount();
			mGraphView.invalidate();
		} else {
			// A failed load leaves the screen entirely instead of keeping the previous graph.
			Toast toast = Toast.makeText(this,
					"There was an error retrieving your weight log",
					Toast.LENGTH_LONG);
			toast.show();
			// go back to progress tab
			this.toMainActivityProgressTab();
		}
	}

	private Intent createGraphImageShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shareIntent.setType("image/*");
		graphPhotoFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ AlroRexConfiguration.External_Photo_PATH + File.separator + "weight_graph.png");
		Uri uri = Uri.fromFile(graphPhotoFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

}
