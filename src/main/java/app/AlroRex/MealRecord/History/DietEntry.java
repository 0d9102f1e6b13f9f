/*
 * Holds one day's diet totals for the history graph. It can be sorted by its formatted recorded
 * time and passed between Android components as a Parcelable.
 */
package app.AlroRex.MealRecord.History;

import android.os.Parcel;
import android.os.Parcelable;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.util.Date;

public class DietEntry implements Parcelable, Comparable{

	public Float carb;
	public Float pro;
	public Float fat;
	public Float calories;
	public Float avgMealScore;
	public Date recordedTime;	
	/**
	 * Counts the merged entries, which DataProcessing uses to average avgMealScore; it is not
	 * parceled, so a copy read back from a Parcel starts at 1.
	 */
	public int entryCount = 1;

	public DietEntry() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one order without the
	 * other mixes the values up.
	 */
	private DietEntry(Parcel in) {
		carb = in.readFloat();
		pro = in.readFloat();
		fat = in.readFloat();
		calories = in.readFloat();
		avgMealScore = in.readFloat();
		recordedTime = (Date) in.readValue(Date.class.getClassLoader());
	}

	@Override
	public int compareTo(Object o) {
		// Comparing against anything other than a DietEntry throws ClassCastException.
		if (!(o instanceof DietEntry))
			throw new ClassCastException();
		DietEntry e = (DietEntry) o;
		return AlroRexConfiguration.longDateFormat.format(this.recordedTime).compareTo(AlroRexConfiguration.longDateFormat.format(e.recordedTime));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// writeFloat takes a primitive, so all five Float fields must be non-null here or unboxing
		// throws NullPointerException.
		parcel.writeFloat(carb);
		parcel.writeFloat(pro);
		parcel.writeFloat(fat);
		parcel.writeFloat(calories);
		parcel.writeFloat(avgMealScore);
		parcel.writeValue(recordedTime);
	}

	public static final Parcelable.Creator<DietEntry> CREATOR
	= new Parcelable.Creator<DietEntry>() {
		public DietEntry createFromParcel(Parcel in) {
			return new DietEntry(in);
		}

		public DietEntry[] newArray(int size) {
			return new DietEntry[size];
		}
	};

}
