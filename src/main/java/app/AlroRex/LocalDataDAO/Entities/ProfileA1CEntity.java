/*
 * Holds one A1C reading with its UUID, time and note. UUID and note start empty, while
 * recordedTime stays null and a1cRecord 0.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

public class ProfileA1CEntity {
    public String UUID;
    public float a1cRecord;
    public Date recordedTime;
    public String note;
    public ProfileA1CEntity(){
        super();
        UUID = "";
        note = "";
    }

    @Override
    public String toString() {
        return "ProfileA1CEntity{" +
                "a1cRecord=" + a1cRecord +
                ", UUID='" + UUID + '\'' +
                ", recordedTime=" + recordedTime +
                ", note='" + note + '\'' +
                '}';
    }
}
