/*
 * Plain record of a meal photo: owner ID, name, date, question, ask-expert flag and type, all as
 * public fields. The constructor fills placeholders "0", "NA" and the string "FALSE" so no string
 * starts null.
 */
package app.AlroRex.LocalDataDAO.Entities;

public class MealImageEntity {
    public String mealPhotoUserID;
    public String mealPhotoName;
    public String mealPhotoDate;
    public String mealPhotoQuestion;
    public String mealPhotoAskExpert;
    public int mealPhotoType;
    public MealImageEntity(){
        mealPhotoUserID = "0";
        mealPhotoName = "NA";
        mealPhotoDate = "NA";
        mealPhotoQuestion = "NA";
        mealPhotoAskExpert = "FALSE";
        mealPhotoType = 0;
    }

    @Override
    public String toString() {
        // mealPhotoType is not included in this text.
        return "MealImageEntity{" +
                "mealPhotoUserID='" + mealPhotoUserID + '\'' +
                ", mealPhotoName='" + mealPhotoName + '\'' +
                ", mealPhotoDate='" + mealPhotoDate + '\'' +
                ", mealPhotoQuestion='" + mealPhotoQuestion + '\'' +
                ", mealPhotoAskExpert='" + mealPhotoAskExpert + '\'' +
                '}';
    }
}
