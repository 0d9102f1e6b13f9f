/*
 * Holds every SQL identifier and statement string the local database layer needs, as String and
 * int constants with no methods and no mutable state. Table and column names come first; they are
 * joined into one "create table if not exists" string and one "drop table if exists" string per
 * table, then a run of schema version codes, then upgrade statements keyed to those codes. Because
 * every create and upgrade string is concatenated from the name constants, changing one name
 * constant changes every statement that uses it at once. Several upgrade strings simply alias a
 * create string, so a fresh install and an upgraded database build those tables from the same
 * text.
 */
package app.AlroRex.LocalDataDAO;

/**
 * Class for holding DataBase related information like schema,table,column names
 */
public class AlroRexDBSchema {

    // Used for DataBase naming conventions
    public final static String DB_RECORD_NAME_START = "ggrecord_";
    /**
     * These are the fixed start and end of a database file name. This class never joins them
     * itself. Changing either literal changes every name built from them, and files already
     * written under the old value would no longer match.
     */
    public final static String DB_RECORD_NAME_END = ".db";
    public final static String DB_ENABLE_FK = "PRAGMA foreign_keys = ON;";
    // Records Stored as tables in DB
    public final static String DB_TABLE_GLUCOSE = "GlucoseRecord";
    /**
     * Each table name appears in one create string, one drop string and, for some tables, the
     * upgrade statements. The literal must match the table already stored on disk, so renaming one
     * without a matching upgrade step leaves existing databases holding the old table.
     */
    public final static String DB_TABLE_WEIGHT = "WeightRecord";
    public final static String DB_TABLE_EXERCISE = "ExerciseRecord";
    public final static String DB_TABLE_MEDICATION = "MedicationRecord";
    public final static String DB_TABLE_A1C = "A1CRecord";
    public final static String DB_TABLE_MEAL = "MealRecord";
    public final static String DB_TABLE_SLEEP = "SleepRecord";
    public final static String DB_TABLE_REMINDERS = "ReminderRecord";
    /**
     * DB_TABLE_POINTS and the two goals tables do not carry the Record suffix the other names use.
     * Queries reach every table only through these constants, so the literal, not any naming
     * pattern, is what must match the stored table.
     */
    public final static String DB_TABLE_POINTS = "Points";
    public final static String DB_TABLE_GOALS_WEIGHT = "GoalsWeight";
    public final static String DB_TABLE_INSULIN = "InsulinRecord";
    public final static String DB_TABLE_BLOOD_PRESSURE = "BloodPressureRecord";
    public final static String DB_TABLE_FREQ_FOODITEM = "FreqFoodItemRecord";
    public final static String DB_TABLE_RECOMMENDATION_HISTORY = "RecommendationHistory";
    public final static String DB_TABLE_REMINDER_MEDICATION = "ReminderMedicationRecord";
    public final static String DB_TABLE_USER_MEDICATION = "UserMedicationRecord";
    public final static String DB_TABLE_GOALS_EXERCISE = "GoalsExercise";
    public final static String DB_TABLE_MY_FOOD = "MyFoodRecord";
    public final static String DB_TABLE_AUTO_ESTIMATION_FOOD = "AutoEstimationFood";
    public final static String DB_TABLE_FOOD_SERVING_SIZE = "FoodServingSize";
    public final static String DB_TABLE_STEPS = "StepsRecord";
    public final static String DB_TABLE_FOODITEM = "FoodItem";
    // Table columns names shared across tables
    public final static String MEAL_CARB = "carb";
    /**
     * MEAL_PRO, MEAL_FAT and MEAL_CALS hold the same literals as FOODITEM_PRO, FOODITEM_FAT and
     * FOODITEM_CALS. They live in different tables, so either set can be renamed alone, but only
     * the meal create and upgrade strings use the MEAL_ constants.
     */
    public final static String MEAL_PRO = "pro";
    public final static String MEAL_FAT = "fat";
    public final static String MEAL_CALS = "cals";
    /**
     * DB_UPGRADE_7 adds this column to existing meal tables with default 0, so rows written before
     * the upgrade satisfy its not null rule.
     */
    public final static String MEAL_SCORE = "meal_score";
    public final static String MEAL_PHOTO_URL = "meal_photo_url";
    public final static String MEAL_TYPE = "meal_type";
    /**
     * The literal is "sugar", while the food item counterpart FOODITEM_SUGARS is "sugars". The two
     * are not interchangeable, so a query must use the constant for the table it reads. Older meal
     * tables receive this column through DB_UPGRADE_30.
     */
    public final static String MEAL_SUGARS = "sugar";

    /**
     * DB_CREATE_MEAL declares MEAL_UUID as text not null and MEAL_ENTER_TYPE as integer not null.
     */
    public final static String MEAL_UUID = "meal_uuid";
    public final static String MEAL_ENTER_TYPE = "meal_enter_type";
    /**
     * Older meal tables receive MEAL_NAME through DB_UPGRADE_13, which gives every existing row an
     * empty string.
     */
    public final static String MEAL_NAME = "meal_name";

    // My Food Table columns
    public final static String MY_FOOD_NAME = "foodName";
    /**
     * My-food columns use camel-case literals such as foodCho rather than the carb/pro/fat
     * spelling of the meal table. The MY_FOOD_ constants therefore cannot stand in for the MEAL_
     * ones in a query.
     */
    public final static String MY_FOOD_CHO = "foodCho";
    public final static String MY_FOOD_PRO = "foodPro";
    public final static String MY_FOOD_FAT = "foodFat";
    public final static String MY_FOOD_CALS = "foodCals";
    public final static String MY_FOOD_PHOTO_URL = "foodPhotoURL";


    /**
     * GLUCOSE_LEVEL is a real not null column, so a fractional reading keeps its decimal part.
     */
    public final static String GLUCOSE_LEVEL = "level";
    /**
     * INSULIN_VALUE, WEIGHT_VALUE, A1C_VALUE and STEP_VALUE all equal "value". Only the table
     * named in a query tells these columns apart.
     */
    public final static String INSULIN_VALUE = "value";
    /**
     * INSULIN_ACTUAL_ID is text not null. The insulin table has no uuid or note column, unlike the
     * glucose, weight and A1C tables.
     */
    public final static String INSULIN_ACTUAL_ID = "insulinActualID";

    /**
     * WEIGHT_VALUE is real not null, so a weight keeps its decimal part.
     */
    public final static String WEIGHT_VALUE = "value";
    public final static String BLOOD_PRESSURE_SYSTOLIC_VALUE = "systolicValue";
    public final static String BLOOD_PRESSURE_DIASTOLIC_VALUE = "diastolicValue";
    public final static String BLOOD_PRESSURE_PULSE = "pulse";

