package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This is the entity that shows the exercise type
 *
 */
public class ExerciseTypeEntity  implements Parcelable {

	/**
	 * (Jogging, hiking, soccer ,basketball, swimming...)
	 */
	public String exerciseType;

	/**
	 * The short description for the exercise
	 */
	public String shortDescription;

	/**
	 * examples of the exercise for each exercise type
	 */
	public ArrayList<String> examples;

	public float calsPerUnit;
	/**
	 * Instantiates a new ExerciseTypeEntity
	 */
	public ExerciseTypeEntity() {
		exerciseType = "";
		shortDescription = "";
		examples = new ArrayList<String>();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer example = new StringBuffer();
		for (int i = 0; i < examples.size(); i++)
			example.append(examples.get(i));
		return exerciseType + " : " + shortDescription + " : " + example;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(exerciseType);
		parcel.writeString(shortDescription);
		parcel.writeFloat(calsPerUnit);
		parcel.writeStringList(examples);
	}
	public static final Parcelable.Creator<ExerciseTypeEntity> CREATOR
			= new Parcelable.Creator<ExerciseTypeEntity>() {
		public ExerciseTypeEntity createFromParcel(Parcel in) {
			ExerciseTypeEntity exerciseType = new ExerciseTypeEntity();
			exerciseType.exerciseType = in.readString();
			exerciseType.shortDescription = in.readString();
			exerciseType.calsPerUnit = in.readFloat();
			in.readStringList(exerciseType.examples);
			return exerciseType;
		}

		public ExerciseTypeEntity[] newArray(int size) {
			return new ExerciseTypeEntity[size];
		}
	};

}
