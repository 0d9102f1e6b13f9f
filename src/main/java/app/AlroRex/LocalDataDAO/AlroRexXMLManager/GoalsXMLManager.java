/*
 * Adds weight goals and exercise goals to the shared records-uploading XML file. Both methods
 * follow the same order: load the uploading document, find the single Goal_Records container,
 * build a goal element with Uuid, Target, Type and RecordedTime children, append it, and write the
 * whole document back. A weight goal's signed rate is split into a magnitude and a direction flag.
 * An exercise goal's type and target are written unchanged.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GoalsXMLManager extends XMLManager{
    private Context context = null;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    // constructor with super
    public GoalsXMLManager(Context _context)
    {
        // The context is kept so the private uploading manager can reach the records file.
        super();
        this.context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(this.context);
    }
    // append weight goal node to the records uploading file
    public boolean appendWeightGoalNodeToUploadingFile(WeightGoalEntity weightGoal) throws IOException, ParserConfigurationException, SAXException {

        // The uploading document is loaded before the doc check. The method returns true even when
        // nothing ends up written.
        recordsUploadingXMLManager.obtainRootElement();
        this.obtainRootElement();
        if(recordsUploadingXMLManager.doc != null)
        {
            NodeList goal_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Goal_Records");
            Element goalElement = null;
            // Only a single Goal_Records element is accepted. Otherwise goalElement stays null and
            // the append and file write are skipped.
            if(goal_records.getLength() == 1)
                goalElement = (Element) goal_records.item(0);

            Element weight_goalElement = recordsUploadingXMLManager.doc.createElement("WeightGoal");
            {
                Element Uuid = recordsUploadingXMLManager.doc.createElement("Uuid");
                Uuid.setTextContent(weightGoal.getUUID());
                weight_goalElement.appendChild(Uuid);
                Element Target = recordsUploadingXMLManager.doc.createElement("Target");
                // Target stores the magnitude of the rate, and the sign goes into Type. For
                // example, a rate of -0.5 gives Target 0.5 and Type 0.
                Target.setTextContent(Math.abs(weightGoal.getGoalRate()) + "");
                weight_goalElement.appendChild(Target);
                Element Type = recordsUploadingXMLManager.doc.createElement("Type");
                // Type is 1 only for a positive rate, so a zero rate is recorded as 0, the same as
                // a loss.
                Type.setTextContent(String.valueOf((weightGoal.getGoalRate() > 0)? 1 : 0));
                weight_goalElement.appendChild(Type);
                Element recordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                // The entry date is written as a UTC string through the shared configuration
                // formatter.
                recordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(weightGoal.getGoalEntryDate()));
                weight_goalElement.appendChild(recordedTime);
            }

            if(goalElement != null){
                // Appending and then serializing the full root keeps the rewritten file in step
                // with the in-memory document.
                goalElement.appendChild(weight_goalElement);
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }

    // append exercise goal node to the records uploading file
    public boolean appendExerciseGoalNodeToUploadingFile(ExerciseGoalEntity exerciseGoal) throws IOException, ParserConfigurationException, SAXException {
        recordsUploadingXMLManager.obtainRootElement();
        this.obtainRootElement();
        if(recordsUploadingXMLManager.doc != null)
        {
            NodeList goal_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Goal_Records");
            Element goalElement = null;
            if(goal_records.getLength() == 1)
                goalElement = (Element) goal_records.item(0);

            Element exercise_goalElement = recordsUploadingXMLManager.doc.createElement("ExerciseGoal");
            {
                // insert uuid
                Element Uuid = recordsUploadingXMLManager.doc.createElement("Uuid");
                Uuid.setTextContent(exerciseGoal.getUUID());
                exercise_goalElement.appendChild(Uuid);
                // insert Type
                Element Type = recordsUploadingXMLManager.doc.createElement("Type");
                Type.setTextContent(exerciseGoal.getType()+"");
                exercise_goalElement.appendChild(Type);
                Element Target = recordsUploadingXMLManager.doc.createElement("Target");
                // insert Target
                Target.setTextContent(exerciseGoal.getTarget()+"");
                exercise_goalElement.appendChild(Target);
                // insert RecordedTime
                Element recordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                // RecordedTime uses the same UTC formatter as the weight goal, so both goal kinds
                // share one time format.
                recordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(exerciseGoal.getRecordedTime()));
                exercise_goalElement.appendChild(recordedTime);
            }
            if(goalElement != null){
                // As with weight goals, the file is rewritten only when exactly one Goal_Records
                // container was found.
                goalElement.appendChild(exercise_goalElement);
                String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
            }
        }
        return true;
    }
}
