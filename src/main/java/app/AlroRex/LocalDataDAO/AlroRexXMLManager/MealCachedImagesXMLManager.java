/*
 * Keeps a local cache file of meal images as XML, holding one MealImage_Record per image with five
 * text children. The constructor creates the file under an empty MealImages_Records root when it
 * is missing, then loads it. The append, delete and read methods each call the inherited
 * obtainRootElement first, so the shared doc and root fields are set before they are used.
 * Appending adds records to root and rewrites the whole file. Deleting matches records by photo
 * name. Reading turns every record back into a MealImageEntity.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;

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

public class MealCachedImagesXMLManager extends XMLManager{

    /**
     * File name handed to the inherited init, which binds this manager to its file.
     */
    private static final String mealCachedName = "mealimage_cached.xml";

    public MealCachedImagesXMLManager(){
        super.init(mealCachedName);
        // Everything below is skipped when folderExists is false after init, so doc and root are
        // never loaded in that case.
        if(folderExists){
            // Seeds a missing file with an empty root element so that the load below always has a
            // document to parse.
            if(!checkIfExist()){String initContent = generateInitMealImagesXml();writeContentStringToXMLFile(initContent);}
            // Load failures are only printed, so construction still succeeds, with doc and root
            // possibly unset.
            try {obtainRootElement(); }
            catch (ParserConfigurationException e) { e.printStackTrace();}
            catch (SAXException e) { e.printStackTrace();}
            catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * Returns an XML declaration (UTF-8, standalone true) followed by an empty MealImages_Records
     * element; any serializer failure is rethrown unchecked.
     */
    public String generateInitMealImagesXml(){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "MealImages_Records");
            serializer.endTag("", "MealImages_Records");
            serializer.endDocument();
            return writer.toString();

        } catch (Exception e) { throw new RuntimeException(e); }

    }

    /**
     * Always returns true, even when doc is null and nothing is written; an empty list still
     * rewrites the file with its current content.
     */
    public boolean appendMealImagesXMLEntityToRecording(ArrayList<MealImageEntity> mealImageEntities) throws IOException, ParserConfigurationException, SAXException {
        obtainRootElement();
        if(doc != null){
            for(MealImageEntity mealImageEntity : mealImageEntities) {
                // Children are added in the order UserID, Name, Date, Question, AskExpert; the
                // reader finds them by tag name, so it does not depend on this order.
                Element mealImageElement = doc.createElement("MealImage_Record");

                Element mealImageIDElement = doc.createElement("MealPhotoUserID");
                mealImageIDElement.setTextContent(mealImageEntity.mealPhotoUserID);
                mealImageElement.appendChild(mealImageIDElement);

                Element mealImagePhotoNameElement = doc.createElement("MealPhotoName");
                mealImagePhotoNameElement.setTextContent(mealImageEntity.mealPhotoName);
                mealImageElement.appendChild(mealImagePhotoNameElement);

                Element mealImageDateElement = doc.createElement("MealPhotoDate");
                mealImageDateElement.setTextContent(mealImageEntity.mealPhotoDate);
                mealImageElement.appendChild(mealImageDateElement);

                Element mealImageQuestionElement = doc.createElement("MealPhotoQuestion");
                mealImageQuestionElement.setTextContent(mealImageEntity.mealPhotoQuestion);
                mealImageElement.appendChild(mealImageQuestionElement);

                Element mealImageAskExpertElement = doc.createElement("MealPhotoAskExpert");
                mealImageAskExpertElement.setTextContent(mealImageEntity.mealPhotoAskExpert);
                mealImageElement.appendChild(mealImageAskExpertElement);

                root.appendChild(mealImageElement);

            }
            if(root != null) {
                // The whole root is serialized, so the file is rewritten in full, not appended to.
                String xmlFileContent = nodeToString(root);
                writeContentStringToXMLFile(xmlFileContent);
            }
        }

        return true;

    }

    /**
     * Returns false when loading fails or root is null, and true if any record's MealPhotoName
     * equals the entity's name.
     */
    public boolean deleteEntityFromXML(MealImageEntity mealImageEntity){
        boolean success = false;

        try { obtainRootElement();}
        catch (ParserConfigurationException e) {e.printStackTrace(); return success; }
        catch (SAXException e) { e.printStackTrace(); return success; }
        catch (IOException e) {e.printStackTrace(); return success;}
        if (root == null) return success;

        NodeList mealImageNodes = root.getElementsByTagName("MealImage_Record");
        // Scanning continues after a match rather than stopping at the first one.
        for (int i = 0; i< mealImageNodes.getLength(); i++) {
            Element mealImageNode = (Element) mealImageNodes.item(i);
            NodeList mealImageFileNames = mealImageNode.getElementsByTagName("MealPhotoName");

            // The entity's mealPhotoName must be non-null, and each record is expected to hold a
            // MealPhotoName child, because item(0) is read directly.
            if (mealImageEntity.mealPhotoName.equals(mealImageFileNames.item(0).getTextContent())){
                deleteNodeFromXMLFile(mealImageNode);
                success = true;
            }
        }

        return success;
    }

    /**
     * Returns null when root is null, and an empty list when the file holds no records.
     */
    public ArrayList<MealImageEntity> generateMealImagesEntitiesFromXMLFile() throws ParserConfigurationException, SAXException, IOException, DOMException, ParseException {
        obtainRootElement();

        ArrayList<MealImageEntity> list;
        if(root != null) {
            list = new ArrayList<>();
            NodeList mealImageNodes = root.getElementsByTagName("MealImage_Record");
            for (int i = 0; i < mealImageNodes.getLength(); i++) {
                Element noteRecord = (Element) mealImageNodes.item(i);
                NodeList mealImageIDs = noteRecord.getElementsByTagName("MealPhotoUserID");
                NodeList mealImageFileNames = noteRecord.getElementsByTagName("MealPhotoName");
                NodeList mealImageFileDates = noteRecord.getElementsByTagName("MealPhotoDate");
                NodeList mealImageImageQuestions = noteRecord.getElementsByTagName("MealPhotoQuestion");
                NodeList mealImageAskExpert = noteRecord.getElementsByTagName("MealPhotoAskExpert");

                MealImageEntity mealImageEntity = new MealImageEntity();
                // Each record must carry all five children, since item(0) is dereferenced without
                // a length check.
                mealImageEntity.mealPhotoUserID = mealImageIDs.item(0).getTextContent();
                mealImageEntity.mealPhotoName = mealImageFileNames.item(0).getTextContent();
                mealImageEntity.mealPhotoDate = mealImageFileDates.item(0).getTextContent();
                mealImageEntity.mealPhotoQuestion = mealImageImageQuestions.item(0).getTextContent();
                mealImageEntity.mealPhotoAskExpert = mealImageAskExpert.item(0).getTextContent();
                list.add(mealImageEntity);
            }
        }else {
            list = null;
        }
        return list;
    }

}
