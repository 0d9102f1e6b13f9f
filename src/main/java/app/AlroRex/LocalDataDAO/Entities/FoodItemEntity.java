package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 *  The Entity class of the food item
 *	inherit Parcelable to support passed around
 * 
 */
public class FoodItemEntity  implements Parcelable,Comparable{
/**<h1>Note</h1>
 * Consistent with the server side
 * name, ID and serving size are the essential fields
 * others may be null or different values with different meaning
 * in order to be backward compatible
 *
 *  lengthy field name for clarity
 *  field with "align" next comment relates to nutrition facts label	*/	
public String name 				= ""; /** Food name*/ 						////align
public String ID 					= ""; /** Food Id*/						////align
public String selectedPortionSizeString 	= ""; /** a selectable portion size*/////align
public float CHO 					= 0f; /** Carbohydrates in the food*/			////align
public float Pro					= 0f; /** Protein in the food*/				////align
public float Fat 					= 0f; /** Fat in the food*/					////align
public float Cals 					= 0f; /** Calories in the food*/				////align
public float portionSize 			= 1f; /** number of portion sizes*/
public String category 			= ""; /** food category*/
public String servingSize 			= ""; /** initial serving size*/
public String recorderTime		 	= ""; /** recorded time of food record*/		////align
public int often		 			= 0; /** frequency of food eaten, not used here (for food selection)*/		////align
public String foodIcon 			= ""; /** ID or icon resource name or null*/	////align
public float CONV_FACTOR			= 1.0f; /** the conversion factor for the nutritional stats */	////align
public float Sugars				= 0f; /** Sugars (gram)*/						////align
public float Fibers				= 0f; /** Fibers (gram)*/						////align
public float Sodium				= 0f; /** Sodium (mg)*/						////align
public float Cholesterol			= 0f; /** Cholesterol (mg)*/					////align
public float SaturatedFat			= 0f; /** Saturated Fat (mg)*/				////align
public float Iron					= 0f; /** Iron (mg)*/							////align
public float TransFat				= 0f; /** Trans Fat (mg)*/					////align
public String foodClass 			= ""; /** "database" or "user" or "frequent".  Represents where the food item is from.  */
public int msrID					= 0; /** measurement id, corresponds with measures table */
public int foodItemType			= 0; /** 0-self-defined, 1-organized, 2-branded, etc. */
public String foodPhotoURL			= ""; /** if the food item has a photo, the URL is stored here */
public int mealType				= 0; /** meal (breakfast, lunch, dinner, snacks) indicator for icon*/
public int bonus					= 0; /** number of times eaten */
public ArrayList<DietServingType> servingTypes; /** list of servingType objects (e.g. 1 glass) */
public String ProviderID 			= ""; 	/** ProviderID for web label entity record*/
public String ItemID 				= ""; 		/** foodItemId for web label entity record, if any*/
public String description 			= ""; /** brief description for web label record */
public String keyword 				= ""; /** all of the keywords that the web or image service used to identify this food item (user-defined or branded items may not have this)*/	


/**Instantiates a new FoodItemEntity; initializes all fields */
	public FoodItemEntity() {
		servingTypes = new ArrayList<DietServingType>();

	}

	
	/**Required method for Parcelable*/
	@Override
	public int describeContents() {
		return 0;
	}

