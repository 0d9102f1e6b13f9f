/*
 * Builds the UserDefinedFood request XML from a user ID and a FoodItemEntity and keeps the result
 * in memory in manualFoodInputRequestString, which callers read through the getter. The file name
 * is passed to init, but the code here never reads or writes that file.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to generate and manage the xml string used to request service based on user
 * user defined info or information.
 */
public class FoodManualInputIDRequestXMLManager extends XMLManager{

    /**
     * Only handed to init; updateFoodItemManualRequestXML keeps its result in the field rather
     * than in this file.
     */
    private static final String foodManualInputIDRequestXMLFileName = "foodManualInputIDRequestXML.xml";
    /**
     * the request XML built by updateFoodItemManualRequestXML
     */
    private String manualFoodInputRequestString;
    private String TAG = "FMIRXM";
    private Context context;

    public FoodManualInputIDRequestXMLManager(Context _context){
        super.init(foodManualInputIDRequestXMLFileName);
        context = _context;
    }

    /**
     * Returns null until updateFoodItemManualRequestXML succeeds for the first time, and after
     * that the most recent request.
     */
    public String getManualFoodInputRequestString() {
        return manualFoodInputRequestString;
    }

    public void setManualFoodInputRequestString(String manualFoodInputRequestString) {
        this.manualFoodInputRequestString = manualFoodInputRequestString;
    }

    /**
     * Builds the user defined food request XML and stores it in manualFoodInputRequestString.
     * @param userID
     * @param foodItemEntity
     * @return always true
     */
    public boolean updateFoodItemManualRequestXML(String userID, FoodItemEntity foodItemEntity){
        // The XML nests one FoodItem inside UserDefinedFood, after UserID, and the child order
        // below fixes the element order in the request.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "UserDefinedFood");
            serializer.startTag("", "UserID");
            serializer.text(userID);
            serializer.endTag("", "UserID");

            serializer.startTag("", "FoodItem");

            serializer.startTag("", "Name");
            serializer.text(foodItemEntity.name);
            serializer.endTag("", "Name");

            serializer.startTag("", "FoodPhoto");
            serializer.text(foodItemEntity.foodPhotoURL);
            serializer.endTag("", "FoodPhoto");

            serializer.startTag("", "Calories");
            // The numeric fields are turned into text by concatenation, so each value appears in
            // Java's default string form.
            serializer.text(foodItemEntity.Cals + "");
            serializer.endTag("", "Calories");

            serializer.startTag("", "Carbs");
            serializer.text(foodItemEntity.CHO + "");
            serializer.endTag("", "Carbs");

            serializer.startTag("", "Protein");
            serializer.text(foodItemEntity.Pro + "");
            serializer.endTag("", "Protein");

            serializer.startTag("", "Fat");
            serializer.text(foodItemEntity.Fat + "");
            serializer.endTag("", "Fat");

            serializer.startTag("", "Fibre");
            serializer.text(foodItemEntity.Fibers + "");
            serializer.endTag("", "Fibre");

            serializer.endTag("", "FoodItem");

            serializer.endTag("", "UserDefinedFood");
            serializer.endDocument();

            String xmlContent = writer.toString();
            // Assigned only after endDocument succeeds, so a serializer failure leaves the
            // previous request string in place.
            manualFoodInputRequestString = xmlContent;

        } catch (Exception e) {
            // Serializer errors are rethrown unchecked, which is why the method declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
        // Returns true only on success, because every failure throws.
        return true;
    }
}
