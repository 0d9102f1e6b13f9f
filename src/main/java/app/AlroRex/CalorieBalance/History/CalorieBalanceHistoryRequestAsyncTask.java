/*
 * Loads meal and exercise records for a date range off the UI thread and turns them into one
 * calorie balance entry per day for the history screen. doInBackground expects the range start and
 * end as its first two strings and reads both record tables for the active profile. It then closes
 * the cursors and database and hands the two lists to DataProcessing. onPostExecute passes the
 * success flag and the day list to the registered listener.
 */
package app.AlroRex.CalorieBalance.History;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseEntry;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.History.DietEntry;

import java.text.ParseException;
import java.util.ArrayList;

public class CalorieBalanceHistoryRequestAsyncTask extends AsyncTask< String, Integer, Boolean >
{
	private static final String TAG = "CBHRAT";
	
	private Context mCtx;
	private ArrayList< DietEntry > mDietEntryList;
	private ArrayList< ExerciseEntry > mExerciseEntryList;
	/**
	 * Stays null when the range cannot be parsed; that null reaches the listener along with a
	 * false flag.
	 */
	private ArrayList< ExerciseDietEntry > mExerciseDietEntryList;
	
	private OnCalorieBalanceHistoryReceivedListener mCallback;
	
	/**
	 * onPostExecute calls mCallback without a null check, so this must be set before the task is
	 * executed.
	 */
	public void setCallback( AlroRexCalorieBalanceHistoryActivity callback )
	{
		mCallback = callback;
	}
	
	public CalorieBalanceHistoryRequestAsyncTask( Context ctx )
	{
		mCtx = ctx;
	}
	
	@Override
	protected Boolean doInBackground( String... uid )
	{
		Boolean retSuccess = false;
		
		mDietEntryList = new ArrayList< DietEntry >();
		mExerciseEntryList = new ArrayList< ExerciseEntry >();
		
		final AlroRexPreference preference = new AlroRexPreference( mCtx );
		final AlroRexDBManager dbManager = new AlroRexDBManager( mCtx );
		// Records come from the database of the profile ID stored in preferences.
		dbManager.open( preference.getProfileID() );
		
		Cursor csrMealRecord = null;
		try
		{
			// uid[0] is the start and uid[1] the end. A parse failure leaves the cursor null, and
			// meal data is then skipped.
			csrMealRecord = dbManager.getMealRecordsInDateRange( 
												AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 0 ] ),
												AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 1 ] ) );
		}
		catch ( ParseException e1 )
		{
			e1.printStackTrace();
		}
		
		if ( csrMealRecord != null )
		{
			if ( csrMealRecord.getCount() > 0 )
			{
				while ( csrMealRecord.isAfterLast() == false )
				{
					final DietEntry de = new DietEntry();
					try
					{
						// getColumnIndexOrThrow throws IllegalArgumentException for a missing
						// column, which this catch does not handle.
						de.carb = csrMealRecord.getFloat( 
										csrMealRecord.getColumnIndexOrThrow( "carb" ) );
						de.pro = csrMealRecord.getFloat( 
										csrMealRecord.getColumnIndexOrThrow( "pro" ) );
						de.fat = csrMealRecord.getFloat( 
										csrMealRecord.getColumnIndexOrThrow( "fat" ) );
						de.calories = csrMealRecord.getFloat( 
										csrMealRecord.getColumnIndexOrThrow( "cals" ) );
						de.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone( 
										csrMealRecord.getString( 
												csrMealRecord.getColumnIndexOrThrow( "recordedTime" ) ) );
					}
					catch ( ParseException e )
					{
						e.printStackTrace();
					}
						
					// Added even when parsing recordedTime failed, keeping whatever fields were
					// set before the exception.
					mDietEntryList.add( de );
					
					csrMealRecord.moveToNext();
				}
			}
		}
		
		Cursor csrExercise = null;
		try
		{
			csrExercise = dbManager.getExerciseRecordsInDateRange( 
												AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 0 ] ), 
												AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 1 ] ) );
		}
		catch ( ParseException e1 )
		{
			e1.printStackTrace();
		}
		
		if ( csrExercise != null )
		{
			if ( csrExercise.getCount() > 0 )
			{
				while ( csrExercise.isAfterLast() == false )
				{
					final ExerciseEntry ee = new ExerciseEntry();
					try
					{
						ee.exerciseMinutes = csrExercise.getFloat( 
											csrExercise.getColumnIndexOrThrow( "minutes" ) );
						ee.exerciseCals = csrExercise.getFloat( 
											csrExercise.getColumnIndexOrThrow( "calories" ) );
						ee.exerciseType = csrExercise.getString( 
											csrExercise.getColumnIndexOrThrow( "type" ) );
						ee.recordedTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone( 
											csrExercise.getString( 
												csrExercise.getColumnIndexOrThrow( "startTime" ) ) );
						
						// Unlike the meal loop, the add sits inside the try, so an entry whose
						// start time fails to parse is dropped.
						mExerciseEntryList.add( ee );
					}
					catch ( ParseException e )
					{
						e.printStackTrace();
					}
					
					csrExercise.moveToNext();
				}
			}
		}
		
		// Cursors and the database are closed before processing, which needs only the in-memory
		// lists.
		if ( csrMealRecord != null )
		{
			csrMealRecord.close();
		}
		if ( csrExercise != null )
		{
			csrExercise.close();
		}
		
		dbManager.close();
		
		try
		{
			mExerciseDietEntryList = DataProcessing.prepareCalorieBalanceDataForGraph( 
													mDietEntryList, 
													mExerciseEntryList, 
													AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 0 ] ), 
													AlroRexConfiguration.parseUTCStringWithoutTimeZone( uid[ 1 ] ) );
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
		}
		
		// Success means a non-empty day list; an empty range or a failed parse reports false.
		if ( ( mExerciseDietEntryList != null ) && ( mExerciseDietEntryList.size() > 0 ) )
		{
			retSuccess = true;
		}
		
		return retSuccess;
	}
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		// Runs on the UI thread after doInBackground returns.
		mCallback.onCalorieBalanceHistoryReceived( success, mExerciseDietEntryList );
	}
	
	public interface OnCalorieBalanceHistoryReceivedListener 
	{
        public abstract void onCalorieBalanceHistoryReceived( final boolean success, 
				final ArrayList< ExerciseDietEntry > exerciseDietEntryList );
    }
}
