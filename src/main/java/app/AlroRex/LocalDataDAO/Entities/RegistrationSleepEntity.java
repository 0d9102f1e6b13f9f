/*
 * Holds one sleep record with the measurement time and the sleep minutes kept as text. It also has
 * three int fields, a UUID and a note, and toString prints every field.
 */
package app.AlroRex.LocalDataDAO.Entities;

/**
 * 睡眠记录实体信息类
 */
public class RegistrationSleepEntity {
    public String measurementTime = "";
    public String sleepMinutes = "";
    /**
     * These int fields default to 0 until assigned.
     */
    public int sick;
    public int stressedOut;
    public int medicineModified;
    public String UUID = "";
    public String note = "";

    @Override
    public String toString() {
        return "RegistrationSleepEntity{" +
                "measurementTime='" + measurementTime + '\'' +
                ", sleepMinutes='" + sleepMinutes + '\'' +
                ", sick=" + sick +
                ", stressedOut=" + stressedOut +
                ", medicineModified=" + medicineModified +
                ", UUID='" + UUID + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
