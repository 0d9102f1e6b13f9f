/*
 * Shows the user's blood glucose history as a graph and lets the graph be shared as an image. The
 * graph first draws any entry list passed in the launching intent. Picking the week or month menu
 * item stores a date window in historyStartDate and historyEndDate and starts a
 * BloodGlucoseHistoryRequestAsyncTask; its callback filters the returned entries to that window
 * and to chartType, then redraws. Back and Up both leave through toMainActivityProgressTab.
 */
package app.AlroRex.BloodGlucose.History;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class AlroRexBloodGlucoseGraphicHistoryActivity extends Activity implements
BloodGlucoseHistoryRequestAsyncTask.OnBloodGlucoseHistoryReceivedListener{

	private static final String TAG = "GGBGHA";

	/**
	 * Sent under the LastSelected extra by toMainActivityProgressTab.
	 */
	private static final int tabIndex = 2; //index of the progress tab in the main activity

	private static final boolean ALLOW_TEST = false;
	
	private File graphPhotoFile = null;
	
	/**
	 * Each constant's toString returns the code compared with a record's glucoseType, e.g. "0" for
	 * FASTING, when the received history is filtered.
	 */
	public enum Chart_Type {
		FASTING("0"), TWO_HOURS_AFTER("1"), OTHER("2");

		private final String text;

		private Chart_Type(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public enum Chart_Range {
		ONE_WEEK, ONE_MONTH, THREE_MONTHS, SIX_MONTHES, ONE_YEAR
	}

	/**
	 * Not changed within this class; its code picks which glucoseType the fetched history is
	 * filtered to.
	 */
	public Chart_Type chartType = Chart_Type.FASTING;

	public Chart_Range chartRange = Chart_Range.ONE_WEEK;

	private BloodGlucoseHistoryGraphView mGraphView;

	private BloodGlucoseHistoryRequestAsyncTask bloodGlucoseHistoryRequestAsyncTask;

	private ShareActionProvider mShareActionProvider;

	/**
	 * Window of the latest request, written just before execute so the callback filters with the
	 * same bounds the query used.
	 */
	private Date historyStartDate;
	private Date historyEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_blood_glucose_history_activity);
		mGraphView = (BloodGlucoseHistoryGraphView) findViewById(R.id.blood_glucose_history_graph);
		
		// Check whether there is blood glucose records passed from previous activity
		Bundle extras = getIntent().getExtras();
		// Entries handed over in the intent go to the graph unfiltered; measureGraphValueCount is
		// called after setGraphViewStats, here and in the callback.
		if (extras != null) { // passed
			ArrayList<BloodGlucoseEntry> bloodGlucoseEntryList = (ArrayList<BloodGlucoseEntry>) extras.get("BloodGlucoseEntryList");
			mGraphView.setGraphViewStats(bloodGlucoseEntryList);
			mGraphView.measureGraphValueCount();
		}
		
		// Returning false leaves the long click unconsumed.
		mGraphView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.blood_glucose_history_menu, menu);

		// The share intent is built now and already points at the PNG path, but the file is only
		// written when a share target is chosen below.
		MenuItem item = menu.findItem(R.id.menu_item_share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		mShareActionProvider.setShareIntent(createGraphImageShareIntent());

		mShareActionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

					@Override
					public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
						try {
							// Writes the current graph bitmap to the same path
							// createGraphImageShareIntent put in the intent, so the chosen app
							// gets the graph as shown at that moment; a failure only shows a
							// toast.
							graphPhotoFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ AlroRexConfiguration.External_Photo_PATH
									+ File.separator + "bg_fasting_graph.png");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							Bitmap bm = mGraphView.getBitmapFromGraphView();
							bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
							// close sits in finally so the stream is released even if write
							// throws.
							FileOutputStream fos = new FileOutputStream(graphPhotoFile);
							try {
								fos.write(bytes.toByteArray());
							} finally {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(AlroRexBloodGlucoseGraphicHistoryActivity.this,
									"There was an error saving the graph image",
									Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(AlroRexBloodGlucoseGraphicHistoryActivity.this,
									"There was an error saving the graph image",
									Toast.LENGTH_LONG).show();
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
			chartRange = Chart_Range.ONE_WEEK;
			bloodGlucoseHistoryRequestAsyncTask = new BloodGlucoseHistoryRequestAsyncTask(this);
			bloodGlucoseHistoryRequestAsyncTask.setCallback(this);

			// End is tomorrow at 00:00:00 local time and start is seven days before; if today is
			// day 10 of a month, the window runs from day 4 00:00 to day 11 00:00, covering today
			// and the six days before it.
			Calendar calWeekRange = Calendar.getInstance();
			calWeekRange.add(Calendar.DAY_OF_MONTH, 1);
			calWeekRange.set(Calendar.HOUR_OF_DAY, 0);
			calWeekRange.set(Calendar.MINUTE, 0);
			calWeekRange.set(Calendar.SECOND, 0);
			historyEndDate = calWeekRange.getTime();
			calWeekRange.add(Calendar.DAY_OF_MONTH, -7);
			historyStartDate = calWeekRange.getTime();
			// Both bounds go to the task as UTC strings without a time zone, which doInBackground
			// parses back before querying.
			bloodGlucoseHistoryRequestAsyncTask.execute(AlroRexConfiguration
					.formatUTCDateWithoutTimeZone(historyStartDate),
					AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
			break;
		case R.id.month_graph:
			chartRange = Chart_Range.ONE_MONTH;
			bloodGlucoseHistoryRequestAsyncTask = new BloodGlucoseHistoryRequestAsyncTask(this);
			bloodGlucoseHistoryRequestAsyncTask.setCallback(this);

			Calendar calMonth = Calendar.getInstance();
			calMonth.add(Calendar.DAY_OF_MONTH, 1);
			calMonth.set(Calendar.HOUR_OF_DAY, 0);
			calMonth.set(Calendar.MINUTE, 0);
			calMonth.set(Calendar.SECOND, 0);
			historyEndDate = calMonth.getTime();
			// Same scheme as the week range but 31 days back, covering today and the 30 days
			// before it.
			calMonth.add(Calendar.DAY_OF_MONTH, -31);
			historyStartDate = calMonth.getTime();
			bloodGlucoseHistoryRequestAsyncTask.execute(AlroRexConfiguration
					.formatUTCDateWithoutTimeZone(historyStartDate),
					AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
			break;
		default:
			// Items not listed above fall back to the default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public void toMainActivityProgressTab() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", tabIndex);
		this.startActivity(intent);
		// The leave animation follows startActivity, and finish removes this screen so Back from
		// the main activity does not return here.
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}

	@Override
	public void onBackPressed() {
		this.toMainActivityProgressTab();
	}

	@Override
	public void onBloodGlucoseHistoryReceived(boolean success,
			ArrayList<BloodGlucoseEntry> bloodGlucoseEntryList) {
		// success is false when the query failed or returned no rows; the user then sees a toast
		// and is sent back to the progress tab.
		if (success) {
			// prepareBloodGlucoseDataForGraph returns an empty list when no entry matches the type
			// on any day in the window; otherwise it returns one entry per day, with type
			// "Nothing" blanks for days that have no match.
			ArrayList<BloodGlucoseEntry> dateRangeBloodGlucoseEntryList = 
					DataProcessing.prepareBloodGlucoseDataForGraph(
							bloodGlucoseEntryList, historyStartDate, historyEndDate, chartType.toString());
			mGraphView.setGraphViewStats(dateRangeBloodGlucoseEntryList);
			mGraphView.measureGraphValueCount();
			// invalidate makes the view redraw with the new stats.
			mGraphView.invalidate();
		} else {
			Toast toast = Toast.makeText(this,
					"There was an error retrieving your blood glucose log",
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
				+ AlroRexConfiguration.External_Photo_PATH + File.separator + "bg_fasting_graph.png");
		Uri uri = Uri.fromFile(graphPhotoFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

}
