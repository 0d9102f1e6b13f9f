/*
 * Carries a named label with an item ID and its list of serving size options between Android
 * components as a Parcelable, writing and reading the fields in the same order.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Entity class of the food web label holding the serving size options.
 */

public class FoodWebLabelEntity implements Parcelable {

public String Name; // Name of the label
public String ItemID; // foodItemId, if any
public ArrayList<ServingSizeOption> servingSizeOptions;

/**
 * Starts with empty strings and an empty list so the fields are non-null before any data is set.
 */
public FoodWebLabelEntity(){
	Name = "";
	ItemID = "";
	servingSizeOptions = new ArrayList<ServingSizeOption>();

}

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(Name);
	dest.writeString(ItemID);
	// The list goes last, after the two strings, matching the read order in createFromParcel.
	dest.writeTypedList(servingSizeOptions);

}

public static final Parcelable.Creator<FoodWebLabelEntity> CREATOR
= new Parcelable.Creator<FoodWebLabelEntity>() {
	public FoodWebLabelEntity createFromParcel(Parcel in) {
		FoodWebLabelEntity foodWebLabelEntity = new FoodWebLabelEntity();
		foodWebLabelEntity.Name=in.readString();
		foodWebLabelEntity.ItemID=in.readString();
		// Fills the empty list made by the constructor, using ServingSizeOption.CREATOR to build
		// each element.
		in.readTypedList(foodWebLabelEntity.servingSizeOptions, ServingSizeOption.CREATOR);		
		
		return foodWebLabelEntity;
	}

	public FoodWebLabelEntity[] newArray(int size) {
		return new FoodWebLabelEntity[size];
	}
};

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){

    
    return "FoodWebLabelEntity{" +
            "Name='" + Name + '\'' +
            ", ItemID='" + ItemID + '\'' +
            ", servingSizeOptions=" + servingSizeOptions +
            '}';
}

}
