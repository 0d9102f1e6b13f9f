package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manager class for constructing the XML node for a reminder entry push up the server
        Note: A single reminder entity has two kinds of representations:
            - it could be a general reminder entity that stores the basic information of a reminder (content, time, etc.)
            - it could also represents a medication record because medication reminders are paired with some medication records

        So, there are two methods in this manager class for creating different XML nodes respectively
 */
public class ReminderRecordXMLManager extends XMLManager {

    private Context context;
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    // constructor
    public ReminderRecordXMLManager(Context _context) {
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    public boolean appendGenericReminderEntityToUploadingFile(ReminderEntity reminderEntity)
            throws IOException, ParserConfigurationException, SAXException {

        // Step 1. Open and read the current XML data file
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        if (recordsUploadingXMLManager.doc != null){
            // Step 2. Locate the correct node under the root node based on the record type
            NodeList reminder_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Reminder_Records");
            Element reminder_recordsElement = null;
            if (reminder_records.getLength() == 1) {
                reminder_recordsElement = (Element) reminder_records.item(0);
            }
            // Step 3. Create a temporary node to store current reminder record
            // Step 3.1 Create a general node first
            Element reminderElement = recordsUploadingXMLManager.doc.createElement("Reminder");

            // Step 3.2 Different Reminder records have different parameters. For example,
            //          Blood Glucose reminders have parameter "GlucoseType", while Diet reminders have parameter "MealType"
            Element parameters = recordsUploadingXMLManager.doc.createElement("Parameters");

            // Step 3.3 Now we add the attribute "Reminder category"
            Element reminderType = recordsUploadingXMLManager.doc.createElement("ReminderType");

            switch (reminderEntity.reminderType) {
                case "Blood Glucose":
                    reminderType.setTextContent("1");
                    Element glucoseType = recordsUploadingXMLManager.doc.createElement("GlucoseType");

                    switch (reminderEntity.reminderContent) {
                        case "Before Breakfast":
                            glucoseType.setTextContent("0");
                            break;
                        case "After Breakfast":
                            glucoseType.setTextContent("1");
                            break;
                        case "Before Lunch":
                            glucoseType.setTextContent("2");
                            break;
                        case "After Lunch":
                            glucoseType.setTextContent("3");
                            break;
                        case "Before Dinner":
                            glucoseType.setTextContent("4");
                            break;
                        case "After Dinner":
                            glucoseType.setTextContent("5");
                            break;
                        case "Bedtime":
                            glucoseType.setTextContent("6");
                            break;
                        case "Other":
                            glucoseType.setTextContent("7");
                            break;
                    }
                    parameters.appendChild(glucoseType);
                    break;

                case "Exercise":
                    reminderType.setTextContent("2");
                    Element exerciseType = recordsUploadingXMLManager.doc.createElement("ExerciseType");
                    switch (reminderEntity.reminderContent) {
                        case "Light":
                            exerciseType.setTextContent("0");
                            break;
                        case "Moderate":
                            exerciseType.setTextContent("1");
                            break;
                        case "Vigorous":
                            exerciseType.setTextContent("2");
                            break;
                    }
                    parameters.appendChild(exerciseType);
                    break;

                case "Diet":
                    reminderType.setTextContent("3");
                    Element mealType = recordsUploadingXMLManager.doc.createElement("MealType");
                    switch (reminderEntity.reminderContent) {
                        case "Snack":
                            mealType.setTextContent("0");
                            break;
                        case "Breakfast":
                            mealType.setTextContent("1");
                            break;
                        case "Lunch":
                            mealType.setTextContent("2");
                            break;
                        case "Dinner":
                            mealType.setTextContent("3");
                            break;
                    }
                    parameters.appendChild(mealType);
                    break;
            }

            if (reminderElement != null) {
                // Associate UUID and add to the reminder node
                Element reminderUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
                reminderUUID.setTextContent(reminderEntity.UUID);
                reminderElement.appendChild(reminderUUID);


                // Associate reminder time
                Element reminderReminderTime = recordsUploadingXMLManager.doc.createElement("ReminderTime");
                reminderReminderTime.setTextContent(AlroRexConfiguration.formateUTCDate(reminderEntity.reminderCalendar));
                reminderElement.appendChild(reminderReminderTime);

                // Associate a recorded time
                Element reminderRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                reminderRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(reminderEntity.reminderCalendar));
                reminderElement.appendChild(reminderRecordedTime);

                // Add the repeat type to the record
                Element reminderRepeatType = recordsUploadingXMLManager.doc.createElement("RepeatType");
                reminderRepeatType.setTextContent(reminderEntity.repeatType.getValue()+"");
                reminderElement.appendChild(reminderRepeatType);

                // Add the parameter node and reminder type node into the Reminder
                reminderElement.appendChild(parameters);
                reminderElement.appendChild(reminderType);

                // Add this temporary node into the end of the record XML file so that enables queue-liked FIFO behavior
                if (reminder_recordsElement != null) {
                    reminder_recordsElement.appendChild(reminderElement);
                    String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                    recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
                }
            }
        }
        return true;
    }