	/**Method for writing to the Parcel (for passing)*/
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(ID);
		out.writeString(selectedPortionSizeString);
		out.writeFloat(CHO);
		out.writeFloat(Pro);
		out.writeFloat(Fat);
		out.writeFloat(Cals);
		out.writeFloat(portionSize);
		out.writeString(category);
		out.writeString(servingSize);
		out.writeString(recorderTime);
		out.writeInt(often);
		out.writeString(foodIcon);
		out.writeFloat(CONV_FACTOR);
		out.writeFloat(Sugars);
		out.writeFloat(Fibers);
		out.writeFloat(Sodium);
		out.writeFloat(Cholesterol);
		out.writeFloat(SaturatedFat);
		out.writeFloat(Iron);
		out.writeFloat(TransFat);
		out.writeString(foodClass);
		out.writeInt(msrID);
		out.writeInt(foodItemType);
		out.writeString(foodPhotoURL);
		out.writeInt(mealType);
		out.writeInt(bonus);
		out.writeTypedList(servingTypes);
		out.writeString(ProviderID);
		out.writeString(ItemID);
		out.writeString(description);
		out.writeString(keyword);

	}
	
	

	
	/**Creates a new Parcelable Creator*/
	public static final Parcelable.Creator<FoodItemEntity> CREATOR
	= new Parcelable.Creator<FoodItemEntity>() {
		public FoodItemEntity createFromParcel(Parcel in) {
			FoodItemEntity foodItem = new FoodItemEntity();
			foodItem.name=in.readString();
			foodItem.ID=in.readString();
			foodItem.selectedPortionSizeString=in.readString();
			foodItem.CHO=in.readFloat();
			foodItem.Pro=in.readFloat();
			foodItem.Fat=in.readFloat();
			foodItem.Cals=in.readFloat();
			foodItem.portionSize=in.readFloat();
			foodItem.category=in.readString();
			foodItem.servingSize=in.readString();
			foodItem.recorderTime=in.readString();
			foodItem.often=in.readInt();
			foodItem.foodIcon=in.readString();
			foodItem.CONV_FACTOR=in.readFloat();
			foodItem.Sugars=in.readFloat();
			foodItem.Fibers=in.readFloat();
			foodItem.Sodium=in.readFloat();
			foodItem.Cholesterol=in.readFloat();
			foodItem.SaturatedFat=in.readFloat();
			foodItem.Iron=in.readFloat();
			foodItem.TransFat=in.readFloat();
			foodItem.foodClass=in.readString();
			foodItem.msrID=in.readInt();
			foodItem.foodItemType=in.readInt();
			foodItem.foodPhotoURL=in.readString();
			foodItem.mealType=in.readInt();
			foodItem.bonus=in.readInt();

			in.readTypedList(foodItem.servingTypes, DietServingType.CREATOR);
			foodItem.ProviderID=in.readString();
			foodItem.ItemID=in.readString();
			foodItem.description=in.readString();
			foodItem.keyword=in.readString();

			return foodItem;
		}

		public FoodItemEntity[] newArray(int size) {
			return new FoodItemEntity[size];
		}
	};


	public static class compareName implements Comparator<FoodItemEntity>{

		@Override
		public int compare(FoodItemEntity arg0, FoodItemEntity arg1) {
			return arg0.name.compareTo(arg1.name);
		}	
	}
	
	public static class compareBonus implements Comparator<FoodItemEntity>{

		@Override
		public int compare(FoodItemEntity arg0, FoodItemEntity arg1) {
			return arg1.bonus-arg0.bonus;
		}
		
	}
	@Override
	public int compareTo(Object another) {
		if(!(another instanceof FoodItemEntity))
			throw new ClassCastException();
		FoodItemEntity fie = (FoodItemEntity)another;
		return ID.compareTo(fie.ID);
	}

    @Override
    public String toString() {
        return "FoodItemEntity{" +
                "name='" + name + '\'' +
                ", ID='" + ID + '\'' +
                ", selectedPortionSizeString='" + selectedPortionSizeString + '\'' +
                ", CHO=" + CHO +
                ", Pro=" + Pro +
                ", Fat=" + Fat +
                ", Cals=" + Cals +
                ", portionSize=" + portionSize +
                ", category='" + category + '\'' +
                ", servingSize='" + servingSize + '\'' +
                ", recorderTime='" + recorderTime + '\'' +
                ", often=" + often +
                ", foodIcon='" + foodIcon + '\'' +
                ", CONV_FACTOR=" + CONV_FACTOR +
                ", Sugars=" + Sugars +
                ", Fibers=" + Fibers +
                ", Sodium=" + Sodium +
                ", Cholesterol=" + Cholesterol +
                ", SaturatedFat=" + SaturatedFat +
                ", Iron=" + Iron +
                ", TransFat=" + TransFat +
                ", foodClass='" + foodClass + '\'' +
                ", msrID=" + msrID +
                ", foodItemType=" + foodItemType +
                ", foodPhotoURL='" + foodPhotoURL + '\'' +
                ", mealType=" + mealType +
                ", bonus=" + bonus +
                ", servingTypes=" + servingTypes +
                ", ProviderID='" + ProviderID + '\'' +
                ", ItemID='" + ItemID + '\'' +
                ", description='" + description + '\'' +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
