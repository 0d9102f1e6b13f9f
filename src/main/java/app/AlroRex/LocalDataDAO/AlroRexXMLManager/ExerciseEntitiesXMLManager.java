/*
 * Manages exercise records: it creates exercise_recording.xml with an empty Exercise_Records root,
 * and it writes or updates Exercise_Record nodes in the file kept by RecordsUploadingXMLManager.
 * appendOrUpdateExerciseNodeToUploadingFile builds a complete record node from a
 * RecordExerciseEntity. It then uses checkExerciseElementExists to look for an existing record
 * with the same Uuid. If one is found, updateExistExerciseElement copies the entity's values into
 * it; if not, the new node is appended. In either case the whole uploading document is serialized
 * and written back. All DOM work uses the uploading manager's doc and root, which
 * obtainRootElement must load first.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class handles all exercise records' tasks regarding exercise_recording.xml file.
 */
public class ExerciseEntitiesXMLManager extends XMLManager{

    private Context context;
    /**
     * Passed to init in the constructor; the record nodes themselves go to the uploading file, not
     * to this one.
     */
    private static final String exerciseFileName = "exercise_recording.xml";
    /**
     * Owns the uploading document whose doc and root this class edits directly and then asks to
     * write.
     */
    private RecordsUploadingXMLManager recordsUploadingXMLManager;
    private static final String TAG = "EEXMLM";

    public ExerciseEntitiesXMLManager(Context _context) {
        super.init(exerciseFileName);

        context = _context;

        // folderExists and checkIfExist depend on the init call above, so init has to come first.
        if (folderExists) {
            if (!checkIfExist()) {
                String initContent = generateInitialExerciseXml();
                writeContentStringToXMLFile(initContent);
            }
            // Assigned only inside the folderExists branch; otherwise the field stays null.
            recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
        }
    }

