/*
 * Combines raw meal and exercise records into a per-day calorie balance list. Meal records are
 * merged by day with their calories summed. Exercise records are merged by day, counting only the
 * Moderate and Vigorous types. Each set is then laid out over diffInDays consecutive days ending
 * on the current date, with zeroed entries filling days that have no records. The two day lists
 * are paired index by index into ExerciseDietEntry objects holding diet calories, exercise
 * calories and their difference.
 */
package app.AlroRex.CalorieBalance.History;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.History.ExerciseEntry;
import app.AlroRex.MealRecord.History.DietEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DataProcessing
{
	/**
	 * Returns null when the two per-day lists differ in length, and an empty list when the range
	 * spans less than one whole day.
	 */
	public static ArrayList< ExerciseDietEntry > prepareCalorieBalanceDataForGraph( 
						final ArrayList< DietEntry > dietEntryList, final ArrayList< ExerciseEntry > exerciseEntryList,
																	final Date startDate, final Date endDate )
	{
		final Calendar calStart = Calendar.getInstance();
		calStart.setTime( startDate );
		
		final Calendar calEnd = Calendar.getInstance();
		calEnd.setTime( endDate );
		
		// Adding each calendar's zone and daylight offsets measures the gap in local clock time,
		// so a daylight change inside the range does not shift the day count. The division drops
		// any partial day.
		final long ms1 = calStart.getTimeInMillis() + calStart.get( Calendar.ZONE_OFFSET ) + calStart.get( Calendar.DST_OFFSET );
		final long ms2 = calEnd.getTimeInMillis() + calEnd.get( Calendar.ZONE_OFFSET ) + calEnd.get( Calendar.DST_OFFSET );
		final int diffInDays = ( int ) ( ( ms2 - ms1 ) / AlroRexConfiguration.dayInMilisecs );
		
		final ArrayList< DietEntry > concatenatedDietEntryList = new ArrayList< DietEntry >();
		
		DietEntry existingDE;
		// Entries are grouped by their longDateFormat string. The first entry of each day is kept
		// and later calories are added into it, so that input object itself is changed, while its
		// carb, pro and fat stay as first recorded.
		for ( final DietEntry dietEntry : dietEntryList )
		{
			existingDE = null;
			for ( final DietEntry concatenatedDietEntry : concatenatedDietEntryList )
			{
				if ( AlroRexConfiguration.longDateFormat.format( concatenatedDietEntry.recordedTime ).equals( 
						AlroRexConfiguration.longDateFormat.format( dietEntry.recordedTime ) ) )
				{
					existingDE = concatenatedDietEntry;
					break;
				}
			}
			
			if ( existingDE == null )
			{
				concatenatedDietEntryList.add( dietEntry );
			}
			else
			{
				existingDE.calories += dietEntry.calories;
			}
		}
			
		final Calendar calD = Calendar.getInstance();
		// The walk starts diffInDays - 1 days before the current date: with diffInDays of 7 it
		// covers six days ago through today.
		calD.add( Calendar.DATE, -( diffInDays - 1 ) );
		
		final ArrayList< DietEntry > dateRangeDietEntryList = new ArrayList< DietEntry >();
		boolean blankDay;
		DietEntry blankDietEntry;
		
		for ( int i = 0; i < diffInDays; i++ )
		{
			blankDay = true;
			
			for ( final DietEntry dietEntry : concatenatedDietEntryList )
			{
				if ( AlroRexConfiguration.longDateFormat.format( dietEntry.recordedTime ).equals( 
					AlroRexConfiguration.longDateFormat.format( calD.getTime() ) ) )
				{
					dateRangeDietEntryList.add( dietEntry );
					blankDay = false;
					break;
				}
			}
			
			// Days with no meals get a zeroed entry dated at the walk's current time, so the list
			// holds exactly one entry per walked day.
			if ( blankDay )
			{
				blankDietEntry = new DietEntry();
				blankDietEntry.carb = 0.0f;
				blankDietEntry.pro = 0.0f;
				blankDietEntry.fat = 0.0f;
				blankDietEntry.calories = 0.0f;
				blankDietEntry.avgMealScore = 0.0f;
				blankDietEntry.recordedTime = calD.getTime();
				dateRangeDietEntryList.add( blankDietEntry );
			}
			
			calD.add( Calendar.DATE, 1 );
		}
		
		// Ordered by DietEntry's own comparison.
		Collections.sort( dateRangeDietEntryList );
		
		final ArrayList< ExerciseEntry > concatenatedExerciseEntryList = new ArrayList< ExerciseEntry >();
		
		ExerciseEntry existingEE;
		for ( final ExerciseEntry exerciseEntry : exerciseEntryList )
		{
			existingEE = null;
			for ( final ExerciseEntry concatenatedExerciseEntry : concatenatedExerciseEntryList )
			{
				if ( AlroRexConfiguration.longDateFormat.format( concatenatedExerciseEntry.recordedTime ).equals( 
						AlroRexConfiguration.longDateFormat.format( exerciseEntry.recordedTime ) ) )
				{
					existingEE = concatenatedExerciseEntry;
					break;
				}
			}
			
			if ( existingEE == null )
			{
				// Only Moderate and Vigorous entries count. Others are dropped even when they come
				// first for their day, so a later qualifying entry on that day starts the group. A
				// null type would throw here.
				if ( ( exerciseEntry.exerciseType.equals( "Moderate" ) ) || 
					 ( exerciseEntry.exerciseType.equals( "Vigorous" ) ) )
				{
					concatenatedExerciseEntryList.add( exerciseEntry );
				}
			}
			else
			{
				if ( ( exerciseEntry.exerciseType.equals( "Moderate" ) ) || 
						 ( exerciseEntry.exerciseType.equals( "Vigorous" ) ) )
				{
					existingEE.exerciseMinutes += exerciseEntry.exerciseMinutes;
					existingEE.exerciseCals += exerciseEntry.exerciseCals;
				}
			}
		}
		
		final Calendar calE = Calendar.getInstance();
		// Same window as the meal walk, built from a fresh calendar so both lists cover the same
		// days.
		calE.add( Calendar.DATE, -( diffInDays - 1 ) );
		
		final ArrayList< ExerciseEntry > dateRangeExerciseEntryList = new ArrayList< ExerciseEntry >();
		ExerciseEntry blankExerciseEntry;
		
		for ( int i = 0; i < diffInDays; i++ )
		{
			blankDay = true;
			
			for ( final ExerciseEntry exerciseEntry : concatenatedExerciseEntryList )
			{
				if ( AlroRexConfiguration.longDateFormat.format( exerciseEntry.recordedTime ).equals( 
					AlroRexConfiguration.longDateFormat.format( calE.getTime() ) ) )
				{
					dateRangeExerciseEntryList.add( exerciseEntry );
					blankDay = false;
					break;
				}
			}
			
			if ( blankDay )
			{
				blankExerciseEntry = new ExerciseEntry();
				// Blank days are typed Nothing, with zero minutes and calories.
				blankExerciseEntry.exerciseType = "Nothing";
				blankExerciseEntry.exerciseMinutes = 0.0f;
				blankExerciseEntry.exerciseCals = 0.0f;
				blankExerciseEntry.recordedTime = calE.getTime();
				dateRangeExerciseEntryList.add( blankExerciseEntry );
			}
			
			calE.add( Calendar.DATE, 1 );
		}
		
		Collections.sort( dateRangeExerciseEntryList );
		
		// The pairing below goes by index, so both lists must be the same length.
		if ( dateRangeDietEntryList.size() != dateRangeExerciseEntryList.size() )
		{
			return null;
		}
		
		// Create the exercise cals/ diet cals list
		
		int listCount = dateRangeDietEntryList.size();
		
		final ArrayList< ExerciseDietEntry > dateRangeExerciseDietEntryList = 
				new ArrayList< ExerciseDietEntry >();
		
		for ( int i = 0; i < listCount; i++ )
		{
			// calsDiff is intake minus burn: 2100 eaten and 300 burned gives 1800.
			float calsDiff = dateRangeDietEntryList.get(  i ).calories - 
					dateRangeExerciseEntryList.get( i ).exerciseCals;
			
			ExerciseDietEntry ede = new ExerciseDietEntry();
			ede.exerciseCals = dateRangeExerciseEntryList.get( i ).exerciseCals;
			ede.dietCals = dateRangeDietEntryList.get( i ).calories;
			ede.calsDiff = calsDiff;
			ede.recordedDay = dateRangeDietEntryList.get( i ).recordedTime;
			dateRangeExerciseDietEntryList.add( ede );
		}
		
		// The final order follows ExerciseDietEntry.compareTo, which is the string order of the
		// formatted dates.
		Collections.sort( dateRangeExerciseDietEntryList );
		
		return dateRangeExerciseDietEntryList;
	}

}
