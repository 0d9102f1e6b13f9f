package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serving type entity of the food portions (like a cup, a slice).
 */
public class DietServingType implements Parcelable {
/**
 * servingType itself, return in the search result
 */
public String servingType;

/**
 * The conv_factor, if select one servingType, get its conv_factor
 * 
 */
public float conv_factor;
/**
 * The ID of the selected measureID
 * */
public int measureID;


/**
 * Instantiates a new DietServingType; initializes the servingType to empty string
 *
 */
public DietServingType(){
    servingType = "";
	
}


/**
 * Required Method for Parcel-able  */
@Override
public int describeContents() {
	return 0;
}

/**
 * For Parcel-able to use */
@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(servingType);
	dest.writeFloat(conv_factor);
	dest.writeInt(measureID);
	
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){

    return "DietServingType{" +
            "servingType='" + servingType + '\'' +
            ", conv_factor=" + conv_factor +
            ", measureID=" + measureID +
            '}';
}

/**
 * For Parcel-able to use */
public static final Parcelable.Creator<DietServingType> CREATOR
= new Parcelable.Creator<DietServingType>() {
	public DietServingType createFromParcel(Parcel in) {
		DietServingType servingType = new DietServingType();
		servingType.servingType = in.readString();
		servingType.conv_factor = in.readFloat();
		servingType.measureID = in.readInt();
		return servingType;
	}

	public DietServingType[] newArray(int size) {
		return new DietServingType[size];
	}
};



	
}