    public final static String A1C_VALUE = "value";

    /**
     * GLUCOSE_TYPE is declared text, while MEDICATION_TYPE is declared integer. Under SQLite's
     * affinity rules, a number written into the text column is kept as text.
     */
    public final static String GLUCOSE_TYPE = "type";
    public final static String MEDICATION_NAME = "medicationName";
    public final static String MEDICATION_ACTUAL_ID = "medicationActualID";
    public final static String MEDICATION_TYPE = "medicationType";
    /**
     * SQLite has no boolean type, so this flag is declared integer and any on/off meaning is
     * carried by integer values.
     */
    public final static String MEDICATION_ISCOMMON = "medicationIsCommon";
    /**
     * MEDICATION_DOSE is text not null, so a dose is kept in whatever text form it was written.
     * Numeric comparison needs a cast.
     */
    public final static String MEDICATION_DOSE = "medicationDose";
    public final static String MEDICATION_DOSE_UNITS = "medicationDoseUnits";
    /**
     * FOODITEM_ID is the text column "id". It is separate from the autoincrement key
     * PK_FOODITEM_ID ("fooditemID"), so each food item row carries both a numeric row key and a
     * text identifier.
     */
    public final static String FOODITEM_NAME = "name";
    public final static String FOODITEM_ID = "id";
    public final static String FOODITEM_CHO = "cho";
    public final static String FOODITEM_PRO = "pro";
    public final static String FOODITEM_FAT = "fat";
    public final static String FOODITEM_CALS = "cals";
    /**
     * FOODITEM_ENTER_TYPE is an integer not null column in DB_CREATE_FOODITEM.
     */
    public final static String FOODITEM_ENTER_TYPE = "food_item_enter_type";
    public final static String FOODITEM_PORTION_SIZE = "portion_size";
    public final static String FOODITEM_SERVING_SIZE = "serving_size";
    /**
     * FOODITEM_CONV_FACTOR is real not null. It sits alongside the text serving size and the real
     * portion size.
     */
    public final static String FOODITEM_CONV_FACTOR = "conv_factor";

    /**
     * The nutrient columns from FOODITEM_SUGARS to FOODITEM_TRANSFAT are all real not null. Iron
     * and trans fat reach older food item tables through the DB_UPGRADE_4 parts, which use default
     * 0.
     */
    public final static String FOODITEM_SUGARS = "sugars";
    public final static String FOODITEM_FIBERS = "fibers";
    public final static String FOODITEM_SODIUM = "sodium";
    public final static String FOODITEM_CHOLESTEROL = "cholesterol";
    public final static String FOODITEM_SATURATEDFAT = "saturated_fat";
    public final static String FOODITEM_PHOTO_URL = "food_item_photo_url";
    public final static String FOODITEM_FOOD_CLASS = "food_item_food_class";
    public final static String FOODITEM_MEASURE_ID = "food_item_measure_id";
    public final static String FOODITEM_IRON = "iron";
    public final static String FOODITEM_TRANSFAT = "trans_fat";
    /**
     * FOODITEM_PROVIDER_ID through FOODITEM_KEYWORD reach existing food item tables through
     * DB_UPGRADE_29 parts 3 to 6. Each part uses an empty-string default so that existing rows
     * meet not null.
     */
    public final static String FOODITEM_PROVIDER_ID = "providerID";
    public final static String FOODITEM_ITEM_ID = "itemID";
    public final static String FOODITEM_DESCRIPTION = "description";
    public final static String FOODITEM_KEYWORD = "keyword";

    /**
     * In the reminder table, REMINDER_ALARM_ID, REMINDER_VIBRATE and REMINDER_REPEAT_TYPE are
     * integer not null, REMINDER_DATE_TIME is datetime not null, and content, type and sound are
     * text not null.
     */
    public final static String REMINDER_ALARM_ID = "reminderAlarmID";
    public final static String REMINDER_CONTENT = "reminderContent";
    public final static String REMINDER_TYPE = "reminderType";
    public final static String REMINDER_DATE_TIME = "reminderDateTime";
    public final static String REMINDER_ALARM_SOUND = "reminderAlarmSound";
    /**
     * This column's declared type is "long". A type name containing none of INT, CHAR, CLOB, TEXT,
     * BLOB, REAL, FLOA or DOUB gets NUMERIC affinity in SQLite, so the column has NUMERIC rather
     * than INTEGER affinity.
     */
    public final static String REMINDER_ALARM_TIMEOUT = "reminderAlarmTimeout";
    public final static String REMINDER_VIBRATE = "reminderVibrate";
    public final static String REMINDER_REPEAT_TYPE = "reminderRepeatType";
    /**
     * REMINDER_UUID and every other *_UUID constant equal "uuid". Each is used in one table's
     * create string, so editing one renames the column only in that table.
     */
    public final static String REMINDER_UUID = "uuid";


    /**
     * POINTS_ENTRY is the single integer data column of the points table, stored next to its
     * recorded time.
     */
    public final static String POINTS_ENTRY = "point_entry";
    public final static String GOALS_WEIGHT_START_VALUE = "startValue";
    public final static String GOALS_WEIGHT_END_VALUE = "endValue";
    public final static String GOALS_WEIGHT_START_TIME = "startTime";
    public final static String GOALS_WEIGHT_END_TIME = "endTime";
    /**
     * GOALS_WEIGHT_RATE is real not null. The start and end values are real, and the start and end
     * times are datetime.
     */
    public final static String GOALS_WEIGHT_RATE = "rate";
    public final static String GOALS_WEIGHT_UUID = "uuid";

    /**
     * GOALS_EXERCISE_TYPE and GOALS_EXERCISE_TARGET are integer not null columns, and
     * GOALS_EXERCISE_UUID is text not null.
     */
    public final static String GOALS_EXERCISE_UUID = "uuid";
    public final static String GOALS_EXERCISE_TYPE = "type";
    public final static String GOALS_EXERCISE_TARGET = "target";

    public final static String EXERCISE_TYPE = "type";
    public final static String EXERCISE_MINUTES = "minutes";
    public final static String EXERCISE_CALORIES = "calories";
    /**
     * The exercise table declares every column not null except EXERCISE_NOTE. An insert must
     * therefore supply record type, start time and step value as well as minutes, calories, type,
     * uuid and recorded time.
     */
    public final static String EXERCISE_RECORD_TYPE = "recordType";
    public final static String EXERCISE_START_TIME = "startTime";
    public final static String EXERCISE_STEP_VALUE = "stepValue";
    public final static String EXERCISE_UUID = "uuid";

