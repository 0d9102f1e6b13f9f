/*
 * Adds blood pressure readings to the shared uploading file through a RecordsUploadingXMLManager
 * that is created in the constructor. The append method loads the uploading document and builds
 * one BloodPressureRecord with six text children. It attaches the record under the single
 * BloodPressureRecords element and rewrites the uploading file from its root.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is to manage Pressure file xml operations
 *
 *
 */
public class PressureXMLManager extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;


    /**
     * Constructor
     */
    public PressureXMLManager(Context _context){
        context = _context;
        // The uploading manager is created for every instance, so the append method always has one
        // to call.
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);

    }

    /**
     * Append new Pressure record entity to uploading xml file
     *
     * @param pressureEntity
     * @return true
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean appendGlucoseNodeToUploadingFile(BloodPressureEntity pressureEntity) throws IOException, ParserConfigurationException, SAXException {

        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();
        if(recordsUploadingXMLManager.doc!=null){

            // The container is looked up in the element that obtainRootElement returns, while the
            // write below serializes the manager's root field.
            NodeList pressure_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("BloodPressureRecords");
            Element pressure_record = null;
            // Only a single BloodPressureRecords container is accepted. Otherwise pressure_record
            // stays null and the built record is dropped without being written.
            if(pressure_records.getLength()==1){
                pressure_record = (Element) pressure_records.item(0);
            }

            Element bloodPressureElement = recordsUploadingXMLManager.doc.createElement("BloodPressureRecord");

            Element pressureSystolic = recordsUploadingXMLManager.doc.createElement("Systolic");
            // Each number is turned into text by concatenation with an empty string, so it is
            // written in its Java string form; for an int, 120 becomes "120".
            pressureSystolic.setTextContent(pressureEntity.systolicValue + "");
            bloodPressureElement.appendChild(pressureSystolic);

            Element pressureDiastolic = recordsUploadingXMLManager.doc.createElement("Diastolic");
            pressureDiastolic.setTextContent(pressureEntity.diastolicValue + "");
            bloodPressureElement.appendChild(pressureDiastolic);

            Element pressurePulse = recordsUploadingXMLManager.doc.createElement("Pulse");
            pressurePulse.setTextContent(pressureEntity.pulse + "");
            bloodPressureElement.appendChild(pressurePulse);

            Element pressureNotes = recordsUploadingXMLManager.doc.createElement("Note");
            pressureNotes.setTextContent(pressureEntity.note);
            bloodPressureElement.appendChild(pressureNotes);

            Element pressureUuid = recordsUploadingXMLManager.doc.createElement("Uuid");
            // The Uuid is copied from the entity instead of being generated here, so the caller
            // decides the identity of each reading.
            pressureUuid.setTextContent(pressureEntity.UUID);
            bloodPressureElement.appendChild(pressureUuid);

            Element pressureRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            pressureRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(pressureEntity.recordedTime));
            bloodPressureElement.appendChild(pressureRecordedTime);

            if(pressure_record!=null){
                pressure_record.appendChild(bloodPressureElement);
                // The full uploading root is serialized and replaces the uploading file's content.
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }

        // The result is true even when doc was null or the container was missing and nothing was
        // saved.
        return true;
    }
}
