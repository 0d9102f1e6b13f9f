/*
 * Runs lookups against the local food database and keeps their results for the caller.
 * queryNutritionFoodData fills a map from nutrient name to amount, and queryMeasurementFoodData
 * fills a list of serving types with conversion factors. The assemble methods build, for one food
 * ID, the SQL text these query methods expect. The getters hand back whatever the last query
 * stored, so a query must run before its getter, or the getter returns null. Each query opens the
 * database through the helper and closes it when done, while createDB asks the helper to create
 * the database and only prints an IOException.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodDataBaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FoodItemNutritionCalculationManager {

    private AlroRexFoodDataBaseHelper dbHelper;

    private ArrayList<DietServingType> dietServingTypes;
    /**
     * Keyed by nutrient name, and replaced with a new map on every nutrition query.
     */
    public Map<String, Float> nutritionHashMap;


    private SQLiteDatabase db;
    private Cursor cursor;
    private Context context;

    private Intent returnIntent;
    private AlroRexPreference preference;
    private float dailyCaloriesBalance;

    public Intent getReturnIntent() {
        return returnIntent;
    }

    public void setReturnIntent(Intent returnIntent) {
        this.returnIntent = returnIntent;
    }

    /**
     * Assemble SQL Query to Obtain Nutrition FoodItemName
     **/
    public String assembleNutritionNameSQL( String foodID) {

        // Pairs each nutrient name with its value for one food by joining NT_AMT to NT_NM on
        // NT_ID. foodID is appended verbatim after the equals sign.
        String nutritionNameSQL= "SELECT NT_NM.NT_NME,NT_AMT.NT_VALUE FROM NT_AMT " +
                "JOIN NT_NM on NT_NM.NT_ID = NT_AMT.NT_ID WHERE NT_AMT.FD_ID =" + foodID;
        return nutritionNameSQL;
    }

    /**
     * Assemble SQL Query to Obtain Measurement Options
     **/
    public String assembleMeasurementSQL( String foodID) {

        // Selects MSR_ID, MSR_NME and CONV_FAC, the three columns queryMeasurementFoodData reads
        // by name.
        String measurementSQL= "SELECT MEASURE.MSR_ID, MEASURE.MSR_NME, CONV_FAC.CONV_FAC " +
                "FROM CONV_FAC JOIN MEASURE on CONV_FAC.MSR_ID = MEASURE.MSR_ID WHERE CONV_FAC.FD_ID = " + foodID;
        return measurementSQL;
    }


    public ArrayList<DietServingType> getFoodItemSearchServingTypes() {
        return dietServingTypes;
    }

    /**
     * Builds a one-entry list whose only serving type is the given size with conversion factor
     * 1.0. The stored dietServingTypes field is left untouched.
     */
    public ArrayList<DietServingType> getAutoEstimateDietServingTypes(String servingSize) {

        ArrayList<DietServingType> servingTypes = new ArrayList<DietServingType>();
        DietServingType dietServingType = new DietServingType();
        dietServingType.servingType = servingSize;
        dietServingType.conv_factor = 1.0f;
        servingTypes.add(dietServingType);

        return servingTypes;
    }


    public void setDietServingTypes(ArrayList<DietServingType> dietServingTypes) {
        this.dietServingTypes = dietServingTypes;
    }

    public void queryNutritionFoodData(String query) {

        db = dbHelper.openDataBase();
        cursor = db.rawQuery(query, null);
        String nt_nme;
        Float nt_amt;

        // These lookups throw IllegalArgumentException if the query does not select NT_NME and
        // NT_VALUE, which ties this method to assembleNutritionNameSQL.
        int nt_nmeIndex = cursor.getColumnIndexOrThrow("NT_NME");
        int nt_nmeAmount = cursor.getColumnIndexOrThrow("NT_VALUE");

        nutritionHashMap = new HashMap<String, Float>();

        cursor.moveToFirst();

        // On an empty result, isAfterLast is already true, so the loop is skipped and the map
        // stays empty. A nutrient name seen twice keeps the later row's value.
        while (!cursor.isAfterLast()) {

            nt_nme = cursor.getString(nt_nmeIndex);
            nt_amt = cursor.getFloat(nt_nmeAmount);
            nutritionHashMap.put(nt_nme, nt_amt);
            cursor.moveToNext();


        }
        if (cursor != null)
            cursor.close();
        dbHelper.close();

    }

    public void createDB() {

        try {

            dbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public FoodItemNutritionCalculationManager(Context c) {

        dbHelper = AlroRexFoodDataBaseHelper.getInstance(c);
        context = c;
        preference = new AlroRexPreference(c);
        dailyCaloriesBalance = preference.getDailyCalorieBalance();
        // returnIntent starts as an empty Intent, so getReturnIntent returns null only if
        // setReturnIntent stores one.
        returnIntent = new Intent();


    }

    public void queryMeasurementFoodData(String query) {

        db = dbHelper.openDataBase();
        cursor = db.rawQuery(query, null);
        String measureName;
        float conv_fac;
        int measureID;

        int measurementIndex = cursor.getColumnIndexOrThrow("MSR_NME");
        int convfactorIndex = cursor.getColumnIndexOrThrow("CONV_FAC");
        int measureIDIndex = cursor.getColumnIndexOrThrow("MSR_ID");

        // A fresh list is made for each query, so serving types from an earlier food do not carry
        // over.
        dietServingTypes = new ArrayList<DietServingType>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            measureName = cursor.getString(measurementIndex);

            // strip parenthesised parts from the measure name
            String re = "\\([^()]*\\)";
            // Removes every innermost parenthesised group. For example, "Cup (250 ml)" becomes
            // "Cup " with its trailing space kept. In contrast, "a (b (c))" only loses "(c)" and
            // becomes "a (b )", because replaceAll makes a single pass.
            measureName = measureName.replaceAll(re,"");
            conv_fac = cursor.getFloat(convfactorIndex);
            measureID = cursor.getInt(measureIDIndex);

            DietServingType dietServingType = new DietServingType();
            dietServingType.conv_factor = conv_fac;
            dietServingType.servingType = measureName;
            dietServingType.measureID = measureID;

            dietServingTypes.add(dietServingType);
            cursor.moveToNext();

        }

        if (cursor != null)
            cursor.close();

        dbHelper.close();

    }

    public Map<String, Float> getNutritionHashMap() {
        return nutritionHashMap;
    }

    public void setNutritionHashMap(Map<String, Float> nutritionHashMap) {
        this.nutritionHashMap = nutritionHashMap;
    }
}