    /**
     * The step times are declared "dateTime". SQLite matches type names case-insensitively, and
     * this name yields NUMERIC affinity, just as "datetime" does elsewhere.
     */
    public final static String STEP_START_TIME = "startTime";
    public final static String STEP_VALUE = "value";
    public final static String STEP_END_TIME = "endTime";
    /**
     * STEP_EXERCISE_TYPE is declared "string", which gets NUMERIC affinity. For example, text "12"
     * is stored as integer 12, while non-numeric text stays text.
     */
    public final static String STEP_EXERCISE_TYPE = "stepExerciseType";

    /**
     * All four sleep data columns (minutes, sick, stressed, medicine) are integer not null.
     */
    public final static String SLEEP_MINUTES = "minutes";
    public final static String SLEEP_SICK = "sick";
    public final static String SLEEP_STRESSED = "stressed";
    public final static String SLEEP_MEDICINE = "medicine";
    public final static String SLEEP_UUID = "uuid";

    /**
     * These *_UUID constants all equal "uuid" and are each declared text not null in their own
     * table.
     */
    public final static String MEDICATION_UUID = "uuid";
    public final static String GLUCOSE_UUID = "uuid";
    public final static String WEIGHT_UUID = "uuid";
    public final static String BLOOD_PRESSURE_UUID = "uuid";
    public final static String A1C_UUID = "uuid";
    /**
     * A1C_RECORDED_TIME, like every *_RECORDED_TIME constant, equals "recordedTime".
     */
    public final static String A1C_RECORDED_TIME = "recordedTime";


    /**
     * FREQ_FOODITEM_COUNT is integer not null. FK_FREQ_FOODITEM_GG_FOODDB_ID is a text not null
     * column declared without REFERENCES.
     */
    public final static String FREQ_FOODITEM_NAME = "name";
    public final static String FREQ_FOODITEM_COUNT = "count";
    public final static String FK_FREQ_FOODITEM_GG_FOODDB_ID = "gg_fooddb_id";

    /**
     * These two are the only data columns of the auto estimation food table. The constants
     * starting at AUTO_ESTIMATION_FOOD_ID belong to the food serving size table, despite their
     * prefix.
     */
    public final static String AUTO_ESTIMATION_FOOD_NAME = "autoEstimationFoodName";
    public final static String AUTO_ESTIMATION_FOOD_ITEM_ID = "autoEstimationFoodItemID";

    public final static String AUTO_ESTIMATION_FOOD_ID = "autoFoodId";
    /**
     * These literals are capitalised, for example "Cals". SQLite matches column names
     * case-insensitively, so "Cals" here and "cals" elsewhere differ only by the table they belong
     * to.
     */
    public final static String AUTO_ESTIMATION_FOOD_SERVING_SIZE = "ServingSize";
    public final static String AUTO_ESTIMATION_FOOD_SERVING_SIZE_ID = "ServingSizeID";
    public final static String AUTO_ESTIMATION_FOOD_CALS = "Cals";
    public final static String AUTO_ESTIMATION_FOOD_CARBS = "Carbs";
    public final static String AUTO_ESTIMATION_FOOD_FAT = "Fat";
    public final static String AUTO_ESTIMATION_FOOD_PROTEIN = "Pro";


    /**
     * Both columns are declared "string" and so get NUMERIC affinity. MY_FOOD_SERVING_SIZE_ID
     * reaches older my-food tables through DB_UPGRADE_26.
     */
    public final static String MY_FOOD_ID = "myFoodID";
    public final static String MY_FOOD_SERVING_SIZE_ID = "myFoodServingSizeID";



    // Table Primary Keys
    public final static String PK_GLUCOSE_ID = "glucoseID";
    /**
     * Every primary key is declared "integer primary key autoincrement", which makes it an alias
     * for the rowid. With autoincrement, SQLite never reuses an id: if rows 1 to 5 exist and row 5
     * is deleted, the next insert still gets 6.
     */
    public final static String PK_WEIGHT_ID = "weightID";
    public final static String PK_EXERCISE_ID = "exerciseID";
    public final static String PK_MEDICATION_ID = "medicationID";
    public final static String PK_A1C_ID = "a1cID";
    public final static String PK_MEAL_ID = "mealID";
    public final static String PK_SLEEP_ID = "sleepID";
    public final static String PK_REMINDER_ID = "reminderID";
    public final static String PK_FOODITEM_ID = "fooditemID";

    public final static String PK_POINTS_ID = "pointsID";
    public final static String PK_GOALS_WEIGHT_ID = "goalsweightID";
    public final static String PK_INSULIN_ID = "insulinID";
    public final static String PK_BLOOD_PRESSURE_ID = "bloodpressureID";
    public final static String PK_FREQ_FOODITEM_ID = "freqfooditemID";
    public final static String PK_RECOMMENDATION_HISTORY_ID = "recommendationHistoryID";
    public final static String PK_REMINDER_MEDICATION_ID = "reminderMedicationID";
    public final static String PK_USER_MEDICATION_ID = "userMedicationID";
    public final static String PK_GOALS_EXERCISE_ID = "goalsExerciseID";
    public final static String PK_STEP_ID = "stepID";

    public final static String PK_AUTO_ESTIMATION_FOOD_RECORD_ID = "autoEstimationFoodRecordID";
    /**
     * The literal is the column name stored in existing databases. Changing its spelling renames
     * nothing on disk, and queries against older tables would then name a column that does not
     * exist.
     */
    public final static String PK_FOOD_SERVING_SIZE_RECORD_ID = "servingSizeReocrdID";

    public final static String PK_MY_FOOD_RECORD_ID = "myFoodRecordID";


    // Table Foreign Keys
    public final static String FK_MEAL_ID = "fkmealID";
    /**
     * FK_MEAL_ID is an integer not null column of the food item table, and FK_REMINDER_ENTITY_ID
     * is an integer not null column of the reminder table. Neither is declared with REFERENCES, so
     * DB_ENABLE_FK checks neither.
     */
    public final static String FK_REMINDER_ENTITY_ID = "reminderEntityID";

