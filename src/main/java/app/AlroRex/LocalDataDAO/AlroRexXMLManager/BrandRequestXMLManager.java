package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/***********************************************************************************************
 * <br>  This class is used to provide basic functions for handling the brand request xml file.
 * <br>  The file is the body of the "brand" request (form field "accesscode"):
 * <br>  &lt;Brand_Request&gt;&lt;UserID/&gt;&lt;AccessCode/&gt;&lt;/Brand_Request&gt;
 **********************************************************************************************/
public class BrandRequestXMLManager extends XMLManager {

    private static final String brandRequestXMLFileName = "brandRequestXML.xml";
    private Context context;

    public BrandRequestXMLManager(Context _context)
    {
        super.init(brandRequestXMLFileName);
        context = _context;
        if(folderExists){
            if(!checkIfExist()){
                //Create initial brand request xml file.
                String initContent = generateInitBrandRequestXML();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    public String generateInitBrandRequestXML()
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Brand_Request");
            serializer.endTag("", "Brand_Request");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Write the brand request of the user with the access code into the request file.
     */
    public void updateBrandRequestXML(String userID, String accessCode)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Brand_Request");
            serializer.startTag("", "UserID");
            serializer.text(userID);
            serializer.endTag("", "UserID");
            serializer.startTag("", "AccessCode");
            serializer.text(accessCode);
            serializer.endTag("", "AccessCode");
            serializer.endTag("", "Brand_Request");
            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        writeContentStringToXMLFile(writer.toString());
    }
}
