/*
 * Shows an exercise history graph and lets the user share it as a PNG image. It starts from an
 * entry list passed in the launching intent. The options menu reloads a one-week or one-month
 * range through an async task, and its callback reshapes the entries for the graph and redraws it.
 * The range bounds are stored in fields before the task starts, so the callback prepares data over
 * the same dates. Back and home both return to the main activity's progress tab.
 */
package app.AlroRex.Exercise.History;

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

public class AlroRexExerciseEntriesHistoryActivity extends Activity implements ExerciseEntryHistoryRequestAsyncTask.OnExerciseEntriesHistoryReceivedListener
{
	//Debug
	private static final String TAG = "GGEHA";
	private static final boolean ALLOW_TEST = false;
	
	//Constant Variables
	private static final int tabIndex = 2;
		
	//UI Variables
	private ShareActionProvider mShareActionProvider;
	/**
	 * Graph shown on screen; the share listener also renders it to a bitmap.
	 */
	private ExerciseHistoryGraphView mGraphView;
	/**
	 * Same external-storage path is set both when the share intent is built and when the image is
	 * written, so the intent's URI matches the saved file.
	 */
	private File graphPhotoFile = null;
	
	//Variables
	private ExerciseEntryHistoryRequestAsyncTask exerciseHistoryRequestAsyncTask;
	/**
	 * Exclusive end of the requested range, set by the menu handler and read back in the history
	 * callback.
	 */
	private Date historyEndDate;
	private Date historyStartDate;
	
	public enum Chart_Range
	{
		ONE_WEEK,
		ONE_MONTH,
		THREE_MONTHS,
		SIX_MONTHES,
		ONE_YEAR,
	}
	
	/**
	 * Decides the chart type when new history arrives: ONE_WEEK draws BOTH, any other value draws
	 * BAR.
	 */
	public Chart_Range chartRange = Chart_Range.ONE_WEEK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_exercise_history_activity);
		mGraphView = (ExerciseHistoryGraphView) findViewById(R.id.exercise_history_graph);
		
		//Get intent data
		Bundle extras = getIntent().getExtras();	
		// Without extras the graph gets no stats until a range is picked from the menu.
		if(extras!=null)
		{
			@SuppressWarnings("unchecked")
			ArrayList<ExerciseEntry> exerciseEntryList = (ArrayList<ExerciseEntry>) extras.get("ExerciseEntryList");
			mGraphView.setGraphViewStats(exerciseEntryList);
			mGraphView.measureGraphValueCount();
		}
		// Returning false leaves the long press unconsumed, so it adds no behaviour of its own.
		mGraphView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) 
			{
				return false;
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exercise_history_menu, menu);
		
		MenuItem item = menu.findItem(R.id.menu_item_share);
		
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        // The intent only names the file path; the image is written later, when a share target is
        // chosen.
        mShareActionProvider.setShareIntent(createGraphImageShareIntent());
        
        // Renders the current graph to PNG at quality 100 and overwrites the shared file, so the
        // receiving app gets what is on screen at that moment.
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) 
			{
				try
				{
					graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AlroRexConfiguration.External_Photo_PATH+File.separator+"exercise_history_graph.png");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					Bitmap bm = mGraphView.getBitmapFromGraphView();
					bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					FileOutputStream fos = new FileOutputStream(graphPhotoFile);
					// Closing in finally releases the stream even when the write throws.
					try
					{
						fos.write(bytes.toByteArray());
					}
					finally
					{
						fos.close();
					}
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(AlroRexExerciseEntriesHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					Toast.makeText(AlroRexExerciseEntriesHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				}
	
				// Returns true whether or not saving worked; failures only show a toast.
				return true;
			}
		});

		return true;
	}
	
    // Builds the share intent pointing at the graph image file
    private Intent createGraphImageShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Sets the URI extra to the external-storage graph file so the receiving app reads
        // whatever PNG is there when the share runs.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        
		graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AlroRexConfiguration.External_Photo_PATH+File.separator+"exercise_history_graph.png");
        
        Uri uri = Uri.fromFile(graphPhotoFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }
	
    @SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	    	case R.id.week_graph:
				chartRange = Chart_Range.ONE_WEEK;
				// A new task object is made per request because an AsyncTask instance can run only
				// once.
				exerciseHistoryRequestAsyncTask = new ExerciseEntryHistoryRequestAsyncTask(this);
				exerciseHistoryRequestAsyncTask.setCallback(this);
				
				Calendar calWeekRange = Calendar.getInstance();
				// Moving to tomorrow at 00:00:00 makes the end bound include all of today.
				calWeekRange.add(Calendar.DAY_OF_MONTH, 1);
				calWeekRange.set(Calendar.HOUR_OF_DAY, 0);
				calWeekRange.set(Calendar.MINUTE, 0);
				calWeekRange.set(Calendar.SECOND, 0);
				historyEndDate=calWeekRange.getTime();
				// Seven days back from tomorrow's midnight covers today and the six days before
				// it.
				calWeekRange.add(Calendar.DAY_OF_MONTH, -7);
				historyStartDate=calWeekRange.getTime();
				
				exerciseHistoryRequestAsyncTask.execute(new String[]{AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate),AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate)});
				
				return true;
	        case R.id.month_graph:
				chartRange = Chart_Range.ONE_MONTH;
				exerciseHistoryRequestAsyncTask = new ExerciseEntryHistoryRequestAsyncTask(this);
				exerciseHistoryRequestAsyncTask.setCallback(this);
				
				Calendar calMonth = Calendar.getInstance();
				calMonth.add(Calendar.DAY_OF_MONTH, 1);
				calMonth.set(Calendar.HOUR_OF_DAY, 0);
				calMonth.set(Calendar.MINUTE, 0);
				calMonth.set(Calendar.SECOND, 0);
				historyEndDate=calMonth.getTime();
				// Thirty-one days back from tomorrow's midnight covers today and the previous
				// thirty days.
				calMonth.add(Calendar.DAY_OF_MONTH, -31);
				historyStartDate=calMonth.getTime();
				
				exerciseHistoryRequestAsyncTask.execute(new String[]{AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate),AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate)});
				
				return true;
	        case android.R.id.home: 
	        	toMainActivityProgressTab();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Sends the main activity index 2 under "LastSelected" so it opens on that tab, then finishes
	 * this screen.
	 */
	public void toMainActivityProgressTab(){
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", tabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed()
	{
		// Back goes through the same path as home instead of the default finish.
		toMainActivityProgressTab();
	}

	@Override
	public void onExerciseHistoryReceived(boolean success,
			ArrayList<ExerciseEntry> exerciseEntryList) {
		// On success the raw entries are turned into per-day graph data using the same start and
		// end dates the request used.
		if(success){
			
			//overwrite the exerciseEntryList with the processed oneDayExercise List
			exerciseEntryList = DataProcessing.prepareExerciseDataForGraph(
					exerciseEntryList, historyStartDate, historyEndDate);
			
			if(chartRange==Chart_Range.ONE_WEEK){
				mGraphView.chartType = ExerciseHistoryGraphView.Chart_Type.BOTH;
			}
			else{
				mGraphView.chartType = ExerciseHistoryGraphView.Chart_Type.BAR;
			}
			mGraphView.setGraphViewStats(exerciseEntryList);
			mGraphView.measureGraphValueCount();
			mGraphView.invalidate();
		}
		else
		{
			Toast toast = Toast.makeText(this, "There was an error retrieving your exercise history", Toast.LENGTH_LONG);
			toast.show();
			// On failure the user is told and the history screen is left.
			toMainActivityProgressTab();
		}
	}
}
