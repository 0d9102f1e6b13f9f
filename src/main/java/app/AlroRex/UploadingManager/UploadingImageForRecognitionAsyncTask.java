/*
 * Uploads a meal photo to the server as a multipart form. For recognition requests, it also parses
 * the XML reply into labels with per-serving nutrition and caches new foods and serving sizes in
 * the local database. The constructor fixes whether recognition is requested, and that choice sets
 * both the dialog text and the photo_type field. onPreExecute shows a blocking progress dialog,
 * and doInBackground does the network, parsing and database work off the UI thread. onPostExecute
 * then dismisses the dialog, computes the default selections and hands the labels to the listener
 * registered through setCallback, which must be set before execute for anything to be delivered.
 */
package app.AlroRex.UploadingManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.FoodItemAutoEstimateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.MealAutoEstimateActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Only the first MealImageEntity passed to execute is used. The Boolean result is true when the
 * reply matched the requested kind and, for recognition, reported classification status 0.
 */
public class UploadingImageForRecognitionAsyncTask extends AsyncTask <MealImageEntity, Void, Boolean>
{

    private static final String TAG= "UIFRAT";
    private OnImageRecognitionDataReceivedListener mCallback;
    private ProgressDialog mProgDialog;
    private Context mContext=null;
    private AlroRexServerCommunication mCommunication=null;
    private String mRecognitionCommunicationResult="";
    /**
     * Filled in doInBackground and read in onPostExecute. AsyncTask runs these in order, so the
     * list is complete before it is handed on. It stays empty when the upload or the parse fails
     * early.
     */
    private ArrayList<ImageRecognitionLabelEntity> mLabelList;
    private AlroRexPreference preference;
    private boolean recognition;
    private AlroRexDBManager dbManager;

    /**
     * Static, so every instance shares and overwrites it. It is rebuilt by updateSelectedIndexs
     * with one flag per label, matched to mLabelList by index.
     */
    private static ArrayList<Boolean> selectedIndexes = null;


    // constructor
    public UploadingImageForRecognitionAsyncTask(Context ctx, boolean _recognition){
        mContext=ctx;

        // true for image recognition, false to just save the image
        recognition = _recognition;
        mCommunication = new AlroRexServerCommunication(mContext);
        mLabelList=new ArrayList<ImageRecognitionLabelEntity>();
        preference = new AlroRexPreference(ctx);

        dbManager = new AlroRexDBManager(ctx);
    }

    /**
     * Two overloads let either auto-estimate activity register. Both store into the same field, so
     * a later call replaces the earlier listener.
     */
    public void setCallback(FoodItemAutoEstimateActivity activity)
    {
        mCallback=activity;
    }

    public void setCallback(MealAutoEstimateActivity activity)
    {
        mCallback=activity;
    }