    // Table Column Names shared
    public final static String RECOMMENDATION_EXPERT_SIGNATURE = "expertSignature";
    /**
     * In the recommendation history table, RECOMMENDATION_TYPE is integer, created time is
     * datetime, and the remaining columns are text. All are not null.
     */
    public final static String RECOMMENDATION_IMAGE_URL = "imageUrl";
    public final static String RECOMMENDATION_CONTENT = "content";
    public final static String RECOMMENDATION_TYPE = "type";
    public final static String RECOMMENDATION_URL = "url";
    public final static String RECOMMENDATION_CREATED_TIME = "createdTime";

    /**
     * Every *_RECORDED_TIME constant is "recordedTime", declared datetime not null, which gives
     * NUMERIC affinity. A text timestamp stays text unless it parses as a number.
     */
    public final static String MEDICATION_RECORDED_TIME = "recordedTime";
    public final static String GLUCOSE_RECORDED_TIME = "recordedTime";
    public final static String WEIGHT_RECORDED_TIME = "recordedTime";
    public final static String BLOOD_PRESSURE_RECORDED_TIME = "recordedTime";
    public final static String MEAL_RECORDED_TIME = "recordedTime";
    public final static String EXERCISE_RECORDED_TIME = "recordedTime";
    public final static String SLEEP_RECORDED_TIME = "recordedTime";
    public final static String POINTS_RECORDED_TIME = "recordedTime";
    public final static String GOALS_WEIGHT_RECORDED_TIME = "recordedTime";
    public final static String INSULIN_RECORDED_TIME = "recordedTime";

    public final static String GOALS_EXERCISE_RECORDED_TIME = "recordedTime";
    /**
     * Reminder medication columns cover the medication table's name, actual id, type, is-common
     * flag, dose and dose units, under their own literals. They have no uuid, recorded time or
     * note.
     */
    public final static String REMINDER_MEDICATION_NAME = "reminderMedicationName";
    public final static String REMINDER_MEDICATION_ACTUAL_ID = "reminderMedicationActualID";
    public final static String REMINDER_MEDICATION_TYPE = "reminderMedicationType";
    public final static String REMINDER_MEDICATION_ISCOMMON = "reminderMedicationIsCommon";
    public final static String REMINDER_MEDICATION_DOSE = "reminderMedicationDose";
    public final static String REMINDER_MEDICATION_DOSE_UNITS = "reminderMedicationDoseUnits";

    /**
     * User medication columns cover the same set minus the dose, and likewise have no uuid,
     * recorded time or note.
     */
    public final static String USER_MEDICATION_NAME = "userMedicationName";
    public final static String USER_MEDICATION_ACTUAL_ID = "userMedicationActualID";
    public final static String USER_MEDICATION_TYPE = "userMedicationType";
    public final static String USER_MEDICATION_ISCOMMON = "userMedicationIsCommon";
    public final static String USER_MEDICATION_DOSE_UNITS = "userMedicationDoseUnits";

    // Generic columns used in tables
    public final static String GLUCOSE_NOTE = "note";
    /**
     * Every *_NOTE constant equals "note" and is declared plain text without not null. These are
     * the only nullable data columns across these tables, so an insert may omit the note.
     */
    public final static String MEDICATION_NOTE = "note";
    public final static String WEIGHT_NOTE = "note";
    public final static String BLOOD_PRESSURE_NOTE = "note";
    public final static String A1C_NOTE = "note";
    public final static String MEAL_NOTE = "note";
    public final static String SLEEP_NOTE = "note";
    public final static String EXERCISE_NOTE = "note";




    // Create table query strings
    public static final String DB_CREATE_GLUCOSE = "create table if not exists " +
            DB_TABLE_GLUCOSE + " (" +
            PK_GLUCOSE_ID + " integer primary key autoincrement, " +
            GLUCOSE_LEVEL + " real not null, " +
            GLUCOSE_TYPE + " text not null, " +
            GLUCOSE_UUID + " text not null, " +
            GLUCOSE_RECORDED_TIME + " datetime not null, " +
            GLUCOSE_NOTE + " text " +
            ");" ;

    /**
     * For a fresh table, SELECT * returns columns in this declared order. In an upgraded table,
     * columns added by ALTER, such as iron, trans fat and measure id, are appended at the end
     * instead. Reading results by column name works for both; reading by index does not.
     */
    public static final String DB_CREATE_FOODITEM = "create table if not exists " +
            DB_TABLE_FOODITEM + " (" +
            PK_FOODITEM_ID + " integer primary key autoincrement, " +
            FOODITEM_NAME + " text not null, " +
            FOODITEM_ID + " text not null, " +
            FOODITEM_CHO + " real not null, " +
            FOODITEM_PRO + " real not null, " +
            FOODITEM_FAT + " real not null, " +
            FOODITEM_CALS + " real not null, " +
            FOODITEM_SERVING_SIZE + " text not null, " +
            FOODITEM_PORTION_SIZE + " real not null, " +
            FOODITEM_CONV_FACTOR + " real not null, " +

            FOODITEM_SUGARS + " real not null, " +
            FOODITEM_FIBERS + " real not null, " +
            FOODITEM_SODIUM + " real not null, " +
            FOODITEM_CHOLESTEROL + " real not null, " +
            FOODITEM_SATURATEDFAT + " real not null, " +
            FOODITEM_IRON + " real not null, " +
            FOODITEM_TRANSFAT + " real not null, " +
            FOODITEM_PHOTO_URL + " text not null, " +
            FOODITEM_ENTER_TYPE + " integer not null, " +
            FOODITEM_FOOD_CLASS + " text not null, " +
            FOODITEM_MEASURE_ID + " integer not null, " +
            FK_MEAL_ID + " integer not null, " +
            FOODITEM_PROVIDER_ID + " text not null, " +
            FOODITEM_ITEM_ID + " text not null, " +
            FOODITEM_DESCRIPTION + " text not null, " +
            FOODITEM_KEYWORD + " text not null " +
            ");" ;

    /**
     * The A1C table holds a real value, a uuid, a recorded time and an optional note.
     */
    public static final String DB_CREATE_A1C = "create table if not exists " +
            DB_TABLE_A1C + " (" +
            PK_A1C_ID + " integer primary key autoincrement, " +
            A1C_VALUE + " real not null, " +
            A1C_UUID + " text not null, " +
            A1C_RECORDED_TIME + " datetime not null, " +
            A1C_NOTE + " text " +
            ");" ;

    /**
     * The weight table has the same shape as the A1C table: real value, uuid, recorded time and
     * optional note.
     */
    public static final String DB_CREATE_WEIGHT = "create table if not exists " +
            DB_TABLE_WEIGHT + " (" +
            PK_WEIGHT_ID + " integer primary key autoincrement, " +
            WEIGHT_VALUE + " real not null, " +
            WEIGHT_UUID + " text not null, " +
            WEIGHT_RECORDED_TIME + " datetime not null, " +
            WEIGHT_NOTE + " text " +
            ");" ;

