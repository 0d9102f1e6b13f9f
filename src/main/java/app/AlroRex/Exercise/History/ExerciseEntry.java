/*
 * Holds one recorded exercise (minutes, calories, type and time) so it can be sorted by
 * recordedTime and passed in a Parcel. writeToParcel and the private Parcel constructor must keep
 * the same field order, because a Parcel is read back by position.
 */
package app.AlroRex.Exercise.History;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

public class ExerciseEntry implements Parcelable, Comparable{
    public float exerciseMinutes;
    public float exerciseCals;
    public String exerciseType;
    public Date recordedTime;

    public ExerciseEntry(){}

    /**
     * Compares the two recordedTime values as strings formatted with
     * AlroRexConfiguration.longDateFormat, so entries sort in the text order of that format, and
     * both entries need a recordedTime. An object that is not an ExerciseEntry throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o){
        ExerciseEntry ee;

        if (!(o instanceof ExerciseEntry))
            throw(new ClassCastException());

        ee = (ExerciseEntry) o;
        return AlroRexConfiguration.longDateFormat.format(this.recordedTime).compareTo(AlroRexConfiguration.longDateFormat.format(ee.recordedTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.exerciseMinutes);
        parcel.writeFloat(this.exerciseCals);
        parcel.writeString(this.exerciseType);
        // writeValue tags the Date so readValue can rebuild it, and it carries a null recordedTime
        // through as null.
        parcel.writeValue(this.recordedTime);
    }
    public static final Parcelable.Creator<ExerciseEntry> CREATOR = new Parcelable.Creator<ExerciseEntry>() {

        @Override
        public ExerciseEntry createFromParcel(Parcel parcel) {
            return new ExerciseEntry(parcel);
        }

        @Override
        public ExerciseEntry[] newArray(int size) {
            return new ExerciseEntry[size];
        }
    };

    /**
     * Create a new ExerciseEntry from a Parcel.
     *
     * This constructor is used by the CREATOR object.
     *
     */
    private ExerciseEntry(Parcel parcel) {
        this.exerciseMinutes = parcel.readFloat();
        this.exerciseCals = parcel.readFloat();
        this.exerciseType = parcel.readString();
        this.recordedTime = (Date)parcel.readValue(Date.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ExerciseEntry{" +
                "exerciseMinutes=" + exerciseMinutes +
                ", exerciseCals=" + exerciseCals +
                ", exerciseType='" + exerciseType + '\'' +
                ", recordedTime=" + recordedTime +
                '}';
    }
}
