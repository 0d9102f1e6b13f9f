/*
 * Holds one glucose reading (level, type and time), sorts readings by time and passes them between
 * Android components as a Parcel. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order. CREATOR is the entry point Android uses to rebuild entries.
 */
package app.AlroRex.BloodGlucose.History;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

public class BloodGlucoseEntry implements Parcelable, Comparable{
    public float glucoseLevel;
    public String glucoseType;
    public Date measurementTime;

    public BloodGlucoseEntry(){}

    @Override
    public int compareTo(Object o){
        BloodGlucoseEntry bge;

        // A null argument also fails this check, so it raises ClassCastException rather than
        // NullPointerException.
        if (!(o instanceof BloodGlucoseEntry))
            throw(new ClassCastException());

        bge = (BloodGlucoseEntry) o;
        // The two times are compared as text formatted with the shared longDateFormat. Entries
        // whose formatted strings match compare as 0.
        return AlroRexConfiguration.longDateFormat.format(this.measurementTime).compareTo(AlroRexConfiguration.longDateFormat.format(bge.measurementTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here (float, string, then value) must match the read order in the Parcel
        // constructor, or the fields will be read incorrectly.
        parcel.writeFloat(this.glucoseLevel);
        parcel.writeString(this.glucoseType);
        parcel.writeValue(this.measurementTime);
    }
    public static final Parcelable.Creator<BloodGlucoseEntry> CREATOR = new Parcelable.Creator<BloodGlucoseEntry>() {

        @Override
        public BloodGlucoseEntry createFromParcel(Parcel parcel) {
            return new BloodGlucoseEntry(parcel);
        }

        @Override
        public BloodGlucoseEntry[] newArray(int size) {
            return new BloodGlucoseEntry[size];
        }
    };

    /**
     * Create a new BloodGlucoseEntry from a Parcel.
     *
     * This constructor is used by the CREATOR object.
     *
     */
    private BloodGlucoseEntry(Parcel parcel) {
        this.glucoseLevel = parcel.readFloat();
        this.glucoseType = parcel.readString();
        // readValue needs a class loader to restore the Date that writeValue stored, and it gives
        // back null if null was written.
        this.measurementTime = (Date)parcel.readValue(Date.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "BloodGlucoseEntry{" +
                "glucoseLevel=" + glucoseLevel +
                ", glucoseType='" + glucoseType + '\'' +
                ", measurementTime=" + measurementTime +
                '}';
    }
}
