package app.AlroRex.Util;

/**
 * The deductions from the meal score (100 points) made by one nutrient of a meal.
 */
public class MealScoreDeduction {

    /**
     * A nutrient shown on a dial loses its share of the score in proportion to how far it is
     * from the middle (the target) of the dial.
     * @param deviationRatio distance from the middle of the dial over half the dial, 0..1.
     * @param scorePercentage the points this nutrient is worth.
     * @return the points deducted.
     */
    public static float calculateScoreDeduction(float deviationRatio, float scorePercentage) {
        float ratio = Math.min(Math.abs(deviationRatio), 1.0f);
        return ratio * scorePercentage;
    }

    /**
     * Sugar loses nothing up to the low bound, all its points from the high bound on,
     * and a linear share in between.
     * @param currentValue the share of sugar in the carbs of the meal.
     * @param lowBound value up to which nothing is deducted.
     * @param highBound value from which all the points are deducted.
     * @param scorePercentage the points sugar is worth.
     * @return the points deducted.
     */
    public static float calculateSugarScoreDeduction(float currentValue, float lowBound, float highBound, int scorePercentage) {
        if (currentValue <= lowBound) {
            return 0.0f;
        }
        if (currentValue >= highBound) {
            return (float) scorePercentage;
        }
        return (currentValue - lowBound) / (highBound - lowBound) * scorePercentage;
    }
}
