package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.app.Activity;
import android.os.AsyncTask;

import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;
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
 * This class is used as an async task to cnnect to AlroRex server and retrieve food
 * suggestion strings within an ArrayList<String>, which will be
 * populated within the adapter.
 * <p/>
 * The retrieved string elementshas the following format:
 * <p/>
 * Suggestions []
 * Suggestion -> String
 */
public class FoodItemSearchWebInterfaceSuggestionSearchAsyncTask extends AsyncTask<String, Integer, String> {

    // Servers communication.
    private AlroRexServerCommunication communication;

    // The set of retrieved string suggestions.
    ArrayList<String> foodSuggestions;

    // The string returned by the server when requested to web search.
    String foodItemSuggestionInterfaceCommunicationResult;

    private OnFoodItemSearchSuggestionWebSearchCallBack mCallback;

    // Context to be used.
    private Activity mContext;

    // The tag used for the logger debugging.
    private String TAG = "FISSWSA";

    // Class constructor to be used.
    public FoodItemSearchWebInterfaceSuggestionSearchAsyncTask(Activity context) {

        // Storing the context.
        mContext = context;

    }

    /**
     * Sets the callback that receives the suggestions; must be called before executing the task.
     */
    public void setCallback(AlroRexFoodItemAddActivity activity) {

        mCallback = activity;

    }

    @Override
    protected void onPreExecute() {

        // Initializing communication.
        communication = new AlroRexServerCommunication(mContext);
        foodSuggestions = new ArrayList<String>();

    }

    /**
     * This method is used to take the specified key and issuea suggestion request to  AlroRex® Server.
     *
     * @param key   is the suggested string key
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    public void getSuggestions(String key) throws IOException, SAXException, ParserConfigurationException {

        // Composing the server URL.
        String baseURI = mContext.getString(R.string.ServerURL);
        String foodWebQueryURI = baseURI + "foods/autocomplete/";

        // Usage of multi-part (form content) data for including key content (not image).
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addPart("key", new StringBody("" + key, ContentType.TEXT_PLAIN));

        // Issuing request
        foodItemSuggestionInterfaceCommunicationResult = communication.postMultipartFormData(foodWebQueryURI, builder.build());

        // Assembling XML parsers
        // Filtering errors
        if (foodItemSuggestionInterfaceCommunicationResult.contains("<Suggestions>") && foodItemSuggestionInterfaceCommunicationResult.contains("</Suggestions>")) {

            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            // Not resolving entities or DTDs from the server response.
            dbfac.setExpandEntityReferences(false);
            try {
                dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new StringReader(foodItemSuggestionInterfaceCommunicationResult)));
            NodeList suggestionNodeList = doc.getDocumentElement().getElementsByTagName("Suggestion");
            int size = suggestionNodeList.getLength();
            for (int i = 0; i < size; i++) {

                Element suggestionElement = (Element) suggestionNodeList.item(i);
                foodSuggestions.add(suggestionElement.getTextContent());

            }

        }

    }

    @Override
    protected String doInBackground(String... params) {

        // Sanity checking parameters
        if (params.length == 1) {

            try {
                getSuggestions(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                foodSuggestions = null;
            } catch (SAXException e) {
                e.printStackTrace();
                foodSuggestions = null;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                foodSuggestions = null;
            }

        }

        return "done!";

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {

        // Passing the retrieved suggestions to the callback.
        if (foodSuggestions != null) {
            mCallback.OnFoodItemSearchSuggestionWebSearchCallBack(true, foodSuggestions);
        } else if (foodSuggestions == null) {
            mCallback.OnFoodItemSearchSuggestionWebSearchCallBack(false, null);
        }

    }

    /**
     * This class is the interface that must be implemented by the fragment context to receive the messages.
     */
    public interface OnFoodItemSearchSuggestionWebSearchCallBack {

        void OnFoodItemSearchSuggestionWebSearchCallBack(boolean success, ArrayList<String> foodSuggestions);

    }

}
