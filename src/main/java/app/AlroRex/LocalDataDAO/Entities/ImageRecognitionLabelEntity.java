/*
 * Carries one image recognition result as a Parcelable: a label name, its probability, an optional
 * item ID and the serving size options for that item. The constructor sets every field to an empty
 * or zero default, and writeToParcel and CREATOR.createFromParcel handle the fields in the same
 * order: string, float, string, then the typed list.
 */
package app.AlroRex.LocalDataDAO.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Entity class of the image recognition label
 */
public class ImageRecognitionLabelEntity  implements Parcelable{

    public String Name; // Name of the label
    public float Probability; // Image recognition result probability
    public String ItemID; // foodItemId, if any
    public ArrayList<ServingSizeOption> servingSizeOptions;

    public ImageRecognitionLabelEntity() {
        Name = "";
        Probability = 0.0f;
        ItemID = "";
        servingSizeOptions = new ArrayList<ServingSizeOption>();

    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeFloat(Probability);
        dest.writeString(ItemID);
        // Moving any write here means moving the matching read in createFromParcel, since a Parcel
        // holds values by position only.
        dest.writeTypedList(servingSizeOptions);

    }

    public static final Parcelable.Creator<ImageRecognitionLabelEntity> CREATOR
            = new Parcelable.Creator<ImageRecognitionLabelEntity>() {
        public ImageRecognitionLabelEntity createFromParcel(Parcel in) {
            ImageRecognitionLabelEntity imageRecogLabelEntity = new ImageRecognitionLabelEntity();
            imageRecogLabelEntity.Name=in.readString();
            imageRecogLabelEntity.Probability=in.readFloat();
            imageRecogLabelEntity.ItemID=in.readString();
            // Fills the list the constructor created, building each element through
            // ServingSizeOption.CREATOR.
            in.readTypedList(imageRecogLabelEntity.servingSizeOptions, ServingSizeOption.CREATOR);

            return imageRecogLabelEntity;
        }

        public ImageRecognitionLabelEntity[] newArray(int size) {
            return new ImageRecognitionLabelEntity[size];
        }
    };

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString(){

        // Printing the list calls toString on each ServingSizeOption in turn.
        return "ImageRecognitionLabelEntity{" +
                "Name='" + Name + '\'' +
                ", Probability=" + Probability +
                ", ItemID='" + ItemID + '\'' +
                ", autoServingSizeOptions=" + servingSizeOptions +
                '}';
    }
}
