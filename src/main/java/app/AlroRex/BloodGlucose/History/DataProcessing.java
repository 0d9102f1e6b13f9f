package app.AlroRex.BloodGlucose.History;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DataProcessing {

	public static ArrayList<BloodGlucoseEntry> prepareBloodGlucoseDataForGraph(ArrayList<BloodGlucoseEntry> bloodGlucoseEntryList,
			Date startDate, Date endDate, String requestedGlucoseType) {
		boolean containsValidRecords = false; // flag for whether any record
												// is in period and requested glucose type

		Calendar calStart = Calendar.getInstance(); // start day
		calStart.setTime(startDate);

		Calendar calEnd = Calendar.getInstance(); // end date
		calEnd.setTime(endDate);

		long ms1 = calStart.getTimeInMillis() + calStart.get(Calendar.ZONE_OFFSET) + calStart.get(Calendar.DST_OFFSET);
		long ms2 = calEnd.getTimeInMillis() + calEnd.get(Calendar.ZONE_OFFSET) + calEnd.get(Calendar.DST_OFFSET);
		int diffInDays = (int) ((ms2 - ms1) / AlroRexConfiguration.dayInMilisecs);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -(diffInDays - 1)); // Goes back to the start day
		
		ArrayList<BloodGlucoseEntry> dateRangeBloodGlucoseEntryList = 
				new ArrayList<BloodGlucoseEntry>();
		
		// Loop all the dates in the period
		for (int i = 0; i < diffInDays; i++) {
			boolean blankDay = true;
			for (BloodGlucoseEntry bloodGlucoseEntity : bloodGlucoseEntryList)
				//Search for the record using i-th day in the period and the required glucose type
				if (bloodGlucoseEntity.glucoseType.equals(requestedGlucoseType) && 
						AlroRexConfiguration.longDateFormat.format(bloodGlucoseEntity.measurementTime).equals(
						AlroRexConfiguration.longDateFormat.format(cal.getTime()))) {
					containsValidRecords = true;
					dateRangeBloodGlucoseEntryList.add(bloodGlucoseEntity);
					blankDay = false;
					break;
				}
			
			// If there is no blood glucose record in i-th day 
			// fill in a blank entry (type == "Nothing")
			if (blankDay) {
				BloodGlucoseEntry blankEntry = new BloodGlucoseEntry();
				blankEntry.glucoseLevel = 0.0f;
				blankEntry.glucoseType = "Nothing";
				blankEntry.measurementTime = cal.getTime();
				dateRangeBloodGlucoseEntryList.add(blankEntry);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (containsValidRecords)
			Collections.sort(dateRangeBloodGlucoseEntryList);
		else
			dateRangeBloodGlucoseEntryList.clear();
		return dateRangeBloodGlucoseEntryList;
	}
}
