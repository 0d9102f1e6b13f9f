/*
 * Describes one insulin entry (name, ID, type, initial dose, selected time and a selection flag)
 * and lets Android pass it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel write and read five strings and then one int, in the same order.
 * Changing one without the other would shift every later field.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileInsulinEntity implements Parcelable {

    public String name;
    public String ID;
    public String type;
    public String init_dose;
    public String selectedInsulinTime;
    /**
     * Int flag, 0 by default.
     */
    public int isSelected;

    //constructor
    public ProfileInsulinEntity(){
        name = "";
        ID = "";
        type = "0";
        init_dose = "";
        selectedInsulinTime = "";
        isSelected = 0;

    }

    @Override
    public String toString() {
        return "ProfileInsulinEntity{" +
                "name='" + name + '\'' +
                ", ID='" + ID + '\'' +
                ", type='" + type + '\'' +
                ", init_dose='" + init_dose + '\'' +
                ", selectedInsulinTime='" + selectedInsulinTime + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Builds through the no-arg constructor, then overwrites each field from the parcel in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ProfileInsulinEntity> CREATOR = new Parcelable.Creator<ProfileInsulinEntity>() {
        @Override
        public ProfileInsulinEntity createFromParcel(Parcel source) {
            ProfileInsulinEntity insulinEntity = new ProfileInsulinEntity();
            insulinEntity.name = source.readString();
            insulinEntity.ID = source.readString();
            insulinEntity.type = source.readString();
            insulinEntity.init_dose = source.readString();

            insulinEntity.selectedInsulinTime = source.readString();
            insulinEntity.isSelected = source.readInt();
            return insulinEntity;
        }

        @Override
        public ProfileInsulinEntity[] newArray(int size) {
            return new ProfileInsulinEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(ID);
        parcel.writeString(type);
        parcel.writeString(init_dose);
        parcel.writeString(selectedInsulinTime);
        parcel.writeInt(isSelected);
    }
}
