package app.AlroRex.Weight.History;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

/**
 * One weight value (kg) with its measurement time, as shown by the weight graphs and passed to
 * {@link AlroRexWeightHistoryActivity} in the "WeightEntryList" extra.
 */
public class WeightEntry implements Parcelable, Comparable{
    public float weightValue;
    public Date measurementTime;

    public WeightEntry(){}

    @Override
    public int compareTo(Object o){
        WeightEntry we;

        if (!(o instanceof WeightEntry))
            throw(new ClassCastException());

        we = (WeightEntry) o;
        return AlroRexConfiguration.longDateFormat.format(this.measurementTime).compareTo(AlroRexConfiguration.longDateFormat.format(we.measurementTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(this.weightValue);
        parcel.writeValue(this.measurementTime);
    }
    public static final Parcelable.Creator<WeightEntry> CREATOR = new Parcelable.Creator<WeightEntry>() {

        @Override
        public WeightEntry createFromParcel(Parcel parcel) {
            return new WeightEntry(parcel);
        }

        @Override
        public WeightEntry[] newArray(int size) {
            return new WeightEntry[size];
        }
    };

    /**
     * Create a new WeightEntry from a Parcel.
     *
     * This constructor is used by the CREATOR object.
     *
     */
    private WeightEntry(Parcel parcel) {
        this.weightValue = parcel.readFloat();
        this.measurementTime = (Date)parcel.readValue(Date.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "WeightEntry{" +
                "weightValue=" + weightValue +
                ", measurementTime=" + measurementTime +
                '}';
    }
}
