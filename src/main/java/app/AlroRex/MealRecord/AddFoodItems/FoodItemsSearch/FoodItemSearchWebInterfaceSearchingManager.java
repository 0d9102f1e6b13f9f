/*
 * Runs a free-text food search against the server's foods/search/ endpoint and turns the XML reply
 * into FoodItemEntity objects. doSearch posts the search text with page 0 and a limit of 50
 * results. It checks the raw reply by substring for an error marker and for Foods and Food tags,
 * parses it with a DOM parser, and builds one entity per Food element. Results go into a public
 * list created once in the constructor, which doSearch both fills and returns.
 */
package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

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
 * Communicates with the server to get the search results for the Food Web.
 *<p>
 *
 */

public class FoodItemSearchWebInterfaceSearchingManager {
    private Context context;
    /**
     * Raw reply from the last doSearch call, kept whatever its content.
     */
    public String foodItemWebInterfaceCommunicationResult;
    private static final String TAG = "FIWISM";

    //how many records to retrieve by default

    private static final int defaultRecordNumber = 50;
    private AlroRexServerCommunication communication;

    //The search results
    public ArrayList<FoodItemEntity> searchedFoodItems;

    /**
     * The result list is made here, not per search, so repeated doSearch calls on one instance
     * append to the same list.
     */
    public FoodItemSearchWebInterfaceSearchingManager(Context c) {
        context = c;
        searchedFoodItems = new ArrayList<FoodItemEntity>();
    }

    /**
     * Blocks until the server replies. It returns null when the reply contains the text error
     * anywhere, since the check is a plain substring match; otherwise it returns the shared list,
     * unchanged when the Foods, Food or ProviderID parts are missing.
     */
    public ArrayList<FoodItemEntity> doSearch(String searchText) throws ParserConfigurationException, IOException, SAXException {

        communication = new AlroRexServerCommunication(context);
        String baseURI = context.getString(R.string.ServerURL);
        String foodWebQueryURI = baseURI + "foods/search/";

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The search text is sent as the key part; appending an empty string turns a null argument
        // into the text null.
        builder.addPart("key", new StringBody(searchText + "", ContentType.TEXT_HTML));

        //This is the page number; only the first page is requested.
        builder.addPart("pageNumber", new StringBody("0", ContentType.TEXT_PLAIN));

        // maxResults carries defaultRecordNumber, 50, so at most that many items are asked for
        // from page 0.
        builder.addPart("maxResults", new StringBody("" + defaultRecordNumber, ContentType.TEXT_PLAIN));

        //Get the communication response from the server
        foodItemWebInterfaceCommunicationResult = communication.postMultipartFormData(foodWebQueryURI, builder.build());

        if (foodItemWebInterfaceCommunicationResult.contains("error")) {
            searchedFoodItems = null;
        } else if (foodItemWebInterfaceCommunicationResult.contains("<Foods>")
                && (foodItemWebInterfaceCommunicationResult.contains("</Foods>"))) {

            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            // As in the nutrition query, entity references stay unexpanded and external entities
            // are switched off, and an unsupported feature is ignored.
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

            if (foodItemWebInterfaceCommunicationResult.contains("<Food>")
                    && (foodItemWebInterfaceCommunicationResult.contains("</Food>"))) {

                NodeList foodItemNodeList = root.getElementsByTagName("Food");

                int size = foodItemNodeList.getLength();
                // ProviderID is read once, from the first such element anywhere in the XML, and
                // applied to every food; if there is none, the loop is skipped and no items are
                // added.
                Element providerIDElement = (Element) root.getElementsByTagName("ProviderID").item(0);

                String providerID = null;

                if (providerIDElement != null) {
                    providerID = providerIDElement.getTextContent();
                }
                if (providerID != null) {


                    for (int i = 0; i < size; i++) {

                        Element foodItemElement = (Element) foodItemNodeList.item(i);
                        FoodItemEntity foodItemEntity = new FoodItemEntity();
                        foodItemEntity.ProviderID = providerID;

                        // Maps the provider to a food item type: "4" gives FAT_SECRET, "5" gives
                        // NUTIRTIONX, and any other value, e.g. "7", gives SEARCH_LOGTYPE.
                        if (foodItemEntity.ProviderID.equals("4")) {
                            foodItemEntity.foodItemType = AlroRexConfiguration.FAT_SECRET;
                        } else if (foodItemEntity.ProviderID.equals("5")) {
                            foodItemEntity.foodItemType = AlroRexConfiguration.NUTIRTIONX;
                        } else {
                            foodItemEntity.foodItemType = AlroRexConfiguration.SEARCH_LOGTYPE;
                        }

                        Element itemIDElement = (Element) foodItemElement.getElementsByTagName("ItemID").item(0);

                        if (itemIDElement != null) {
                            // ID and ItemID both take the ItemID text; when that element is
                            // missing, neither is assigned here.
                            foodItemEntity.ID = itemIDElement.getTextContent();
                            foodItemEntity.ItemID = itemIDElement.getTextContent();
                        }

                        Element nameElement = (Element) foodItemElement.getElementsByTagName("Name").item(0);

                        if (nameElement != null) {
                            foodItemEntity.name = nameElement.getTextContent();
                        }


                        Element categoryElement = (Element) foodItemElement.getElementsByTagName("Category").item(0);

                        if (categoryElement != null) {
                            foodItemEntity.category = categoryElement.getTextContent();
                        }


                        Element descriptionElement = (Element) foodItemElement.getElementsByTagName("Description").item(0);

                        if (descriptionElement != null) {
                            foodItemEntity.description = descriptionElement.getTextContent();
                        }

                        // Each result records the search text that found it.
                        foodItemEntity.keyword = searchText;

                        searchedFoodItems.add(foodItemEntity);
                    }
                }
            }
        }
        return searchedFoodItems;
    }
}
