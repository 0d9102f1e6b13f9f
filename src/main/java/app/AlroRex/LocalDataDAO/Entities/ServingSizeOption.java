/*
 * Holds one serving size option of a food item: its ID, the serving text and nine nutrient values
 * for that serving, and lets it travel in a Parcel. The setters and CREATOR fill the private
 * fields and the getters read them. writeToParcel and CREATOR must keep the same field order.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Entity class of one serving size option of a food item, with the nutrients of that serving.
 */
public class ServingSizeOption implements Parcelable {

    private String ServingSizeID = "";
    private String ServingSize = "";
    /**
     * Each nutrient starts at 0, so a nutrient that is never set reads as 0 and is also written to
     * a Parcel as 0.
     */
    private float Calories = 0f;
    private float Carbs = 0f;
    private float Protein = 0f;
    private float Fat = 0f;
    private float Fibre = 0f;
    private float Sugar = 0f;
    private float Iron = 0f;
    private float Saturedfat = 0f;
    private float Sodium = 0f;

    /**
     * Builds an empty option, with an empty ID and serving text and every nutrient at 0. CREATOR
     * starts from this and then fills each field.
     */
    public ServingSizeOption() {
    }

    public String getServingSizeID() {
        return ServingSizeID;
    }

    public void setServingSizeID(String servingSizeID) {
        ServingSizeID = servingSizeID;
    }

    public String getServingSize() {
        return ServingSize;
    }

    public void setServingSize(String servingSize) {
        ServingSize = servingSize;
    }

    public float getCalories() {
        return Calories;
    }

    public void setCalories(float calories) {
        Calories = calories;
    }

    public float getCarbs() {
        return Carbs;
    }

    public void setCarbs(float carbs) {
        Carbs = carbs;
    }

    public float getProtein() {
        return Protein;
    }

    public void setProtein(float protein) {
        Protein = protein;
    }

    public float getFat() {
        return Fat;
    }

    public void setFat(float fat) {
        Fat = fat;
    }

    public float getFibre() {
        return Fibre;
    }

    public void setFibre(float fibre) {
        Fibre = fibre;
    }

    public float getSugar() {
        return Sugar;
    }

    public void setSugar(float sugar) {
        Sugar = sugar;
    }

    public float getIron() {
        return Iron;
    }

    public void setIron(float iron) {
        Iron = iron;
    }

    public float getSaturedfat() {
        return Saturedfat;
    }

    public void setSaturedfat(float saturedfat) {
        Saturedfat = saturedfat;
    }

    public float getSodium() {
        return Sodium;
    }

    public void setSodium(float sodium) {
        Sodium = sodium;
    }

    /**
     * Reads the two strings first, then the nine floats in the order Calories, Carbs, Protein,
     * Fat, Fibre, Sugar, Iron, Saturedfat, Sodium, which matches writeToParcel. A Parcel is read
     * by position, so if two floats were swapped in only one method, one nutrient's value would
     * land in another with no error. CREATOR sets the private fields directly and does not call
     * the setters.
     */
    public static final Parcelable.Creator<ServingSizeOption> CREATOR
            = new Parcelable.Creator<ServingSizeOption>() {
        public ServingSizeOption createFromParcel(Parcel in) {
            ServingSizeOption servingSizeOption = new ServingSizeOption();
            servingSizeOption.ServingSizeID = in.readString();
            servingSizeOption.ServingSize = in.readString();
            servingSizeOption.Calories = in.readFloat();
            servingSizeOption.Carbs = in.readFloat();
            servingSizeOption.Protein = in.readFloat();
            servingSizeOption.Fat = in.readFloat();
            servingSizeOption.Fibre = in.readFloat();
            servingSizeOption.Sugar = in.readFloat();
            servingSizeOption.Iron = in.readFloat();
            servingSizeOption.Saturedfat = in.readFloat();
            servingSizeOption.Sodium = in.readFloat();
            return servingSizeOption;
        }

        // Returns an array of the requested size with every slot null, as the Parcelable contract
        // requires.
        public ServingSizeOption[] newArray(int size) {
            return new ServingSizeOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are not used, and each field is always written the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ServingSizeID);
        dest.writeString(ServingSize);
        dest.writeFloat(Calories);
        dest.writeFloat(Carbs);
        dest.writeFloat(Protein);
        dest.writeFloat(Fat);
        dest.writeFloat(Fibre);
        dest.writeFloat(Sugar);
        dest.writeFloat(Iron);
        dest.writeFloat(Saturedfat);
        dest.writeFloat(Sodium);
    }

    /**
     * Lists all eleven fields together with their names.
     */
    @Override
    public String toString() {
        return "ServingSizeOption{" +
                "ServingSizeID='" + ServingSizeID + '\'' +
                ", ServingSize='" + ServingSize + '\'' +
                ", Calories=" + Calories +
                ", Carbs=" + Carbs +
                ", Protein=" + Protein +
                ", Fat=" + Fat +
                ", Fibre=" + Fibre +
                ", Sugar=" + Sugar +
                ", Iron=" + Iron +
                ", Saturedfat=" + Saturedfat +
                ", Sodium=" + Sodium +
                '}';
    }
}
