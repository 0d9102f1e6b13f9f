/*
 * Keeps a local cache file of audio notes as XML, holding one NoteAudio_Record per note with five
 * text children under a NoteAudio_Records root. The constructor creates the file when it is
 * missing and then loads it. The append, delete and read methods call the inherited
 * obtainRootElement before using the shared doc and root fields. Appending rewrites the whole file
 * from root. Deleting matches by audio name. Reading tolerates records that lack some children.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.NoteAudioEntity;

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

public class NoteCachedAudioXMLManager extends XMLManager{

    /**
     * File name handed to the inherited init.
     */
    private static final String noteCachedName = "noteaudio_cached.xml";

    public NoteCachedAudioXMLManager(){
        super.init(noteCachedName);
        // Creation and loading happen only when folderExists is true after init.
        if(folderExists){
            // Writes an empty root into a missing file so that the following load has a document
            // to parse.
            if(!checkIfExist()){String initContent = generateInitNoteAudioXml();writeContentStringToXMLFile(initContent); }
            // Load errors are only printed, so the object may exist with doc and root unset.
            try {obtainRootElement(); }
            catch (ParserConfigurationException e) { e.printStackTrace();}
            catch (SAXException e) { e.printStackTrace();}
            catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * Returns an XML declaration (UTF-8, standalone true) and an empty NoteAudio_Records element;
     * failures become a RuntimeException.
     */
    public String generateInitNoteAudioXml(){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "NoteAudio_Records");
            serializer.endTag("", "NoteAudio_Records");
            serializer.endDocument();
            return writer.toString();

        } catch (Exception e) { throw new RuntimeException(e); }

    }

    /**
     * Always returns true; when doc is null nothing is added or written.
     */
    public boolean appendNoteAudioXMLEntityToRecording(ArrayList<NoteAudioEntity> noteAudioEntities) throws IOException, ParserConfigurationException, SAXException {
        obtainRootElement();
        if(doc != null){
            for(NoteAudioEntity noteAudioEntity : noteAudioEntities) {
                // Children follow the order UserID, Name, Date, Question, AskExpert, and they are
                // read back by tag name.
                Element noteAudioElement = doc.createElement("NoteAudio_Record");

                Element noteAudioIDElement = doc.createElement("NoteAudioUserID");
                noteAudioIDElement.setTextContent(noteAudioEntity.noteAudioUserID);
                noteAudioElement.appendChild(noteAudioIDElement);

                Element noteAudioPhotoNameElement = doc.createElement("NoteAudioName");
                noteAudioPhotoNameElement.setTextContent(noteAudioEntity.noteAudioName);
                noteAudioElement.appendChild(noteAudioPhotoNameElement);

                Element noteAudioDateElement = doc.createElement("NoteAudioDate");
                noteAudioDateElement.setTextContent(noteAudioEntity.noteAudioDate);
                noteAudioElement.appendChild(noteAudioDateElement);

                Element noteAudioQuestionElement = doc.createElement("NoteAudioQuestion");
                noteAudioQuestionElement.setTextContent(noteAudioEntity.noteAudioQuestion);
                noteAudioElement.appendChild(noteAudioQuestionElement);

                Element noteAudioAskExpertElement = doc.createElement("NoteAudioAskExpert");
                noteAudioAskExpertElement.setTextContent(noteAudioEntity.noteAudioAskExpert);
                noteAudioElement.appendChild(noteAudioAskExpertElement);

                root.appendChild(noteAudioElement);

            }
            if(root != null) {
                // Serializes all of root, replacing the whole file content.
                String xmlFileContent = nodeToString(root);
                writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;

    }

    /**
     * Returns true if at least one record's NoteAudioName matches the entity's name, otherwise
     * false.
     */
    public boolean deleteEntityFromXML(NoteAudioEntity noteAudioEntity){
        boolean success = false;

        // Load exceptions are printed without returning, so the method carries on with whatever
        // root holds and gives false only when root is null.
        try { obtainRootElement();}
        catch (ParserConfigurationException e) {e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }
        catch (IOException e) {e.printStackTrace();}
        if (root == null) return success;

        NodeList noteAudioNodes = root.getElementsByTagName("NoteAudio_Record");
        // All records are scanned; the loop does not stop at the first match.
        for (int i = 0; i< noteAudioNodes.getLength(); i++) {
            Element noteAudioNode = (Element) noteAudioNodes.item(i);
            NodeList noteAudioFileNames = noteAudioNode.getElementsByTagName("NoteAudioName");

            // The entity's noteAudioName must be non-null, and each record needs a NoteAudioName
            // child, since item(0) is used directly.
            if (noteAudioEntity.noteAudioName.equals(noteAudioFileNames.item(0).getTextContent())){
                deleteNodeFromXMLFile(noteAudioNode);
                success = true;
            }
        }

        return success;
    }

    /**
     * Returns null when root is null, and an empty list when there are no NoteAudio_Record
     * elements.
     */
    public ArrayList<NoteAudioEntity> generateNoteAudioEntitiesFromXMLFile() throws ParserConfigurationException, SAXException, IOException, DOMException, ParseException {
        obtainRootElement();

        ArrayList<NoteAudioEntity> list;
        if(root != null) {
            list = new ArrayList<>();
            NodeList noteImageNodes = root.getElementsByTagName("NoteAudio_Record");

            for (int i = 0; i < noteImageNodes.getLength(); i++) {
                Element noteRecord = (Element) noteImageNodes.item(i);
                NodeList noteAudioIDs = noteRecord.getElementsByTagName("NoteAudioUserID");
                NodeList noteAudioFileNames = noteRecord.getElementsByTagName("NoteAudioName");
                NodeList noteAudioFileDates = noteRecord.getElementsByTagName("NoteAudioDate");
                NodeList noteAudioQuestions = noteRecord.getElementsByTagName("NoteAudioQuestion");
                NodeList noteAudioAskExpert = noteRecord.getElementsByTagName("NoteAudioAskExpert");

                NoteAudioEntity noteAudioEntity = new NoteAudioEntity();
                // Each field is set only when its child element exists. For example, a record with
                // no NoteAudioQuestion yields an entity whose noteAudioQuestion stays as the new
                // NoteAudioEntity holds it.
                if(noteAudioIDs.getLength() > 0){noteAudioEntity.noteAudioUserID = noteAudioIDs.item(0).getTextContent();}
                if(noteAudioFileNames.getLength() > 0){noteAudioEntity.noteAudioName = noteAudioFileNames.item(0).getTextContent();}
                if(noteAudioFileDates.getLength() > 0){noteAudioEntity.noteAudioDate = noteAudioFileDates.item(0).getTextContent();}
                if(noteAudioQuestions.getLength() > 0){noteAudioEntity.noteAudioQuestion = noteAudioQuestions.item(0).getTextContent();}
                if(noteAudioAskExpert.getLength() > 0){noteAudioEntity.noteAudioAskExpert = noteAudioAskExpert.item(0).getTextContent();}
                list.add(noteAudioEntity);
            }
        }else {
            list = null;
        }
        return list;
    }

}
