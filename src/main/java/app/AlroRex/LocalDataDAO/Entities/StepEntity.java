/*
 * Holds one step count over a period between startTime and endTime, plus an exercise type. The
 * dates and type stay null until assigned.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

/**
 * 步数记录实体信息类
 */
public class StepEntity {
    public int value;
    public Date startTime;
    public Date endTime;
    public String exerciseType;

    @Override
    public String toString() {
        return "StepEntity{" +
                "value=" + value +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", stepExerciseType=" + exerciseType +
                '}';
    }
}
