package app.AlroRex.LocalDataDAO.Entities;

/**
 * One row of the measurement conversion table: an imperial measure and its metric equivalent.
 */
public class MeasurementConversion {
    private String imperial = "";
    private String metric = "";

    public String getImperial() {
        return imperial;
    }

    public void setImperial(String imperial) {
        this.imperial = imperial;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    @Override
    public String toString() {
        return "MeasurementConversion{" +
                "imperial='" + imperial + '\'' +
                ", metric='" + metric + '\'' +
                '}';
    }
}
