/*
 * Sums nutrient amounts over a list of selected food items and keeps the totals in float fields
 * that are read and written through getters and setters. calculateMealNutrition scales each item's
 * per-unit values by its portion size times its conversion factor. Until it runs, every total
 * reads zero. A later call overwrites every nutrient total, including values put in by the
 * setters, but leaves meal type, meal score and the nutrition map untouched, since this class only
 * stores those three.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import java.util.ArrayList;
import java.util.Map;

// Data Model entity to record the food items user added
public class FoodItemsRecordManager {
    private Context mContext;
    /**
     * Never computed here; it changes only through setMealType and is reported by toString.
     */
    private int mealType;
    /**
     * Defaults to zero until setMealScore is called; nothing in this class derives it.
     */
    private float mealScore;
    private float
            totalProInThisMeal,
            totalFatInThisMeal,
            totalCarbInThisMeal,
            totalCalsInThisMeal,
            totalSugarInThisMeal,
            totalStarchInThisMeal,
            totalFiberInThisMeal,
            totalSaturedFatInThisMeal,
            totalTransFatInThisMeal,
            totalSodiumInThisMeal,
            totalUnHealthyFatInThisMeal;

    /**
     * Stays null until setNutritionHashMap is called; no calculation here fills it.
     */
    private Map<String, Float> nutritionHashMap;

    /**
     * The context is only stored; no method shown here reads it.
     */
    public FoodItemsRecordManager(Context _mContext){
        mContext = _mContext;
    }


    /**
     * Use this method to calculate total amount of nutrition for a meal
     */
    public void calculateMealNutrition(ArrayList<FoodItemEntity> selectedFoods) {
        // A null list returns at once, so the totals from the previous call, or from the setters,
        // stay as they were.
        if (selectedFoods == null) return;

        totalCarbInThisMeal = 0;
        totalProInThisMeal = 0;
        totalFatInThisMeal = 0;
        totalCalsInThisMeal = 0;
        totalSugarInThisMeal = 0;
        totalStarchInThisMeal = 0;
        totalSaturedFatInThisMeal = 0;
        totalTransFatInThisMeal = 0;
        totalSodiumInThisMeal = 0;
        totalUnHealthyFatInThisMeal = 0;

        // The sums build up in these locals and are written to the fields only after the loop, so
        // an empty list leaves every total at zero.
        float _totalCarbInThisMeal = 0;
        float _totalProInThisMeal = 0;
        float _totalFatInThisMeal = 0;
        float _totalCalsInThisMeal = 0;
        float _totalStarchInThisMeal = 0;
        float _totalSugarInThisMeal = 0;
        float _totalFiberInThisMeal = 0;
        float _totalSaturedFatInThisMeal = 0;
        float _totalTransFatInThisMeal = 0;
        float _totalSodiumInThisMeal = 0;

        for (int i = 0; i < selectedFoods.size(); i++) {
            FoodItemEntity foodItemEntity = selectedFoods.get(i);

            // serving size of this item
            float servingSize_i = foodItemEntity.portionSize * foodItemEntity.CONV_FACTOR;
            // Each nutrient is a per-unit value times the item's serving size; for example CHO 10
            // with portionSize 2 and CONV_FACTOR 1.5 gives a serving size of 3 and adds 30 to the
            // carbohydrate total.
            _totalCarbInThisMeal += foodItemEntity.CHO * servingSize_i;
            _totalProInThisMeal += foodItemEntity.Pro * servingSize_i;
            _totalFatInThisMeal += foodItemEntity.Fat * servingSize_i;
            _totalSugarInThisMeal += foodItemEntity.Sugars * servingSize_i;
            // Starch is worked out as carbohydrate minus fiber and sugar; for example CHO 20,
            // Fibers 3 and Sugars 5 give 12 per unit, which is then scaled by the serving size.
            _totalStarchInThisMeal += (foodItemEntity.CHO- foodItemEntity.Fibers- foodItemEntity.Sugars) * servingSize_i;
            _totalFiberInThisMeal += foodItemEntity.Fibers * servingSize_i;
            _totalSaturedFatInThisMeal += foodItemEntity.SaturatedFat * servingSize_i;
            _totalTransFatInThisMeal += foodItemEntity.TransFat * servingSize_i;
            _totalSodiumInThisMeal += foodItemEntity.Sodium * servingSize_i;
            _totalCalsInThisMeal += foodItemEntity.Cals * servingSize_i;


        }
        totalCarbInThisMeal = _totalCarbInThisMeal;
        totalProInThisMeal = _totalProInThisMeal;
        totalFatInThisMeal = _totalFatInThisMeal;
        totalCalsInThisMeal = _totalCalsInThisMeal;
        totalFiberInThisMeal = _totalFiberInThisMeal;
        totalSugarInThisMeal = _totalSugarInThisMeal;
        totalStarchInThisMeal = _totalStarchInThisMeal;
        totalSaturedFatInThisMeal = _totalSaturedFatInThisMeal;
        totalTransFatInThisMeal = _totalTransFatInThisMeal;
        totalSodiumInThisMeal = _totalSodiumInThisMeal;
        // Unhealthy fat is derived only from the final saturated and trans totals; for example 2.0
        // saturated plus 0.5 trans gives 2.5.
        totalUnHealthyFatInThisMeal = totalSaturedFatInThisMeal + totalTransFatInThisMeal;
    }

    /**
     * Lists every total, the meal type and the meal score, but not the nutrition map or the
     * context.
     */
    @Override
    public String toString() {
        return "FoodItemsRecordManager{" +
                "totalProInThisMeal=" + totalProInThisMeal +
                ", totalFatInThisMeal=" + totalFatInThisMeal +
                ", totalCarbInThisMeal=" + totalCarbInThisMeal +
                ", totalCalsInThisMeal=" + totalCalsInThisMeal +
                ", totalSugarInThisMeal=" + totalSugarInThisMeal +
                ", totalStarchInThisMeal=" + totalStarchInThisMeal +
                ", totalFiberInThisMeal=" + totalFiberInThisMeal +
                ", mealType=" + mealType +
                ", totalSaturedFatInThisMeal=" + totalSaturedFatInThisMeal +
                ", totalTransFatInThisMeal=" + totalTransFatInThisMeal +
                ", totalSodiumInThisMeal=" + totalSodiumInThisMeal +
                ", totalUnHealthyFatInThisMeal=" + totalUnHealthyFatInThisMeal +
                ", mealScore=" + mealScore +
                '}';
    }

    public float getMealScore() {
        return mealScore;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }

    public void setMealScore(float mealScore) {
        this.mealScore = mealScore;
    }

    public float getTotalProInThisMeal() {
        return totalProInThisMeal;
    }

    /**
     * Setters write the field directly, and the next calculateMealNutrition call with a non-null
     * list replaces the value.
     */
    public void setTotalProInThisMeal(float totalProInThisMeal) {
        this.totalProInThisMeal = totalProInThisMeal;
    }

    public float getTotalFatInThisMeal() {
        return totalFatInThisMeal;
    }

    public void setTotalFatInThisMeal(float totalFatInThisMeal) {
        this.totalFatInThisMeal = totalFatInThisMeal;
    }

    public float getTotalCarbInThisMeal() {
        return totalCarbInThisMeal;
    }

    public void setTotalCarbInThisMeal(float totalCarbInThisMeal) {
        this.totalCarbInThisMeal = totalCarbInThisMeal;
    }

    public float getTotalCalsInThisMeal() {
        return totalCalsInThisMeal;
    }

    public void setTotalCalsInThisMeal(float totalCalsInThisMeal) {
        this.totalCalsInThisMeal = totalCalsInThisMeal;
    }

    public float getTotalSugarInThisMeal() {
        return totalSugarInThisMeal;
    }

    public void setTotalSugarInThisMeal(float totalSugarInThisMeal) {
        this.totalSugarInThisMeal = totalSugarInThisMeal;
    }

    public float getTotalStarchInThisMeal() {
        return totalStarchInThisMeal;
    }

    public void setTotalStarchInThisMeal(float totalStarchInThisMeal) {
        this.totalStarchInThisMeal = totalStarchInThisMeal;
    }

    public float getTotalFiberInThisMeal() {
        return totalFiberInThisMeal;
    }

    public void setTotalFiberInThisMeal(float totalFiberInThisMeal) {
        this.totalFiberInThisMeal = totalFiberInThisMeal;
    }

    public float getTotalSaturedFatInThisMeal() {
        return totalSaturedFatInThisMeal;
    }

    /**
     * Changing saturated or trans fat through a setter does not update the unhealthy fat total;
     * that sum is refreshed only inside calculateMealNutrition.
     */
    public void setTotalSaturedFatInThisMeal(float totalSaturedFatInThisMeal) {
        this.totalSaturedFatInThisMeal = totalSaturedFatInThisMeal;
    }

    public float getTotalTransFatInThisMeal() {
        return totalTransFatInThisMeal;
    }

    public void setTotalTransFatInThisMeal(float totalTransFatInThisMeal) {
        this.totalTransFatInThisMeal = totalTransFatInThisMeal;
    }

    public float getTotalSodiumInThisMeal() {
        return totalSodiumInThisMeal;
    }

    public void setTotalSodiumInThisMeal(float totalSodiumInThisMeal) {
        this.totalSodiumInThisMeal = totalSodiumInThisMeal;
    }

    /**
     * Returns the stored map reference itself, so a caller's changes to it show up in this object.
     */
    public Map<String, Float> getNutritionHashMap() {

        return nutritionHashMap;
    }

    public void setNutritionHashMap(Map<String, Float> nutritionHashMap) {
        this.nutritionHashMap = nutritionHashMap;
    }

    public float getTotalUnHealthyFatInThisMeal() {
        return totalUnHealthyFatInThisMeal;
    }

    /**
     * Sets the combined value on its own, so it can differ from saturated plus trans fat until the
     * next calculation.
     */
    public void setTotalUnHealthyFatInThisMeal(float totalUnHealthyFatInThisMeal) {
        this.totalUnHealthyFatInThisMeal = totalUnHealthyFatInThisMeal;
    }
}
