/*
 * Adds an offset to the target calories stored in preferences and returns the sum. The offset
 * comes either from a weight change spread over a date span or from a given rate. Both methods
 * write the offset back through setTargetCaloriesOffset before returning, so calling them changes
 * stored state as well as producing a value.
 */
package app.AlroRex.CalorieBalance;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;

import java.util.Calendar;
import java.util.Date;

public class DailyCalorieBalanceCalculator {

  /**
   * Divides the converted weight difference by the weeks between the dates, then by 7, then
   * multiplies by 3500. For example, dates 14 days apart give 2 weeks, so a converted change of -2
   * yields -2/2/7*3500 = -500. Equal dates make diffInWeeks zero, and the float division then
   * gives an infinite or NaN offset.
   */
  public static float calculateDailyCalorieBalanceByStartAndEnd(Context ctx, Date start, Date end, float startWeight, float endWeight) {
	AlroRexPreference alroRexPreference = new AlroRexPreference(ctx);
	float dailyTotalCalories = alroRexPreference.getTargetCalories();
	Calendar startCal = Calendar.getInstance();
	startCal.setTime(start);
	Calendar endCal = Calendar.getInstance();
	endCal.setTime(end);
	long start1 = startCal.getTimeInMillis();
	long end2 = endCal.getTimeInMillis();
	long diff2 = end2 - start1;
	// 86400000 is the number of milliseconds in a day; the extra division by 7 turns days into
	// fractional weeks.
	float diffInWeeks = diff2 / 86400000.0f / 7;
	float targetCalorieOffset = (float) AlroRexConfiguration.convertWeightMetricToImp(endWeight - startWeight) / diffInWeeks / 7.0f * 3500;
	alroRexPreference.setTargetCaloriesOffset(targetCalorieOffset);
	return dailyTotalCalories + targetCalorieOffset;
  }

  public static float calculateDailyCalorieBalanceByRate(Context ctx, float rateOfWeightChangeKGS) {
	AlroRexPreference alroRexPreference = new AlroRexPreference(ctx);
	float dailyTotalCalories = alroRexPreference.getTargetCalories();
	// Uses the same per-day scaling as the date-based method, with the given rate taking the place
	// of the per-week change.
	float targetCalorieOffset = (float) AlroRexConfiguration.convertWeightMetricToImp(rateOfWeightChangeKGS) / 7.0f * 3500;
	alroRexPreference.setTargetCaloriesOffset(targetCalorieOffset);
	return dailyTotalCalories + targetCalorieOffset;
  }
}
