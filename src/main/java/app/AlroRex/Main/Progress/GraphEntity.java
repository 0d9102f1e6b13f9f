/*
 * Holds one row of the Progress list: type says whether it is a graph or text, graphType picks
 * which graph, and the adapter fills only the data list that matches graphType.
 */
package app.AlroRex.Main.Progress;

import app.AlroRex.BloodGlucose.History.BloodGlucoseEntry;
import app.AlroRex.CalorieBalance.History.ExerciseDietEntry;
import app.AlroRex.Exercise.History.ExerciseEntry;
import app.AlroRex.MealRecord.History.DietEntry;
import app.AlroRex.Weight.History.WeightEntry;

import java.util.ArrayList;

public class GraphEntity {

    public enum Type{
        NONE,
        GRAPH,
        TEXT
    }
    public enum GraphType{
        NONE,
        DIET,
        EXERCISE,
        GLUCOSE,
        WEIGHT,
        CALORIE_BALANCE,
        OTHER
    }
    /**
     * Both default to NONE, which the adapter renders as an empty row.
     */
    public Type type = Type.NONE;
    public GraphType graphType = GraphType.NONE;
    public ArrayList<DietEntry> dietData;
    public ArrayList<ExerciseEntry> exerciseData;
    public ArrayList<BloodGlucoseEntry> bloodGlucoseData;
    public ArrayList<WeightEntry> weightData;
    public ArrayList<ExerciseDietEntry> calorieBalanceData;
    /**
     * The adapter reads these only for rows whose type is TEXT.
     */
    public String title;
    public String msg;
}
