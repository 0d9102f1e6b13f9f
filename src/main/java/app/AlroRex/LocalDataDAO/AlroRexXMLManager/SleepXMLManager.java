package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.RegistrationSleepEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SleepXMLManager extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    public SleepXMLManager(Context _context) {
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    public boolean appendSleepNodeToUploadingFile(RegistrationSleepEntity sleep)
            throws IOException, ParserConfigurationException, SAXException {

        // Step 1. Open and read the current XML data file
        obtainRootElement();
        recordsUploadingXMLManager.obtainRootElement();

        if (recordsUploadingXMLManager.doc != null){
            // Step 2. Locate the correct node under the root node based on the record type
            NodeList sleep_records = recordsUploadingXMLManager.root.getElementsByTagName("Sleep_Records");
            Element sleep_record = null;
            if (sleep_records.getLength() == 1) {
                sleep_record = (Element) sleep_records.item(0);
            }
            // Step 3. Create a temporary node to store current sleep record
            // Step 3.1 Create a general node first
            Element sleepElement = recordsUploadingXMLManager.doc.createElement("Sleep_Record");
            // Step 3.2 Add sleep minutes
            Element sleepLevel = recordsUploadingXMLManager.doc.createElement("Minutes");
            sleepLevel.setTextContent(sleep.sleepMinutes);
            sleepElement.appendChild(sleepLevel);
            // Step 3.3 Add UUID
            Element sleepUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
            sleepUUID.setTextContent(sleep.UUID);
            sleepElement.appendChild(sleepUUID);
            // Step 3.4 Add Recorded Time Node
            Element sleepRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            sleepRecordedTime.setTextContent(sleep.measurementTime);
            sleepElement.appendChild(sleepRecordedTime);
            // Step 3.5 Add UploadingVersion Node
            Element uploadingVersionNode = recordsUploadingXMLManager.doc.createElement("UploadingVersion");
            uploadingVersionNode.setTextContent("0");
            sleepElement.appendChild(uploadingVersionNode);

            Element sickLevel = recordsUploadingXMLManager.doc.createElement("Sick");
            sickLevel.setTextContent(sleep.sick + "");
            sleepElement.appendChild(sickLevel);

            Element stressedLevel = recordsUploadingXMLManager.doc.createElement("Stressed");
            stressedLevel.setTextContent(sleep.stressedOut + "");
            sleepElement.appendChild(stressedLevel);

            Element medicineElement = recordsUploadingXMLManager.doc.createElement("Medicine");
            medicineElement.setTextContent(sleep.medicineModified + "");
            sleepElement.appendChild(medicineElement);

            Element sleepNote = recordsUploadingXMLManager.doc.createElement("Note");
            sleepNote.setTextContent(sleep.note);
            sleepElement.appendChild(sleepNote);


            // Step 4. Add this temporary node into the end of the record XML file so that enables queue-liked FIFO behavior
            if (sleep_record != null) {
                sleep_record.appendChild(sleepElement);
                String xmlFileContent = nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }
}