    /**
     * A fresh table has pulse right after the diastolic value. Older tables gain pulse and note
     * through DB_UPGRADE_29 parts 1 and 2, where they land as the last two columns.
     */
    public static final String DB_CREATE_BLOOD_PRESSURE = "create table if not exists " +
            DB_TABLE_BLOOD_PRESSURE + " (" +
            PK_BLOOD_PRESSURE_ID + " integer primary key autoincrement, " +
            BLOOD_PRESSURE_SYSTOLIC_VALUE + " real not null, " +
            BLOOD_PRESSURE_DIASTOLIC_VALUE + " real not null, " +
            BLOOD_PRESSURE_PULSE + " real not null, " +
            BLOOD_PRESSURE_UUID + " text not null, " +
            BLOOD_PRESSURE_RECORDED_TIME + " datetime not null, " +
            BLOOD_PRESSURE_NOTE + " text " +
            ");" ;

    /**
     * Minutes and calories are real, the exercise type is text, and the record type and step value
     * are integer.
     */
    public static final String DB_CREATE_EXERCISE = "create table if not exists " +
            DB_TABLE_EXERCISE + " (" +
            PK_EXERCISE_ID + " integer primary key autoincrement, " +
            EXERCISE_MINUTES + " real not null, " +
            EXERCISE_CALORIES + " real not null, " +
            EXERCISE_TYPE + " text not null, " +
            EXERCISE_RECORDED_TIME + " datetime not null, " +
            EXERCISE_RECORD_TYPE + " integer not null, " +
            EXERCISE_START_TIME + " datetime not null, " +
            EXERCISE_STEP_VALUE + " integer not null, " +
            EXERCISE_UUID + " text not null, " +
            EXERCISE_NOTE + " text " +
            ");";

    /**
     * Sleep rows store four integer columns plus uuid, recorded time and an optional note.
     */
    public static final String DB_CREATE_SLEEP = "create table if not exists " +
            DB_TABLE_SLEEP + " (" +
            PK_SLEEP_ID + " integer primary key autoincrement, " +
            SLEEP_MINUTES + " integer not null, " +
            SLEEP_SICK + " integer not null, " +
            SLEEP_STRESSED + " integer not null, " +
            SLEEP_MEDICINE + " integer not null, " +
            SLEEP_UUID + " text not null, " +
            SLEEP_RECORDED_TIME + " datetime not null, " +
            SLEEP_NOTE + " text " +
            ");";

    /**
     * In a fresh meal table, name follows the key. In an upgraded table, meal_type, meal_score,
     * meal_photo_url, meal_name and sugar are appended in the order their ALTERs ran; run in
     * version order, DB_UPGRADE_13's name lands after DB_UPGRADE_8's photo url.
     */
    public static final String DB_CREATE_MEAL = "create table if not exists " +
            DB_TABLE_MEAL + " (" +
            PK_MEAL_ID + " integer primary key autoincrement, " +
            MEAL_NAME + " text not null, " +
            MEAL_TYPE + " integer not null, " +
            MEAL_CARB + " real not null, " +
            MEAL_PRO + " real not null, " +
            MEAL_FAT + " real not null, " +
            MEAL_CALS + " real not null, " +
            MEAL_SUGARS + " real not null, " +
            MEAL_SCORE + " integer not null, " +
            MEAL_PHOTO_URL + " text not null, " +
            MEAL_ENTER_TYPE + " integer not null, " +
            MEAL_UUID + " text not null, " +
            MEAL_RECORDED_TIME + " datetime not null, " +
            MEAL_NOTE + " text " +
            ");";


    /**
     * The commas before reminderRepeatType and uuid have no trailing space. SQLite needs none
     * after a comma, so the statement still parses.
     */
    public static final String DB_CREATE_REMINDERS = "create table if not exists " +
            DB_TABLE_REMINDERS + " (" +
            PK_REMINDER_ID + " integer primary key autoincrement, " +
            REMINDER_ALARM_ID + " integer not null, " +
            REMINDER_CONTENT + " text not null, " +
            REMINDER_TYPE + " text not null, " +
            FK_REMINDER_ENTITY_ID + " integer not null, " +
            REMINDER_ALARM_SOUND + " text not null, " +
            REMINDER_ALARM_TIMEOUT + " long not null, " +
            REMINDER_VIBRATE + " integer not null, " +
            REMINDER_DATE_TIME + " datetime not null," +
            REMINDER_REPEAT_TYPE + " integer not null," +
            REMINDER_UUID +" text not null" +
            ");";

    /**
     * The points table is the smallest here: a key, an integer entry and a recorded time.
     */
    public static final String DB_CREATE_POINTS = "create table if not exists " +
            DB_TABLE_POINTS + " (" +
            PK_POINTS_ID + " integer primary key autoincrement, " +
            POINTS_ENTRY + " integer not null, " +
            POINTS_RECORDED_TIME + " datetime not null" +
            ");";

    /**
     * Every goals weight column is not null, so an insert must supply start and end values, start
     * and end times, rate, uuid and recorded time.
     */
    public static final String DB_CREATE_GOALS_WEIGHT = "create table if not exists " +
            DB_TABLE_GOALS_WEIGHT + " (" +
            PK_GOALS_WEIGHT_ID + " integer primary key autoincrement, " +
            GOALS_WEIGHT_START_VALUE+ " real not null, " +
            GOALS_WEIGHT_END_VALUE + " real not null, " +
            GOALS_WEIGHT_START_TIME+ " datetime not null, " +
            GOALS_WEIGHT_END_TIME + " datetime not null, " +
            GOALS_WEIGHT_RATE + " real not null, "+
            GOALS_WEIGHT_UUID+" text not null, "+
            GOALS_WEIGHT_RECORDED_TIME+" datetime not null" +
            ");";

    /**
     * The insulin table stores a real value, a text actual id and a recorded time, all not null.
     */
    public static final String DB_CREATE_INSULIN = "create table if not exists " +
            DB_TABLE_INSULIN + " (" +
            PK_INSULIN_ID + " integer primary key autoincrement, " +
            INSULIN_VALUE + " real not null, " +
            INSULIN_ACTUAL_ID + " text not null, " +
            INSULIN_RECORDED_TIME + " datetime not null" +
            ");";

