package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.BrandEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to parse or manage the local brandlogo.xml file that includes brand information
 * xml node : brandID etc
 */
public class BrandXMLManager extends XMLManager{
    private Context context;
    private static final String brandRecoFileName = "brandlogo.xml";
    public BrandXMLManager(Context _context){
        super.init(brandRecoFileName);

        context = _context;

        if (folderExists) {
            if (!checkIfExist()) {
                String initContent = generateInitBrandXml();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * Reads the brand information from brandlogo.xml; each node is only taken if it occurs exactly once.
     * @return BrandEntity  that has brand basic information like brand homepage etc., or null if there is no root element.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws DOMException
     * @throws ParseException
     */
    public BrandEntity generateBrandEntityFromXMLFile() throws ParserConfigurationException, SAXException, IOException, DOMException, ParseException {
        obtainRootElement();
        BrandEntity brandEntity = null;

        if (root != null) {
            brandEntity = new BrandEntity();

            NodeList brandIDs = root.getElementsByTagName("BrandID");
            if(brandIDs.getLength()==1){
                brandEntity.brandID = brandIDs.item(0).getTextContent();
            }

            NodeList brandNames = root.getElementsByTagName("Name");
            if(brandNames.getLength()==1){
                brandEntity.brandName =brandNames.item(0).getTextContent();
            }

            NodeList brandURLs = root.getElementsByTagName("HomePage");
            if(brandURLs.getLength()==1){
                brandEntity.homePage = brandURLs.item(0).getTextContent();
            }

            NodeList brandImageURLs = root.getElementsByTagName("Logo");
            if(brandImageURLs.getLength()==1){
                brandEntity.logoURL = brandImageURLs.item(0).getTextContent();
            }
        }
        return brandEntity;
    }

    /**
     * This method is used to generate the initial content of brandlogo.xml with an empty Brand node
     * @return the initial XML content
     */
    public String generateInitBrandXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Brand");
            serializer.endTag("", "Brand");

            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
