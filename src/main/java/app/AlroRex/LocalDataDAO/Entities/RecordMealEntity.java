/*
 * Holds one meal record: its food items, id, time text, name, score, type, nutrient totals, photo
 * link, entry type, UUID and note, all behind getters and setters. CompDate sorts meals by their
 * time, parsing the mealTime text through AlroRexConfiguration.parseUTCString on every comparison,
 * in ascending or descending order. The copy constructor copies each field through its getter, so
 * the copy and the source share one food-item list.
 */
package app.AlroRex.LocalDataDAO.Entities;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * 餐饮记录实体信息类
 */
public class RecordMealEntity {
    /**
     * Sorts meals by parsed mealTime. Times that fail to parse become null and count as earlier
     * than any real date, so they come first ascending and last descending.
     */
    public static class CompDate implements Comparator<RecordMealEntity> {
        /**
         * Sign applied to every result: 1 keeps ascending order, -1 reverses it.
         */
        private int mod = 1;

        public CompDate(boolean desc) {
            if (desc) {
                mod = -1;
            }
        }

        /**
         * Returns null instead of throwing when the text cannot be parsed; the stack trace is
         * printed and compare then treats the meal as having no date.
         */
        public Date getFoodItemDate(RecordMealEntity aFoodItem) {
            Date foodDate = null;
            try {
                foodDate = AlroRexConfiguration.parseUTCString(aFoodItem.mealTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return foodDate;
        }

        @Override
        public int compare(RecordMealEntity o1, RecordMealEntity o2) {
            Date d1 = getFoodItemDate(o1);
            Date d2 = getFoodItemDate(o2);
            // Example: d1 null, d2 parsed gives Boolean.compare(false, true) = -1, times mod 1 =
            // -1, so the undated meal sorts first; when both are null the result is 0.
            if (d1 == null || d2 == null) {
                return mod * Boolean.compare(d1 != null, d2 != null);
            }
            // Date.compareTo orders by instant; multiplying by -1 flips the order for descending
            // sorts.
            return mod * d1.compareTo(d2);
        }
    }

    /**
     * Stays null until setFoodItemsInMeal is called, because neither constructor creates a list.
     */
    private ArrayList<FoodItemEntity> foodItemsInMeal;
    private int mealRecordID;
    /**
     * String fields start as empty text rather than null, so toString and string comparisons work
     * on a new entity.
     */
    private String mealTime = "";
    private String mealName = "";
    private float mealScore;
    private int mealType;
    private float carbs;
    private float calories;
    private float pros;
    private float fats;
    private float fibre;
    private float sodium;
    private float sugar;
    private float unhealthyFat;
    private String mealPhotoURL = "";
    private int mealEnterType = 0;
    private String UUID = "";
    private String note = "";

    @Override
    public String toString() {
        return "RecordMealEntity{" +
                "foodItemsInMeal=" + foodItemsInMeal +
                ", mealRecordID=" + mealRecordID +
                ", mealTime='" + mealTime + '\'' +
                ", mealName='" + mealName + '\'' +
                ", mealScore=" + mealScore +
                ", mealType=" + mealType +
                ", carbs=" + carbs +
                ", calories=" + calories +
                ", pros=" + pros +
                ", fats=" + fats +
                ", fibre=" + fibre +
                ", sodium=" + sodium +
                ", sugar=" + sugar +
                ", unhealthyFat=" + unhealthyFat +
                ", mealPhotoURL='" + mealPhotoURL + '\'' +
                ", mealEnterType=" + mealEnterType +
                ", UUID='" + UUID + '\'' +
                ", note='" + note + '\'' +
                '}';
    }

    public RecordMealEntity() {

    }

    /**
     * Copies each field by assignment: numbers and strings are independent afterwards, but
     * foodItemsInMeal is the same ArrayList object, so adding or removing items through either
     * entity changes both.
     */
    public RecordMealEntity(RecordMealEntity another) {
        this.foodItemsInMeal = another.getFoodItemsInMeal();
        this.mealRecordID = another.getMealRecordID();
        this.mealTime = another.getMealTime();
        this.mealName = another.getMealName();
        this.mealScore = another.getMealScore();
        this.mealType = another.getMealType();
        this.carbs = another.getCarbs();
        this.calories = another.getCalories();
        this.pros = another.getPros();
        this.fats = another.getFats();
        this.fibre = another.getFibre();
        this.sodium = another.getSodium();
        this.sugar = another.getSugar();
        this.unhealthyFat = another.getUnhealthyFat();
        this.mealPhotoURL = another.getMealPhotoURL();
        this.mealEnterType = another.getMealEnterType();
        this.UUID = another.getUUID();
        this.note = another.getNote();
    }

    public float getSodium() {
        return sodium;
    }

    public void setSodium(float sodium) {
        this.sodium = sodium;
    }

    public float getUnhealthyFat() {
        return unhealthyFat;
    }

    public void setUnhealthyFat(float unhealthyFat) {
        this.unhealthyFat = unhealthyFat;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this meal.
     */
    public ArrayList<FoodItemEntity> getFoodItemsInMeal() {
        return foodItemsInMeal;
    }

    public void setFoodItemsInMeal(ArrayList<FoodItemEntity> foodItems) {
        this.foodItemsInMeal = foodItems;
    }

    public int getMealRecordID() {
        return mealRecordID;
    }

    public void setMealRecordID(int mealRecordID) {
        this.mealRecordID = mealRecordID;
    }

    public String getMealTime() {
        return mealTime;
    }

    public void setMealTime(String mealTime) {
        this.mealTime = mealTime;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public float getMealScore() {
        return mealScore;
    }

    public void setMealScore(float mealScore) {
        this.mealScore = mealScore;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }

    public float getCarbs() {
        return carbs;
    }

    public void setCarbs(float carbs) {
        this.carbs = carbs;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public float getPros() {
        return pros;
    }

    public void setPros(float pros) {
        this.pros = pros;
    }

    public float getFats() {
        return fats;
    }

    public void setFats(float fats) {
        this.fats = fats;
    }

    public String getMealPhotoURL() {
        return mealPhotoURL;
    }

    public void setMealPhotoURL(String mealPhotoURL) {
        this.mealPhotoURL = mealPhotoURL;
    }

    public int getMealEnterType() {
        return mealEnterType;
    }

    public void setMealEnterType(int mealEnterType) {
        this.mealEnterType = mealEnterType;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public float getFibre() {
        return fibre;
    }

    public void setFibre(float fibre) {
        this.fibre = fibre;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public float getSugar() {
        return sugar;
    }

    public void setSugar(float sugar) {
        this.sugar = sugar;
    }
}