    /**
     * The frequent food item table keeps a name, an integer count and a text id column declared
     * without REFERENCES.
     */
    public static final String DB_CREATE_FREQ_FOODITEM = "create table if not exists " +
            DB_TABLE_FREQ_FOODITEM + " (" +
            PK_FREQ_FOODITEM_ID + " integer primary key autoincrement, " +
            FREQ_FOODITEM_NAME + " text not null, " +
            FREQ_FOODITEM_COUNT + " integer not null, " +
            FK_FREQ_FOODITEM_GG_FOODDB_ID + " text not null" +
            ");" ;

    /**
     * Medication type and the is-common flag are integer, while dose and dose units are text. Only
     * the note may be null.
     */
    public static final String DB_CREATE_MEDICATION = "create table if not exists " +
            DB_TABLE_MEDICATION + " (" +
            PK_MEDICATION_ID + " integer primary key autoincrement, " +
            MEDICATION_NAME + " text not null, " +
            MEDICATION_ACTUAL_ID + " text not null, " +
            MEDICATION_TYPE + " integer not null, " +
            MEDICATION_ISCOMMON + " integer not null, " +
            MEDICATION_DOSE + " text not null, " +
            MEDICATION_DOSE_UNITS + " text not null, " +
            MEDICATION_UUID + " text not null, " +
            MEDICATION_RECORDED_TIME + " datetime not null, " +
            MEDICATION_NOTE + " text " +
            ");" ;

    // Medications table used by reminders, referred by REMINDER_MEDICATION*
    public static final String DB_CREATE_REMINDER_MEDICATION = "create table if not exists " +
            DB_TABLE_REMINDER_MEDICATION + " (" +
            PK_REMINDER_MEDICATION_ID + " integer primary key autoincrement, " +
            REMINDER_MEDICATION_NAME + " text not null, " +
            REMINDER_MEDICATION_ACTUAL_ID + " text not null, " +
            REMINDER_MEDICATION_TYPE + " integer not null, " +
            REMINDER_MEDICATION_ISCOMMON + " integer not null, " +
            REMINDER_MEDICATION_DOSE + " text not null, " +
            REMINDER_MEDICATION_DOSE_UNITS + " text not null" +
            ");" ;

    /**
     * These column names are qualified with the class name, but they resolve to the same constants
     * the unqualified form would.
     */
    public static final String DB_CREATE_RECOMMENDATION_HISTORY = "create table if not exists "+
            DB_TABLE_RECOMMENDATION_HISTORY + " ("+
            AlroRexDBSchema.PK_RECOMMENDATION_HISTORY_ID + " integer primary key autoincrement, " +
            AlroRexDBSchema.RECOMMENDATION_EXPERT_SIGNATURE+ " text not null, " +
            AlroRexDBSchema.RECOMMENDATION_IMAGE_URL + " text not null, " +
            AlroRexDBSchema.RECOMMENDATION_CONTENT + " text not null, " +
            AlroRexDBSchema.RECOMMENDATION_TYPE + " integer not null, " +
            AlroRexDBSchema.RECOMMENDATION_URL + " text not null, " +
            AlroRexDBSchema.RECOMMENDATION_CREATED_TIME+" datetime not null"+
            ");";

    /**
     * User medication rows require every column, since all are declared not null.
     */
    public static final String DB_CREATE_USER_MEDICATION = "create table if not exists "+
            DB_TABLE_USER_MEDICATION + " (" +
            PK_USER_MEDICATION_ID +" integer primary key autoincrement, "+
            USER_MEDICATION_NAME + " text not null, "+
            USER_MEDICATION_ACTUAL_ID + " text not null, "+
            USER_MEDICATION_TYPE + " integer not null, "+
            USER_MEDICATION_ISCOMMON + " integer not null, "+
            USER_MEDICATION_DOSE_UNITS + " text not null"+
            ");";

    // Goals Table, referred by GOALS_EXERCISE*
    public static final String DB_CREATE_GOALS_EXERCISE = "create table if not exists " +
            DB_TABLE_GOALS_EXERCISE + " (" +
            PK_GOALS_EXERCISE_ID + " integer primary key autoincrement, " +
            GOALS_EXERCISE_UUID + " text not null, " +
            GOALS_EXERCISE_TYPE + " integer not null, " +
            GOALS_EXERCISE_TARGET + " integer not null, " +
            GOALS_EXERCISE_RECORDED_TIME + " datetime not null" +
            ");" ;

    /**
     * The id, serving size id, name and photo url columns are declared "string", which gives
     * NUMERIC affinity. A name such as "100" would be stored as integer 100.
     */
    public static final String DB_CREATE_MY_FOOD = "create table if not exists " +
            DB_TABLE_MY_FOOD + " (" +
            PK_MY_FOOD_RECORD_ID + " integer primary key autoincrement, " +
            MY_FOOD_ID + " string not null, " +
            MY_FOOD_SERVING_SIZE_ID + " string not null, " +
            MY_FOOD_NAME + " string not null, " +
            MY_FOOD_CALS + " real not null, " +
            MY_FOOD_CHO + " real not null, " +
            MY_FOOD_PRO + " real not null, " +
            MY_FOOD_FAT + " real not null, " +
            MY_FOOD_PHOTO_URL + " string not null" +
            ");" ;

    /**
     * Auto estimation food rows hold just two text columns besides the key.
     */
    public static final String DB_CREATE_AUTO_ESTIMATION_FOOD = "create table if not exists " +
            DB_TABLE_AUTO_ESTIMATION_FOOD + " (" +
            PK_AUTO_ESTIMATION_FOOD_RECORD_ID + " integer primary key autoincrement, " +
            AUTO_ESTIMATION_FOOD_NAME + " text not null, " +
            AUTO_ESTIMATION_FOOD_ITEM_ID + " text not null" +
            ");" ;

    /**
     * Serving size rows hold three text identifiers and four real nutrient values (cals, carbs,
     * fat, protein), all not null.
     */
    public static final String DB_CREATE_FOOD_SERVING_SIZE = "create table if not exists " +
            DB_TABLE_FOOD_SERVING_SIZE + " (" +
            PK_FOOD_SERVING_SIZE_RECORD_ID + " integer primary key autoincrement, " +
            AUTO_ESTIMATION_FOOD_ID + " text not null, " +
            AUTO_ESTIMATION_FOOD_SERVING_SIZE + " text not null, " +
            AUTO_ESTIMATION_FOOD_SERVING_SIZE_ID + " text not null, " +
            AUTO_ESTIMATION_FOOD_CALS + " real not null, " +
            AUTO_ESTIMATION_FOOD_CARBS + " real not null, " +
            AUTO_ESTIMATION_FOOD_FAT + " real not null, " +
            AUTO_ESTIMATION_FOOD_PROTEIN + " real not null" +
            ");";

