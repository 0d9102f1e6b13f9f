/*
 * Holds one nutrient's target and current amount and maps that amount to an integer bar position
 * from 0 to maxProgress, and back again. The bar runs from targetNutritionValue*barRangeFactor up
 * to targetNutritionValue*(2-barRangeFactor). calculateBarRange recomputes these ends at the start
 * of each conversion method, so a changed target or factor takes effect on the next call.
 * calculateMealScoreDeduction reads currentProgress or currentNutritionValue as they stand, so a
 * caller should update those first. setCurrentProgress and setLastProgress clamp against the
 * present maxProgress, so maxProgress must be set before them.
 */
package app.AlroRex.LocalDataDAO.Entities;

import app.AlroRex.Util.MealScoreDeduction;

public class MacroNutritionEstimateEntity {
    private static final String TAG = "MNEE";
    //for macro nutrition bar calculation
    private float barRangeFactor = 0.0f;
    private float targetNutritionValue = 0.0f;
    private float currentNutritionValue = 0.0f;
    /**
     * Passed to MealScoreDeduction; the viewType 2 branch truncates it to an int first.
     */
    private float scorePercentage;
    private String nutritionName = "";
    private String nutritionUnit = "";
    private float scoreDeduction;
    private float minValueOnBar;
    private float maxValueOnBar;
    /**
     * Bar position, held in 0..maxProgress by setCurrentProgress and calculateNutritionBarRatio.
     */
    private int currentProgress = 0;
    private float calsPerUnit = 1.0f;
    private int maxProgress = 0;
    /**
     * Read, with highBound, only by the viewType 2 branch of calculateMealScoreDeduction.
     */
    private float lowBound = 0.0f;
    private float highBound = 0.0f;
    private float subTargetRatio;
    /**
     * Selects the deduction branch: 0 and 2 are handled, and any other value leaves scoreDeduction
     * at 0.
     */
    private int viewType = 0;
    private String warningStatement = "";
    private String adequateStatement = "";
    /**
     * Read only by calculateNutritionBarRatioDifferenceVelocity.
     */
    private int lastProgress;

    public float getScorePercentage() {
        return scorePercentage;
    }

    public void setScorePercentage(float scorePercentage) {
        this.scorePercentage = scorePercentage;
    }

    public float calculateCurrentNutritionValueFromBarRatio() {
        // This function returns the current nutrition content based on the current positional ratio of the bar.
        // calculate the minValueOnBar and maxValueOnBar
        calculateBarRange();
        float progressRatio;
        // Linear map of progress onto the bar. With a bar of 50..150, maxProgress 100 and progress
        // 40, the value is 50+0.4*100 = 90. With maxProgress 0, float division gives NaN or
        // infinity instead of throwing.
        progressRatio = (float)currentProgress / (float)maxProgress;
        float range = maxValueOnBar - minValueOnBar;
        currentNutritionValue = minValueOnBar + progressRatio*range;
        // Floors the value at zero and sets no upper cap. The result is also stored in
        // currentNutritionValue, not just returned.
        currentNutritionValue = currentNutritionValue < 0 ? 0:currentNutritionValue;
        return currentNutritionValue;
    }

    // Input: the bar difference
    // Output: the nutrient difference
    public float calculateNutritionValueDifference(int progressDifference){
        calculateBarRange();
        // The range is scaled without adding minValueOnBar, because this is a difference. On a
        // 50..150 bar with 100 steps, a move of 10 steps gives 10 units, and a negative move gives
        // a negative amount.
        float progressRatio = (float)progressDifference / (float)maxProgress;
        float range = maxValueOnBar - minValueOnBar;
        float nutritionValueDifference = progressRatio*range;
        return nutritionValueDifference;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        // Upper clamp first, then lower, so a negative maxProgress leaves lastProgress at 0.
        if (lastProgress > this.maxProgress){
            lastProgress = this.maxProgress;
        }
        this.lastProgress = lastProgress < 0 ? 0:lastProgress;
    }

    //return the relative ratio to the mapping bar.
    public int calculateNutritionBarRatio(){
        calculateBarRange();
        // If the bar has zero width (target 0 or factor 1), this divides by zero; NaN then casts
        // to 0, and +Infinity casts to Integer.MAX_VALUE, which is clamped to maxProgress.
        float progressRatio = (currentNutritionValue - minValueOnBar) / (maxValueOnBar - minValueOnBar);
        // ceil makes any amount above a step boundary move the bar one more step; value 90.5 on
        // 50..150 with 100 steps gives 40.5, which becomes 41.
        currentProgress = (int) Math.ceil(maxProgress*progressRatio);
        currentProgress = currentProgress > maxProgress ? maxProgress:currentProgress;
        currentProgress = currentProgress < 0 ? 0:currentProgress;
        return currentProgress;
    }

    //return the relative ratio to the mapping bar.
    public int calculateNutritionBarRatioDifferenceBasedOnNutrient(float nutrientValue){
        calculateBarRange();
        // Divides by the bar width only, without subtracting minValueOnBar, so the input is
        // treated as a change in amount. For example, 10.2 over a width of 100 with 100 steps
        // gives 11. Negative input rounds toward zero, and the result is not clamped.
        float progressRatio = nutrientValue / (maxValueOnBar - minValueOnBar);
        int progressDifference = (int) Math.ceil(maxProgress*progressRatio);
        return progressDifference;
    }


    public float calculateNutritionBarRatioDifferenceVelocity(){
        // Share of the bar left above lastProgress, e.g. max 100 and last 30 give 0.7. Neither
        // calculateBarRange nor currentProgress is involved.
        float ratio = (float)(maxProgress - lastProgress) / (float)maxProgress;
        return ratio;
    }

