/*
 * Groups a list of MeasurementConversion entries under one type string. The list starts empty
 * rather than null. The getter returns the list itself, so callers that add to it change this
 * group, and the setter stores the caller's list as given.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;

public class MeasurementConversionGroup {
    private ArrayList<MeasurementConversion> measurementConversions = new ArrayList<>();
    /**
     * Stays null until set, and toString then prints null.
     */
    private String measurementConversionType;
    public String getMeasurementConversionType() {
        return measurementConversionType;
    }

    public void setMeasurementConversionType(String measurementConversionType) {
        this.measurementConversionType = measurementConversionType;
    }

    public ArrayList<MeasurementConversion> getMeasurementConversions() {
        return measurementConversions;
    }

    public void setMeasurementConversions(ArrayList<MeasurementConversion> measurementConversions) {
        this.measurementConversions = measurementConversions;
    }

    @Override
    public String toString() {
        return "MeasurementConversionGroup{" +
                "measurementConversions=" + measurementConversions +
                ", measurementConversionType='" + measurementConversionType + '\'' +
                '}';
    }
}