    /**
     * Step rows require a start time, an integer value, an end time and an exercise type.
     */
    public static final String DB_CREATE_STEPS = "create table if not exists " +
            DB_TABLE_STEPS + " (" +
            PK_STEP_ID + " integer primary key autoincrement, " +
            STEP_START_TIME + " dateTime not null, " +
            STEP_VALUE + " integer not null, " +
            STEP_END_TIME + " dateTime not null, " +
            STEP_EXERCISE_TYPE + " string not null" +
            ");" ;




    // Drop table query strings
    public static final String DB_DROP_GLUCOSE = "drop table if exists " + DB_TABLE_GLUCOSE + ";" ;
    /**
     * Each drop string uses "if exists", so running it on a database that never had the table
     * succeeds without error. Dropping removes every row, and the matching create string then
     * rebuilds the table empty.
     */
    public static final String DB_DROP_EXERCISE = "drop table if exists " + DB_TABLE_EXERCISE + ";" ;
    public static final String DB_DROP_MEDICATION = "drop table if exists " + DB_TABLE_MEDICATION + ";" ;
    public static final String DB_DROP_MEAL = "drop table if exists " + DB_TABLE_MEAL + ";" ;
    public static final String DB_DROP_WEIGHT = "drop table if exists " + DB_TABLE_WEIGHT + ";" ;
    public static final String DB_DROP_BLOOD_PRESSURE = "drop table if exists " + DB_TABLE_BLOOD_PRESSURE + ";" ;
    public static final String DB_DROP_A1C = "drop table if exists " + DB_TABLE_A1C + ";" ;
    public static final String DB_DROP_SLEEP = "drop table if exists " + DB_TABLE_SLEEP + ";" ;
    public static final String DB_DROP_FOOD_ITEM = "drop table if exists " + DB_TABLE_FOODITEM + ";" ;
    public static final String DB_DROP_REMINDERS = "drop table if exists " + DB_TABLE_REMINDERS + ";" ;
    public static final String DB_DROP_POINTS = "drop table if exists " + DB_TABLE_POINTS + ";" ;
    public static final String DB_DROP_GOALS_WEIGHT = "drop table if exists " + DB_TABLE_GOALS_WEIGHT + ";" ;
    public static final String DB_DROP_INSULIN = "drop table if exists " + DB_TABLE_INSULIN + ";" ;
    public static final String DB_DROP_FREQ_FOODITEM = "drop table if exists " + DB_TABLE_FREQ_FOODITEM + ";" ;
    public static final String DB_DROP_MY_FOOD = "drop table if exists " + DB_TABLE_MY_FOOD + ";" ;
    public static final String DB_DROP_AUTO_ESTIMATION_FOOD = "drop table if exists " + DB_TABLE_AUTO_ESTIMATION_FOOD + ";" ;
    public static final String DB_DROP_REMINDER_MEDICATION = "drop table if exists " + DB_TABLE_REMINDER_MEDICATION + ";" ;
    public static final String DB_DROP_USER_MEDICATION = "drop table if exists " + DB_TABLE_USER_MEDICATION + ";" ;
    public static final String DB_DROP_FOOD_SERVING_SIZE = "drop table if exists " + DB_TABLE_FOOD_SERVING_SIZE + ";" ;
    public static final String DB_DROP_STEPS = "drop table if exists " + DB_TABLE_STEPS + ";" ;
    public static final String DB_DROP_GOALS_EXERCISE = "drop table if exists " + DB_TABLE_GOALS_EXERCISE + ";" ;
    public static final String DB_DROP_RECOMMENDATION_HISTORY = "drop table if exists " + DB_TABLE_RECOMMENDATION_HISTORY + ";" ;

    // Version Codes - used for keeping track of db updates
    public static final int DB_VERSION_INITIAL = 1;
    /**
     * The version codes run from 1 to 30 with no gaps. Upgrade strings reuse these numbers in
     * their names; for example, DB_UPGRADE_16 pairs with
     * DB_VERSION_UPDATE_FOOD_ITEM_WITH_MEASURE_ID = 16.
     */
    public static final int DB_VERSION_ADD_SLEEP = 2;
    public static final int DB_VERSION_ADD_MEAL_TYPE_AND_FOODITEM = 3;
    public static final int DB_VERSION_UPDATE_FOODITEM = 4;
    public static final int DB_VERSION_ADD_POINTS_AND_GOALS = 5;
    public static final int DB_VERSION_ADD_BLOOD_PRESSURE_AND_INSULIN = 6;
    public static final int DB_VERSION_UPDATE_MEAL_RECORD = 7;
    public static final int DB_VERSION_UPDATE_MEAL_RECORD_WITH_PHOTO_URL = 8;
    public static final int DB_VERSION_ADD_FREQ_FOOD_ITEMS = 9;
    public static final int DB_VERSION_UPDATE_MEAL_RECORD_WITH_UUID_AND_ENTER_TYPE = 10;
    public static final int DB_VERSION_UPDATE_FOOD_ITEM_WITH_CONV_FACTOR = 11;
    public static final int DB_VERSION_ADD_RECOMMENDATION_HISTORY = 12;
    public static final int DB_VERSION_ADD_MEAL_NAME = 13;
    public static final int DB_VERSION_ADD_REMINDERS = 14;
    public static final int DB_VERSION_CHANGE_MEAL_STRUCTURE = 15;
    public static final int DB_VERSION_UPDATE_FOOD_ITEM_WITH_MEASURE_ID = 16;
    public static final int DB_VERSION_ADD_GOALS_WEIGHT_RATE = 17;
    public static final int DB_VERSION_ADD_USER_MEDICATION = 18;
    public static final int DB_VERSION_ADD_STEPS_AND_UPDATE_EXERCISE = 19;
    public static final int DB_VERSION_UPDATE_MANY_WITH_UUID = 20;
    public static final int DB_VERSION_UPDATE_EXERCISE_MINUTES = 21;
    public static final int DB_VERSION_UPDATE_EXERCISE_STEPS = 22;
    public static final int DB_VERSION_UPDATE_GOALS =23;
    public static final int DB_VERSION_UPDATE_WEIGHT_GOAL_WITH_UUID = 24;
    public static final int DB_VERSION_ADD_MY_FOOD = 25;
    public static final int DB_VERSION_UPDATE_MY_FOOD_WITH_SERVING_SIZE = 26;
    public static final int DB_VERSION_ADD_AUTO_ESTIMATION_FOOD = 27;
    public static final int DB_VERSION_UPDATE_NOTES = 28;
    public static final int DB_VERSION_UPDATE_BLOOD_PRESSURE_AND_FOOD_ITEM = 29;
    public static final int DB_VERSION_UPDATE_SUGAR_IN_MEAL = 30;

