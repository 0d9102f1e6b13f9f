/*
 * Holds one blood pressure and pulse reading and carries it between Android components as a
 * Parcelable. A new instance has pressureID -1, an empty UUID and the current time, and the copy
 * constructor copies all seven fields. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order, and compareTo orders readings by their recorded time formatted with the
 * configured long date format.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

/**
 * The Entity class of blood pressure and pulse
 */
public class BloodPressureEntity implements Parcelable, Comparable {
    /**
     * the PK of the blood pressure record, could be only the local store key
     */
    public int pressureID;
    public float systolicValue;
    public float diastolicValue;
    public float pulse;
    public String UUID;
    public Date recordedTime;
    public String note;

    public BloodPressureEntity() {
        pressureID = -1;
        UUID = "";
        recordedTime = new Date();
    }

    public BloodPressureEntity(BloodPressureEntity v) {
        pressureID = v.pressureID;
        systolicValue = v.systolicValue;
        diastolicValue = v.diastolicValue;
        pulse = v.pulse;
        // The copy refers to the same Date object, so mutating it through one instance changes the
        // other.
        recordedTime = v.recordedTime;
        this.UUID = v.UUID;
        this.note = v.note;
    }

// Parcelable Implementation

    public static final Parcelable.Creator<BloodPressureEntity> CREATOR = new Parcelable.Creator<BloodPressureEntity>() {
        public BloodPressureEntity createFromParcel(Parcel in) {
            BloodPressureEntity bloodPressureEntity = new BloodPressureEntity();

            // Reads happen in exactly the order writeToParcel writes them: int, long, three
            // floats, two strings; any mismatch shifts every later value.
            bloodPressureEntity.pressureID = in.readInt();
            AlroRexConfiguration.formatUTCDateWithoutTimeZone(bloodPressureEntity.recordedTime);

            // the written recorded time is restored from its milliseconds value
            bloodPressureEntity.recordedTime = new Date(in.readLong());
            bloodPressureEntity.systolicValue = in.readFloat();
            bloodPressureEntity.diastolicValue = in.readFloat();
            bloodPressureEntity.pulse = in.readFloat();
            bloodPressureEntity.UUID = in.readString();
            bloodPressureEntity.note = in.readString();
            return bloodPressureEntity;
        }

        public BloodPressureEntity[] newArray(int size) {
            return new BloodPressureEntity[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a BloodPressureEntity, including null, throws
        // ClassCastException.
        if (!(o instanceof BloodPressureEntity))
            throw new ClassCastException();
        BloodPressureEntity bpe = (BloodPressureEntity) o;
        // Compares the formatted strings, not the Date values, so the result follows the text
        // order of longDateFormat and readings that format to the same text compare as equal.
        return AlroRexConfiguration.longDateFormat.format(recordedTime).compareTo(AlroRexConfiguration.longDateFormat.format(bpe.recordedTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeInt(pressureID);
        // The Date is written as epoch milliseconds; a null recordedTime makes getTime throw here.
        parcel.writeLong(recordedTime.getTime());
        parcel.writeFloat(systolicValue);
        parcel.writeFloat(diastolicValue);
        parcel.writeFloat(pulse);
        parcel.writeString(UUID);
        parcel.writeString(note);


    }

    public String toString() {
        return "BloodPressureEntity{" +
                "systolicValue=" + systolicValue +
                ", diastolicValue=" + diastolicValue +
                ", pulse=" + pulse +
                ", UUID='" + UUID + '\'' +
                ", recordedTime=" + recordedTime +
                '}';
    }
}
