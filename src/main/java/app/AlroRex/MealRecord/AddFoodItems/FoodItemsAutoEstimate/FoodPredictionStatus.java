/*
 * Plain holder for a food prediction result: a statement text, an integer status code and an
 * integer icon value, each read and written through its own getter and setter. Nothing is set on
 * construction, so the statement starts as null and both integers start as 0 until a setter is
 * called.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate;

public class FoodPredictionStatus {

    String predictionStatement;
    int predicationStatusCode;
    int predictionIndicatorIcon;

    public String getPredictionStatement() {
        return predictionStatement;
    }

    public void setPredictionStatement(String predictionStatement) {
        this.predictionStatement = predictionStatement;
    }

    public int getPredicationStatusCode() {
        return predicationStatusCode;
    }

    public void setPredicationStatusCode(int predicationStatusCode) {
        this.predicationStatusCode = predicationStatusCode;
    }

    public int getPredictionIndicatorIcon() {
        return predictionIndicatorIcon;
    }

    public void setPredictionIndicatorIcon(int predictionIndicatorIcon) {
        this.predictionIndicatorIcon = predictionIndicatorIcon;
    }

    /**
     * Builds a one-line debug text of all three fields; a null statement prints as the word null.
     */
    @Override
    public String toString() {
        return "FoodPredictionStatus{" +
                "predictionStatement='" + predictionStatement + '\'' +
                ", predicationStatusCode=" + predicationStatusCode +
                ", predictionIndicatorIcon='" + predictionIndicatorIcon + '\'' +
                '}';
    }
}