    /**
     * DB_VERSION_LATEST equals the highest code listed, 30. Adding a schema step means adding code
     * 31 and raising this constant to 31 with it.
     */
    public static final int DB_VERSION_LATEST = 30;

    // DB upgrade commands, named by the db version they belong to


    public static final String DB_UPGRADE_3 = "alter table "+ DB_TABLE_MEAL + " ADD COLUMN " + MEAL_TYPE +" "+
            "integer not null default Meal;";

    /**
     * The four DB_UPGRADE_4 parts run as separate statements, in order. Part 1 opens a transaction
     * that part 4 commits, so the iron and trans fat columns are added together; stopping after
     * part 2 or 3 leaves that transaction open.
     */
    public static final String DB_UPGRADE_4_PART_1 = "begin transaction;";
    /**
     * SQLite's ADD COLUMN adds one column per statement and accepts a not null column only with a
     * non-null default. That is why each column is its own part and carries default 0, which every
     * existing row receives.
     */
    public static final String DB_UPGRADE_4_PART_2 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_IRON+ " real not null default 0;";
    public static final String DB_UPGRADE_4_PART_3 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_TRANSFAT +" real not null default 0;";
    public static final String DB_UPGRADE_4_PART_4 = "commit;";

    /**
     * Version 5 reuses the create strings, which use "if not exists", so it does nothing on a
     * database that already has the tables. Columns later added to those create strings, such as
     * the goals weight uuid, arrive through this step for databases below version 5.
     */
    public static final String DB_UPGRADE_5_PART_1 = DB_CREATE_POINTS;
    public static final String DB_UPGRADE_5_PART_2 = DB_CREATE_GOALS_WEIGHT;

    /**
     * Version 6 likewise reuses the blood pressure and insulin create strings, so whatever those
     * strings currently declare is what an upgrade through version 6 creates.
     */
    public static final String DB_UPGRADE_6_PART_1 = DB_CREATE_BLOOD_PRESSURE;
    public static final String DB_UPGRADE_6_PART_2 = DB_CREATE_INSULIN;

    /**
     * After this runs on a meal table with three rows, all three have meal_score 0.
     */
    public static final String DB_UPGRADE_7 = "alter table "+ DB_TABLE_MEAL + " ADD COLUMN " + MEAL_SCORE +" "+
            "integer not null default 0;";

    /**
     * Existing meal rows receive an empty string as their photo url, which satisfies not null.
     */
    public static final String DB_UPGRADE_8 = "alter table "+ DB_TABLE_MEAL + " ADD COLUMN "
            + MEAL_PHOTO_URL
            +" "+"text not null default '';";

    /**
     * This step reuses DB_CREATE_FREQ_FOODITEM, so an upgraded and a fresh database get the same
     * frequent food item table.
     */
    public static final String DB_UPGRADE_9 = DB_CREATE_FREQ_FOODITEM;

    /**
     * Version 12 reuses the recommendation history create string in the same way.
     */
    public static final String DB_UPGRADE_12 = DB_CREATE_RECOMMENDATION_HISTORY;

    /**
     * Existing meals receive an empty-string name, which satisfies not null.
     */
    public static final String DB_UPGRADE_13 = "alter table "+ DB_TABLE_MEAL + " ADD COLUMN " + MEAL_NAME +" "+
            "text not null default '';";

    /**
     * Versions 18 and 23 reuse the user medication and goals exercise create strings, so those
     * tables always match their current create text.
     */
    public static final String DB_UPGRADE_18 = DB_CREATE_USER_MEDICATION;
    public static final String DB_UPGRADE_23 = DB_CREATE_GOALS_EXERCISE;

    /**
     * Every existing food item row receives measure id 0.
     */
    public static final String DB_UPGRADE_16 =  "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_MEASURE_ID+ " integer not null default 0;";

    /**
     * Version 25 creates the my-food table from DB_CREATE_MY_FOOD, which already declares the
     * serving size id column.
     */
    public static final String DB_UPGRADE_25 = DB_CREATE_MY_FOOD;
    /**
     * Every existing my-food row receives the default 1000000 in the serving size id column; under
     * the column's NUMERIC affinity it is stored as an integer.
     */
    public static final String DB_UPGRADE_26 = "alter table "+ DB_TABLE_MY_FOOD +
            " ADD COLUMN "+ MY_FOOD_SERVING_SIZE_ID+ " string not null default 1000000;";

    /**
     * Version 27 reuses the auto estimation food create string.
     */
    public static final String DB_UPGRADE_27 = DB_CREATE_AUTO_ESTIMATION_FOOD;

    /**
     * DB_UPGRADE_29 spans six parts, one ALTER each. Part 1 adds pulse with default 0 so existing
     * blood pressure rows meet not null.
     */
    public static final String DB_UPGRADE_29_PART_1 = "alter table "+ DB_TABLE_BLOOD_PRESSURE +
            " ADD COLUMN "+ BLOOD_PRESSURE_PULSE + " real not null default 0;";
    public static final String DB_UPGRADE_29_PART_2 = "alter table "+ DB_TABLE_BLOOD_PRESSURE +
            " ADD COLUMN "+ BLOOD_PRESSURE_NOTE + " text '';" ;
    /**
     * Parts 3 to 6 each add one text not null food item column with an empty-string default,
     * appended after the columns already present.
     */
    public static final String DB_UPGRADE_29_PART_3 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_PROVIDER_ID+ " text not null default '';";
    public static final String DB_UPGRADE_29_PART_4 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_ITEM_ID+ " text not null default '';";
    public static final String DB_UPGRADE_29_PART_5 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_DESCRIPTION+ " text not null default '';";
    public static final String DB_UPGRADE_29_PART_6 = "alter table "+ DB_TABLE_FOODITEM +
            " ADD COLUMN "+ FOODITEM_KEYWORD+ " text not null default '';";

    /**
     * DB_UPGRADE_30 adds MEAL_SUGARS ("sugar") to the meal table. Like every ALTER here, it
     * appends the column after the existing ones.
     */
    public static final String DB_UPGRADE_30 = "alter table "+ DB_TABLE_MEAL + " ADD COLUMN " + MEAL_SUGARS +" "+
            "real not null default '';";



}
