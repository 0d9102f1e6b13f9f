/*
 * Holds one glucose reading: an int ID plus measurement and transmission times, level, type, UUID
 * and note, all kept as strings. It can be sent between Android components as a Parcelable,
 * duplicated with a copy constructor and sorted by measurement time through Comparable.
 * writeToParcel and CREATOR write and read the int ID and then six strings in one fixed order, so
 * they must change together.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comparable is raw, so compareTo takes Object and checks the type itself.
 */
public class RecordGlucoseEntity implements Parcelable, Comparable {
    public static final Parcelable.Creator<RecordGlucoseEntity> CREATOR = new Parcelable.Creator<RecordGlucoseEntity>() {
        @Override
        public RecordGlucoseEntity createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, then overwrites every field in the order
            // writeToParcel uses.
            RecordGlucoseEntity glucoseRecordEntity = new RecordGlucoseEntity();
            glucoseRecordEntity.glucoseID = source.readInt();
            glucoseRecordEntity.measurementTime = source.readString();
            glucoseRecordEntity.transmissionTime = source.readString();
            glucoseRecordEntity.glucoseLevel = source.readString();
            glucoseRecordEntity.glucoseType = source.readString();
            glucoseRecordEntity.UUID = source.readString();
            glucoseRecordEntity.note = source.readString();
            return glucoseRecordEntity;
        }

        @Override
        public RecordGlucoseEntity[] newArray(int size) {
            return new RecordGlucoseEntity[size];
        }
    };
    public int glucoseID;
    public String measurementTime;
    public String transmissionTime;
    public String glucoseLevel;
    public String glucoseType;
    public String UUID, note;
    //constructor
    public RecordGlucoseEntity() {
        //initial value for the glucoseID
        glucoseID = -1;
        // Strings start empty, not null; compareTo calls measurementTime.compareTo and would throw
        // on null.
        measurementTime = "";
        transmissionTime = "";
        glucoseLevel = "";
        glucoseType = "";
        UUID = "";
        note = "";
    }

    //copy a previous object into this one
    public RecordGlucoseEntity(RecordGlucoseEntity another){
        // Copies each field; the strings are immutable, so later changes to either object do not
        // reach the other.
        this.glucoseID = another.glucoseID;
        this.measurementTime = another.measurementTime;
        this.transmissionTime = another.transmissionTime;
        this.glucoseLevel = another.glucoseLevel;
        this.glucoseType = another.glucoseType;
        this.UUID = another.UUID;
        this.note = another.note;
    }

    @Override
    public int compareTo(Object o) {
        //compare the measurement time
        if (!(o instanceof RecordGlucoseEntity)) {
            // null also fails instanceof, so it throws ClassCastException here, not
            // NullPointerException.
            throw new ClassCastException();
        }
        RecordGlucoseEntity rge = (RecordGlucoseEntity) o;
        // Plain string order, so time order holds only for fixed-width text; "9:05" sorts after
        // "10:00" because '9' is greater than '1'.
        return this.measurementTime.compareTo(rge.measurementTime);
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.glucoseID);
        parcel.writeString(this.measurementTime);
        parcel.writeString(this.transmissionTime);
        parcel.writeString(this.glucoseLevel);
        parcel.writeString(this.glucoseType);
        parcel.writeString(this.UUID);
        parcel.writeString(this.note);
    }

    @Override
    public String toString() {
        // Prints every field, including the -1 ID of an entity that was never assigned one.
        return "RecordGlucoseEntity{" +
                "glucoseID=" + glucoseID +
                ", measurementTime='" + measurementTime + '\'' +
                ", transmissionTime='" + transmissionTime + '\'' +
                ", glucoseLevel='" + glucoseLevel + '\'' +
                ", glucoseType='" + glucoseType + '\'' +
                ", UUID='" + UUID + '\'' +
                ", note ='" + note + '\'' +
                '}';
    }
}
