/*
 * Holds a weight goal plan: start and end values, a rate, start and end dates, the entry date and
 * a UUID, in private fields reached through getters and setters. The setters store the given Date
 * objects themselves, so later changes to those objects show up here.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

/**
 * 减重计划记录实体信息类
 */
public class WeightGoalEntity {
    /**
     * The floats default to 0 and the Dates to null until their setters run.
     */
    private float goalStartValue;
    private float goalEndValue;
    private float goalRate;
    private Date goalStartDate;
    private Date goalEndDate;
    private Date entryDate;
    private String UUID = "";

    public float getGoalStartValue() {
        return goalStartValue;
    }

    public float getGoalEndValue() {
        return goalEndValue;
    }

    public float getGoalRate() {
        return goalRate;
    }

    public Date getGoalStartDate() {
        return goalStartDate;
    }

    public Date getGoalEndDate() {
        return goalEndDate;
    }

    /**
     * Reads the entryDate field; the accessor pair is named getGoalEntryDate and setGoalEntryDate.
     */
    public Date getGoalEntryDate() {
        return entryDate;
    }

    public String getUUID() {
        return UUID;
    }

    public void setGoalStartValue(float goalStartValue) {
        this.goalStartValue = goalStartValue;
    }

    public void setGoalEndValue(float goalEndValue) {
        this.goalEndValue = goalEndValue;
    }

    public void setGoalRate(float goalRate) {
        this.goalRate = goalRate;
    }

    public void setGoalStartDate(Date goalStartDate) {
        this.goalStartDate = goalStartDate;
    }

    public void setGoalEndDate(Date goalEndDate) {
        this.goalEndDate = goalEndDate;
    }

    public void setGoalEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String toString() {
        return "WeightGoalEntity{" +
                "entryDate=" + entryDate +
                ", goalStartValue=" + goalStartValue +
                ", goalEndValue=" + goalEndValue +
                ", goalRate=" + goalRate +
                ", goalStartDate=" + goalStartDate +
                ", goalEndDate=" + goalEndDate +
                ", UUID='" + UUID + '\'' +
                '}';
    }
}
