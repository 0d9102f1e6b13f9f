/*
 * Holds one exercise goal as a UUID, an integer type, an integer target and a recorded time, with
 * fields reached only through getters and setters. A new instance has an empty UUID, zero type and
 * target, and a null recordedTime.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

public class ExerciseGoalEntity {
    private String UUID;
    private int type;
    private int target;
    private Date recordedTime;

    public String getUUID() {
        return UUID;
    }

    public int getType() {
        return type;
    }

    public int getTarget() {
        return target;
    }

    /**
     * Returns null until setRecordedTime is called.
     */
    public Date getRecordedTime() {
        return recordedTime;
    }

    public ExerciseGoalEntity() {
        UUID = "";
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setRecordedTime(Date recordedTime) {
        this.recordedTime = recordedTime;
    }

    public String toString() {
        return "ExerciseGoalEntity{" +
                ", UUID='" + UUID + '\'' +
                ", type=" + type +
                ", target=" + target +
                "recordedTime=" + recordedTime +
                '}';
    }
}
