/*
 * Builds the XML document that records which features a user selected and writes it through the
 * XMLManager base class under featureInputUploadXML.xml. The constructor registers that file name
 * with the base class. When the folder exists but the file does not, it seeds the file with an
 * empty InputSelection root. appendFeatureInputToUploadingXMLString later loads the feature
 * entities through FeatureInputsXMLManager. It serializes the profile ID, a fresh random UUID and
 * the names of the selected features, then writes that content and returns it as a string.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class FeatureInputUploadingXMLManager extends XMLManager {
    /**
     * This class aims to helps inserting the entities
     */
    private static final String featureInputUploadingXMLFileName = "featureInputUploadXML.xml";
    /**
     * Kept for building FeatureInputsXMLManager and AlroRexPreference when the upload document is
     * produced.
     */
    private Context context;

    /**
     * Class Constructor
     *
     * @param _context the context that this class is running in
     */
    public FeatureInputUploadingXMLManager(Context _context) {
        // Runs before the folderExists and checkIfExist checks, which are base-class members
        // consulted after init has been given this file name.
        super.init(featureInputUploadingXMLFileName);
        this.context = _context;
        // Nothing is written when folderExists is false, and a file that already exists is left as
        // it is.
        if (folderExists) {
            if (!checkIfExist()) {
                String initContent = generateInitialFeatureInputUploadingXML();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * generate the String containing the initial feature input uploading XML String
     *
     * @return the String which contains the XML content
     */
    public String generateInitialFeatureInputUploadingXML() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // The true argument marks the declaration standalone, and the result is an XML
            // declaration followed by an empty InputSelection element.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "InputSelection");
            serializer.endTag("", "InputSelection");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Serializer errors are rethrown unchecked, so the constructor fails instead of
            // writing partial content.
            throw new RuntimeException(e);
        }
    }

    /**
     * append the constructed feature entities into the existing file, this method should only be called after all features are set up
     */
    public String appendFeatureInputToUploadingXMLString() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        FeatureInputsXMLManager featureInputsXMLManager = new FeatureInputsXMLManager(context);
        AlroRexPreference alroRexPreference = new AlroRexPreference(context);
        ArrayList<AlroRexFeatureEntity> alroRexFeatureEntities = null;

        try {
            // Checked parse exceptions are only printed, which leaves the list null, so the method
            // falls through to return an empty string.
            alroRexFeatureEntities = featureInputsXMLManager.generateFeatureInputEntities();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Needs more than one entity: a null list, an empty one or a single entity skips
        // serialization, writes nothing and returns the empty writer content "".
        if (alroRexFeatureEntities != null)
            if (alroRexFeatureEntities.size() > 1) {
                try {
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", true);
                    serializer.startTag("", "InputSelection");
                    serializer.startTag("", "UserID");
                    serializer.text(alroRexPreference.getProfileID());
                    serializer.endTag("", "UserID");
                    serializer.startTag("", "Uuid");
                    // A new UUID is generated on every call, so two uploads of the same selections
                    // still differ.
                    serializer.text(UUID.randomUUID().toString());
                    serializer.endTag("", "Uuid");
                    serializer.startTag("", "Selections");
                    for (AlroRexFeatureEntity alroRexFeatureEntity : alroRexFeatureEntities) {
                        // Only entities whose selected equals 1 are emitted; for entities flagged
                        // 1, 0, 1, the Selections element gets two Selection children in list
                        // order.
                        if (alroRexFeatureEntity.selected == 1) {
                            serializer.startTag("", "Selection");
                            serializer.text(alroRexFeatureEntity.featureName);
                            serializer.endTag("", "Selection");
                        }
                    }
                    serializer.endTag("", "Selections");
                    serializer.endTag("", "InputSelection");
                    serializer.endDocument();

                    /**
                     * write the content to the storage folder
                     */
                    String xmlContent = writer.toString();
                    // The same string is written to the file and returned, so callers receive
                    // exactly what was stored.
                    writeContentStringToXMLFile(xmlContent);

                    return writer.toString();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

        return writer.toString();
    }
}
