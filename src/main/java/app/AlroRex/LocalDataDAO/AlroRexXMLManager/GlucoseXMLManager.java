/*
 * Adds a glucose reading to the shared records-uploading XML file. A private
 * RecordsUploadingXMLManager loads that document. The method builds a Glucose_Record element
 * inside it, attaches it under the single Glucoses_Records container and writes the whole document
 * back to disk. If the container is absent or appears more than once, nothing is written.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GlucoseXMLManager extends XMLManager
{
    private Context context = null;

    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    /**
     * Each instance owns its own RecordsUploadingXMLManager, so the uploading document is reloaded
     * from file on every append.
     */
    public GlucoseXMLManager(Context _context)
    {
        super();
        this.context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(this.context);
    }

    /**
     * Returns true whenever no exception is thrown, including when nothing was appended. Callers
     * cannot use the result to tell whether the record was stored.
     */
    public boolean appendGlucoseNodeToUploadingFile(RecordGlucoseEntity glucose) throws IOException, ParserConfigurationException, SAXException {

        // Loading the uploading document first fills its doc field, which the null check below
        // relies on.
        recordsUploadingXMLManager.obtainRootElement();
        this.obtainRootElement();
        if (recordsUploadingXMLManager.doc != null) {
            NodeList glucoses_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Glucoses_Records");
            Element glucoses_record = null;

            // Exactly one Glucoses_Records element is required. With none or several,
            // glucoses_record stays null and the new element is never attached.
            if (glucoses_records.getLength() == 1) {
                glucoses_record = (Element) glucoses_records.item(0);
            }

            // Insert New Records
            Element glucoseElement = recordsUploadingXMLManager.doc.createElement("Glucose_Record");
            {
                // Append UUID
                Element glucoseUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
                // Child elements are created by the uploading document so they can join its tree.
                // Their order is Uuid, Level, RecordedTime, UploadingVersion, GlucoseType, Note.
                glucoseUUID.setTextContent(glucose.UUID);
                glucoseElement.appendChild(glucoseUUID);
                // Append Glucose Level
                Element glucoseLevel = recordsUploadingXMLManager.doc.createElement("Level");
                glucoseLevel.setTextContent(glucose.glucoseLevel);
                glucoseElement.appendChild(glucoseLevel);
                // Append Measurement Time
                Element glucoseRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                glucoseRecordedTime.setTextContent(glucose.measurementTime);
                glucoseElement.appendChild(glucoseRecordedTime);
                // Append Uploading Version
                Element uploadingVersionNode = recordsUploadingXMLManager.doc.createElement("UploadingVersion");
                // Every newly appended record starts at uploading version "0", whatever the entity
                // holds.
                uploadingVersionNode.setTextContent("0");
                glucoseElement.appendChild(uploadingVersionNode);
                // Append Glucose Type
                Element glucoseType = recordsUploadingXMLManager.doc.createElement("GlucoseType");
                glucoseType.setTextContent(glucose.glucoseType);
                glucoseElement.appendChild(glucoseType);
                // Append Note
                Element glucoseNote = recordsUploadingXMLManager.doc.createElement("Note");
                glucoseNote.setTextContent(glucose.note);
                glucoseElement.appendChild(glucoseNote);
            }

            // Insert New Element in the Doc
            if (glucoses_record != null) {
                glucoses_record.appendChild(glucoseElement);
                // The whole root is serialized and the file rewritten, so the file on disk matches
                // the in-memory tree including the new record.
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }
}