    /**
     * This method is used to generate initial xml file content for the exercise_recording.xml
     * file.
     * @return the initial XML content
     */
    public String generateInitialExerciseXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Exercise_Records");
            // The root carries a FeatureID attribute with the fixed value "01".
            serializer.attribute("", "FeatureID", "01");
            serializer.endTag("", "Exercise_Records");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the exercise record to the records uploading XML file, or updates it if a record
     * with the same UUID is already there.
     * @param exerciseEntity  the exercise record type data extract from local database
     * @return always true
     */
    public boolean appendOrUpdateExerciseNodeToUploadingFile(RecordExerciseEntity exerciseEntity) throws IOException, ParserConfigurationException, SAXException {
        // Loads the uploading file's doc and root; all elements below are created from that doc
        // and serialized from that root.
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        // When the uploading document could not be loaded, nothing is built or written, and the
        // method still returns true.
        if (recordsUploadingXMLManager.doc != null) {

            // check under <Exercise_Records> node
            NodeList exerciseRecordsElement = recordsUploadingXMLManager.root
                    .getElementsByTagName("Exercise_Records");
            // Stays null unless exactly one Exercise_Records element exists; in that case the node
            // built below is never attached and the file is not written.
            Element exercise_record = null;
            if (exerciseRecordsElement.getLength() == 1) {
                exercise_record = (Element) exerciseRecordsElement.item(0);
            }

            // The full node is built before the Uuid lookup; if a matching record already exists,
            // this node is dropped and the existing one is updated instead.
            Element exerciseElement = recordsUploadingXMLManager.doc.createElement("Exercise_Record");

            //<Minutes>60</Minutes>
            Element exerciseLevel = recordsUploadingXMLManager.doc.createElement("Minutes");
            exerciseLevel.setTextContent(exerciseEntity.exerciseMinutes + "");
            exerciseElement.appendChild(exerciseLevel);

            //<Uuid>8c4e79d8-72c2-48eb-96b8-5951d844bd5b</Uuid>
            Element exerciseUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
            exerciseUUID.setTextContent(exerciseEntity.UUID);
            exerciseElement.appendChild(exerciseUUID);

            //<Type>Running</Type>
            Element exerciseType = recordsUploadingXMLManager.doc.createElement("Type");
            exerciseType.setTextContent(exerciseEntity.exerciseType);
            exerciseElement.appendChild(exerciseType);

             //<ExerciseRecordType>
            Element exerciseRecordType = recordsUploadingXMLManager.doc.createElement("ExerciseRecordType");
            exerciseRecordType.setTextContent(exerciseEntity.recordType + "");
            exerciseElement.appendChild(exerciseRecordType);

            //<Interval>True</Interval>
            Element exerciseInterval = recordsUploadingXMLManager.doc.createElement("Interval");
            exerciseInterval.setTextContent(exerciseEntity.isIntervelExercise);
            exerciseElement.appendChild(exerciseInterval);

            //<RecordedTime>2016-10-05T14:47:24.7551152Z</RecordedTime>
            Element exerciseRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
            exerciseRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(exerciseEntity.recordedTime));
            exerciseElement.appendChild(exerciseRecordedTime);

            //<ExerciseStartingTime></ExerciseStartingTime>
            Element exerciseStartedTime = recordsUploadingXMLManager.doc.createElement("ExerciseStartingTime");
            exerciseStartedTime.setTextContent(AlroRexConfiguration.formateUTCDate(exerciseEntity.startedTime));
            exerciseElement.appendChild(exerciseStartedTime);

            //<Calories>60</Calories>
            Element exerciseCaloriesElement = recordsUploadingXMLManager.doc.createElement("Calories");
            exerciseCaloriesElement.setTextContent(exerciseEntity.exerciseCals + "");
            exerciseElement.appendChild(exerciseCaloriesElement);

            //<Note></Note>
            Element exerciseNote = recordsUploadingXMLManager.doc.createElement("Note");
            exerciseNote.setTextContent(exerciseEntity.note);
            exerciseElement.appendChild(exerciseNote);

            //<StepCount></StepCount>
            Element stepElement = recordsUploadingXMLManager.doc.createElement("StepCount");
            // A recordType of 0 gets an empty StepCount; any other type stores stepValue, so a
            // step value of 4200 with recordType 1 becomes "4200".
            if(exerciseEntity.recordType!=0){
                stepElement.setTextContent(exerciseEntity.stepValue + "");
            }else {
                stepElement.setTextContent("");
            }
            exerciseElement.appendChild(stepElement);

            //<UploadingVersion>0</UploadingVersion>
            Element uploadingVersionNode = recordsUploadingXMLManager.doc.createElement("UploadingVersion");
            // New records start at UploadingVersion 0; updateExistExerciseElement does not touch
            // this node, or Interval or Note, so an update keeps their old text.
            uploadingVersionNode.setTextContent("0");
            exerciseElement.appendChild(uploadingVersionNode);

            if (exercise_record != null) {
                // Check exercise xml nodes list to see if exists; if exists, update; if not, create new node
                Element existExerciseElement = checkExerciseElementExists(exerciseRecordsElement,
                                                                    exerciseEntity.getUUID());

                // A null result means no record has this Uuid, so the freshly built node is
                // appended under Exercise_Records.
                if (existExerciseElement == null){
                    exercise_record.appendChild(exerciseElement);
                } else {
                    updateExistExerciseElement(existExerciseElement, exerciseEntity);
                }

                // convert node object to string and update string into XML file.
                String xmlFileContent = nodeToString(recordsUploadingXMLManager.root);
                // The serialized root replaces the whole uploading file, including every other
                // record section under that root.
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }

        }

