/*
 * Keeps app settings and per-user values in a private SharedPreferences file named "AlroRex", with
 * one typed setter and getter per key. Every accessor first checks that the file has been opened.
 * Setters open an editor, write one key and commit at once. Getters return a per-key default when
 * the key is absent and a separate fallback when no file is open. Point values are handled apart:
 * a new PointRulesXMLManager supplies the rule list on each call, and each rule's name becomes an
 * integer key in the same file.
 */
package app.AlroRex.Main;

import android.content.Context;
import android.content.SharedPreferences;

import app.AlroRex.LocalDataDAO.Entities.PointsRuleEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileInsulinEntity;
import app.AlroRex.Points.PointRulesXMLManager;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexPreference {
    /**
     * Static, so every instance shares it. The latest constructor given a non-null Context sets
     * it, and an instance built with a null Context still reads and writes through a file an
     * earlier instance opened, if any. Until one is opened, setters do nothing and getters return
     * their fallbacks.
     */
    private static SharedPreferences sharedPref;
    /**
     * Also static and shared; each setter replaces it with a fresh editor just before writing, so
     * no pending edits carry over between calls.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Used only by obtainPointRules; when it is null, every point method sees no rules.
     */
    private Context context;

    /**
     * Removes every key in the file, including point values stored under rule names and the
     * insulin flags read by checkIfInsulinSelected, so every getter falls back to its default
     * afterwards.
     */
    public void clear(){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.clear();
            editor.commit();
        }
    }
    /**
     * Every instance opens the same file name in MODE_PRIVATE, so all instances see the same
     * values and only this app can read them.
     */
    public AlroRexPreference(Context _context){
        this.context = _context;
        if(context != null)
            sharedPref = context.getSharedPreferences("AlroRex", Context.MODE_PRIVATE);
    }

    public void setProfileID(String profileID){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("ProfileID", profileID);
            editor.commit();
        }
    }

    /**
     * Returns an empty string both when nothing was saved and when no file is open, so callers
     * cannot tell the two apart.
     */
    public String getProfileID(){
        if(sharedPref != null)
            return sharedPref.getString("ProfileID", "");
        return "";
    }

    public void setEmail(String email){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("Email", email);
            editor.commit();
        }
    }

    public String getEmail(){
        if(sharedPref != null)
            return sharedPref.getString("Email", "");
        return "";
    }

    public void setCurrentDate(String currentDate){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("CurrentDate", currentDate);
            editor.commit();
        }
    }

    /**
     * A missing key yields "--" while a closed file yields an empty string, so a check against
     * "--" only detects the first case.
     */
    public String getRegistrationID(){
        if(sharedPref != null)
            return sharedPref.getString("RegistrationID", "--");
        return "";
    }

    public void setRegistrationID(String RegistrationID){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("RegistrationID", RegistrationID);
            editor.commit();
        }
    }

    /**
     * Same split as getRegistrationID: "--" when no date was saved, an empty string when no file
     * is open.
     */
    public String getCurrentDate(){
        if(sharedPref != null)
            return sharedPref.getString("CurrentDate", "--");
        return "";
    }

    /**
     * commit writes before returning and its boolean result is not checked; every setter in this
     * class follows this pattern.
     */
    public void setStepTarget(int stepTarget){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("stepTarget", stepTarget);
            editor.commit();
        }
    }

    public int getStepTarget(){
        if(sharedPref != null)
            return sharedPref.getInt("stepTarget", 0);
        return 0;
    }

    public int getWeeklyStepValue(){
        if(sharedPref != null)
            return sharedPref.getInt("weeklyStepValue", 0);
        return 0;
    }

    public void setWeeklyStepValue(int weeklyStepValue){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("weeklyStepValue", weeklyStepValue);
            editor.commit();
        }
    }

    public int getModerateExerciseWeeklyValue(){
        if(sharedPref != null)
            return sharedPref.getInt("ModerateExerciseValue", 0);
        return 0;
    }

    public void setModerateExerciseWeeklyValue(int moderateExerciseMinutes){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("ModerateExerciseValue", moderateExerciseMinutes);
            editor.commit();
        }
    }

    public int getModerateExerciseWeeklyTarget(){
        if(sharedPref != null)
            return sharedPref.getInt("ModerateExerciseTarget", 0);
        return 0;
    }

    public void setModerateExerciseWeeklyTarget(int moderateExerciseMinutes){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("ModerateExerciseTarget", moderateExerciseMinutes);
            editor.commit();
        }
    }


    public void setGlobalUnit(String globalUnit){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("GlobalUnit", globalUnit);
            editor.commit();
        }
    }

    /**
     * Defaults to "Metric" when no unit was saved, but returns an empty string when no file is
     * open.
     */
    public String getGlobalUnit(){
        if(sharedPref != null)
            return sharedPref.getString("GlobalUnit", "Metric");
        return "";
    }

    /**
     * getTargetCalories reads this key back with a default of 0, and getDailyCalorieBalance adds
     * it to the offset when no balance is stored.
     */
    public void setTargetCalories(float targetCalories){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("TargetCalories", targetCalories);
            editor.commit();
        }
    }

    public void 	setTotalMedicineReminderNumber(float 	totalNumber){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("TotalMedicineReminderNumber",totalNumber);
            editor.commit();
        }
    }

    /**
     * This count and the taken count both read as 1 when the key is unset, but as 0 when no file
     * is open.
     */
    public float 	getTotalMedicineReminderNumber(){
        if(sharedPref != null)
            return sharedPref.getFloat("TotalMedicineReminderNumber", 1);
        return 0;
    }

    public float getTargetCalories(){
        if(sharedPref != null)
            return sharedPref.getFloat("TargetCalories", 0);
        return 0;
    }

    public void 	setTakenMedicineReminderNumber(float 	takenMedicineReminderNumber){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("TakenMedicineReminderNumber",takenMedicineReminderNumber);
            editor.commit();
        }
    }

    public float 	getTakenMedicineReminderNumber(){
        if(sharedPref != null)
            return sharedPref.getFloat("TakenMedicineReminderNumber", 1);
        return 0;
    }

    public void setBGUnit(String BGUnit){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("BGUnit", BGUnit);
            editor.commit();
        }
    }

    /**
     * Defaults to "mmol/L" when unset; an empty string when no file is open.
     */
    public String getBGUnit(){
        if(sharedPref != null)
            return sharedPref.getString("BGUnit", "mmol/L");
        return "";
    }

    /**
     * Written under the key "TotalCalories", which is separate from the "TargetCalories" key read
     * by getTargetCalories.
     */
    public void setExerciseDailyCalories(float dailyCalories){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("TotalCalories", dailyCalories);
            editor.commit();
        }
    }

    /**
     * Read and write are two separate steps: a stored 4 becomes 5, and an unset counter becomes 1.
     * With no file open the read gives 0 and the write is skipped, so nothing changes.
     */
    public void updateLoginTimes(){
        int logInTimes = getLogInTime();
        setLogInTime(logInTimes + 1);
    }

    public void setDiabeticCondition(boolean diabeticCondition){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("DiabeticCondition", diabeticCondition);
            editor.commit();
        }
    }

    public boolean getDiabeticCondition(){
        if(sharedPref != null)
            return sharedPref.getBoolean("DiabeticCondition", false);
        return false;
    }

    public void setIsShowPedometerOpenDialog(boolean openPedometer){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("OpenPedometer", openPedometer);
            editor.commit();
        }
    }

    /**
     * On an open file this is true until false is stored, so the dialog flag starts on; without a
     * file it returns false.
     */
    public boolean getIsShowPedometerOpenDialog(){
        if(sharedPref != null)
            return sharedPref.getBoolean("OpenPedometer", true);
        return false;
    }

    public void setIsResetMacroNutrientXML(boolean resetNewMealScore){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("ResetNutrientXML", resetNewMealScore);
            editor.commit();
        }
    }

    public boolean getIsResetMacroNutrientXML(){
        if(sharedPref != null)
            return sharedPref.getBoolean("ResetNutrientXML", true);
        return false;
    }

    public void setIsRemoveInputSelection(boolean removeInputSelection){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("RemoveInputSelection", removeInputSelection);
            editor.commit();
        }
    }

    public boolean getIsRemoveInputSelection(){
        if(sharedPref != null)
            return sharedPref.getBoolean("RemoveInputSelection", true);
        return false;
    }

    public void setShowDietRecordTip(boolean dietRecordTip){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("ShowDietRecordTip", dietRecordTip);
            editor.commit();
        }
    }

    /**
     * Returns true both when unset and when no file is open, unlike most boolean getters here.
     */
    public boolean getShowDietRecordTip(){
        if(sharedPref != null)
            return sharedPref.getBoolean("ShowDietRecordTip", true);
        return true;
    }
    public boolean 	getMealReminder(){
        if(sharedPref != null)
            return sharedPref.getBoolean("MealReminder", false);
        return false;
    }

    public void 	setMealReminder(boolean mealReminder){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("MealReminder",mealReminder);
            editor.commit();
        }
    }

    public boolean 	getDataRemover(){
        if(sharedPref != null)
            return sharedPref.getBoolean("DataRemover", true);
        return true;
    }

    public void 	setDataRemover(boolean dataRemover){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("DataRemover",dataRemover);
            editor.commit();
        }
    }
    public void setLogInTime(int logInTime){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("LogInTime",logInTime);
            editor.commit();
        }
    }

    public int getLogInTime(){
        if(sharedPref != null)
            return sharedPref.getInt("LogInTime", 0);
        return 0;
    }

    public void setLogInState(boolean logInState){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("LogInState", logInState);
            editor.commit();
        }
    }

    public void setDOBSkip(boolean skip){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("DOBSkip", skip);
            editor.commit();
        }
    }

    public boolean 	getDOBSKip(){
        if(sharedPref != null)
            return sharedPref.getBoolean("DOBSkip", false);
        return false;
    }

    public void setAccessTimes(int accessTimes){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("AccessTimes", accessTimes);
            editor.commit();
        }
    }
    public int getAccessTimes(){
        if(sharedPref != null)
            return sharedPref.getInt("AccessTimes", 0);
        return 0;
    }
    public void 	setA1CSkip(boolean skip){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("A1CSkip", skip);
            editor.commit();
        }
    }

    public boolean 	getA1CSKip(){
        if(sharedPref != null)
            return sharedPref.getBoolean("A1CSkip", false);
        return false;
    }


    public void setWeightSkip(boolean skip){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putBoolean("WeightSkip", skip);
            editor.commit();
        }
    }


    public boolean 	getWeightSKip(){
        if(sharedPref != null)
            return sharedPref.getBoolean("WeightSkip", false);
        return false;
    }

    /**
     * Returns null when the context is null or when the parser throws a configuration, SAX or I/O
     * exception. Those exceptions are only printed, so callers must check for null, as the three
     * point methods below do.
     */
    public ArrayList<PointsRuleEntity> obtainPointRules(){
        ArrayList<PointsRuleEntity> pointsRuleEntities = null;
        if(this.context != null) {
            PointRulesXMLManager pointRulesXMLManager = new PointRulesXMLManager(this.context);
            try {
                pointsRuleEntities = pointRulesXMLManager.getPointRules();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pointsRuleEntities;
    }

    /**
     * Stores each rule's pointValue under its pointRuleName, one commit per rule. Rules A=10 and
     * B=5 leave keys A=10 and B=5, whatever those keys held before. Rule names share the file with
     * the fixed keys above, so a rule name must not equal one of them. If the rules cannot be
     * loaded, nothing is written.
     */
    public void resetDailyPointScheme(){
        ArrayList<PointsRuleEntity> pointsRuleEntities = obtainPointRules();
        if(pointsRuleEntities != null) {
            for (PointsRuleEntity pointsRuleEntity : pointsRuleEntities) {
                if(sharedPref != null) {
                    editor = sharedPref.edit();
                    editor.putInt(pointsRuleEntity.pointRuleName, pointsRuleEntity.pointValue);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Sets to 0 the stored value of every rule whose name equals entryName; names not in the rule
     * list are left alone. pointValue is never reassigned, so the result is 0 in every case.
     */
    public int clearPointValue(String entryName){
        int pointValue = 0;
        ArrayList<PointsRuleEntity> pointsRuleEntities = obtainPointRules();
        if(pointsRuleEntities != null) {
            for (PointsRuleEntity pointsRuleEntity : pointsRuleEntities) {
                if (pointsRuleEntity.pointRuleName.equals(entryName)){
                    if(sharedPref != null) {
                        editor = sharedPref.edit();
                        editor.putInt(pointsRuleEntity.pointRuleName, 0);
                        editor.commit();
                    }
                }
            }
        }
        return pointValue;
    }

    /**
     * Reads the stored int only when entryName appears in the rule list, so an unknown name
     * returns 0 without reading the file. A known rule not yet written by resetDailyPointScheme
     * also reads as 0, not as its configured pointValue.
     */
    public int getPointValue(String entryName){
        int pointValue = 0;
        ArrayList<PointsRuleEntity> pointsRuleEntities = obtainPointRules();
        if(pointsRuleEntities != null) {
            for (PointsRuleEntity pointsRuleEntity : pointsRuleEntities) {
                if (pointsRuleEntity.pointRuleName.equals(entryName)){
                    if(sharedPref != null) {
                        pointValue = sharedPref.getInt(entryName, 0);
                    }
                }
            }
        }
        return pointValue;
    }

    /**
     * Returns true when any insulin's ID key holds the int 1. For example, stored values 0, 1 and
     * 0 give true, and an empty list gives false. The loop never exits early, so every ID is read.
     * The list must be non-null while a file is open. getInt throws ClassCastException if an ID
     * names a key stored with another type.
     */
    public boolean checkIfInsulinSelected(ArrayList<ProfileInsulinEntity> insulins){
        boolean isSelected = false;
        if(sharedPref != null) {
            for(ProfileInsulinEntity profileInsulinEntity : insulins){
                if(sharedPref.getInt(profileInsulinEntity.ID, 0) == 1)
                    isSelected = true;
            }
        }
        return isSelected;
    }

    public void setDailyCalorieBalance(float dailyCalorieBalance){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("DailyCalorieBalance", dailyCalorieBalance);
            editor.commit();
        }
    }

    /**
     * Until a balance is saved, the value is derived from the target plus its offset: a target of
     * 1800 and an offset of -200 give 1600. The default is recomputed on each call, so changing
     * the target or offset moves it until setDailyCalorieBalance stores a value.
     */
    public float getDailyCalorieBalance(){
        if(sharedPref != null)
            return sharedPref.getFloat("DailyCalorieBalance", getTargetCalories() + getTargetCaloriesOffset());
        return 0;
    }

    public void 	setTargetCaloriesOffset(float targetCaloriesOffset){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putFloat("TargetCaloriesOffset", targetCaloriesOffset);
            editor.commit();
        }
    }

    public float 	getTargetCaloriesOffset(){
        if(sharedPref != null)
            return sharedPref.getFloat("TargetCaloriesOffset", 0);
        return 0;
    }

    public void setActivityLevel(String activityLevel){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putString("ActivityLevel", activityLevel);
            editor.commit();
        }
    }

    /**
     * Returns the string "1.2" both when unset and when no file is open, so callers get the same
     * value in both cases.
     */
    public String getActivityLevel(){
        if(sharedPref != null)
            return sharedPref.getString("ActivityLevel", "1.2");
        return "1.2";
    }

    public void setLocale(int locale){
        if(sharedPref != null) {
            editor = sharedPref.edit();
            editor.putInt("Locale", locale);
            editor.commit();
        }
    }

    public int getLocale(){
        if(sharedPref != null)
            return sharedPref.getInt("Locale", 0);
        return 0;
    }
}