    public void calculateMealScoreDeduction (int mealType){
        // Reset first, so an unhandled viewType, or mealType 0 below the middle, yields no
        // deduction.
        scoreDeduction = 0.0f;
        float middlePoint = (float)maxProgress / 2.0f;
        // Distance from the bar's middle as a fraction of half the bar; maxProgress 100 and
        // progress 80 give 30/50 = 0.6, and both ends give 1.
        float scoredeductionRatio = Math.abs(currentProgress - middlePoint) / middlePoint;
        if (viewType == 0){
            if (mealType != 0) {
                scoreDeduction = MealScoreDeduction.calculateScoreDeduction(scoredeductionRatio, scorePercentage);
            }
            else{
                // For mealType 0, only positions at or above the middle are penalised, while other
                // meal types are penalised on both sides.
                if (currentProgress >= middlePoint){
                    scoreDeduction = MealScoreDeduction.calculateScoreDeduction(scoredeductionRatio, scorePercentage);
                }
            }
        }
        else if (viewType == 2){
            scoreDeduction = MealScoreDeduction.calculateSugarScoreDeduction(
                    currentNutritionValue,
                    lowBound,
                    highBound,
                    (int) scorePercentage
            );
        }
    }

    //use the internal function to update the boundaries
    public void calculateBarRange(){
        // Both ends are equally far from the target, at target*f and target*(2-f). Values set
        // through setMinValueOnBar or setMaxValueOnBar are overwritten on the next conversion
        // call.
        minValueOnBar = targetNutritionValue*barRangeFactor;
        maxValueOnBar = targetNutritionValue*(1-barRangeFactor+1);
    }

    public MacroNutritionEstimateEntity(){
    }


    public float getScoreDeduction() {
        return scoreDeduction;
    }

    public void setScoreDeduction(float scoreDeduction) {
        this.scoreDeduction = scoreDeduction;
    }

    public float getCalsPerUnit() {
        return calsPerUnit;
    }

    public void setCalsPerUnit(float calsPerUnit) {
        this.calsPerUnit = calsPerUnit;
    }

    public String getNutritionUnit() {
        return nutritionUnit;
    }

    public void setNutritionUnit(String nutritionUnit) {
        this.nutritionUnit = nutritionUnit;
    }


    public float getBarRangeFactor() {
        return barRangeFactor;
    }

    public void setBarRangeFactor(float barRangeFactor) {
        this.barRangeFactor = barRangeFactor;
    }

    public float getTargetNutritionValue() {
        return targetNutritionValue;
    }

    public void setTargetNutritionValue(float targetNutritionValue) {
        this.targetNutritionValue = targetNutritionValue;
    }

    public float getCurrentNutritionValue() {
        return currentNutritionValue;
    }

    public void setCurrentNutritionValue(float currentNutritionValue) {
        this.currentNutritionValue = currentNutritionValue;
    }

    public float getMinValueOnBar() {
        return minValueOnBar;
    }

    public void setMinValueOnBar(float minValueOnBar) {
        this.minValueOnBar = minValueOnBar;
    }

    public String getNutritionName() {
        return nutritionName;
    }

    public void setNutritionName(String nutritionName) {
        this.nutritionName = nutritionName;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Out-of-range input is clamped, not rejected; with maxProgress still 0, every value becomes
     * 0.
     */
    public void setCurrentProgress(int currentProgress) {
        if (currentProgress > this.maxProgress){
            currentProgress = this.maxProgress;
        }
        this.currentProgress = currentProgress < 0 ? 0:currentProgress;
    }

    public float getMaxValueOnBar() {
        return maxValueOnBar;
    }

    public void setMaxValueOnBar(float maxValueOnBar) {
        this.maxValueOnBar = maxValueOnBar;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // An existing currentProgress or lastProgress above the new maximum is not re-clamped
        // here.
        this.maxProgress = maxProgress;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public float getHighBound() {
        return highBound;
    }

    public void setHighBound(float highBound) {
        this.highBound = highBound;
    }

    public float getLowBound() {
        return lowBound;
    }

    public void setLowBound(float lowBound) {
        this.lowBound = lowBound;
    }

    public String getWarningStatement() {
        return warningStatement;
    }

    public void setWarningStatement(String warningStatement) {
        this.warningStatement = warningStatement;
    }

    public String getAdequateStatement() {
        return adequateStatement;
    }

    public void setAdequateStatement(String adequateStatement) {
        this.adequateStatement = adequateStatement;
    }

    @Override
    public String toString() {
        // Lists each field except TAG, subTargetRatio and lastProgress.
        return "MacroNutritionEstimateEntity{" +
                "barRangeFactor=" + barRangeFactor +
                ", targetNutritionValue=" + targetNutritionValue +
                ", currentNutritionValue=" + currentNutritionValue +
                ", scorePercentage=" + scorePercentage +
                ", nutritionName='" + nutritionName + '\'' +
                ", nutritionUnit='" + nutritionUnit + '\'' +
                ", scoreDeduction=" + scoreDeduction +
                ", minValueOnBar=" + minValueOnBar +
                ", maxValueOnBar=" + maxValueOnBar +
                ", currentProgress=" + currentProgress +
                ", calsPerUnit=" + calsPerUnit +
                ", maxProgress=" + maxProgress +
                ", lowBound=" + lowBound +
                ", highBound=" + highBound +
                ", viewType=" + viewType +
                ", warningStatement='" + warningStatement + '\'' +
                ", adequateStatement='" + adequateStatement + '\'' +
                '}';
    }

    public float getSubTargetRatio() {
        return subTargetRatio;
    }

    public void setSubTargetRatio(float subTargetRatio) {
        this.subTargetRatio = subTargetRatio;
    }
}
