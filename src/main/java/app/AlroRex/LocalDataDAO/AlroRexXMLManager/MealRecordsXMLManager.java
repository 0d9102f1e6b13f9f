/*
 * Adds a recorded meal to the shared upload-queue XML held by a separate
 * RecordsUploadingXMLManager. The meal becomes a Meal_Record element containing a Food_Records
 * subtree followed by nutrient and metadata children. That element is attached under the upload
 * document's Meal_Records container. The upload manager's whole root is then serialized and
 * written back through that manager. The inherited doc and root of this class are loaded as well,
 * but every element is created in the upload manager's document.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MealRecordsXMLManager extends XMLManager {

    private Context context;
    /**
     * Owns the upload-queue document that receives the meal records; a new instance is made for
     * each MealRecordsXMLManager.
     */
    private RecordsUploadingXMLManager recordsUploadingXMLManager;

    public MealRecordsXMLManager(Context _context){
        context = _context;
        recordsUploadingXMLManager = new RecordsUploadingXMLManager(context);
    }

    /**
     * Always returns true. Nothing is written when the upload manager's doc is null.
     */
    public boolean appendMealRecordEntityToUploadQueue(RecordMealEntity mealEntity) throws IOException, ParserConfigurationException, SAXException {
        // The upload manager must be loaded first so that its doc and root are set before the
        // lookups below.
        recordsUploadingXMLManager.obtainRootElement();
        obtainRootElement();
        if (recordsUploadingXMLManager.doc != null) {

            // The container is picked up only when exactly one Meal_Records element exists; with
            // zero or several it stays null.
            NodeList diet_records = recordsUploadingXMLManager.root.getElementsByTagName("Meal_Records");
            Element meals_record = null;

            if(diet_records.getLength() == 1){
                meals_record =(Element)diet_records.item(0);
            }

            if (recordsUploadingXMLManager.root != null) {
                Element meal_record = recordsUploadingXMLManager.doc.createElement("Meal_Record");
                Element foodRecords = recordsUploadingXMLManager.doc.createElement("Food_Records");

                // A null food list yields an empty Food_Records element rather than skipping it.
                if(mealEntity.getFoodItemsInMeal() != null) {
                    int size = mealEntity.getFoodItemsInMeal().size();
                    for (int i = 0; i < size; i++){
                        FoodItemEntity foodItemEntity = mealEntity.getFoodItemsInMeal().get(i);

                        Element foodRecord = recordsUploadingXMLManager.doc.createElement("Food_Record");
                        Element foodItem = recordsUploadingXMLManager.doc.createElement("FoodItem");
                        Element foodItemID = recordsUploadingXMLManager.doc.createElement("FoodItemID");
                        Element servingSize = recordsUploadingXMLManager.doc.createElement("FoodItemServingSize");
                        Element measurementID = recordsUploadingXMLManager.doc.createElement("ServingSizeID");
                        Element foodItemType = recordsUploadingXMLManager.doc.createElement("FoodItemLogType");
                        Element foodItemPhoto = recordsUploadingXMLManager.doc.createElement("FoodItemPhoto");

                        // Reads the same list entry as foodItemEntity, fetched again by index.
                        foodItemID.setTextContent(mealEntity.getFoodItemsInMeal().get(i).ID);

                        foodItem.appendChild(foodItemID);

                        // FoodItem wraps only the ID; the other four elements are direct children
                        // of Food_Record.
                        foodRecord.appendChild(foodItem);

                        // Values are turned into text by concatenating with an empty string, so a
                        // portion size of 2 is stored as "2".
                        servingSize.setTextContent(foodItemEntity.portionSize+"");
                        measurementID.setTextContent(foodItemEntity.msrID + "");
                        foodItemType.setTextContent(foodItemEntity.foodItemType+"");

                        // A photo URL is kept only for the auto-estimate and manual log types.
                        // Other types still get an empty FoodItemPhoto element, so every
                        // Food_Record has the same five children.
                        if(foodItemEntity.foodItemType == AlroRexConfiguration.AUTOESTIMATE_LOGTYPE || foodItemEntity.foodItemType == AlroRexConfiguration.MANUAL_LOGTYPE){
                            foodItemPhoto.setTextContent(foodItemEntity.foodPhotoURL);
                        }else {
                            foodItemPhoto.setTextContent("");
                        }

                        // Child order in each Food_Record is FoodItem, ServingSizeID,
                        // FoodItemServingSize, FoodItemLogType, FoodItemPhoto; ServingSizeID comes
                        // before the serving size.
                        foodRecord.appendChild(measurementID);
                        foodRecord.appendChild(servingSize);
                        foodRecord.appendChild(foodItemType);
                        foodRecord.appendChild(foodItemPhoto);

                        foodRecords.appendChild(foodRecord);

                    }
                }

                // Food_Records is the first child of Meal_Record, ahead of the photo, nutrient and
                // metadata elements that follow.
                meal_record.appendChild(foodRecords);

                Element mealPhotoURLElement = recordsUploadingXMLManager.doc.createElement("MealPhoto");
                mealPhotoURLElement.setTextContent(mealEntity.getMealPhotoURL());
                meal_record.appendChild(mealPhotoURLElement);

                Element carbElement = recordsUploadingXMLManager.doc.createElement("Carb");
                carbElement.setTextContent(mealEntity.getCarbs()+"");
                meal_record.appendChild(carbElement);

                Element proElement = recordsUploadingXMLManager.doc.createElement("Pro");
                proElement.setTextContent(mealEntity.getPros()+"");
                meal_record.appendChild(proElement);

                Element fatElement = recordsUploadingXMLManager.doc.createElement("Fat");
                fatElement.setTextContent(mealEntity.getFats()+"");
                meal_record.appendChild(fatElement);

                Element calsElement = recordsUploadingXMLManager.doc.createElement("Cals");
                calsElement.setTextContent(mealEntity.getCalories()+"");
                meal_record.appendChild(calsElement);

                Element firberElement = recordsUploadingXMLManager.doc.createElement("Fibre");
                firberElement.setTextContent(mealEntity.getFibre()+"");
                meal_record.appendChild(firberElement);

                Element mealEnterTypeElement = recordsUploadingXMLManager.doc.createElement("MealEnterType");
                mealEnterTypeElement.setTextContent(mealEntity.getMealEnterType()+"");
                meal_record.appendChild(mealEnterTypeElement);

                Element mealTypeElement = recordsUploadingXMLManager.doc.createElement("MealType");
                mealTypeElement.setTextContent(mealEntity.getMealType()+"");
                meal_record.appendChild(mealTypeElement);

                // The entity's UUID is stored under the tag DeviceMealID.
                Element UUIDElement = recordsUploadingXMLManager.doc.createElement("DeviceMealID");
                UUIDElement.setTextContent(mealEntity.getUUID());
                meal_record.appendChild(UUIDElement);

                Element mealNameElement = recordsUploadingXMLManager.doc.createElement("MealName");
                mealNameElement.setTextContent(mealEntity.getMealName());
                meal_record.appendChild(mealNameElement);

                Element mealScoreElement = recordsUploadingXMLManager.doc.createElement("MealScore");
                mealScoreElement.setTextContent(mealEntity.getMealScore()+"");
                meal_record.appendChild(mealScoreElement);

                Element mealsRecordedTime = recordsUploadingXMLManager.doc.createElement("RecordedTime");
                mealsRecordedTime.setTextContent(mealEntity.getMealTime());
                meal_record.appendChild(mealsRecordedTime);

                Element mealNote = recordsUploadingXMLManager.doc.createElement("Note");
                mealNote.setTextContent(mealEntity.getNote());
                meal_record.appendChild(mealNote);

                if (recordsUploadingXMLManager.root != null) {

                    // Attaches the meal under the single Meal_Records container found earlier.
                    meals_record.appendChild(meal_record);

                    // Uses this class's inherited nodeToString on the upload manager's root, then
                    // writes through the upload manager, so only the upload file changes.
                    String xmlFileContent = nodeToString(recordsUploadingXMLManager.root);
                    recordsUploadingXMLManager.writeContentStringToXMLFile(xmlFileContent);

                }
            }
        }
        return true;
    }
}
