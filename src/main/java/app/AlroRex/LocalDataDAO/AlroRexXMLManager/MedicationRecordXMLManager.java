/*
 * Adds a medication entry to the shared upload-queue XML owned by a RecordsUploadingXMLManager. A
 * Medicine_Record with UUID, dose, unit, UTC-formatted time, an optional ID, name and note is
 * built in the upload document. It is attached under the single Medicine_Records container. The
 * upload manager then serializes and writes its whole root.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MedicationRecordXMLManager extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    public MedicationRecordXMLManager(Context _context){
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    /**
     * Always returns true, including when the record is dropped because no container is found or
     * doc is null.
     */
    public boolean appendMedicationEntityToUploadingFile(RecordMedicationEntity recordMedicationEntity) throws IOException, ParserConfigurationException, SAXException {
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        if (recordsUploadingXMLManager.doc != null) {

            // obtainRootElement is called again here, and its return value serves as the root that
            // is searched.
            NodeList medicine_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Medicine_Records");
            Element medicine_recordsElement = null;

            // The container is used only when exactly one Medicine_Records element exists.
            if(medicine_records.getLength() == 1){
                medicine_recordsElement = (Element)medicine_records.item(0);
            }

            Element medicineElement = recordsUploadingXMLManager.doc.createElement("Medicine_Record");

            Element medicineUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
            medicineUUID.setTextContent(recordMedicationEntity.UUID);
            medicineElement.appendChild(medicineUUID);

            Element medicineDose = recordsUploadingXMLManager.doc.createElement("Dose");
            medicineDose.setTextContent(recordMedicationEntity.dose);
            medicineElement.appendChild(medicineDose);

            Element medicineUnit = recordsUploadingXMLManager.doc.createElement("Unit");
            medicineUnit.setTextContent(recordMedicationEntity.doseUnits);
            medicineElement.appendChild(medicineUnit);

            Element medicineRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            // The recorded time passes through AlroRexConfiguration.formateUTCDate before it is
            // stored as text.
            medicineRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(recordMedicationEntity.recordedTime));
            medicineElement.appendChild(medicineRecordedTime);

            // The MedicineID element is left out when ID is the empty string. ID must be non-null
            // for this check to run.
            if (!recordMedicationEntity.ID.equals("")) {
                Element medicineID = recordsUploadingXMLManager.doc.createElement("MedicineID");
                medicineID.setTextContent(recordMedicationEntity.ID);
                medicineElement.appendChild(medicineID);
            }

            Element medicineName = recordsUploadingXMLManager.doc.createElement("MedicineName");
            medicineName.setTextContent(recordMedicationEntity.name);
            medicineElement.appendChild(medicineName);

            Element medicineNote = recordsUploadingXMLManager.doc.createElement("Note");
            medicineNote.setTextContent(recordMedicationEntity.note);
            medicineElement.appendChild(medicineNote);

            // Without a container the built element is discarded and the file is left untouched.
            if(medicine_recordsElement != null){
                medicine_recordsElement.appendChild(medicineElement);
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }
}
