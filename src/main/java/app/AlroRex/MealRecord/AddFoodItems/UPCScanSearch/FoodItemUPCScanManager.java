/*
 * Holds the scan screen's shared state: the typed or looked-up food name, the nutrition labels
 * from the last lookup, an optional record meal and an update flag. FoodItemUPCScanActivity writes
 * to it from its text watcher and its lookup callbacks, and reads the name and labels back when it
 * refreshes the screen.
 */
package app.AlroRex.MealRecord.AddFoodItems.UPCScanSearch;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;

import java.util.ArrayList;

public class FoodItemUPCScanManager{

    /**
     * Starts empty, which the activity's checks against "" read as no name yet.
     */
    private String foodItemName = "";
    private ArrayList<FoodWebLabelEntity> labelList;
    private RecordMealEntity recordMealEntity;
    private Context context;
    private boolean mealUpdate = false;
    public FoodItemUPCScanManager(Context _context){
        context = _context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isMealUpdate() {
        return mealUpdate;
    }

    public void setMealUpdate(boolean mealUpdate) {
        this.mealUpdate = mealUpdate;
    }

    public RecordMealEntity getRecordMealEntity() {
        return recordMealEntity;
    }

    public void setRecordMealEntity(RecordMealEntity recordMealEntity) {
        this.recordMealEntity = recordMealEntity;
    }

    public String getFoodItemName() {
        // A set record meal overrides the stored name: after setFoodItemName("Granola") with a
        // record meal set, this returns that meal's name, and "Granola" comes back only after
        // setRecordMealEntity(null).
        return  recordMealEntity != null ? recordMealEntity.getMealName() : foodItemName;
    }

    public void setFoodItemName(String foodItemName) {
        this.foodItemName = foodItemName;
    }

    public ArrayList<FoodWebLabelEntity> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<FoodWebLabelEntity> labelList) {
        this.labelList = labelList;
    }
}
