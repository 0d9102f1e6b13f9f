/*
 * Records one exercise entry: minutes, calories, type, interval flag, record type, recorded and
 * start times, UUID, note and step count. Fields are public and also wrapped by getters and
 * setters, so both routes reach the same state. UUID and note start as empty strings and
 * isIntervelExercise as "0" with either constructor; the other fields keep Java defaults unless
 * the five-argument constructor sets them.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

public class RecordExerciseEntity {

    public int exerciseID;
    //The exercise time in minutes
    public float exerciseMinutes;
    public float exerciseCals;
    public String exerciseType;
    /**
     * Flag kept as a string, "0" by default.
     */
    public String isIntervelExercise = "0";
    public int recordType;
    public Date recordedTime;
    public Date startedTime;
    /**
     * Two fields declared in one statement, both empty by default.
     */
    public String UUID = "", note = "";
    //step values
    public int stepValue;

    //constructor
    public RecordExerciseEntity(){
    }


    /**
     * exerciseID and stepValue stay 0 here. startedTime is given the same Date object as
     * recordedTime, so both fields hold one shared instance.
     */
    public RecordExerciseEntity(float exerciseMinutes, float exerciseCals, String exerciseType, int recordType, Date recordedTime){
        this.exerciseType = exerciseType;
        this.exerciseMinutes = exerciseMinutes;
        this.exerciseCals = exerciseCals;
        this.recordType = recordType;
        this.recordedTime = recordedTime;
        //default to be the recorded time
        this.startedTime = recordedTime;
    }

    @Override
    public String toString() {
        return "RecordExerciseEntity{" +
                "exerciseId=" + exerciseID +
                ", exerciseMinutes=" + exerciseMinutes +
                ", exerciseCals=" + exerciseCals +
                ", exerciseType='" + exerciseType + '\'' +
                ", isIntervelExercise='" + isIntervelExercise + '\'' +
                ", recordType=" + recordType +
                ", recordedTime=" + recordedTime +
                ", startedTime=" + startedTime +
                ", UUID='" + UUID + '\'' +
                ", stepValue=" + stepValue +
                ", note=" + note + '\'' +
                '}';
    }

    public int getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(int exerciseID) {
        this.exerciseID = exerciseID;
    }

    public float getExerciseMinutes() {
        return exerciseMinutes;
    }

    /**
     * Takes an int though the field is a float, so fractional minutes can only be set through the
     * field or the constructor.
     */
    public void setExerciseMinutes(int exerciseMinutes) {
        this.exerciseMinutes = exerciseMinutes;
    }

    public float getExerciseCals() {
        return exerciseCals;
    }

    public void setExerciseCals(float exerciseCals) {
        this.exerciseCals = exerciseCals;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getIsIntervelExercise() {
        return isIntervelExercise;
    }

    public void setIsIntervelExercise(String isIntervelExercise) {
        this.isIntervelExercise = isIntervelExercise;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public Date getRecordedTime() {
        return recordedTime;
    }

    public void setRecordedTime(Date recordedTime) {
        this.recordedTime = recordedTime;
    }

    public Date getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(Date startedTime) {
        this.startedTime = startedTime;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
