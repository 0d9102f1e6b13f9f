package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.WeightEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WeightXMLManager  extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    // constructor
    public WeightXMLManager(Context _context) {
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    public boolean appendWeightNodeToUploadingFile(WeightEntity weight)
            throws IOException, ParserConfigurationException, SAXException {

        // Step 1. Open and read the current XML data file
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        if (recordsUploadingXMLManager.doc != null){
            // Step 2. Locate the correct node under the root node based on the record type
            NodeList weight_records = recordsUploadingXMLManager.root.getElementsByTagName("Weight_Records");
            Element weights_recordElement = null;
            if (weight_records.getLength() == 1) {
                weights_recordElement = (Element) weight_records.item(0);
            }
            // Step 3. Create a temporary node to store current weight record
            // Step 3.1 Create a general node first
            Element weightElement = recordsUploadingXMLManager.doc.createElement("Weight_Record");
            // Step 3.2 Add weight value
            Element weightValue = recordsUploadingXMLManager.doc.createElement("WeightValue");
            weightValue.setTextContent(weight.weightValue);
            weightElement.appendChild(weightValue);

            // Step 3.3. Add UUID
            Element weightUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
            weightUUID.setTextContent(weight.UUID);
            weightElement.appendChild(weightUUID);

            // Step 3.4. Add Recorded Time Node
            Element weightRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            weightRecordedTime.setTextContent(weight.measurementTime);
            weightElement.appendChild(weightRecordedTime);

            // Step 3.5. Add note
            Element weightNote = recordsUploadingXMLManager.doc.createElement("Note");
            weightNote.setTextContent(weight.note);
            weightElement.appendChild(weightNote);

            // Step 4. Add this temporary node into the end of the record XML file so that enables queue-liked FIFO behavior
            if (weights_recordElement != null) {
                weights_recordElement.appendChild(weightElement);
                String xmlFileContent = nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }
}
