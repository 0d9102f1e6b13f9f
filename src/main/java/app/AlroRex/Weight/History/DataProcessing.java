package app.AlroRex.Weight.History;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DataProcessing {

	/**
	 * Prepares weight records for a graph: one entry per day from startDate up to (not including)
	 * endDate. A day with records gets its latest weight; a day without gets a blank entry of 0.
	 * Returns an empty list when no record falls in the period.
	 */
	public static ArrayList<WeightEntry> prepareWeightDataForGraph(ArrayList<WeightEntry> weightEntryList,
			Date startDate, Date endDate) {
		boolean containsValidRecords = false; // flag for whether any record is in period

		Calendar calStart = Calendar.getInstance(); // start day
		calStart.setTime(startDate);

		Calendar calEnd = Calendar.getInstance(); // end date
		calEnd.setTime(endDate);

		long ms1 = calStart.getTimeInMillis();
		long ms2 = calEnd.getTimeInMillis();
		int diffInDays = (int) Math.round((ms2 - ms1) / (3600 * 1000 * 24.0)); // a day may be 23 or 25 hours

		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);

		ArrayList<WeightEntry> dateRangeWeightEntryList = new ArrayList<WeightEntry>();

		// Loop all the dates in the period
		for (int i = 0; i < diffInDays; i++) {
			WeightEntry dayEntry = null;
			String day = AlroRexConfiguration.longDateFormat.format(cal.getTime());
			for (WeightEntry weightEntry : weightEntryList) {
				// the latest record of the i-th day in the period
				if (weightEntry.measurementTime != null
						&& AlroRexConfiguration.longDateFormat.format(weightEntry.measurementTime).equals(day)
						&& (dayEntry == null || weightEntry.measurementTime.after(dayEntry.measurementTime))) {
					dayEntry = weightEntry;
				}
			}

			if (dayEntry != null) {
				containsValidRecords = true;
				dateRangeWeightEntryList.add(dayEntry);
			} else {
				// If there is no weight record in i-th day fill in a blank entry
				WeightEntry blankEntry = new WeightEntry();
				blankEntry.weightValue = 0.0f;
				blankEntry.measurementTime = cal.getTime();
				dateRangeWeightEntryList.add(blankEntry);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (containsValidRecords)
			Collections.sort(dateRangeWeightEntryList);
		else
			dateRangeWeightEntryList.clear();
		return dateRangeWeightEntryList;
	}
}
