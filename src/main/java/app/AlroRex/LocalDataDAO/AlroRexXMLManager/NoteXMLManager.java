/*
 * Creates note_recording.xml and adds note records to the shared uploading file that a
 * RecordsUploadingXMLManager owns. The constructor seeds a missing note file with an empty
 * Note_Records root carrying FeatureID "01". It also creates the uploading manager, but only when
 * the folder exists. appendNotesToUploadingFile builds one Note_Record from the entity, with a
 * newly generated Uuid and UploadingVersion "0". It places the record under the single
 * Note_Records element of the uploading document and writes that document back through the
 * uploading manager.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordNoteEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is to manage Note record xml files (note_recording.xml) and
 * appending Note records to the uploading file.
 *
 */
public class NoteXMLManager extends XMLManager {

    /**
     * Passed to init; it names this manager's own file, which is separate from the uploading file
     * that notes are added to.
     */
    private final static String noteFileName = "note_recording.xml";

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    /**
     * Constructor
     */
    public NoteXMLManager(Context _context){
        super.init(noteFileName);
        context = _context;
        // recordsUploadingXMLManager is set only inside this branch, so it stays null when the
        // folder did not exist, and appendNotesToUploadingFile needs it to be set.
        if (folderExists){
            if(!checkIfExist()){
                String initContent = generateInitNoteXml();
                writeContentStringToXMLFile(initContent);
            }
            recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
        }
    }

    /**
     * Generate Note xml with no records
     *
     * @return intial string of note recording xml
     */
    public String generateInitNoteXml(){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Note_Records");
            // The empty root is given the attribute FeatureID with the literal value "01".
            serializer.attribute("", "FeatureID", "01");
            serializer.endTag("", "Note_Records");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Append new note record entity to uploading xml file
     *
     * @param modifiedNote
     * @return true
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean appendNotesToUploadingFile(RecordNoteEntity modifiedNote) throws IOException, ParserConfigurationException, SAXException {

        obtainRootElement();
        // All new elements are created from the uploading manager's doc, because DOM rejects
        // appending a node that was created by a different document.
        recordsUploadingXMLManager.obtainRootElement();
        if(recordsUploadingXMLManager.doc!=null){

            NodeList note_records = recordsUploadingXMLManager.root.getElementsByTagName("Note_Records");
            Element note_record = null;
            // Exactly one Note_Records container is accepted. With none or with several,
            // note_record stays null, and the record is built but never attached or written.
            if(note_records.getLength()==1){
                note_record = (Element) note_records.item(0);
            }

            Element noteElement = recordsUploadingXMLManager.doc.createElement("Note_Record");

            RecordNoteEntity note = modifiedNote;

            Element noteContentElement = recordsUploadingXMLManager.doc.createElement("NoteContent");
            noteContentElement.setTextContent(note.noteContent);
            noteElement.appendChild(noteContentElement);

            Element noteUuid = recordsUploadingXMLManager.doc.createElement("Uuid");
            // A fresh random UUID is made on every call, so appending the same note twice gives
            // two records with different Uuid values.
            noteUuid.setTextContent(UUID.randomUUID().toString());
            noteElement.appendChild(noteUuid);

            Element noteRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            // recordedTime is written in the text form that AlroRexConfiguration.formateUTCDate
            // returns.
            noteRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(note.recordedTime));
            noteElement.appendChild(noteRecordedTime);

            //for uploading data
            Element uploadingVersionNode = recordsUploadingXMLManager.doc.createElement("UploadingVersion");
            // Every newly appended note starts at UploadingVersion "0".
            uploadingVersionNode.setTextContent("0");
            noteElement.appendChild(uploadingVersionNode);

            Element noteType = recordsUploadingXMLManager.doc.createElement("NoteType");
            noteType.setTextContent(note.noteType);
            noteElement.appendChild(noteType);

            Element notePhoto = recordsUploadingXMLManager.doc.createElement("NotePhoto");
            notePhoto.setTextContent(note.notePhoto);
            noteElement.appendChild(notePhoto);

            Element noteAudio = recordsUploadingXMLManager.doc.createElement("NoteAudio");
            noteAudio.setTextContent(note.noteAudio);
            noteElement.appendChild(noteAudio);

            if(note_record!=null) {
                note_record.appendChild(noteElement);
                // The whole uploading root is serialized and written back through the uploading
                // manager, so its file receives the change and not note_recording.xml.
                String xmlFileContent = nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }

        // The result is true whether or not the record was actually attached and saved.
        return true;
    }

}
