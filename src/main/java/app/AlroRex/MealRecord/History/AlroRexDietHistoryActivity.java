/*
 * Shows a graph of diet entries and lets the user redraw it for a chosen date range or share it as
 * an image. The first data comes from the "DietEntryList" intent extra. Choosing the week or month
 * menu item stores a start and end date in fields, then starts a background query. That query
 * calls onDietHistoryReceived, which reads those same fields to trim the results before redrawing
 * the graph. Sharing uses a fixed PNG path on external storage: the share intent points at it when
 * the menu is built, and the graph is only written to it when a share target is picked. Back and
 * Home both return to the main activity's progress tab and finish this one.
 */
package app.AlroRex.MealRecord.History;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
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

public class AlroRexDietHistoryActivity extends Activity
		implements DietHistoryRequestAsyncTask.OnDietHistoryReceivedListener {
	
	private static final String TAG = "GGDHA";
	private ShareActionProvider mShareActionProvider;
	/**
	 * Sent as the "LastSelected" extra when returning to the main activity.
	 */
	private static final int tabIndex = 2;
	private DietHistoryGraphView mGraphView;
	/**
	 * Both the share intent builder and the share listener set this to the same path, so the URI
	 * that is shared names the file that gets written.
	 */
	private File graphPhotoFile = null;
	/**
	 * Set in onOptionsItemSelected just before a query starts, and read when the result arrives.
	 * If two queries overlap, both results are trimmed to the range selected last.
	 */
	private Date historyStartDate, historyEndDate;
	public Chart_Range chartRange = Chart_Range.ONE_WEEK;
	private DietHistoryRequestAsyncTask dietHistoryRequestAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_diet_history_activity);
		
		mGraphView = (DietHistoryGraphView)findViewById(R.id.diet_history_graph);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The cast is unchecked, so the extra must be an ArrayList of DietEntry. If the key is
			// missing, get returns null and null is passed to the graph.
			ArrayList<DietEntry> dietEntryList = (ArrayList<DietEntry>) extras.get("DietEntryList");
			mGraphView.setGraphViewStats(dietEntryList);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.diet_history_menu, menu);
	    
	    MenuItem item = menu.findItem(R.id.menu_item_share);
        // The menu item must declare a ShareActionProvider, or this cast fails.
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        
        //create share intent
		mShareActionProvider.setShareIntent(createGraphImageShareIntent());
		
		//OnShareTargetSelectedListener implementation to set the image location at runtime
		mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				
				try {
					// This must stay the same path as in createGraphImageShareIntent. The intent
					// already holds that path's URI, so the image must be written there.
					graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
								+ AlroRexConfiguration.External_Photo_PATH + File.separator
								+ "diet_history_graph.png");
					
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					Bitmap bm = mGraphView.getBitmapFromGraphView();
					// PNG output is lossless, so the quality value of 100 has no effect.
					bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					FileOutputStream fos;
					fos = new FileOutputStream(graphPhotoFile);
					try {
						fos.write(bytes.toByteArray());
					} finally {
						// The finally block closes the stream even when the write throws. The
						// outer catch then shows the error toast.
						fos.close();
					}
					
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(AlroRexDietHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(AlroRexDietHistoryActivity.this, "There was an error saving the graph image", Toast.LENGTH_LONG).show();
				}
				
				return true;
			}
		});

	    return true;
	}
	
	// Call to update the share intent
    private Intent createGraphImageShareIntent() {
    	
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shareIntent.setType("image/*");
		
		graphPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
											+ AlroRexConfiguration.External_Photo_PATH + File.separator
											+ "diet_history_graph.png");
		Uri uri = Uri.fromFile(graphPhotoFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
    }
    
	/**
	 * Returns true for the three ids it handles and gives all other items to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    boolean handled = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	toMainActivityProgressTab();
				break;
	        case R.id.week_graph:
	        	chartRange = Chart_Range.ONE_WEEK;
	        	//TODO may be change to not using async task
	        	dietHistoryRequestAsyncTask = new DietHistoryRequestAsyncTask(AlroRexDietHistoryActivity.this);
	        	dietHistoryRequestAsyncTask.setCallback(AlroRexDietHistoryActivity.this);
	        	Calendar calWeekRange = Calendar.getInstance();
	        	// The end is midnight at the start of tomorrow. For example, picked at 15:20 on
	        	// day D, the end is D+1 00:00:00 and the start is D-6 00:00:00, which covers seven
	        	// whole days including today.
	        	calWeekRange.add(Calendar.DATE, 1);
	        	calWeekRange.set(Calendar.HOUR_OF_DAY, 0);
	        	calWeekRange.set(Calendar.MINUTE, 0);
	        	calWeekRange.set(Calendar.SECOND, 0);
	        	historyEndDate = calWeekRange.getTime();
	        	calWeekRange.add(Calendar.DATE, -7);
	        	historyStartDate = calWeekRange.getTime();
	        	// The dates go to the task as strings because it takes String parameters and
	        	// parses them back.
	        	dietHistoryRequestAsyncTask.execute(AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate), 
	        										AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
	        	break;
	        case R.id.month_graph:
	        	chartRange = Chart_Range.ONE_MONTH;
	        	dietHistoryRequestAsyncTask = new DietHistoryRequestAsyncTask(AlroRexDietHistoryActivity.this);
	        	dietHistoryRequestAsyncTask.setCallback(AlroRexDietHistoryActivity.this);
	        	Calendar calMonth = Calendar.getInstance();
	        	calMonth.add(Calendar.DATE, 1);
	        	calMonth.set(Calendar.HOUR_OF_DAY, 0);
	        	calMonth.set(Calendar.MINUTE, 0);
	        	calMonth.set(Calendar.SECOND, 0);
	        	historyEndDate = calMonth.getTime();
	        	// Picked on day D, this gives a start of D-30 00:00:00, so 31 whole days are
	        	// shown.
	        	calMonth.add(Calendar.DATE, -31); //31 days before the end date
	        	historyStartDate = calMonth.getTime();
	        	dietHistoryRequestAsyncTask.execute(AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyStartDate), 
	    				AlroRexConfiguration.formatUTCDateWithoutTimeZone(historyEndDate));
	        	break;
	        default:
	            handled = super.onOptionsItemSelected(item);
	            break;
	    }
	    return handled;
	}
	
	@Override
	public void onDietHistoryReceived(boolean success,
			ArrayList<DietEntry> dietEntryList) {
		if (success){
			// Uses the range fields set by the menu selection that started the query.
			ArrayList<DietEntry> dateRangeDietEntryList = DataProcessing.prepareDietDataForGraph(dietEntryList, historyStartDate, historyEndDate);
			mGraphView.setGraphViewStats(dateRangeDietEntryList);
            // The value count is recomputed before invalidate, so the redraw uses the new data
            // size.
            mGraphView.measureGraphValueCount();
            mGraphView.invalidate();			
		}else{
			// The task also reports failure when no rows match, so an empty range leads here and
			// leaves the screen.
			Toast tst = Toast.makeText(AlroRexDietHistoryActivity.this, "There was an error retrieving your diet history", Toast.LENGTH_LONG);
			tst.show();
			toMainActivityProgressTab();
		}
	}
	
	//add animation upon finish to move to the main activity
	public void toMainActivityProgressTab() {
		Intent intent = new Intent(this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", tabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(this);
		// Finishing removes this activity from the back stack, so Back from the main activity does
		// not return here.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		toMainActivityProgressTab();
	}
	
	/**
	 * Of these, only ONE_WEEK and ONE_MONTH are set in this class.
	 */
	public enum Chart_Range {
		ONE_WEEK,
		ONE_MONTH,
		THREE_MONTHS,
		SIX_MONTHES,
		ONE_YEAR
	}

}
