/*
 * Keeps a local latest_recommendation.xml file and copies its recommendations into the profile's
 * database. The constructor binds the base XMLManager to that file name and, when the folder
 * exists but the file does not, writes an empty Recommendations document.
 * appendLatestRecommendationsToDB loads the root and turns each Recommendation element into a
 * RecommendationEntity. Text fields are escaped, the type and created time are parsed, and each
 * record is inserted while the database stays open for the whole loop.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class LatestRecommendationsXMLManager extends XMLManager{
    private static final String latestRecoFileName = "latest_recommendation.xml";
    /**
     * The base init call must come before folderExists and checkIfExist, because both read state
     * that init sets up for this file name.
     */
    public LatestRecommendationsXMLManager(){
        super();

        super.init(latestRecoFileName);
        
        // The file is seeded only if its folder exists. If the folder is missing, nothing is
        // written and later loads have no file to read.
        if(folderExists) {
            boolean file_checked = checkIfExist();
            if (file_checked == false) {
                String initContent = this.generateInitLatestRecommendationsXml();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * When the root cannot be obtained, the database is never opened and nothing is inserted.
     */
    public void appendLatestRecommendationsToDB(Context ctx) throws IOException, ParserConfigurationException, SAXException
    {
        this.obtainRootElement();

        if(root != null)
        {
            AlroRexPreference preference = new AlroRexPreference(ctx);
            AlroRexDBManager dbManager = new AlroRexDBManager(ctx);

            // Opened once for the current profile and shared by every insert in the loop below.
            dbManager.open(preference.getProfileID());

            // Matches Recommendation elements at any depth. The child lookups below likewise
            // search all descendants, not only direct children.
            NodeList allLatestRecommendations = root.getElementsByTagName("Recommendation");
            Element aLatestRecommendationElement;
            try
            {
                for (int i = 0; i < allLatestRecommendations.getLength(); i++)
                {
                    aLatestRecommendationElement = (Element) allLatestRecommendations.item(i);
                    RecommendationEntity recommendationRecord = new RecommendationEntity();
                    // parse content
                    NodeList contents = aLatestRecommendationElement.getElementsByTagName("Content");
                    // Each child is read only when it occurs exactly once. When it is missing or
                    // repeated, that entity field is left at its default.
                    if (contents.getLength() == 1)
                    {
                        Element content = (Element) contents.item(0);
                        // Content, signature and details URL go through escapeSpecialCharacters
                        // before storage, but the image URL and type do not.
                        recommendationRecord.recommendationContent = AlroRexConfiguration.escapeSpecialCharacters(content.getTextContent());
                    }
                    // parse signature
                    NodeList expertSignatures = aLatestRecommendationElement.getElementsByTagName("ExpertSignature");
                    if (expertSignatures.getLength() == 1)
                    {
                        Element signatureElement = (Element) expertSignatures.item(0);
                        recommendationRecord.expertSignature = AlroRexConfiguration.escapeSpecialCharacters(signatureElement.getTextContent());
                    }
                    // URL for detailed content of the recommendation
                    NodeList historyURLLatest = aLatestRecommendationElement.getElementsByTagName("URL");
                    if(historyURLLatest.getLength() == 1)
                    {
                        Element latestURLElement = (Element) historyURLLatest.item(0);
                        recommendationRecord.detailsURL = AlroRexConfiguration.escapeSpecialCharacters(latestURLElement.getTextContent());
                    }
                    // image URL
                    NodeList imageURLs = aLatestRecommendationElement.getElementsByTagName("ImageURL");
                    if (imageURLs.getLength() == 1)
                    {
                        Element content = (Element) imageURLs.item(0);
                        recommendationRecord.imageURL = content.getTextContent();
                    }
                    // recommendation type
                    NodeList types = aLatestRecommendationElement.getElementsByTagName("Type");
                    if (types.getLength() == 1)
                    {
                        Element type = (Element) types.item(0);
                        // A non-numeric Type throws NumberFormatException, which the
                        // ParseException handler does not catch. It propagates after the finally
                        // block closes the database.
                        recommendationRecord.recommendationType = Integer.parseInt(type.getTextContent());
                    }
                    // parse created time
                    NodeList createdTime = aLatestRecommendationElement.getElementsByTagName("Createdtime");
                    if (createdTime.getLength() == 1)
                    {
                        Element timeElement = (Element) createdTime.item(0);
                        // An unparsable date throws ParseException, which ends the whole loop.
                        // Records inserted before it stay in the database, and later ones are
                        // skipped.
                        recommendationRecord.recommendationDate = AlroRexConfiguration.parseUTCString(timeElement.getTextContent());
                    }

                    // insert to database
                    dbManager.insertRecommendationRecord(recommendationRecord);
                }
            }
            catch (ParseException pe)
            {
                pe.printStackTrace();
            }
            finally
            {
                // Closing in finally releases the database on normal exit and on either exception.
                dbManager.close();
            }
        }
    }

    /**
     * Produces the seed file content: a UTF-8 declaration marked standalone, followed by an empty
     * Recommendations root. The parser therefore finds a root but no Recommendation elements.
     */
    public String generateInitLatestRecommendationsXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Recommendations");
            serializer.endTag("", "Recommendations");

            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Serializer errors are wrapped unchecked, so the constructor that calls this method
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
