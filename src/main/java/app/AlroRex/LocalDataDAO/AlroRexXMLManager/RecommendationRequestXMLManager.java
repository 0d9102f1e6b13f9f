/*
 * Manages a recommendation request XML file and builds request text from local data. The
 * constructor makes sure the file exists with an empty Recommendation_Request root.
 * generateRecommendationRequestUploadingXml assembles a separate document in memory from the
 * stored profile ID, a version number from the caller, and the time of the latest stored
 * recommendation. It reads that time through its own LatestRecommendationsXMLManager, then returns
 * the text without writing anything to disk.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;

import java.io.StringWriter;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class RecommendationRequestXMLManager extends XMLManager{

    private static final String recommendationRequestXMLFileName = "recommendationRequestXML.xml";
    /**
     * Reader for the latest recommendations file, consulted each time a request is generated.
     */
    private LatestRecommendationsXMLManager recommendationsXMLManager;
    private Context context;
    public RecommendationRequestXMLManager(Context _context)
    {
        recommendationsXMLManager = new LatestRecommendationsXMLManager();
        super.init(recommendationRequestXMLFileName);
        context = _context;
        // When the folder is missing, no file is created, but the object can still generate
        // request strings.
        if(folderExists){
            if(!checkIfExist()){
                //Create initial recommendation request xml file.
                String initContent = generateInitialRecommendationRequestXML();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * Produces only an empty root element; serializer errors are rethrown as unchecked exceptions.
     */
    public String generateInitialRecommendationRequestXML()
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Recommendation_Request");
            serializer.endTag("", "Recommendation_Request");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String generateRecommendationRequestUploadingXml(String versionNumber)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Recommendation_Request");

            // The user ID is looked up on every call rather than cached, so it reflects the
            // currently stored profile ID. The lookup needs the context given to the constructor.
            AlroRexPreference alroRexPreference = new AlroRexPreference(context);
            String userID = alroRexPreference.getProfileID();
            serializer.startTag("","UserID");
            serializer.text(userID);
            serializer.endTag("","UserID");

            serializer.startTag("","VersionNumber");
            serializer.text(versionNumber);
            serializer.endTag("","VersionNumber");

            // Use the time of the last stored recommendation, or now if none exists.
            Element latestRecommendationRoot = recommendationsXMLManager.obtainRootElement();
            // The current time is used both when there is no root and when the root has no
            // modified_time element, so the request always carries exactly one
            // Latest_RecommendationTime.
            if(latestRecommendationRoot!=null){
                NodeList recommendationTime = latestRecommendationRoot.getElementsByTagName("modified_time");
                if(recommendationTime.getLength()==0){
                    Date creationTime = new Date();
                    serializer.startTag("","Latest_RecommendationTime");
                    serializer.text(AlroRexConfiguration.formateUTCDate(creationTime));
                    serializer.endTag("","Latest_RecommendationTime");
                }
                else{
                    // When there are several modified_time elements, the last one in document
                    // order is used: with three matches, item(2) is taken. Its text is copied as
                    // is, without parsing or reformatting.
                    Element latestRecommendation = (Element)recommendationTime.item(recommendationTime.getLength()-1);
                    serializer.startTag("","Latest_RecommendationTime");
                    serializer.text(latestRecommendation.getTextContent());
                    serializer.endTag("","Latest_RecommendationTime");
                }
            }
            else{
                Date creationTime = new Date();
                serializer.startTag("","Latest_RecommendationTime");
                serializer.text(AlroRexConfiguration.formateUTCDate(creationTime));
                serializer.endTag("","Latest_RecommendationTime");
            }

            serializer.endTag("", "Recommendation_Request");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Every failure in the try block, including reading the recommendations file, reaches
            // the caller wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
