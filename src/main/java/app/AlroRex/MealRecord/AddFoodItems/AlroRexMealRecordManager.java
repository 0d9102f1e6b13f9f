/*
 * Keeps the state of a meal being recorded: the meal entity, its photo, and a list of nutrient
 * estimate entities loaded from an XML asset for a meal type. Callers first call
 * initMacroNutrientEstimateEntities to store the meal type and load the list. They then set a
 * RecordMealEntity and call updateNutrientsEntitiesFromMealEntity, which copies each nutrient
 * value into its estimate entity and recomputes the total score deduction. Loading and scoring
 * share the mealType field, so scores use whichever type was last stored.
 */
package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.graphics.Bitmap;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.Main.AlroRexPreference;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexMealRecordManager {

    /**
     * Sum of all entities' score deductions, capped at 100 and recomputed from zero on every
     * update.
     */
    private float totalScoreDeduction = 0;
    private Bitmap mealPhotoBitMap;
    private RecordMealEntity recordMealEntity;
    private MacroNutrientEstimateXMLManager macroNutrientEstimateXMLManager;

    private ArrayList<MacroNutritionEstimateEntity> macroNutritionEntities;
    /**
     * Passed to the XML manager when loading or updating estimates; it has no setter, so it stays
     * 1.
     */
    private int logType = 1;
    private String mealName = "";
    private boolean mealUpdate;
    private Context context;
    private String TAG = "GGMRM";
    private int mealType;
    private String mealPhotoURL;

    /**
     * Starts with an empty estimate list, so updates made before initMacroNutrientEstimateEntities
     * iterate nothing and leave the total at 0.
     */
    public AlroRexMealRecordManager(Context _context, AlroRexPreference sharedPref){
        this.context = _context;
        this.macroNutritionEntities = new ArrayList<MacroNutritionEstimateEntity>();
        this.macroNutrientEstimateXMLManager = new MacroNutrientEstimateXMLManager(this.context, sharedPref);
    }

    /**
     * Once a meal entity is set, its name wins; the mealName field is used only while
     * recordMealEntity is null.
     */
    public String getMealName() {
        if(this.recordMealEntity!=null)
            return this.recordMealEntity.getMealName();
        else
            return this.mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    /**
     * recordMealEntity must be set whenever the list is non-empty; each entity is matched by name,
     * and names not listed below get 0 as their value.
     */
    public void updateNutrientsEntitiesFromMealEntity(){

        for(MacroNutritionEstimateEntity macroNutritionEstimateEntity:macroNutritionEntities) {
            float nutritionValue=0;
            if(macroNutritionEstimateEntity.getNutritionName().equals("Carbs")) {
                nutritionValue = this.recordMealEntity.getCarbs();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("Fats")) {
                nutritionValue = this.recordMealEntity.getFats();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("Protein")) {
                nutritionValue = this.recordMealEntity.getPros();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("Calories")) {
                nutritionValue = this.recordMealEntity.getCalories();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("Fiber")) {
                nutritionValue = this.recordMealEntity.getFibre();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("UnHealthyFat")) {
                nutritionValue = this.recordMealEntity.getUnhealthyFat();
            }
            if(macroNutritionEstimateEntity.getNutritionName().equals("Sodium")) {
                nutritionValue = this.recordMealEntity.getSodium();
            }
            // Sugar is expressed as a share of carbs, so 10 g of sugar over 40 g of carbs gives
            // 0.25; zero carbs yields 0 instead of the NaN or Infinity that float division would
            // give.
            if(macroNutritionEstimateEntity.getNutritionName().equals("SugarRatio")) {
                if(this.recordMealEntity.getCarbs()!=0)
                    nutritionValue = this.recordMealEntity.getSugar()/this.recordMealEntity.getCarbs();
                else
                    nutritionValue = 0;
            }
            macroNutritionEstimateEntity.setCurrentNutritionValue(nutritionValue);
            macroNutritionEstimateEntity.calculateNutritionBarRatio();
            macroNutritionEstimateEntity.calculateMealScoreDeduction(this.mealType);
        }
        // updateScoreFromEntities recalculates each entity's bar ratio and deduction again before
        // summing, so the total reflects the values just set.
        updateScoreFromEntities();
    }

    public ArrayList<MacroNutritionEstimateEntity> getMacroNutritionEntities() {
        return macroNutritionEntities;
    }

    /**
     * Deductions of 30, 50 and 40 sum to 120 and are capped to 100; there is no lower bound, so
     * negative deductions would lower the total.
     */
    public void updateScoreFromEntities(){
        totalScoreDeduction = 0;
        for(MacroNutritionEstimateEntity macroNutritionEstimateEntity: macroNutritionEntities){
            macroNutritionEstimateEntity.calculateNutritionBarRatio();
            macroNutritionEstimateEntity.calculateMealScoreDeduction(this.mealType);
            totalScoreDeduction = totalScoreDeduction + macroNutritionEstimateEntity.getScoreDeduction();
        }
        if(totalScoreDeduction >=100){
            totalScoreDeduction = 100;
        }
    }

    /**
     * Parse failures are only printed; the list is still taken from the XML manager afterwards,
     * whatever it then holds.
     */
    public void initMacroNutrientEstimateEntities(int mealType){
        this.mealType = mealType;
        try {
            macroNutrientEstimateXMLManager.generateMacroNutrientEstimates(mealType, this.logType);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setMacroNutritionEntities(macroNutrientEstimateXMLManager.getMacroNutritionEntities());
    }


    /**
     * Unlike init, this does not store mealType, so later score calculations keep using the type
     * stored before.
     */
    public void updateMacroNutrientEstimateEntities(int mealType){

        try {
            macroNutrientEstimateXMLManager.updateMacroNutrientEstimates(mealType, this.logType);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setMacroNutritionEntities(macroNutrientEstimateXMLManager.getMacroNutritionEntities());
    }


    public String getMealPhotoURL() {
        return this.mealPhotoURL;
    }

    public void setMealPhotoURL(String mealPhotoURL) {
        this.mealPhotoURL = mealPhotoURL;
    }

    public int getLogType() {
        return logType;
    }

    public float getTotalScoreDeduction() {
        return totalScoreDeduction;
    }

    public RecordMealEntity getRecordMealEntity() {
        return recordMealEntity;
    }

    public void setRecordMealEntity(RecordMealEntity recordMealEntity) {
        this.recordMealEntity = recordMealEntity;
    }

    /**
     * The list reference is stored as given, and getMacroNutritionEntities returns that same list,
     * so callers change the manager's entities directly.
     */
    public void setMacroNutritionEntities(ArrayList<MacroNutritionEstimateEntity> macroNutritionEntities) {
        this.macroNutritionEntities = macroNutritionEntities;
    }

    public Bitmap getMealPhotoBitMap() {
        return mealPhotoBitMap;
    }

    public void setMealPhotoBitMap(Bitmap mealPhotoBitMap) {
        this.mealPhotoBitMap = mealPhotoBitMap;
    }

    public boolean isMealUpdate() {
        return mealUpdate;
    }

    public void setMealUpdate(boolean mealUpdate) {
        this.mealUpdate = mealUpdate;
    }

    public int getMealType() {
        return mealType;
    }

    public void setMealType(int mealType) {
        this.mealType = mealType;
    }
}
