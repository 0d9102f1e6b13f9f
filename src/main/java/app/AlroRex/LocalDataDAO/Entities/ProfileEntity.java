/*
 * Holds one user's profile as public fields: identity and access strings, birth year, body
 * measures, activity totals, unit choices, a calorie split, medication condition codes, ethnicity
 * and language. The constructor gives a starting value to every field except A1C and
 * registrationDate, which stay 0 and null. toString prints all of them.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;
import java.util.Date;

public class ProfileEntity {
    public String userID;
    public String gender;
    public int DOBYear;
    public String lastName;
    public String firstName;
    public String accessCode;
    public String userSpecificID;
    /**
     * Stored on its own; nothing here derives it from height and weight, and it starts at 0 while
     * they start at 175 and 60.
     */
    public float BMI;
    public float waistSize;
    public float height;
    public float weight;
    public float A1C;
    public Date registrationDate;
    public int weeklyStepCounts;
    public int moderateAndVigorousMinutes;
    public String measureUnit;
    public String bgUnit;
    /**
     * Four slash-separated numbers; the default split is four equal parts summing to 100.
     */
    public String caloriesDistribution;
    /**
     * Integer codes, starting as an empty list rather than null.
     */
    public ArrayList<Integer> medicationConditions = new ArrayList<Integer>();
    public int ethnicity;
    public int language;

    //constructor
    public ProfileEntity(){
        userID = "0";
        gender = "0";
        DOBYear = 1960;
        lastName = "";
        firstName = "";
        accessCode = "";
        userSpecificID = "";
        BMI = 0.0f;
        waistSize = 0.0f;
        height = 175.0f;
        weight = 60.0f;
        weeklyStepCounts = 0;
        moderateAndVigorousMinutes = 0;
        // These unit choices are strings holding "0", not ints.
        measureUnit = "0";
        bgUnit = "0";
        caloriesDistribution = "25/25/25/25";
        // Starts at -1, unlike the other int codes, which start at 0.
        ethnicity = -1;
        language = 0;
    }

    @Override
    public String toString() {
        return "ProfileEntity{" +
                "userID='" + userID + '\'' +
                ", gender='" + gender + '\'' +
                ", DOBYear=" + DOBYear +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", userSpecificID='" + userSpecificID + '\'' +
                ", BMI=" + BMI +
                ", waistSize=" + waistSize +
                ", height=" + height +
                ", weight=" + weight +
                ", A1C=" + A1C +
                ", registrationDate=" + registrationDate +
                ", weeklyStepCounts=" + weeklyStepCounts +
                ", moderateAndVigorousMinutes=" + moderateAndVigorousMinutes +
                ", measureUnit='" + measureUnit + '\'' +
                ", bgUnit='" + bgUnit + '\'' +
                ", caloriesDistribution='" + caloriesDistribution + '\'' +
                ", medicationConditions=" + medicationConditions +
                ", ethnicity=" + ethnicity +
                ", language=" + language +
                '}';
    }
}
