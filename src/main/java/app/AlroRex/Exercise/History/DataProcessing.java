package app.AlroRex.Exercise.History;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Processes Exercise Entry data as necessary for the sake of making
 * it more conducive to being graphed. Any methods that do some sort
 * of collective processing on Exercise Entries should go here.
 */
public class DataProcessing {

    /**
     * Simply prepares exercise entry data for graphing on a daily basis.  This is done by aggregating
     * any exercise entries occurring on the same day into a single exercise entry
     *
     * Most errors in this method are caught in the upstream method, we're assuming that if data
     * is actually returned from that method we'll have everything as we expect it to be.
     *
     * @param exerciseEntryList {@link ArrayList} of {@link ExerciseEntry}
     * @param startDate start of the date range
     * @param endDate end of the date range
     * @return {@link ArrayList} of {@link ExerciseEntry}
     *
     */
    public static ArrayList<ExerciseEntry> prepareExerciseDataForGraph(ArrayList<ExerciseEntry> exerciseEntryList,
                                                                       Date startDate, Date endDate){
        // Create list for daily sums
        ArrayList<ExerciseEntry> concatenatedExerciseEntryList = new ArrayList<>();

        // Loop through each of the exercise entries and combine as necessary
        for(ExerciseEntry exerciseEntry: exerciseEntryList){

            // See if we've already recorded this exercise on this date
            ExerciseEntry existingEE = null;
            for (ExerciseEntry concatenatedExerciseEntry: concatenatedExerciseEntryList){
                if (AlroRexConfiguration.longDateFormat.format(concatenatedExerciseEntry.recordedTime)
                        .equals(AlroRexConfiguration.longDateFormat
                                .format(exerciseEntry.recordedTime))){
                    existingEE = concatenatedExerciseEntry;
                    break;
                }
            }

            // If we haven't then we can simply add this entry to the list with no
            // other alterations, but only if it was "Moderate" or "Vigorous"
            if (existingEE == null){
                if (exerciseEntry.exerciseType.equals("Moderate") || exerciseEntry.exerciseType.equals("Vigorous")){
                    concatenatedExerciseEntryList.add(exerciseEntry);
                }
            }

            // Otherwise we simply increment the value of the existing entry by the
            // current entry's value
            else{
                if (exerciseEntry.exerciseType.equals("Moderate") || exerciseEntry.exerciseType.equals("Vigorous")){
                    // Sum the minutes and calories
                    existingEE.exerciseMinutes += exerciseEntry.exerciseMinutes;
                    existingEE.exerciseCals += exerciseEntry.exerciseCals;
                }
            }
        }

        // Create the return list
        // If there are no days with exercise then we just return the empty list
        if (concatenatedExerciseEntryList.size() >= 1){

            // Find the number of days between the start and end dates provided
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(startDate);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(endDate);
            long ms1 = calStart.getTimeInMillis() + calStart.get(Calendar.ZONE_OFFSET) + calStart.get(Calendar.DST_OFFSET);
            long ms2 = calEnd.getTimeInMillis() + calEnd.get(Calendar.ZONE_OFFSET) + calEnd.get(Calendar.DST_OFFSET);
            int diffInDays = (int) ((ms2 - ms1) / AlroRexConfiguration.dayInMilisecs);

            // Loop through the dates, starting with the oldest day of the range up to today,
            // creating new ExerciseEntry objects as necessary, to fill in the blanks
            // between days with exercise data
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -(diffInDays-1));

            // Create the initial list
            ArrayList<ExerciseEntry> dateRangeExerciseEntryList = new ArrayList<>();

            // Loop throug the dates between start and stop and grab each ExerciseEntry for
            // this date. If none, create new ones
            for(int i=0; i<diffInDays; i++){

                // See whether or not this date appears in the list
                boolean blankDay = true;
                for (ExerciseEntry exerciseEntry: concatenatedExerciseEntryList){
                    if (AlroRexConfiguration.longDateFormat.format(exerciseEntry.recordedTime)
                                .equals(AlroRexConfiguration.longDateFormat.format(cal.getTime()))){

                        // Set this one and add it
                        dateRangeExerciseEntryList.add(exerciseEntry);

                        // Note that this date is not blank
                        blankDay = false;

                        // Break
                        break;
                    }
                }

                // If we couldn't find an entry for this date then create a new
                // exercise entry of 0
                if (blankDay){
                    ExerciseEntry blankEntry = new ExerciseEntry();
                    blankEntry.exerciseType = "Nothing";
                    blankEntry.exerciseMinutes = 0;
                    blankEntry.exerciseCals = 0;
                    blankEntry.recordedTime = cal.getTime();
                    dateRangeExerciseEntryList.add(blankEntry);
                }

                // Add a day to the calendar
                cal.add(Calendar.DATE, 1);
            }

            // Sort the list in order of dates from oldest to newest and return
            Collections.sort(dateRangeExerciseEntryList);
            concatenatedExerciseEntryList = dateRangeExerciseEntryList;
        }

        // Return the list
        return concatenatedExerciseEntryList;
    }
}
