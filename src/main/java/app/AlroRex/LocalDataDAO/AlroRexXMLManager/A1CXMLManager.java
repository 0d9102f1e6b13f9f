package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileA1CEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to add A1C records from ProfileA1CEntity to the records uploading XML file.
 */
public class A1CXMLManager extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    public A1CXMLManager(Context _context) {
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    /**
     * This method is used to generate a XML node element for A1C Entity from ProfileA1CEntity, and then
     * fit it into RecordsUploading.XML as a sub-node element named by A1C_Record
     * An example of the A1C node element should be like the following or similar:
     *
     *  <A1C_Records>
     <A1C_Record>
     <A1CValue>7.50</A1CValue>
     <Uuid>8c4e79d8-72c2-48eb-96b8-5951d844bd5b</Uuid>
     <RecordedTime>2016-08-11T10:53:18.8260148Z</RecordedTime>
     <Note></Note>
     </A1C_Record>
     </A1C_Records>
     * @param a1cEntity ProfileA1CEntity type data
     * @return always true.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean appendA1cEntityToUploadingFile(ProfileA1CEntity a1cEntity)
            throws IOException, ParserConfigurationException, SAXException {
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        if (recordsUploadingXMLManager.doc != null) {
            NodeList a1c_records = recordsUploadingXMLManager.obtainRootElement()
                    .getElementsByTagName("A1C_Records");
            Element a1c_recordsElement = null;
            if (a1c_records.getLength() == 1) {
                a1c_recordsElement = (Element) a1c_records.item(0);
            }
            Element a1cElement = recordsUploadingXMLManager.doc.createElement("A1C_Record");

            Element a1cValue = recordsUploadingXMLManager.doc.createElement("A1CValue");
            a1cValue.setTextContent(a1cEntity.a1cRecord + "");
            a1cElement.appendChild(a1cValue);

            Element a1cUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
            a1cUUID.setTextContent(a1cEntity.UUID);
            a1cElement.appendChild(a1cUUID);

            Element a1cRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            a1cRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(a1cEntity.recordedTime));
            a1cElement.appendChild(a1cRecordedTime);

            Element a1cNote = recordsUploadingXMLManager.doc.createElement("Note");
            a1cNote.setTextContent(a1cEntity.note);
            a1cElement.appendChild(a1cNote);
            if (a1c_recordsElement!=null) {
                a1c_recordsElement.appendChild(a1cElement);
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }

        }

        return true;
    }
}
