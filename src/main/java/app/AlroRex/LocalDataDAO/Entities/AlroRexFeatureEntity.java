/*
 * Mutable data holder for one feature entry, with an extraType tag plus bar, step-count and text
 * value fields, each preset to a default so a new instance is usable without setup; toString is
 * the only method.
 */
package app.AlroRex.LocalDataDAO.Entities;

import app.AlroRex.Configuration.AlroRexConfiguration;

/**
 * This is the Entity for the Features of AlroRex
 *
 */
public class AlroRexFeatureEntity {

    public enum Extra_Type {NONE, SIMPLE_GRAPH, STEP_GRAPH, TEXT}

        public Extra_Type extraType = AlroRexFeatureEntity.Extra_Type.NONE;


    public String featureName = "";
    public String featureLogIcon = "";

    public float maxBarValue = 100.0f;
    public float currentBarValue = 0;
    public String graphMeaning = "";
    public int barColor = 0xFF0099C9;

    /**
     * Copied from the configuration's static value when the instance is created, so later changes
     * to that value do not reach existing instances.
     */
    public int dailyStepGoal = AlroRexConfiguration.dailyStepGoal;
    public int dailyStepCount = 0;

    public String textMeaning = "";
    public String textValue = "";
    public int selected = 1;
    public int rank = 0;

    @Override
    public String toString() {
        // Leaves out the step, selected and rank fields.
        return "AlroRexFeatureEntity{" +
                "extraType=" + extraType +
                ", featureName='" + featureName + '\'' +
                ", featureLogIcon='" + featureLogIcon + '\'' +
                ", maxBarValue=" + maxBarValue +
                ", currentBarValue=" + currentBarValue +
                ", graphMeaning='" + graphMeaning + '\'' +
                ", barColor=" + barColor +
                ", textMeaning='" + textMeaning + '\'' +
                ", textValue='" + textValue + '\'' +
                '}';
    }
}
