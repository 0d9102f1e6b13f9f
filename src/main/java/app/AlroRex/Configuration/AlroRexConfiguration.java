/*
 * Holds app-wide constants and static helpers used across screens: storage paths, XML file names,
 * date and number formats, health thresholds, goal values and HTML warning snippets. Most helpers
 * depend only on their arguments and the context's resources and locale. setTargetCaloriesForUsers
 * writes through the passed preference object, and convertExerciseTypesToExternalizedStrins
 * rewrites the passed entities in place. Picker values are joined by assembleLocalePickerValue
 * with a locale-specific separator and read back as floats by parseLocacleFloat. The date format
 * fields are single shared instances created when the class loads.
 */
package app.AlroRex.Configuration;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.BMR.BMRRulesXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class AlroRexConfiguration {

    // Package name and file paths
    public static final String packageName = "com.AlroRex.GlucoGuideplus";
    /**
     * Every path below appends directly to this root with no separator in between, so the root
     * must end with a path separator for the results to name directories inside it.
     */
    static final public String ROOT_FILE_PATH = AlroRexBuildSpecificConfiguration.ROOT_FILE_PATH;
    static final public String External_FILE_PATH = ROOT_FILE_PATH + "XMLs";
    static final public String External_Meal_PATH = ROOT_FILE_PATH + "static/user_photo";
    /**
     * Holds the same directory as External_Meal_PATH, so meal photos and other user photos share
     * one folder.
     */
    static final public String External_Photo_PATH = ROOT_FILE_PATH + "static/user_photo";
    static final public String External_AUDIO_PATH = ROOT_FILE_PATH + "static/user_audio";

    // Web portal url
    public static String AlroRexWebPortal = "https://api.portal.example/";

    static public final String FOOD_DB_NAME = "gg_fooddb_20151123.db";

    // XML files
    static final public String BGTIMES_FILE_NAME = "bgtimes.xml";
    static final public String POINT_RULE_FILE_NAME = "points.xml";
    static final public String BMR_FILE_NAME = "bmr.xml";
    static final public String MACRONUTRIENT_FILE_NAME = "macronutrientestimation.xml";
    static final public String MEALSCORE_FILE_NAME = "mealscoring.xml";
    static final public String MEDICINE_FILE_NAME = "medicine.xml";
    static final public String FEATUREINPUTS_FILE_NAME = "features_input.xml";

    // Number formatter
    static public final DecimalFormat floatFormat = new DecimalFormat("#.#");
    /**
     * "#,###" groups thousands and drops any fraction, so 12345.6 prints as 12,346 in an English
     * default locale.
     */
    static public final DecimalFormat bigNumberFormatter = new DecimalFormat("#,###");

    // Photos
    public static final String MEAL_PHOTO_Prefix = "images/";
    /**
     * Both photo prefixes hold the same value, so meal and note photo paths built from them share
     * one prefix.
     */
    public static final String NOTE_PHOTO_Prefix = "images/";

    // Date formats
    static public final SimpleDateFormat meal_photo_df = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * These timestamp patterns run year first down to the second, so their strings sort in time
     * order. Locale and zone are the defaults when the class loads.
     */
    static public final SimpleDateFormat note_photo_df = new SimpleDateFormat("yyyyMMdd_HHmmss");
    static public final SimpleDateFormat note_audio_df = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * dateDF also drives the new-day check in setTargetCaloriesForUsers, which compares today's
     * dateDF string with the stored one. Changing this pattern changes the stored format and
     * causes one reset on the next call.
     */
    static public final SimpleDateFormat dateDF = new SimpleDateFormat(
            "EEE, MMM-dd, yyyy");
    static public final SimpleDateFormat timeDF = new SimpleDateFormat("h:mm a");
    static public final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");
    static public final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    static public final SimpleDateFormat prettyDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
    /**
     * HH:mm:ss uses 24-hour fields, so string order matches time order within a day.
     */
    static public final SimpleDateFormat sortableTimeFormat = new SimpleDateFormat("HH:mm:ss");
    static public final SimpleDateFormat exerciseDateFormat = new SimpleDateFormat("HH:mm EEE, MMM-dd, yyyy");

    // Food web interfaces
    public static final String FoodItem_Web_Interface = "foods/item/";
    public static final String FoodItem_Auto_Complete = "foods/autocomplete/";
    public static final String Food_Web_Interface = "foods/search/";

    /**
     * Parses text such as yyyy-MM-ddTHH:mm:ss followed by an RFC 822 offset like +0000; the offset
     * in the text decides the resulting instant. Text without the offset, or otherwise not
     * matching, throws ParseException.
     */
    public static Date parseUTCString(String UTCString) throws ParseException {
        TimeZone tz = TimeZone.getDefault();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        df.setTimeZone(tz);
        return df.parse(UTCString);
    }

    /**
     * With no offset in the pattern, the fields are read as wall-clock time in the device's
     * default time zone.
     */
    public static Date parseUTCStringWithoutTimeZone(String UTCString) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.parse(UTCString);
    }

    /**
     * Writes the instant as local wall time followed by the local offset. parseUTCString reads
     * that back to the same instant, to the second.
     */
    public static String formateUTCDate(Date now) {
        TimeZone tz = TimeZone.getDefault();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        df.setTimeZone(tz);
        return df.format(now);
    }

    /**
     * The offset is dropped, so the output maps back to the same instant through
     * parseUTCStringWithoutTimeZone only on a device in the same time zone.
     */
    public static String formatUTCDateWithoutTimeZone(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(date);
    }

    /**
     * Date only, in the default time zone, with no time or offset.
     */
    public static String formatDateOnly(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    // wheel values
    static public final int intMax = 99999;
    /**
     * Bounds for validatedIntegerParser and validatedFloatParser. Wheel values outside 0 to 99999
     * are clamped to the nearest bound, not rejected.
     */
    static public final int intMin = 0;
    static public final float floatMax = 99999;
    static public final float floatMin = 0;

    // Step and exercise goals
    static public final int dailyStepGoal = 7500;
    static public final int walkingStepMinute = 76;
    static public final int weeklyExerciseGoal = 150;
    /**
     * Equals five times dailyStepGoal: 5 × 7500 = 37500.
     */
    static public final int weeklyStepGoal = 37500;

    /**
     * Clamp bounds for validatedDosageParser, lower at the top than floatMax.
     */
    static public final float dosageMax = 5000;
    static public final float dosageMin = 0;

    // Tutorial URLs
    static public final String TOTORIAL_WEBPAGE_URL_EN = "https://tutorial.example/guide_En.html";
    static public final String TOTORIAL_WEBPAGE_URL_FR = "https://tutorial.example/guide_Fr.html";
    static public final String TUTORIAL_YOUTUBE_URL = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";

    // Low BG Pop Up Warning message
    public static String CDAWebSite = "<a href='http://www.diabetes.ca/'>CDA</a>";
    /**
     * The warning texts contain HTML anchor and line-break tags. The mg/dl thresholds match the
     * mmol/L ones through convertBGMMOLToMGDL: 4.0 × 18.0182 ≈ 72 and 10 × 18.0182 ≈ 180.
     */
    public static String lowBGWarningInfoMetric =
            "Excerpt from "
            + "<a href='http://www.diabetes.ca/diabetes-and-you/healthy-living-resources/blood-glucose-insulin/lows-highs-blood-glucose-levels'>CDA</a>"
            + ": Your blood glucose reading appears low (less than 4.0 mmol/L). Eat or drink 15 grams of carbohydrate to resolve. <br/>" +
            " Seek medical attention if blood glucose level remains low.";

    // High BG Pop Up Warning Message
    public static String highBGWarningInfoMetric =
            "Excerpt from "
            + "<a href='http://www.diabetes.ca/diabetes-and-you/healthy-living-resources/blood-glucose-insulin/lows-highs-blood-glucose-levels'>CDA</a>"
            + ": Your blood glucose reading appears high (larger than 10 mmol/L). Monitor and adjust meal plan and physical activity. <br/>"
            +  " Seek medical advice if blood glucose level remains high.";
    // Low BG Pop Up Warning Message (mg/dl)
    public static String lowBGWarningInfoMGDL =
            "Excerpt from "
                    + "<a href='http://www.diabetes.ca/diabetes-and-you/healthy-living-resources/blood-glucose-insulin/lows-highs-blood-glucose-levels'>CDA</a>"
                    + ": Your blood glucose reading appears low (less than 72 mg/dl). Eat or drink 15 grams of carbohydrate to resolve. <br/>" +
                    " Seek medical attention if blood glucose level remains low.";

    // High BG Pop Up Warning Message (mg/dl)
    public static String highBGWarningInfoMGDL =
            "Excerpt from "
                    + "<a href='http://www.diabetes.ca/diabetes-and-you/healthy-living-resources/blood-glucose-insulin/lows-highs-blood-glucose-levels'>CDA</a>"
                    + ": Your blood glucose reading appears high (larger than 180 mg/dl). Monitor and adjust meal plan and physical activity. <br/>"
                    +  " Seek medical advice if blood glucose level remains high.";
    public static String ADAWebSite = "<a href='http://www.diabetes.org'>ADA</a>";
    public static String ACSMWebSite = "<a href='http://www.acsm.org/'>ACSM</a>";
    /**
     * In the meal split described here, three meals at 25% each use 75% of the target, leaving 25%
     * for all snacks combined, so the parts sum to 100%.
     */
    public static String BMRWebSite = "Your recommended daily intake is calculated based on your profile, more details can be found in: <br/>"
            + "<a href='https://www.acefitness.org/certifiednewsarticle/2882/resting-metabolic-rate-best-ways-to-measure-it-and/'>"
            + "Harris-Benedict equation"
            + "</a> <br/> <br/>"
            + "We recommend for each day you have three meals with equal calories (25% of the daily target calories), and 3 snacks with a total of 25% of the daily target calories. You can modify the setting here. <br/>";


    // Duration constants
    static final public long dayInMilisecs = 1000 * 60 * 60 * 24;
    /**
     * Both durations are computed in int arithmetic before widening to long; 86,400,000 and
     * 3,600,000 fit, but a span such as 30 days written the same way would overflow first.
     */
    static final public long hourInMills = 1000 * 60 * 60;

    // Text color format
    public static String textColorSuffix = "</font>";
    /**
     * Each colored prefix opens a font tag that textColorSuffix closes; colorFormatPointStatement
     * wraps a matched phrase as prefix + phrase + suffix.
     */
    public static String redTextPrefix = "<font color='#D64541'>";
    public static String yellowTextPrefix = "<font color='#D35400'>";

    public static final int ratingLogInTime = 10;

    // feature inputs
    public static final int organizationInputFragmentIndex = 0;
    public static final int featureSelectionInputFragmentIndex = 1;

    // exercise intensity values
    static public final int LightExerciseValue = 87;
    static public final int ModerateExerciseValue = 133;

    // log types
    public static final int AUTOESTIMATE_LOGTYPE = 0;
    public static final int SEARCH_LOGTYPE = 1;
    public static final int BARCODE_LOGTYPE = 2;
    public static final int MANUAL_LOGTYPE = 3;

    // food database sources
    public static final int FAT_SECRET = 4;
    /**
     * The food-source codes 4 and 5 continue after the log types 0 to 3, so no value belongs to
     * both groups.
     */
    public static final int NUTIRTIONX = 5;

    // Default settings
    public static final float BMRDefaultActiveLevel = 1.2f;

    // tab menu index
    public static final int BMIFragmentIndex = 4;
    public static final int ReminderFragmentIndex = 5;

    // profile parameter indexes
    public static final int dobUnitIndex = 1;
    public static final int globalUnitIndex = 2;
    public static final int weightIndex = 3;
    public static final int a1CIndex = 4;
    /**
     * Shares the value 1 with dobUnitIndex, so the two cannot be told apart by value.
     */
    public static final int diabeticConditionIndex = 1;

    // static helper functions
    public static int validatedIntegerParser(String intValue){
        // Clamps into intMin to intMax: "123456" returns 99999, "-5" returns 0 and "42" returns
        // 42. The string is parsed up to three times; text that is not an integer or is beyond int
        // range throws NumberFormatException instead of clamping.
        if(Integer.parseInt(intValue) > intMax){
            return intMax;
        }else {
            if(Integer.parseInt(intValue) < intMin){
                return intMin;
            }else{
                return Integer.parseInt(intValue);
            }
        }
    }

    /**
     * Same clamping over floatMin to floatMax: "100000.5" gives 99999 and "-0.1" gives 0.
     * Non-numeric text throws NumberFormatException, and null throws NullPointerException.
     */
    public static float validatedFloatParser(String floatValue){
        if(Float.parseFloat(floatValue) > floatMax){
            return floatMax;
        }else {
            if(Float.parseFloat(floatValue) < floatMin){
                return floatMin;
            }else{
                return Float.parseFloat(floatValue);
            }
        }
    }

    /**
     * Clamps dosages into 0 to 5000, so "7500" returns 5000 while "12.5" passes through unchanged.
     */
    public static float validatedDosageParser(String floatValue){
        if(Float.parseFloat(floatValue) > dosageMax){
            return dosageMax;
        }else {
            if(Float.parseFloat(floatValue) < dosageMin){
                return dosageMin;
            }else{
                return Float.parseFloat(floatValue);
            }
        }
    }

    /**
     * If index 2 of servingDecimalPortions holds ½, then (2, 2, "cup") builds "2 and ½ ( cup )".
     * rightValue indexes that array and must lie within it. A zero whole part drops the number and
     * "and", a zero index drops the fraction, and both zero give the empty string.
     */
    public static String generateFormatedSelectedPortionString(int leftValue, int rightValue, String servingSize, String[] servingDecimalPortions){
        String selectedPortionString = "";

        if(leftValue != 0) {
            if (rightValue != 0) {
                selectedPortionString = leftValue + " and " + servingDecimalPortions[rightValue] + " ( " + servingSize + " )";
            } else {
                selectedPortionString = leftValue + " ( " + servingSize + " )";
            }
        }else{
            if(rightValue != 0) {
                selectedPortionString = servingDecimalPortions[rightValue] + " ( " + servingSize + " )";
            }
        }

        return selectedPortionString;
    }

    /**
     * Joins the resource labels for the given indexes with ", " in list order. Indexes past the
     * end of the array are skipped without adding a separator, so [0, 99, 2] yields label 0 and
     * label 2. An empty list returns null, while a list whose indexes are all skipped returns an
     * empty string.
     */
    public static String getMedicationConditionString(Context ctx, ArrayList<Integer> medicalConditionIndexes){

        if(medicalConditionIndexes.size() > 0){
            StringBuffer sb = new StringBuffer();
            // prefix starts empty and becomes ", " after the first appended label, so the result
            // never starts with a separator.
            String prefix = "";
            String[] medicalConditionStrings = ctx.getResources().getStringArray(R.array.medicationConditions);
            for(Integer index : medicalConditionIndexes) {
                if (index <= medicalConditionStrings.length - 1) {
                    sb.append(prefix);
                    prefix = ", ";
                    sb.append(medicalConditionStrings[index]);
                }
            }
            return sb.toString();
        }else {
            return null;
        }
    }

    /**
     * raceIndex indexes the resource array directly; an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getRaceString(Context ctx, int raceIndex){
        String[] raceStrings = ctx.getResources().getStringArray(R.array.race);
        return raceStrings[raceIndex];
    }

    /**
     * Returns the stored portion text when there is one; only an empty stored string leads to
     * rebuilding it from portionSize and servingSize.
     */
    public static String assemblePortionSizeString(Context mContext, FoodItemEntity foodItemEntity){

        String selectedPortionSizeString;

        if(!foodItemEntity.selectedPortionSizeString.equals("")){

            selectedPortionSizeString = foodItemEntity.selectedPortionSizeString;

        }else {

            float lastPortionSize = foodItemEntity.portionSize;
            // Turns the fraction into a quarter-step index: portionSize 2.75 gives floor 2 and
            // round(0.75 × 4) = 3, so the call below gets (2, 3). A fraction of 0.875 or more
            // rounds to 4, so the servings array needs an entry at index 4 for such sizes; the
            // whole part stays at the floor.
            int rightValue = (int) Math.round((lastPortionSize - Math.floor(lastPortionSize)) * 4);
            String[] servingDecimalPortions = mContext.getResources().getStringArray(R.array.serverings);

            // An msrID of 1000000 skips the whole-and-fraction text and shows the serving size
            // alone.
            if(foodItemEntity.msrID == 1000000){
                selectedPortionSizeString = foodItemEntity.servingSize;
            }else {
                selectedPortionSizeString = generateFormatedSelectedPortionString((int) Math.floor(lastPortionSize), rightValue, foodItemEntity.servingSize, servingDecimalPortions);
            }
        }

        return selectedPortionSizeString;
    }

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity _context) {
        View view = _context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) _context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    // convert strings on wheels to float
    public static float convertingServingStringToFloat(String servingRightWheel){

        // Recognises only the four exact labels 0, ¼, ½ and ¾. Any other string, including a
        // decimal such as 0.5, yields 0.
        float servingRightFloat = 0f;

        if (servingRightWheel.equals("0")) {
            servingRightFloat = 0;
        }else if (servingRightWheel.equals("¼")) {
            servingRightFloat = (float) 0.25;
        }else if (servingRightWheel.equals("½")) {
            servingRightFloat = (float) 0.5;
        }else if (servingRightWheel.equals("¾")) {
            servingRightFloat = (float) 0.75;
        }

        return servingRightFloat;

    }

    /**
     * Returns the index of the first exact match, so duplicates resolve to the earliest. A size
     * not found returns 0, which cannot be told apart from a match at index 0.
     */
    public static int convertingServingSizeStringToIndex(String[] servings, String servingSize) {

        int servingIndex = 0;
        for (int i = 0; i < servings.length; i++) {
            if (servingSize.equals(servings[i])) {
                return i;
            }
        }

        return servingIndex;
    }

    /**
     * Truncates toward zero rather than flooring: 3.7 gives 3 and -3.7 gives -3.
     */
    public static int getDecimalPart(float value){
        return (int) value;
    }

    /**
     * Gives the first decimal digit, rounded: 3.76 leaves 0.76, times 10 is 7.6, rounded to 8. A
     * fraction of 0.95 or more rounds to 10, so with getDecimalPart, 3.96 splits into 3 and 10.
     */
    public static int getFractionalPart(float value){
        return Math.round((value - (int)value) * 10);
    }

    /**
     * Parses with the number format of the resource configuration's locale, so decimal and
     * grouping symbols follow the app's language. In a French locale "12.5" becomes "12,5" and
     * parses to 12.5. Text that does not start with a number throws ParseException.
     */
    public static float parseLocacleFloat(Context context, String floatString) throws ParseException {
        Locale loc = context.getResources().getConfiguration().locale;
        DecimalFormat dfFormatter = (DecimalFormat) NumberFormat.getInstance(loc);
        dfFormatter.setDecimalSeparatorAlwaysShown(true);
        // the pickers build some values with a dot whatever the locale; read it as the decimal separator
        return dfFormatter.parse(floatString.replace('.', dfFormatter.getDecimalFormatSymbols().getDecimalSeparator())).floatValue();
    }

    /**
     * Formats with at most one fraction digit using the locale's symbols: 12.34f gives 12.3 in
     * English and 12,3 in French.
     */
    public static String parseLocacleFloatString(Context context, float floatValue) throws ParseException {
        Locale loc = context.getResources().getConfiguration().locale;
        DecimalFormat dfFormatter = (DecimalFormat) NumberFormat.getInstance(loc);
        dfFormatter.setDecimalSeparatorAlwaysShown(true);
        // applyPattern replaces the locale's pattern, grouping included, but keeps the formatter's
        // decimal symbols.
        dfFormatter.applyPattern("#.#");
        return dfFormatter.format(floatValue);
    }

    /**
     * Joins the two wheel halves with the separator that parseLocacleFloat accepts: ("5", "3")
     * gives 5,3 in French and 5.3 otherwise. Locale.equals compares language and country, so only
     * plain French and Canadian French get a comma; a locale such as fr_FR takes the dot branch.
     */
    public static String assembleLocalePickerValue(Context context, String leftValue, String rightValue){

        String selectedValue;

        Locale loc = context.getResources().getConfiguration().locale;

        if(loc.equals(Locale.FRENCH) || loc.equals(Locale.CANADA_FRENCH)){
            selectedValue = leftValue + "," + rightValue;
        }else {
            selectedValue = leftValue + "." + rightValue;
        }

        return selectedValue;
    }

    /**
     * Decides by a substring of the package name, and the first test wins. A name matching neither
     * marker also yields 0.
     */
    public static int getAppID(Context context){

        int appID = 0;

        if(context.getApplicationContext().getPackageName().contains("AlroRex") ){
            appID = 0;
        }else if(context.getApplicationContext().getPackageName().contains("GoMobileHealth") ){
            appID = 1;
        }

        return appID;
    }

    /**
     * Compares only the language code, so French with any country returns 1, unlike the exact
     * locale test in assembleLocalePickerValue. Every other language returns 0.
     */
    public static int getLanguage(Context context){

        int language = 0;

        Locale loc = context.getResources().getConfiguration().locale;
        if(loc.getLanguage().equals(Locale.FRENCH.getLanguage())){
            language = 1;
        }

        return language;
    }

    /**
     * Appends a zero fraction to a whole picker value: "7" gives 7,0 in plain or Canadian French
     * and 7.0 elsewhere, using the same exact-locale test as the two-argument overload.
     */
    public static String assembleLocalePickerValue(Context context, String pickerValue){

        String selectedValue;

        Locale loc = context.getResources().getConfiguration().locale;

        if(loc.equals(Locale.FRENCH) || loc.equals(Locale.CANADA_FRENCH)){
            selectedValue =  pickerValue + "," + 0;
        }else {
            selectedValue = pickerValue + "." + 0;
        }

        return selectedValue;
    }

    /**
     * Rewrites the passed entities in place, replacing the English keys Light, Moderate and
     * Vigorous with localized names and descriptions; other types keep their text. A rewritten
     * entity no longer holds the key, so a second pass leaves it unchanged unless a localized name
     * equals one of the keys.
     */
    public static void convertExerciseTypesToExternalizedStrins(Context mContext, ArrayList<ExerciseTypeEntity> exerciseTypes){

        for(ExerciseTypeEntity exerciseTypeEntity:exerciseTypes){
            if(exerciseTypeEntity.exerciseType.equals("Light")){
                exerciseTypeEntity.exerciseType = mContext.getString(R.string.exercise_type_light);
                exerciseTypeEntity.shortDescription = mContext.getString(R.string.exercise_type_light_description);
            }

            if(exerciseTypeEntity.exerciseType.equals("Moderate")){
                exerciseTypeEntity.exerciseType = mContext.getString(R.string.exercise_type_moderate);
                exerciseTypeEntity.shortDescription = mContext.getString(R.string.exercise_type_moderate_description);
            }

            if(exerciseTypeEntity.exerciseType.equals("Vigorous")){
                exerciseTypeEntity.exerciseType = mContext.getString(R.string.exercise_type_vigorous);
                exerciseTypeEntity.shortDescription = mContext.getString(R.string.exercise_type_vigorous_description);
            }
        }
    }

    /**
     * Matches the same English keys case-sensitively; any other string, including a name already
     * localized by convertExerciseTypesToExternalizedStrins that differs from its key, returns an
     * empty string.
     */
    public static String convertExerciseTypeExamplesToExternalizedStrins(Context mContext, String exerciseType){

        String exerciseExample = "";

        if(exerciseType.equals("Light")){
            exerciseExample = mContext.getString(R.string.exercise_type_light_examples);

        }

        if(exerciseType.equals("Moderate")){
            exerciseExample = mContext.getString(R.string.exercise_type_moderate_examples);
        }

        if(exerciseType.equals("Vigorous")){
            exerciseExample = mContext.getString(R.string.exercise_type_vigorous_examples);
        }

        return exerciseExample;
    }

    /**
     * Maps exact English feature names to localized labels. Matching is case-sensitive, so "diet"
     * or an unknown name returns an empty string.
     */
    public static String externalizeFeatureNames(Context context, String featureName){

        String externalizedFeatureName = "";

        if(featureName.equals("Diet")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_diet);
        }

        if(featureName.equals("Exercise")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_exercise);
        }

        if(featureName.equals("Blood Glucose")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_bg);
        }

        if(featureName.equals("Medication")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_medication);
        }

        if(featureName.equals("Blood Pressure")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_bloodpressure);
        }

        if(featureName.equals("A1c")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_a1c);
        }

        if(featureName.equals("Weight")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_weight);
        }

        if(featureName.equals("Sleep")){
            externalizedFeatureName = context.getResources().getString(R.string.feature_sleep);
        }

        return externalizedFeatureName;
    }

    /**
     * Builds the daily calorie target from the profile XML through the BMR rules, scales it by the
     * stored activity level and saves it, then starts a fresh day if the date has changed. Parse
     * or I/O errors are printed and leave the stored target unchanged, but the date check below
     * still runs.
     */
    public static void setTargetCaloriesForUsers(Context ctx, AlroRexPreference preference){

            BMRRulesXMLManager bmrRulesXMLManager = new BMRRulesXMLManager(ctx);
            ProfileXMLManager profileXMLManager = new ProfileXMLManager();

            try {
                float targetCalories =  bmrRulesXMLManager.generateDailyCaloriesTarget(profileXMLManager.generateProfileFromXMLFile());
                // For example, a base target of 1800 with activity level 1.2 stores 2160.
                preference.setTargetCalories(Float.valueOf(preference.getActivityLevel()) * targetCalories);

            } catch (DOMException | ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }


        Date now = new Date();
        String lastDate= preference.getCurrentDate();
        String currentDate = AlroRexConfiguration.dateDF.format(now);
        // Dates are compared as dateDF strings, so the reset happens at most once per calendar day
        // in the default zone; several skipped days still cause a single reset.
        if (!lastDate.equals(currentDate)){
            preference.setCurrentDate(currentDate);
            preference.setExerciseDailyCalories(0);
            preference.resetDailyPointScheme();
        }

    }

    /**
     * Decodes five HTML entities back to characters. &amp; is replaced last so that doubly escaped
     * text decodes only one level: "&amp;lt;" becomes "&lt;", not "<".
     */
    public static String escapeSpecialCharacters(String content){
        String escapedContent = content;
        escapedContent = escapedContent.replace("&gt;", ">");
        escapedContent = escapedContent.replace("&lt;", "<");
        escapedContent = escapedContent.replace("&apos;","\'");
        escapedContent = escapedContent.replace("&quot;", "\"");
        escapedContent = escapedContent.replace("&amp;", "&");
        return escapedContent;
    }

    /**
     * Goes the other way: TextUtils.htmlEncode replaces characters such as <, >, & and quotes with
     * HTML entities.
     */
    public static String convertCharaterToASCII(String content){
        return TextUtils.htmlEncode(content);
    }

    /**
     * Turns every backslash into a forward slash, so a\b\c becomes a/b/c; nothing else changes.
     */
    public static String escapeURLSpecialCharacters(String content){
        String escapedContent = content;
        escapedContent = escapedContent.replace("\\", "/");

        return escapedContent;
    }

    /**
     * Colors only the first keyword found, in the order high, large, low, small. Each is tried in
     * its "very" form first so that "very high" is wrapped whole. High and large get red, low and
     * small get yellow: "BG is very high" becomes "BG is " + redTextPrefix + "very high" +
     * textColorSuffix. Matching is by substring, so "higher" has its "high" part wrapped, every
     * occurrence of the chosen phrase is wrapped, and text holding both "high" and "low" colors
     * only "high".
     */
    public static String colorFormatPointStatement(String content){

        String colorFormatted = content;

        if(colorFormatted.contains("very high")){
            colorFormatted = colorFormatted.replace("very high", redTextPrefix + "very high" + textColorSuffix );
        }else {
            if (colorFormatted.contains("high")) {
                colorFormatted = colorFormatted.replace("high", redTextPrefix + "high" + textColorSuffix);
            }else {
                if(colorFormatted.contains("very large")){
                    colorFormatted = colorFormatted.replace("very large", redTextPrefix + "very large" + textColorSuffix);
                }else {
                    if(colorFormatted.contains("large")){
                        colorFormatted = colorFormatted.replace("large", redTextPrefix + "large" + textColorSuffix);
                    }else {
                        if(colorFormatted.contains("very low")){
                            colorFormatted = colorFormatted.replace("very low", yellowTextPrefix + "very low" + textColorSuffix);
                        }else {
                            if(colorFormatted.contains("low")){
                                colorFormatted = colorFormatted.replace("low", yellowTextPrefix + "low" + textColorSuffix);
                            }else {
                                if(colorFormatted.contains("very small")){
                                    colorFormatted = colorFormatted.replace("very small", yellowTextPrefix + "very small" + textColorSuffix);
                                }else {
                                    if(colorFormatted.contains("small")){
                                        colorFormatted = colorFormatted.replace("small", yellowTextPrefix + "small" + textColorSuffix);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return colorFormatted;
    }

    /**
     * Slides the new screen in from the right and the old one out to the left. On Android this
     * takes effect when called right after startActivity or finish.
     */
    public static void activityAnimationEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * The reverse slide, for going back.
     */
    public static void activityAnimationLeave(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * A network that is still connecting counts as connected, so true does not mean traffic can
     * flow yet; no active network gives false.
     */
    public static boolean checkNetworkConnection(Context context){
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            connected = true;
        }

        return connected;
    }

    // convert weight, height, waist and blood glucose units
    public static double convertWeightMetricToImp(double weightMetric){
        // Divides by 0.45359237 kg per pound: 70 kg gives about 154.32 lb.
        double weightImp  = weightMetric / 0.45359237;
        return weightImp;
    }

    public static double convertWeightImpToMetric(double weightImperial){
        double weightMetric  = weightImperial * 0.45359237;
        return weightMetric;
    }

    /**
     * Uses 30.48 cm per foot and 2.54 cm per inch: 5 ft 10 in gives 152.4 + 25.4 = 177.8 cm.
     */
    public static double convertHeightFeetImpToMetric(double heightFeetImperial, double heightInchesImperial){
        double heightMetric  = heightFeetImperial * 30.48 + heightInchesImperial * 2.54;
        return heightMetric;
    }

    /**
     * Splits centimetres into whole feet and fractional inches. For 180 cm, 180 / 30.48 ≈ 5.9
     * gives 5 ft; 180 / 2.54 ≈ 70.87 in, minus 60, leaves about 10.87 in, not rounded.
     */
    public static AlroRexHeightImp convertHeightMetricToImp(double heightCMMetric){
        AlroRexHeightImp heightImp = new AlroRexHeightImp();

        heightImp.feet = (int)(heightCMMetric / 30.48);

        double totalInches  = heightCMMetric / 2.54;

        heightImp.inches = (totalInches - heightImp.feet * 12);

        return heightImp;
    }

    /**
     * 32 in × 2.54 gives 81.28 cm; the reverse method divides by the same factor.
     */
    public static double convertWaistImpToMetric(double waistInchesImperial){
        double waistMetric = waistInchesImperial * 2.54;
        return waistMetric;
    }

    public static double convertWaistMetricToImp(double waistCMMetric){

        double totalInches  = waistCMMetric / 2.54;
        return totalInches;
    }

    /**
     * Uses 18.0182 mg/dL per mmol/L: 5.5 mmol/L gives about 99.1 mg/dL.
     */
    public static double convertBGMMOLToMGDL(double bgMMOL){
        double bgMGDL = bgMMOL * 18.0182;
        return bgMGDL;
    }

    /**
     * The inverse: 180 mg/dL gives about 9.99 mmol/L.
     */
    public static double convertBGMGDLToMMOL(double bgMGDL){
        double bgMMOL = bgMGDL / 18.0182;
        return bgMMOL;
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
     * which rounds to 8.
     */
    public static int dpToPx(Context ctx, int dp){
        float density = ctx.getResources().getDisplayMetrics().density;

        return  Math.round((float) dp * density);
    }


}
