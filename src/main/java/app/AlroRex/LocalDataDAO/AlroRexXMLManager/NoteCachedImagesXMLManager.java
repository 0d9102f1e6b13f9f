/*
 * Keeps a local XML cache of note image records in noteimage_cached.xml, using the file helpers
 * inherited from XMLManager. The constructor seeds a missing file with an empty NoteImages_Records
 * root and then loads it. Appending turns each NoteImageEntity into a NoteImage_Record with five
 * text children and writes the whole root back. Deleting removes records whose NotePhotoName
 * matches, and reading turns each record back into an entity. Each public operation calls
 * obtainRootElement first and then works on the inherited doc and root fields.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.NoteImageEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is to manage processes(xml operations) of caching the
 * downloaded Note images
 *
 */
public class NoteCachedImagesXMLManager extends XMLManager {

    /**
     * Passed to init, so every instance of this class works on the same cache file name.
     */
    private final static String noteCachedName = "noteimage_cached.xml";

    /**
     * Constructor
     */
    public NoteCachedImagesXMLManager(){
        super.init(noteCachedName);
        // When folderExists is false nothing is seeded or loaded here, and later calls depend on
        // their own obtainRootElement.
        if (folderExists){
            // Only a missing file is seeded, so an existing cache keeps its records across
            // instances.
            if(!checkIfExist()){
                String initContent = generateInitNoteImagesXml();
                writeContentStringToXMLFile(initContent);
            }
            // Load failures are printed and swallowed, so construction always completes even when
            // the file cannot be parsed.
            try {
                obtainRootElement();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Generate Note images xml with no records
     *
     * @return Note initial string
     */
    public String generateInitNoteImagesXml(){
        // The output is an XML declaration with UTF-8 encoding and standalone set to yes, followed
        // by an empty NoteImages_Records element.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "NoteImages_Records");
            serializer.endTag("", "NoteImages_Records");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Any serializer failure is rethrown unchecked, so callers of this method and of the
            // constructor see no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Append new cached Note image entities to xml file
     *
     * @param noteImageEntities
     * @return true
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean appendNoteImagesXMLEntityToRecording(ArrayList<NoteImageEntity> noteImageEntities) throws IOException, ParserConfigurationException, SAXException {
        // The method depends on this call to have set doc and root before it builds elements from
        // doc and appends them to root.
        obtainRootElement();
        if(doc!=null){
            // Each entity becomes its own record, appended after the records already in root. An
            // empty list adds nothing, but the file is still rewritten when root is set.
            for(NoteImageEntity noteImageEntity : noteImageEntities) {

                Element noteImageElement = doc.createElement("NoteImage_Record");

                Element noteImageIDElement = doc.createElement("NotePhotoUserID");
                // With DOM setTextContent, a null field leaves the element with no text, so it
                // reads back later as an empty string rather than null.
                noteImageIDElement.setTextContent(noteImageEntity.notePhotoUserID);
                noteImageElement.appendChild(noteImageIDElement);

                Element noteImagePhotoNameElement = doc.createElement("NotePhotoName");
                noteImagePhotoNameElement.setTextContent(noteImageEntity.notePhotoName);
                noteImageElement.appendChild(noteImagePhotoNameElement);

                Element noteImageDateElement = doc.createElement("NotePhotoDate");
                noteImageDateElement.setTextContent(noteImageEntity.notePhotoDate);
                noteImageElement.appendChild(noteImageDateElement);

                Element noteImageQuestionElement = doc.createElement("NotePhotoQuestion");
                noteImageQuestionElement.setTextContent(noteImageEntity.notePhotoQuestion);
                noteImageElement.appendChild(noteImageQuestionElement);

                Element noteImageAskExpertElement = doc.createElement("NotePhotoAskExpert");
                noteImageAskExpertElement.setTextContent(noteImageEntity.notePhotoAskExpert);
                noteImageElement.appendChild(noteImageAskExpertElement);

                // The children are looked up by tag name when reading, so their order inside the
                // record does not matter to the reader.
                root.appendChild(noteImageElement);
            }
            // The full root is serialized and the file content is replaced, so every append
            // rewrites the whole cache rather than adding to the end of it.
            if(root!=null){
                String xmlFileContent = nodeToString(root);
                writeContentStringToXMLFile(xmlFileContent);
            }
        }
        // The result is true even when doc was null and nothing was written.
        return true;
    }

    /**
     * Delete the records whose photo name matches the given NoteImageEntity
     * from cached note image xml.
     *
     * @param noteImageEntity
     * @return true if a record was removed
     */
    public boolean deleteEntityFromXML(NoteImageEntity noteImageEntity){
        boolean success = false;

        // Load errors are printed rather than thrown, and the method then relies on the null check
        // on root below to report false.
        try {
            obtainRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(root == null){
            return success;
        }
        // getElementsByTagName searches all descendants, so records are found wherever they sit
        // under root.
        NodeList noteImageNodes = root.getElementsByTagName("NoteImage_Record");
        for(int i=0; i<noteImageNodes.getLength(); i++){
            Element noteImageNode = (Element)noteImageNodes.item(i);
            NodeList noteImageFileNames = noteImageNode.getElementsByTagName("NotePhotoName");
            // The match is an exact, case-sensitive equals on the first NotePhotoName child, so
            // "a.jpg" does not remove a record named "A.jpg". Every matching record is handed to
            // deleteNodeFromXMLFile, not just the first one.
            if(noteImageEntity.notePhotoName.equals(noteImageFileNames.item(0).getTextContent())){
                deleteNodeFromXMLFile(noteImageNode);
                success = true;
            }
        }
        // False means either root could not be obtained or no record had a matching name.
        return success;
    }


    /**
     * Get entities of Note images from xml.
     *
     * @return Note images list
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws DOMException
     * @throws ParseException
     */
    public ArrayList<NoteImageEntity> generateNoteImagesEntitiesFromXMLFile() throws ParserConfigurationException, SAXException, IOException, DOMException, ParseException {

        ArrayList<NoteImageEntity> list;
        obtainRootElement();
        // A null result means root could not be obtained, whereas a cache with no records gives an
        // empty list, so callers must tell these two cases apart.
        if(root != null) {
            list = new ArrayList<>();
            NodeList noteImageNodes = root.getElementsByTagName("NoteImage_Record");

            for (int i = 0; i < noteImageNodes.getLength(); i++) {

                Element noteRecord = (Element) noteImageNodes.item(i);

                NodeList noteImageIDs = noteRecord.getElementsByTagName("NotePhotoUserID");
                NodeList noteImageFileNames = noteRecord.getElementsByTagName("NotePhotoName");
                NodeList noteImageFileDates = noteRecord.getElementsByTagName("NotePhotoDate");
                NodeList noteImageImageQuestions = noteRecord.getElementsByTagName("NotePhotoQuestion");
                NodeList noteImageAskExpert = noteRecord.getElementsByTagName("NotePhotoAskExpert");

                NoteImageEntity noteImageEntity = new NoteImageEntity();

                // Each field is set only when its child tag exists, so a record missing a child
                // leaves that field as a new NoteImageEntity has it. If a tag appears twice, only
                // the first one is used.
                if (noteImageIDs.getLength() > 0) {
                    noteImageEntity.notePhotoUserID = noteImageIDs.item(0).getTextContent();
                }

                if (noteImageFileNames.getLength() > 0) {
                    noteImageEntity.notePhotoName = noteImageFileNames.item(0).getTextContent();
                }

                if (noteImageFileDates.getLength() > 0) {
                    noteImageEntity.notePhotoDate = noteImageFileDates.item(0).getTextContent();
                }

                if (noteImageImageQuestions.getLength() > 0) {
                    noteImageEntity.notePhotoQuestion = noteImageImageQuestions.item(0).getTextContent();
                }

                if (noteImageAskExpert.getLength() > 0) {
                    noteImageEntity.notePhotoAskExpert = noteImageAskExpert.item(0).getTextContent();
                }

                // Entities are added in document order, which matches the order in which they were
                // appended.
                list.add(noteImageEntity);
            }
        }
        else{
            list = null;
        }

        return list;
    }
}
