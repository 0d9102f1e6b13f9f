/*
 * Plain record of one day's step count and calories, split into light, moderate and vigorous
 * amounts from the pedometer and from manual entry, plus a daily total. Fields are public and can
 * also be set through setters; exerciseDate is the only field with a getter.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

/**
 * The Entity class of the daily summary, to show the daily summary in the tracker
 */
public class DailySummaryEntity { 
//Key
    public Date exerciseDate;
    public int dailySteps;
    
    //Calories by Pedometer
    public float lightPedometer;
    public float moderatePedometer;
    public float vigorousPedometer;
    
    //Calories by Manual
    public float lightManual;
    public float moderateManual;
    public float vigorousManual;
    
    //Overall Calories
    public float dailyCalories;
    
	public String toString(){
        return "DailySummaryEntity{" +
                "exerciseDate=" + exerciseDate +
                ", dailySteps=" + dailySteps +
                ", lightPedometer=" + lightPedometer +
                ", moderatePedometer='" + moderatePedometer +
                ", vigorousPedometer='" + vigorousPedometer +
                ", lightManual=" + lightManual +
                ", moderateManual=" + moderateManual +
                ", vigorousManual=" + vigorousManual +
                ", dailyCalories='" + dailyCalories +
                '}';
    }

	/**
	 * Stores the reference passed in, so a later change to that Date also changes this summary's
	 * key.
	 */
	public void setExerciseDate(Date exerciseDate) {
		this.exerciseDate = exerciseDate;
	}

	public void setDailySteps(int dailySteps) {
		this.dailySteps = dailySteps;
	}

	/**
	 * Each calorie setter takes an int that is widened to float, so fractional values can only be
	 * set by assigning the field directly.
	 */
	public void setLightPedometer(int lightPedometer) {
		this.lightPedometer = lightPedometer;
	}

	public void setModeratePedometer(int moderatePedometer) {
		this.moderatePedometer = moderatePedometer;
	}

	public void setVigorousPedometer(int vigorousPedometer) {
		this.vigorousPedometer = vigorousPedometer;
	}

	public void setLightManual(int lightManual) {
		this.lightManual = lightManual;
	}

	public void setModerateManual(int moderateManual) {
		this.moderateManual = moderateManual;
	}

	public void setVigorousManual(int vigorousManual) {
		this.vigorousManual = vigorousManual;
	}

	public void setDailyCalories(int dailyCalories) {
		this.dailyCalories = dailyCalories;
	}

	public Date getExerciseDate() {
		return exerciseDate;
	}

}
