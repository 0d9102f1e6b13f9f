/*
 * Builds one DietEntry per day for a graph. Entries whose times format to the same long date
 * string are first merged, and the merged list is then laid over a run of days, with zeroed
 * entries for days that have no data. The result is sorted by date.
 */
package app.AlroRex.MealRecord.History;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DataProcessing {

	public static ArrayList<DietEntry> prepareDietDataForGraph (ArrayList<DietEntry> dietEntryList, Date startDate, Date endDate) {
		ArrayList<DietEntry> concatenatedDietEntryList = new ArrayList<DietEntry>();
		// Merging changes the first entry of each date in place, and that entry is an object from
		// the caller's list. Only calories, the meal score sum and entryCount are combined; carb,
		// pro and fat keep the first entry's values.
		for (DietEntry dietEntry: dietEntryList) {
			DietEntry existingDE = null;
			for (DietEntry concatenatedDietEntry: concatenatedDietEntryList) {					
				if (AlroRexConfiguration.longDateFormat.format(concatenatedDietEntry.recordedTime).equals(
						AlroRexConfiguration.longDateFormat.format(dietEntry.recordedTime))) {
					existingDE = concatenatedDietEntry;
					break;
				}					
			}					
			if (existingDE == null) {
				concatenatedDietEntryList.add(dietEntry);
			} else {
				existingDE.calories += dietEntry.calories;
				existingDE.avgMealScore += dietEntry.avgMealScore;	//temp calculation 					
				existingDE.entryCount++;
			}				
		}		
		Calendar calStart = Calendar.getInstance();
		calStart.setTime(startDate);
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(endDate);
		// Zone and DST offsets are added so that the day difference is counted in local time
		// rather than UTC.
		long ms1 = calStart.getTimeInMillis() + calStart.get(Calendar.ZONE_OFFSET) + calStart.get(Calendar.DST_OFFSET);
		long ms2 = calEnd.getTimeInMillis() + calEnd.get(Calendar.ZONE_OFFSET) + calEnd.get(Calendar.DST_OFFSET);		
		// Example: a start and end 7 days apart give 7. A difference of 0 or less makes the loop
		// below add nothing.
		int diffInDays = (int) ((ms2 - ms1) / AlroRexConfiguration.dayInMilisecs);
		Calendar cal = Calendar.getInstance();		
		// The window is the diffInDays days ending today, not the days between startDate and
		// endDate; with 7, it starts 6 days ago.
		cal.add(Calendar.DAY_OF_MONTH, -(diffInDays-1));		
		ArrayList<DietEntry> dateRangeDietEntryList = new ArrayList<DietEntry>();
		for (int i = 0; i< diffInDays; i++) {
			boolean blankDay = true;
			for (DietEntry dietEntry: concatenatedDietEntryList) {
				if (AlroRexConfiguration.longDateFormat.format(dietEntry.recordedTime).equals(AlroRexConfiguration.longDateFormat.format(cal.getTime()))) {						
					// This turns the summed score into a mean, for example (6 + 8) / 2 = 7; a
					// merged entry divides only once because the loop breaks after the first
					// match.
					dietEntry.avgMealScore = dietEntry.avgMealScore / dietEntry.entryCount;						
					dateRangeDietEntryList.add(dietEntry);
					blankDay = false;
					break;
				}
			}					
			if (blankDay == true) {
				DietEntry blankEntry = new DietEntry();
				blankEntry.carb = 0f;
				blankEntry.pro = 0f;
				blankEntry.fat = 0f;
				blankEntry.calories = 0f;
				blankEntry.avgMealScore = 0f;
				blankEntry.recordedTime = cal.getTime();				
				dateRangeDietEntryList.add(blankEntry);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}		
		// Sorting uses DietEntry.compareTo, which compares formatted date strings.
		Collections.sort(dateRangeDietEntryList);
		return dateRangeDietEntryList;
	}
	
}
