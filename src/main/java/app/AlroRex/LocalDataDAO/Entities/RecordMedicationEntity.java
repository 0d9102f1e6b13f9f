/*
 * Holds one medication intake record in public fields. It can be passed between Android components
 * as a Parcelable, and it orders records by recordedTime through the text of a shared date format.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

/**
 * 饮药记录实体信息类
 */
public class RecordMedicationEntity implements Parcelable, Comparable {

    public int medicationID;
    public String name = "";
    public String dose = "0";
    public String doseUnits = "mg";
    public String ID = "";
    public String type = "0";
    public int isCommon = 0;
    public Date recordedTime = new Date();
    public float levenDistance;
    public String UUID = "";
    public String note = "";

    /**
     * Formats both recordedTime values with AlroRexConfiguration.longDateFormat and compares the
     * strings character by character. The result follows time order only as far as that pattern
     * lists the larger units first, and times that format to the same text compare as 0. Any
     * argument that is not a RecordMedicationEntity throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        if (!(another instanceof RecordMedicationEntity)) {
            throw new ClassCastException();
        }
        RecordMedicationEntity rme = (RecordMedicationEntity) another;
        return (AlroRexConfiguration.longDateFormat.format(this.recordedTime).compareTo(
                AlroRexConfiguration.longDateFormat.format(rme.recordedTime)));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or type on
     * one side alone misreads every field after it.
     */
    public static final Creator<RecordMedicationEntity> CREATOR = new Creator<RecordMedicationEntity>() {
        public RecordMedicationEntity createFromParcel(Parcel source) {
            RecordMedicationEntity medicineRecordEntity = new RecordMedicationEntity();
            medicineRecordEntity.medicationID = source.readInt();
            medicineRecordEntity.name = source.readString();
            medicineRecordEntity.dose = source.readString();
            medicineRecordEntity.doseUnits = source.readString();
            medicineRecordEntity.ID = source.readString();
            medicineRecordEntity.type = source.readString();
            medicineRecordEntity.isCommon = source.readInt();
            // The time arrives as epoch milliseconds written by writeToParcel and is rebuilt into
            // a new Date.
            medicineRecordEntity.recordedTime = new Date(source.readLong());
            medicineRecordEntity.levenDistance = source.readFloat();
            medicineRecordEntity.UUID = source.readString();
            medicineRecordEntity.note = source.readString();
            return medicineRecordEntity;
        }
        public RecordMedicationEntity[] newArray(int size) {
            return new RecordMedicationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only plain values and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.medicationID);
        parcel.writeString(this.name);
        parcel.writeString(this.dose);
        parcel.writeString(this.doseUnits);
        parcel.writeString(this.ID);
        parcel.writeString(this.type);
        parcel.writeInt(this.isCommon);
        // Needs a non-null recordedTime, since getTime is called on it directly.
        parcel.writeLong(this.recordedTime.getTime());
        parcel.writeFloat(this.levenDistance);
        parcel.writeString(this.UUID);
        parcel.writeString(this.note);
    }

    @Override
    public String toString() {
        return "RecordMedicationEntity{" +
                "medicationID='" + medicationID + '\'' +
                ", name='" + name + '\'' +
                ", dose=" + dose +
                ", doseUnits='" + doseUnits + '\'' +
                ", ID='" + ID + '\'' +
                ", type='" + type + '\'' +
                ", isCommon=" + isCommon +
                ", recordedTime=" + recordedTime +
                ", levenDistance=" + levenDistance +
                ", UUID='" + UUID + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