    public boolean appendMedicationReminderEntityToUploadingFile(ReminderEntity reminderEntity,
                                                                 RecordMedicationEntity rme)
    throws IOException, ParserConfigurationException, SAXException {

        // Step 1. Open and read the current XML data file
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();

        if (recordsUploadingXMLManager.doc != null){
            // Step 2. Locate the correct node under the root node based on the record type
            NodeList reminder_records = recordsUploadingXMLManager.obtainRootElement().getElementsByTagName("Reminder_Records");
            Element reminder_recordsElement = null;
            if (reminder_records.getLength() == 1) {
                reminder_recordsElement = (Element) reminder_records.item(0);
            }
            // Step 3. Create a temporary node to store current reminder record
            // Step 3.1 Create a general node first
            Element reminderElement = recordsUploadingXMLManager.doc.createElement("Reminder");

            // Step 3.2 Medication reminders carry dose, unit, name, type and ID as parameters
            Element parameters = recordsUploadingXMLManager.doc.createElement("Parameters");

            // Step 3.3 Now we add the attribute "Reminder category"
            Element reminderType = recordsUploadingXMLManager.doc.createElement("ReminderType");

            switch (reminderEntity.reminderType) {
                case "Medication":
                    reminderType.setTextContent("0");
                    Element dose = recordsUploadingXMLManager.doc.createElement("Dose");
                    dose.setTextContent(rme.dose);
                    parameters.appendChild(dose);

                    Element unit = recordsUploadingXMLManager.doc.createElement("Unit");
                    unit.setTextContent(rme.doseUnits);
                    parameters.appendChild(unit);

                    Element name = recordsUploadingXMLManager.doc.createElement("MedicineName");
                    name.setTextContent(rme.name);
                    parameters.appendChild(name);

                    Element medicineType = recordsUploadingXMLManager.doc.createElement("MedicineType");
                    medicineType.setTextContent(rme.type);
                    parameters.appendChild(medicineType);


                    Element medicineID = recordsUploadingXMLManager.doc.createElement("MedicineID");
                    // The ID is only filled in for medicine types other than "0"
                    if (!rme.type.equals("0")) {
                        medicineID.setTextContent(rme.ID);
                    }
                    parameters.appendChild(medicineID);
                    break;
            }

            if (reminderElement != null) {

                // Associate UUID and add to the reminder node
                Element reminderUUID = recordsUploadingXMLManager.doc.createElement("Uuid");
                reminderUUID.setTextContent(reminderEntity.UUID);
                reminderElement.appendChild(reminderUUID);


                // Associate reminder time
                Element reminderReminderTime = recordsUploadingXMLManager.doc.createElement("ReminderTime");
                reminderReminderTime.setTextContent(AlroRexConfiguration.formateUTCDate(reminderEntity.reminderCalendar));
                reminderElement.appendChild(reminderReminderTime);

                // Associate a recorded time
                Element reminderRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                reminderRecordedTime.setTextContent(AlroRexConfiguration.formateUTCDate((reminderEntity.reminderCalendar)));
                reminderElement.appendChild(reminderRecordedTime);


                // Add the repeat type to the record
                Element reminderRepeatType = recordsUploadingXMLManager.doc.createElement("RepeatType");
                reminderRepeatType.setTextContent(reminderEntity.repeatType.getValue()+"");
                reminderElement.appendChild(reminderRepeatType);

                // Add the parameter node and reminder type node into the Reminder
                reminderElement.appendChild(parameters);
                reminderElement.appendChild(reminderType);

                // Add this temporary node into the end of the record XML file so that enables queue-liked FIFO behavior
                if (reminder_recordsElement != null) {
                    reminder_recordsElement.appendChild(reminderElement);
                    String xmlFileContent = recordsUploadingXMLManager.nodeToString(recordsUploadingXMLManager.root);
                    recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);
                }
            }
        }
        return true;
    }
}
