/*
 * Runs on a background thread and reads the current profile's meal records between two date
 * strings from the local database. Each row with a non-zero meal_type becomes a DietEntry. On the
 * UI thread it then passes a success flag and the list to the listener. setCallback must be called
 * before execute, because onPostExecute calls the listener with no null check.
 */
package app.AlroRex.MealRecord.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;

public class DietHistoryRequestAsyncTask extends AsyncTask<String, Integer, Boolean>{

	private static final String TAG = "DHRAT";
	private Context mCtx;
	private OnDietHistoryReceivedListener mCallback;
	private ArrayList<DietEntry> mDietEntryList;
	
	/**
	 * Takes the activity type itself, so this task can report only to that activity.
	 */
	public void setCallback(AlroRexDietHistoryActivity activity){
		mCallback = activity;
	}
	
	/**
	 * Retrieves the diet history data from the local database.
	 * 
	 * @param ctx
	 */
	public DietHistoryRequestAsyncTask(Context ctx){
		mCtx = ctx;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean retSuccess = false;
		AlroRexPreference preference = new AlroRexPreference(mCtx);
		AlroRexDBManager db = new AlroRexDBManager(mCtx);
		mDietEntryList = new ArrayList<DietEntry>();
		
		// Opens the database for the profile ID stored in preferences.
		db.open(preference.getProfileID());
		
		Cursor csrMealRecord = null;

		// If either date string fails to parse, the cursor stays null and the task reports false.
		try {
			csrMealRecord = db.getMealRecordsInDateRange(AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[0]), 
														 AlroRexConfiguration.parseUTCStringWithoutTimeZone(params[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (csrMealRecord != null && csrMealRecord.getCount() > 0) {
			// Reads rows from the cursor's current position; it never moves to the first row
			// before looping.
			while (!csrMealRecord.isAfterLast()) {
				int mealScore = csrMealRecord.getInt(csrMealRecord.getColumnIndexOrThrow("meal_score"));
				int mealType = csrMealRecord.getInt(csrMealRecord.getColumnIndexOrThrow("meal_type"));
				
				// Rows with meal_type 0 are skipped.
				if(mealType != 0){
					DietEntry de = new DietEntry();
					try {
						de.carb = csrMealRecord.getFloat(csrMealRecord.getColumnIndexOrThrow("carb"));
						de.pro = csrMealRecord.getFloat(csrMealRecord.getColumnIndexOrThrow("pro"));
						de.fat = csrMealRecord.getFloat(csrMealRecord.getColumnIndexOrThrow("fat"));
						de.calories = csrMealRecord.getFloat(csrMealRecord.getColumnIndexOrThrow("cals"));
						de.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrMealRecord.getString(csrMealRecord.getColumnIndexOrThrow("recordedTime")));
					} catch (ParseException e) {
						e.printStackTrace();
					}							
					de.avgMealScore = (float) mealScore;
					
					mDietEntryList.add(de);
				}
				
				csrMealRecord.moveToNext();
			}
			
			// Success needs at least one kept entry. A range holding only type-0 rows reports
			// false.
			if (mDietEntryList != null && mDietEntryList.size() > 0){
				retSuccess = true;
			}
		}
		
		if (csrMealRecord != null) {
			csrMealRecord.close();
		}
		
		db.close();
		return retSuccess;
	}
	
	/**
	 * Runs on the UI thread. The list is passed even on failure, when it may be empty, or null if
	 * the background work never set it.
	 */
	protected void onPostExecute(Boolean success){
		mCallback.onDietHistoryReceived(success, mDietEntryList);
	}
	
	public interface OnDietHistoryReceivedListener{
		public void onDietHistoryReceived(boolean success, ArrayList<DietEntry> dietEntryList);
	}
}