        // Returns true whether a record was appended, updated, or nothing was written at all.
        return true;
    }

    /**
     * check down all <Exercise_Record> node in XML file to find the one should be updated.
     * @param exerciseRootNodeList
     * @param targetUUID
     * @return the last <Exercise_Record> element whose Uuid equals targetUUID, or null
     */
    public Element checkExerciseElementExists(NodeList exerciseRootNodeList, String targetUUID){
        // Precondition: the list must hold exactly one Exercise_Records element, because the
        // lookup below dereferences it; the only caller here meets this by checking that the
        // length is 1.
        Element existElement = null;
        Element exercise_recordsElement = null;

        if(exerciseRootNodeList.getLength()==1){
            exercise_recordsElement = (Element)exerciseRootNodeList.item(0);
        }

        NodeList exercise_recordNodeList = exercise_recordsElement
                .getElementsByTagName("Exercise_Record");
        Element exerciseRecordElement;
        //<Exercise_Record>
        int exercisesLength = exercise_recordNodeList.getLength();
        // The loop does not stop at a match, so the last match wins; for example, with records
        // whose Uuids are A, B, A and a target of A, the third record is returned.
        for(int i =0; i < exercisesLength; i ++ ){
            exerciseRecordElement = (Element) exercise_recordNodeList.item(i);
            //<Uuid></Uuid>
            NodeList UUIDExerciseElement = exerciseRecordElement.getElementsByTagName("Uuid");
            // A record whose Uuid tag is missing or repeated is skipped and never matches.
            if(UUIDExerciseElement.getLength()==1){
                Element UUIDElement = (Element) UUIDExerciseElement.item(0);
                String uuid = UUIDElement.getTextContent();
                // The comparison is exact and case-sensitive; if targetUUID is null, nothing ever
                // matches.
                if(uuid.equals(targetUUID)){
                    existElement = exerciseRecordElement;
                }
            }
        }

        // null when no record matches the target Uuid.
        return existElement;
    }

    /**
     * this method is used to update the updated exercise record entity to local XML node
     * @param exerciseEntity
     * @param existExerciseElement
     */
    public void updateExistExerciseElement(Element existExerciseElement, RecordExerciseEntity exerciseEntity){

        // A null element makes this a no-op; each child below is rewritten only when exactly one
        // element of that tag is present.
        if (existExerciseElement != null) {
            //<Uuid></Uuid>
            NodeList UUIDExercise = existExerciseElement.getElementsByTagName("Uuid");
            if (UUIDExercise.getLength() == 1) {
                Element UUIDElement = (Element) UUIDExercise.item(0);
                // The element was found by this same getUUID value, so this writes back an
                // identical Uuid.
                UUIDElement.setTextContent(exerciseEntity.getUUID());
            }
            //<Calories></Calories>
            NodeList caloriesTimesExercise = existExerciseElement.getElementsByTagName("Calories");
            if (caloriesTimesExercise.getLength() == 1) {
                Element caloryTimeElement = (Element) caloriesTimesExercise.item(0);
                caloryTimeElement.setTextContent(exerciseEntity.getExerciseCals() + "");
            }
            //<Type></Type>
            NodeList typesExercise = existExerciseElement.getElementsByTagName("Type");
            if (typesExercise.getLength() == 1) {
                Element typeElement = (Element) typesExercise.item(0);
                typeElement.setTextContent(exerciseEntity.getExerciseType());
            }
            //<Minutes></Minutes>
            NodeList minutesExercise = existExerciseElement.getElementsByTagName("Minutes");
            if (minutesExercise.getLength() == 1) {
                Element minuteElement = (Element) minutesExercise.item(0);
                minuteElement.setTextContent(exerciseEntity.getExerciseMinutes() + "");
            }
            // <ExerciseRecordType></ExerciseRecordType>
            NodeList recordTypeExercise = existExerciseElement.getElementsByTagName("ExerciseRecordType");
            if (recordTypeExercise.getLength() == 1) {
                Element recordTypeElement = (Element) recordTypeExercise.item(0);
                recordTypeElement.setTextContent(exerciseEntity.getRecordType() + "");
            }

            // < RecordedTime ></ RecordedTime >
            NodeList recordTimeExercise = existExerciseElement.getElementsByTagName("RecordedTime");
            if (recordTimeExercise.getLength() == 1) {
                Element recordTimeElement = (Element) recordTimeExercise.item(0);
                recordTimeElement.setTextContent(AlroRexConfiguration.formateUTCDate(exerciseEntity.getRecordedTime()));
            }

            // < ExerciseStartingTime ></ ExerciseStartingTime >
            NodeList startTimesExercise = existExerciseElement.getElementsByTagName("ExerciseStartingTime");
            if (startTimesExercise.getLength() == 1) {
                Element startTimeElement = (Element) startTimesExercise.item(0);
                startTimeElement.setTextContent(AlroRexConfiguration.formateUTCDate(exerciseEntity.getStartedTime()));
            }

            // <StepCount></StepCount> (a merged pedometer record carries the summed steps)
            NodeList stepCountsExercise = existExerciseElement.getElementsByTagName("StepCount");
            // When recordType is 0, the stored step count is left as it was instead of being
            // cleared, unlike a new node, which gets empty text.
            if (stepCountsExercise.getLength() == 1 && exerciseEntity.recordType != 0) {
                stepCountsExercise.item(0).setTextContent(exerciseEntity.stepValue + "");
            }
        }
    }
}
