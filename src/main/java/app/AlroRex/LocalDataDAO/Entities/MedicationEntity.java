/*
 * Holds one medicine that can be picked and lets it travel in a Parcel. Its fields start at set
 * defaults (ID and name empty, type "0", isCommon 0, dose units "mg"), so an entry built with the
 * no-argument constructor can be used at once.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Entity class of a medicine which can be picked: from the medicine.xml asset or a user-defined one.
 */
public class MedicationEntity implements Parcelable {

    public String ID = "";
    public String name = "";
    public String type = "0";
    public int isCommon = 0;
    public String doseUnits = "mg";

    public MedicationEntity() {
    }

    /**
     * Rebuilds an entry by reading the fields in the same order writeToParcel writes them: ID,
     * name, type, isCommon, doseUnits. A new field has to be added to both methods at the same
     * position.
     */
    public static final Creator<MedicationEntity> CREATOR = new Creator<MedicationEntity>() {
        public MedicationEntity createFromParcel(Parcel source) {
            MedicationEntity medicationEntity = new MedicationEntity();
            medicationEntity.ID = source.readString();
            medicationEntity.name = source.readString();
            medicationEntity.type = source.readString();
            medicationEntity.isCommon = source.readInt();
            medicationEntity.doseUnits = source.readString();
            return medicationEntity;
        }
        public MedicationEntity[] newArray(int size) {
            return new MedicationEntity[size];
        }
    };

    /**
     * Returns 0 because the entry holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.ID);
        parcel.writeString(this.name);
        parcel.writeString(this.type);
        parcel.writeInt(this.isCommon);
        parcel.writeString(this.doseUnits);
    }

    @Override
    public String toString() {
        return "MedicationEntity{" +
                "ID='" + ID + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", isCommon=" + isCommon +
                ", doseUnits='" + doseUnits + '\'' +
                '}';
    }
}
