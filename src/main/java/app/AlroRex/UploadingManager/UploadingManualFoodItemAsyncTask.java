/*
 * Posts a user-defined food item, given as one XML string, to the server's addUserFoodItem
 * request. It reports to the registered activity whether the item was created and, if so, its
 * FoodID. doInBackground only stores the raw reply, and only when the network check passes and
 * exactly one argument was given. onPostExecute dismisses the progress dialog and decides the
 * outcome from the stored reply string rather than from the Boolean result.
 */
package app.AlroRex.UploadingManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsManualInput.ManualFoodItemInputActivity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UploadingManualFoodItemAsyncTask  extends AsyncTask<String, Void, Boolean>
{

    private static final String TAG= "UMFIAK";
    private OnManualFoodItemUploadedListener mCallback;
    private ProgressDialog mProgDialog;
    private Context mContext=null;
    private AlroRexServerCommunication mCommunication=null;
    /**
     * Starts as an empty string, so when no request is sent the reply reaches the final error
     * branch in onPostExecute rather than the null branch.
     */
    private String mManualFoodItemCommunicationResult="";
    private long manualFoodItemID;

    // constructor
    public UploadingManualFoodItemAsyncTask(Context ctx){
        mContext=ctx;
        mCommunication = new AlroRexServerCommunication(mContext);
    }

    public void setCallback(ManualFoodItemInputActivity activity)
    {
        mCallback=activity;
    }

    @Override
    protected void onPreExecute()
    {
        mProgDialog = new ProgressDialog(mContext);
        mProgDialog.setTitle("Please wait..");
        mProgDialog.setMessage("Creating new food item...");
        // Back press and outside touches do not close the dialog. The Cancel button calls
        // cancel(true), after which AsyncTask skips onPostExecute and the listener is not called.
        mProgDialog.setCancelable(false);
        mProgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadingManualFoodItemAsyncTask.this.cancel(true);
            }
        });
        mProgDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... manualfoodItemXML)
    {
        Boolean retSuccess=false;


        // Without a connection, or with other than exactly one argument, no request is made and
        // the stored reply stays empty.
        if (AlroRexConfiguration.checkNetworkConnection(mContext))
        {
            if (manualfoodItemXML.length==1)
                mManualFoodItemCommunicationResult = mCommunication.communicationRequestPost(
                        "addUserFoodItem",
                        "UserFoodItem",
                        manualfoodItemXML[0]);
        }

        return  retSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success)
    {

        if(mProgDialog != null)
        {
            mProgDialog.dismiss();
        }

        // Each branch below ends in one listener call: success with the parsed FoodID, or failure
        // with a null ID.
        if(mCallback != null)
        {
            // Check communication response
            if(mManualFoodItemCommunicationResult!=null)
            {
                // A reply exactly equal to this JSON string is logged and reported as a failure.
                if(mManualFoodItemCommunicationResult.equals("{\"ret\":\"898\"}"))
                {
                    Log.e(TAG, "CommunicationError: " + mManualFoodItemCommunicationResult);
                    mCallback.OnManualFoodItemUploadedListener(false,null);
                }
                else if(mManualFoodItemCommunicationResult.contains("Xml format error")) {
                    Log.e(TAG, "CommunicationError: Xml format error");
                    mCallback.OnManualFoodItemUploadedListener(false,null);
                }
                else if(mManualFoodItemCommunicationResult.contains("<UserDefinedFood>")
                        &&
                        mManualFoodItemCommunicationResult.contains("</UserDefinedFood>")
                        )
                {
                    // Get Food Item ID
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    try {
                        // Reject DOCTYPE declarations so the server response cannot pull in external entities
                        dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // Parser does not support the feature; continue with the defaults
                    }
                    DocumentBuilder docBuilder = null;
                    try {
                        docBuilder = dbfac.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    Document doc=null;
                    try {
                        doc = docBuilder.parse(new InputSource(new StringReader(mManualFoodItemCommunicationResult)));
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only the first FoodID element is read, and its text is passed to the
                    // listener as the new item's ID.
                    NodeList foodIDList = doc.getDocumentElement().getElementsByTagName("FoodID");
                    Element foodIDElement = (Element)foodIDList.item(0);

                    mCallback.OnManualFoodItemUploadedListener(true,foodIDElement.getTextContent());

                }
                else
                {
                    Log.e(TAG, "CommunicationError: " + mManualFoodItemCommunicationResult);
                    mCallback.OnManualFoodItemUploadedListener(false,null);
                }
            }
            else
            {
                Log.e(TAG, "communicationResult = NULL");
                mCallback.OnManualFoodItemUploadedListener(false,null);
            }
        }

    }

    /**
     * Implemented by ManualFoodItemInputActivity. It is called on the UI thread with true and the
     * FoodID text on success, or false and null on each failure path.
     */
    public interface OnManualFoodItemUploadedListener
    {
        void OnManualFoodItemUploadedListener(boolean success, String foodItemId);
    }
}
