/*
 * Fetches the per-serving nutrition of one food item picked from web search results. The item's
 * provider and item IDs are posted as a multipart form to the server's foods/item/ endpoint, and
 * the XML reply becomes a FoodWebLabelEntity holding one ServingSizeOption per ServingSizeOption
 * element. The item is fixed at construction, and doFoodItemWebQuery does the request and the
 * parsing in one synchronous call, also keeping the raw reply in a public field. Tags are checked
 * by plain substring search before parsing, so a reply lacking them is never parsed.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 *<p>
 * Communicates with the server to get the nutritional details of a food item selected from the Food Web.
 *<p>
 *
 */

public class FoodItemSearchWebInterfaceNutritionDetailsManager {
    private Context context;
    /**
     * Raw response body of the last doFoodItemWebQuery call; it is set before its content is
     * checked, so it holds the reply even when no label is built.
     */
    public String foodItemWebInterfaceCommunicationResult;
    private static final String TAG = "FIWIDS";

    //how many records to retrieve by default

    private static final int defaultRecordNumber = 50;
    /**
     * Created anew on each query call from the stored context, not in the constructor.
     */
    private AlroRexServerCommunication communication;

    //The search object parameters
    private FoodItemEntity selectedFoodItem;

    //The search results
    FoodWebLabelEntity foodWebLabelEntity;

    /**
     * Stores the context, later used for the server URL resource and the communication object, and
     * the item whose ProviderID and ItemID form the request; no network work happens here.
     */
    public FoodItemSearchWebInterfaceNutritionDetailsManager(Context c, FoodItemEntity _selectedFoodItem) {
        context = c;
        selectedFoodItem = _selectedFoodItem;
    }

    /**
     * Blocks until postMultipartFormData returns the reply, then returns the foodWebLabelEntity
     * field, which on a fresh instance stays null when the reply lacks the Item tags. Parser setup
     * and XML read errors surface as the declared checked exceptions, while a non-numeric nutrient
     * value throws NumberFormatException from Float.parseFloat.
     */
    public FoodWebLabelEntity doFoodItemWebQuery() throws ParserConfigurationException, IOException, SAXException {

        communication = new AlroRexServerCommunication(context);
        // The path is appended directly with no separator, so the ServerURL resource value has to
        // end with a slash.
        String baseURI = context.getString(R.string.ServerURL);
        String foodWebQueryURI = baseURI + "foods/item/";

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Concatenating with an empty string turns ProviderID into its text form whatever its
        // declared type.
        builder.addPart("providerID", new StringBody("" + selectedFoodItem.ProviderID, ContentType.TEXT_PLAIN));


        builder.addPart("itemID", new StringBody(selectedFoodItem.ItemID, ContentType.TEXT_PLAIN));

        //Get the communication response from the server
        foodItemWebInterfaceCommunicationResult = communication.postMultipartFormData(foodWebQueryURI, builder.build());

        // Both the opening and the closing Item tag must appear in the raw text, otherwise nothing
        // is parsed and no label is built.
        if (foodItemWebInterfaceCommunicationResult.contains("<Item>")
                && (foodItemWebInterfaceCommunicationResult.contains("</Item>"))) {

            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            // Entity references stay unexpanded and external general and parameter entities are
            // switched off, so entities declared in the reply are not resolved from outside
            // sources; if the parser rejects these features the exception is swallowed and parsing
            // goes on with its defaults.
            dbfac.setExpandEntityReferences(false);
            try {
                dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                //the platform parser does not support these features
            }
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new StringReader(foodItemWebInterfaceCommunicationResult)));
            Element root = doc.getDocumentElement();

            // A new entity is made for each matching reply, replacing any from an earlier call on
            // this instance.
            foodWebLabelEntity = new FoodWebLabelEntity();

