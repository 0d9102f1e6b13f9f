/*
 * Keeps the local file that collects records for uploading. On construction, it creates the file
 * with an empty User_Record skeleton when the file is missing, then loads its root element into
 * the inherited state. The skeleton holds the stored profile ID, one empty container for each
 * record kind, and the time the skeleton was built.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/****
 * <br>  This class is used to provide basic functions for handling the uploading xml files.
 ***/
public class RecordsUploadingXMLManager extends XMLManager {

    /**
     * File name handed to init; this manager works on this single file.
     */
    private static String recordUploadingFileName = "recordings_uploading.xml";
    private Context context;
    public RecordsUploadingXMLManager(Context _context)
    {
        super.init(recordUploadingFileName);
        // The context must be set before the skeleton is generated below, since
        // generateInitRecordsUploadingXml reads the profile ID through it.
        context = _context;
        // Without the folder, no file is created and no root is loaded.
        if(folderExists){
            if(!checkIfExist()){
                //Create initial records uploading xml file.
                String initContent = generateInitRecordsUploadingXml();
                writeContentStringToXMLFile(initContent);
            }
            try {
                // The root is loaded whether the file was just created or already existed. Parse
                // and IO failures are only printed, so the constructor returns normally even when
                // loading failed.
                obtainRootElement();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to generate an initial xml file.
     * The xml contains:
     * 1. User ID.
     * 2. Glucose records.
     * 3. Meal records.
     * 4. Sleep records.
     * 5. Exercise records.
     * 6. Note records.
     * 7. Weight records.
     * 8. A1C records.
     * 9. Medicine records.
     * 10. Goal records.
     * 11. Reminder records.
     * 12. Blood pressure records.
     * 13. Created time.
     * @return the string of the xml string.
     */
    public String generateInitRecordsUploadingXml()
    {
        // The skeleton has eleven empty record containers between UserID and Created_Time, which
        // makes the thirteen entries listed above.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "User_Record");
            serializer.startTag("", "UserID");
            AlroRexPreference alroRexPreference = new AlroRexPreference(context);
            // Concatenating with an empty string turns a null ID into the text "null" instead of
            // failing.
            serializer.text(""+alroRexPreference.getProfileID());
            serializer.endTag("", "UserID");
            serializer.startTag("", "Glucoses_Records");
            serializer.endTag("", "Glucoses_Records");
            serializer.startTag("", "Meal_Records");
            serializer.endTag("", "Meal_Records");
            serializer.startTag("", "Sleep_Records");
            serializer.endTag("", "Sleep_Records");
            serializer.startTag("", "Exercise_Records");
            serializer.endTag("", "Exercise_Records");
            serializer.startTag("","Note_Records");
            serializer.endTag("", "Note_Records");
            serializer.startTag("","Weight_Records");
            serializer.endTag("", "Weight_Records");
            serializer.startTag("","A1C_Records");
            serializer.endTag("","A1C_Records");
            serializer.startTag("", "Medicine_Records");
            serializer.endTag("", "Medicine_Records");
            serializer.startTag("", "Goal_Records");
            serializer.endTag("", "Goal_Records");
            serializer.startTag("", "Reminder_Records");
            serializer.endTag("", "Reminder_Records");
            serializer.startTag("", "BloodPressureRecords");
            serializer.endTag("", "BloodPressureRecords");
            // Created_Time is the moment this skeleton string was built, formatted with the shared
            // UTC formatter; nothing in this class updates it later.
            Date creationTime = new Date();
            serializer.startTag("","Created_Time");
            serializer.text(AlroRexConfiguration.formateUTCDate(creationTime));
            serializer.endTag("", "Created_Time");
            serializer.endTag("", "User_Record");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Any serializer failure reaches the caller as an unchecked RuntimeException; when
            // this happens in the constructor, it escapes construction, unlike the load failures
            // printed there.
            throw new RuntimeException(e);
        }
    }
}
