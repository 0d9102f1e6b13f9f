/*
 * Holds one weight measurement, with its time and value stored as text, plus a UUID and a note,
 * all defaulting to empty strings.
 */
package app.AlroRex.LocalDataDAO.Entities;

/**
 * 体重记录实体信息类
 */
public class WeightEntity {
    public String measurementTime = "";
    public String weightValue = "";
    public String UUID = "";
    public String note = "";

    @Override
    public String toString() {
        return "WeightEntity{" +
                "measurementTime='" + measurementTime + '\'' +
                ", weightValue='" + weightValue + '\'' +
                ", UUID='" + UUID + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