            // Without a ServingSizeOptions block this method adds no options to the returned
            // entity.
            if (foodItemWebInterfaceCommunicationResult.contains("<ServingSizeOptions>")
                    && foodItemWebInterfaceCommunicationResult.contains("</ServingSizeOptions>")) {

                // getElementsByTagName matches descendants at any depth in document order, so each
                // ServingSizeOption element anywhere under the root becomes one option.
                NodeList servingSizeOptionNodeList = root.getElementsByTagName("ServingSizeOption");

                for (int i = 0; i < servingSizeOptionNodeList.getLength(); i++) {

                    Element servingSizeElement = (Element) servingSizeOptionNodeList.item(i);


                    if (servingSizeElement != null) {
                        // These lookups, like the nutrient ones below, search the whole subtree of
                        // this option, and item(0) keeps only the first match.
                        NodeList servingSizeElements = servingSizeElement.getElementsByTagName("ServingSize");
                        NodeList servingSizeIDElements = servingSizeElement.getElementsByTagName("ServingSizeID");

                        ServingSizeOption servingSizeOption = new ServingSizeOption();

                        if (servingSizeElements != null) {
                            if (servingSizeElements.getLength() >= 1) {
                                servingSizeOption.setServingSize(servingSizeElements.item(0).getTextContent());
                            } else {
                                // Fallback label used when the option carries no ServingSize
                                // element.
                                servingSizeOption.setServingSize("1 item");
                            }
                        }

                        if (servingSizeIDElements != null) {
                            if (servingSizeIDElements.getLength() >= 1) {
                                servingSizeOption.setServingSizeID(servingSizeIDElements.item(0).getTextContent());
                            } else {
                                // Fallback ID used when the option has no ServingSizeID element.
                                servingSizeOption.setServingSizeID("300");
                            }
                        }

                        // Each nutrient starts at 0 and keeps that value when its element is
                        // missing or its text is empty; for example <Carbs>12.5</Carbs> gives
                        // carbs 12.5f, while <Carbs/> or no Carbs element leaves 0.
                        float calories = 0;
                        float carbs = 0;
                        float protein = 0;
                        float fat = 0;
                        float fibre = 0;
                        float sugar = 0;
                        float saturatedFat = 0;
                        float sodium = 0;
                        float iron = 0;


                        Element caloriesElement = (Element) servingSizeElement.getElementsByTagName("Calories").item(0);

                        if (caloriesElement != null && !caloriesElement.getTextContent().equals("")) {
                            calories = Float.parseFloat(caloriesElement.getTextContent());
                        }

                        Element carbsElement = (Element) servingSizeElement.getElementsByTagName("Carbs").item(0);

                        if (carbsElement != null && !carbsElement.getTextContent().equals("")) {
                            carbs = Float.parseFloat(carbsElement.getTextContent());
                        }


                        Element fatElement = (Element) servingSizeElement.getElementsByTagName("Fat").item(0);

                        if (fatElement != null && !fatElement.getTextContent().equals("")) {
                            fat = Float.parseFloat(fatElement.getTextContent());
                        }


                        Element proteinElement = (Element) servingSizeElement.getElementsByTagName("Protein").item(0);

                        if (proteinElement != null && !proteinElement.getTextContent().equals("")) {
                            protein = Float.parseFloat(proteinElement.getTextContent());
                        }


                        Element fibreElement = (Element) servingSizeElement.getElementsByTagName("Fibre").item(0);

                        if (fibreElement != null) {
                            if (!servingSizeElement.getElementsByTagName("Fibre").item(0).getTextContent().equals("")) {
                                fibre = Float.parseFloat(fibreElement.getTextContent());
                            } else {
                                fibre = 0;
                            }
                        }


                        Element sugarsElement = (Element) servingSizeElement.getElementsByTagName("Sugars").item(0);

                        if (sugarsElement != null) {
                            if (!sugarsElement.getTextContent().equals("")) {
                                sugar = Float.parseFloat(sugarsElement.getTextContent());
                            } else {
                                sugar = 0;
                            }
                        }


                        Element saturatedFatElement = (Element) servingSizeElement.getElementsByTagName("SaturatedFat").item(0);

                        if (saturatedFatElement != null) {
                            if (!saturatedFatElement.getTextContent().equals("")) {
                                saturatedFat = Float.parseFloat(saturatedFatElement.getTextContent());
                            } else {
                                saturatedFat = 0;
                            }
                        }


                        Element sodiumElement = (Element) servingSizeElement.getElementsByTagName("Sodium").item(0);

                        if (sodiumElement != null) {
                            if (!sodiumElement.getTextContent().equals("")) {
                                sodium = Float.parseFloat(sodiumElement.getTextContent());
                            } else {
                                sodium = 0;
                            }
                        }

                        Element ironElement = (Element) servingSizeElement.getElementsByTagName("Iron").item(0);

                        if (ironElement != null) {
                            if (!ironElement.getTextContent().equals("")) {
                                iron = Float.parseFloat(ironElement.getTextContent());
                            } else {
                                iron = 0;
                            }
                        }

                        // Values are copied into the option only after all lookups, then the
                        // option is appended to the entity's servingSizeOptions list in document
                        // order.
                        servingSizeOption.setCarbs(carbs);
                        servingSizeOption.setCalories(calories);
                        servingSizeOption.setProtein(protein);
                        servingSizeOption.setFat(fat);
                        servingSizeOption.setFibre(fibre);
                        servingSizeOption.setSugar(sugar);
                        servingSizeOption.setSaturedfat(saturatedFat);
                        servingSizeOption.setSodium(sodium);
                        servingSizeOption.setIron(iron);
                        foodWebLabelEntity.servingSizeOptions.add(servingSizeOption);

                        // Logs the whole entity after each option is added, so the debug output
                        // grows with every option.
                        Log.d(TAG, foodWebLabelEntity.toString());
                    }
                }
            }
        }

        return foodWebLabelEntity;
    }
}
