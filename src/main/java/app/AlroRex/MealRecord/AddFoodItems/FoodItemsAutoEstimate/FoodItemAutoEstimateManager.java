/*
 * Holds the state of one quick-estimate session: the food name, photo file name, prediction code
 * and status, and the recognition label list, which the activity reads and writes. Only the name
 * getter has logic, because a RecordMealEntity, once set, overrides the stored name.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;

import java.util.ArrayList;

public class FoodItemAutoEstimateManager {
    private Context context;
    private RecordMealEntity recordMealEntity;
    /**
     * Starts empty so that the activity's empty-name check skips overwriting the text field until
     * a name is set.
     */
    private String foodItemName = "";
    private String foodItemPhotoURL;
    /**
     * 0 maps to the "none" statement in the activity's status switch.
     */
    private int predictionCode = 0;
    private boolean predictionStatus = false;
    /**
     * Stays null until recognition succeeds. The activity checks for null before opening either
     * selection dialog.
     */
    private ArrayList<ImageRecognitionLabelEntity> labelList;

    public FoodItemAutoEstimateManager(Context _context) {
        this.context = _context;
    }

    public int getPredictionCode() {
        return predictionCode;
    }

    public void setPredictionCode(int predictionCode) {
        this.predictionCode = predictionCode;
    }

    public boolean getPredictionStatus() {
        return predictionStatus;
    }

    public void setPredictionStatus(boolean predictionStatus) {
        this.predictionStatus = predictionStatus;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RecordMealEntity getRecordMealEntity() {
        return recordMealEntity;
    }

    public void setRecordMealEntity(RecordMealEntity recordMealEntity) {
        this.recordMealEntity = recordMealEntity;
    }

    public String getFoodItemName() {
        // For example, after setFoodItemName("rice") with a RecordMealEntity named "Lunch", this
        // returns "Lunch". With no entity it returns "rice".
        return recordMealEntity != null ? recordMealEntity.getMealName() : foodItemName;
    }

    public void setFoodItemName(String foodItemName) {
        this.foodItemName = foodItemName;
    }

    public String getFoodItemPhotoURL() {
        return foodItemPhotoURL;
    }

    public void setFoodItemPhotoURL(String foodItemPhotoURL) {
        this.foodItemPhotoURL = foodItemPhotoURL;
    }

    public ArrayList<ImageRecognitionLabelEntity> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<ImageRecognitionLabelEntity> labelList) {
        this.labelList = labelList;
    }
}