    @Override
    protected void onPreExecute()
    {
        mProgDialog = new ProgressDialog(mContext);
        mProgDialog.setTitle("Please wait..");
        if (recognition)
            mProgDialog.setMessage("Analyzing image to determine nutrition");
        else
            mProgDialog.setMessage("Saving image");
        // Back press and outside touches do not close the dialog. The Cancel button calls
        // cancel(true), which interrupts the background thread and makes AsyncTask skip
        // onPostExecute, so the listener gets no result.
        mProgDialog.setCancelable(false);
        mProgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadingImageForRecognitionAsyncTask.this.cancel(true);
            }
        });
        mProgDialog.show();
    }

    @Override
    protected Boolean doInBackground(MealImageEntity... entities)
    {
        Boolean retSuccess=false;

        try
        {

            String uri = mContext.getString(R.string.PhotoUplodingURL);
            // mealPhotoName is used as a full file path. If no file exists there, nothing is sent
            // and the task returns false.
            File mealImageFile = new File(entities[0].mealPhotoName);

            if (mealImageFile.exists())
            {
                FileBody mealImage = new FileBody(mealImageFile);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("meal_photo", mealImage);
                // Numeric and boolean fields are concatenated with an empty string so their text
                // form is sent as plain-text parts.
                builder.addPart("user_id", new StringBody(entities[0].mealPhotoUserID + "", ContentType.TEXT_PLAIN ));
                builder.addPart("date", new StringBody(entities[0].mealPhotoDate + "", ContentType.TEXT_PLAIN ));
                builder.addPart("expert_review", new StringBody(entities[0].mealPhotoAskExpert + "", ContentType.TEXT_PLAIN ));

                // photo_type 1 asks the server to classify the image, and 0 only stores it. The
                // reply echoes this value in Photo_type, which decides the branch taken below.
                if (recognition)
                    builder.addPart("photo_type", new StringBody("1", ContentType.TEXT_PLAIN ));
                else
                    builder.addPart("photo_type", new StringBody("0", ContentType.TEXT_PLAIN ));


                mRecognitionCommunicationResult=mCommunication.postMultipartFormData(uri, builder.build());

                // A substring check runs before any parsing. A reply without the Photo_upload
                // wrapper, such as an error message, is never parsed, and the result stays false.
                if (mRecognitionCommunicationResult.contains("<Photo_upload>")
                        &&
                        mRecognitionCommunicationResult.contains("</Photo_upload>")
                        )
                {
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    try {
                        // Reject DOCTYPE declarations so the server response cannot pull in external entities
                        dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // Parser does not support the feature; continue with the defaults
                    }
                    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
                    Document doc=null;

                    doc=docBuilder.parse(new InputSource(new StringReader(mRecognitionCommunicationResult)));
                    Element root= doc.getDocumentElement();
                    NodeList photoTypeList = root.getElementsByTagName("Photo_type");
                    // Only the first Photo_type element in the reply is read.
                    Element photoType = (Element)photoTypeList.item(0);

                    // A type 1 reply succeeds only when the classification block is present and
                    // its status text is exactly 0. Any other status leaves the result false and
                    // the label list empty.
                    if (photoType.getTextContent().equals("1"))
                    {

                        if (mRecognitionCommunicationResult.contains("<Classficiation_status>")
                                &&
                                mRecognitionCommunicationResult.contains("</Classficiation_status>")
                                )
                        {
                            NodeList classficiationStatusList = root.getElementsByTagName("Classficiation_status");
                            Element classficiationStatus = (Element)classficiationStatusList.item(0);

                            if(classficiationStatus.getTextContent().equals("0"))
                            {
                                NodeList LabelList = root.getElementsByTagName("Label");

                                if(LabelList!=null)
                                {
                                    for(int i=0;i<LabelList.getLength();i++)
                                    {
                                        ImageRecognitionLabelEntity irle = new ImageRecognitionLabelEntity();

                                        // Each Label element becomes one entity. A missing Name,
                                        // Prob or ItemID child leaves that field at the entity's
                                        // default.
                                        Element el = (Element)LabelList.item(i);

                                        if(el!=null)
                                        {

                                            Element nameElement = (Element)el.getElementsByTagName("Name").item(0);
                                            if(nameElement!=null)
                                                irle.Name= nameElement.getTextContent();

                                            Element probElement = (Element)el.getElementsByTagName("Prob").item(0);
                                            if(probElement!=null)
                                                irle.Probability= Float.valueOf(probElement.getTextContent());

                                            Element itemIDElement = (Element)el.getElementsByTagName("ItemID").item(0);
                                            if(itemIDElement!=null)
                                                irle.ItemID= itemIDElement.getTextContent();

                                            // getElementsByTagName searches all descendants, so
                                            // every ServingSizeOption anywhere under this label is
                                            // collected.
                                            NodeList servingSizeOptionNodeList = el.getElementsByTagName("ServingSizeOption");

                                            for (int j=0; j<servingSizeOptionNodeList.getLength(); j++)
                                            {
                                                Element servingSizeElement = (Element)servingSizeOptionNodeList.item(j);

                                                if (servingSizeElement!=null)
                                                {
                                                    ServingSizeOption servingSizeOption = new ServingSizeOption();
                                                    float calories = 0;
                                                    float carbs = 0;
                                                    float protein = 0;
                                                    float fat = 0;

                                                    float fibre = 0;
                                                    float sugar = 0;

                                                    servingSizeOption.setServingSize(servingSizeElement.getElementsByTagName("ServingSize").item(0).getTextContent());
                                                    servingSizeOption.setServingSizeID(servingSizeElement.getElementsByTagName("ServingSizeID").item(0).getTextContent());

                                                    // Each nutrient stays 0 when its element is missing
                                                    // or empty; otherwise its text is parsed as a float.
                                                    // For example, <Carbs>12.5</Carbs> gives 12.5 and
                                                    // <Carbs></Carbs> gives 0.
                                                    if ((Element)servingSizeElement.getElementsByTagName("Calories").item(0)!=null && !servingSizeElement.getElementsByTagName("Calories").item(0).getTextContent().equals(""))
                                                        calories = Float.parseFloat(servingSizeElement.getElementsByTagName("Calories").item(0).getTextContent());
                                                    if ((Element)servingSizeElement.getElementsByTagName("Carbs").item(0)!=null && !servingSizeElement.getElementsByTagName("Carbs").item(0).getTextContent().equals(""))
                                                        carbs =  Float.parseFloat(servingSizeElement.getElementsByTagName("Carbs").item(0).getTextContent());
                                                    if ((Element)servingSizeElement.getElementsByTagName("Fat").item(0)!=null && !servingSizeElement.getElementsByTagName("Fat").item(0).getTextContent().equals(""))
                                                        fat =  Float.parseFloat(servingSizeElement.getElementsByTagName("Fat").item(0).getTextContent());
                                                    if ((Element)servingSizeElement.getElementsByTagName("Protein").item(0)!=null && !servingSizeElement.getElementsByTagName("Protein").item(0).getTextContent().equals(""))
                                                        protein =  Float.parseFloat(servingSizeElement.getElementsByTagName("Protein").item(0).getTextContent());
                                                    if ((Element)servingSizeElement.getElementsByTagName("Fibre").item(0)!=null) {
                                                        if (!servingSizeElement.getElementsByTagName("Fibre").item(0).getTextContent().equals(""))
                                                            fibre = Float.parseFloat(servingSizeElement.getElementsByTagName("Fibre").item(0).getTextContent());
                                                        else
                                                            fibre = 0;
                                                    }
                                                    if ((Element)servingSizeElement.getElementsByTagName("Sugars").item(0)!=null) {
                                                        if (!servingSizeElement.getElementsByTagName("Sugars").item(0).getTextContent().equals(""))
                                                            sugar = Float.parseFloat(servingSizeElement.getElementsByTagName("Sugars").item(0).getTextContent());
                                                        else
                                                            sugar = 0;
                                                    }

                                                    servingSizeOption.setCarbs(carbs);
                                                    servingSizeOption.setCalories(calories);
                                                    servingSizeOption.setProtein(protein);
                                                    servingSizeOption.setFat(fat);
                                                    servingSizeOption.setFibre(fibre);
                                                    servingSizeOption.setSugar(sugar);
                                                    irle.servingSizeOptions.add(servingSizeOption);
                                                }

                                            }
                                            mLabelList.add(irle);
                                        }
                                    }

                                    // Success is set once all labels are parsed, before the
                                    // database work, and even when no Label elements were found.
                                    retSuccess=true;

                                    // The database is opened for the profile stored in preferences
                                    // and closed after both caches are updated.
                                    dbManager.open(preference.getProfileID());

                                    // Only records not already cached are inserted: a food record
                                    // keyed by ItemID, and a serving-size record keyed by ItemID
                                    // plus ServingSizeID. Recognizing the same food again
                                    // therefore adds no duplicate rows.
                                    for(int i=0;i<mLabelList.size();i++){
                                        ImageRecognitionLabelEntity imageRecognitionLabelEntity = mLabelList.get(i);
                                        if (imageRecognitionLabelEntity!=null){
                                            if (!imageRecognitionLabelEntity.ItemID.equals("")) {
                                                Cursor foodCursor = dbManager.getAutoEstimationFoodRecordByFoodItemId(imageRecognitionLabelEntity.ItemID);
                                                if (foodCursor.getCount()==0) // food record not exist
                                                    dbManager.insertAutoEstimationFoodRecord(imageRecognitionLabelEntity);
                                                foodCursor.close();
                                            }
                                        }
                                        // Serving sizes are checked for every label, including a
                                        // label whose ItemID is empty and whose food record was
                                        // skipped above.
                                        for(int j=0;j<imageRecognitionLabelEntity.servingSizeOptions.size();j++) {
                                            ServingSizeOption mServingSizeOption=imageRecognitionLabelEntity.servingSizeOptions.get(j);
                                            Cursor servingCursor = dbManager.getFoodServingSizeRecordByFoodID(imageRecognitionLabelEntity.ItemID, mServingSizeOption.getServingSizeID());
                                            if (servingCursor.getCount()==0) // food serving size record not exist
                                                dbManager.insertFoodServingSizeRecord(mServingSizeOption,imageRecognitionLabelEntity.ItemID);
                                            servingCursor.close();

                                        }
                                    }
                                    dbManager.close();
                                }
                            }
                        }
                    }
                    else if (photoType.getTextContent().equals("0"))
                    {
                        // A save-only reply needs nothing beyond Photo_type to count as success.
                        retSuccess=true;
                    }
                }
            }
        }
        catch (ParserConfigurationException e)
        {
            // Parser, XML and I/O failures are only printed, and the result stays false. Any
            // labels parsed before the failure remain in mLabelList and are still passed to the
            // listener.
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return  retSuccess;
    }

    /**
     * Builds the default selection flags matched to mLabelList: all start false, then each label
     * with probability at least 0.9 is set true. For probabilities 0.95, 0.5 and 0.9 the flags are
     * true, false, true. Each call replaces the shared static list.
     */
    public void updateSelectedIndexs(){
        selectedIndexes = new ArrayList<Boolean>(
                Collections.nCopies(mLabelList.size(), false));
        int size = selectedIndexes.size();
        // Preselect every label with a probability of at least 0.9
        for(int i=0;i<size;i++) {
            ImageRecognitionLabelEntity imageRecognitionLabelEntity = mLabelList.get(i);
            if (imageRecognitionLabelEntity.Probability>=0.9f)
                selectedIndexes.set(i,true);
        }
    }
    @Override
    protected void onPostExecute(Boolean success)
    {

        if(mProgDialog != null)
        {
            mProgDialog.dismiss();
        }

        // With no listener, no selections are computed and nothing is delivered. The listener
        // receives the labels and flags even when success is false.
        if(mCallback != null)
        {
            updateSelectedIndexs();
            mCallback.onImageRecognitionDataReceived(success,mLabelList,selectedIndexes);
        }


    }

    /**
     * Implemented by the activities passed to setCallback. It is called on the UI thread with the
     * parsed labels and a preselection list of the same length.
     */
    public interface OnImageRecognitionDataReceivedListener
    {
        void onImageRecognitionDataReceived(boolean success, ArrayList<ImageRecognitionLabelEntity> imageRecognitionLabelEntities, ArrayList<Boolean> selectedOnes);
    }
}
