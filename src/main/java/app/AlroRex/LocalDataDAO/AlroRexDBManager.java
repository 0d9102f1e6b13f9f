/*
 * Stores and reads one user's health records in a local SQLite file: A1C, exercise, glucose, meals
 * with their food items, weight, sleep, points, goals, blood pressure, medications, reminders,
 * steps and food catalog entries. A manager gets the shared DBHelper singleton on open and keeps
 * its writable handle in mDb. Its record methods turn entity fields into ContentValues or WHERE
 * text and call insert, update, delete or query. Every method that returns a cursor first moves it
 * to the first row, and the caller must close it. DBHelper builds the newest schema for a new
 * file; for an older file it runs numbered migration steps in order inside one transaction, and if
 * the chain stops short of the target version it drops and recreates every table. open must come
 * before any record method, and close releases the handle.
 */
package app.AlroRex.LocalDataDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.PointsEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileA1CEntity;
import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationGroupEntity;
import app.AlroRex.LocalDataDAO.Entities.RegistrationSleepEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.LocalDataDAO.Entities.StepEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AlroRexMedicationTypesXMLManager;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemNutritionCalculationManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An instance holds only the context, the helper and the handle. Any number of managers share one
 * DBHelper, because getInstance returns the existing helper whatever user ID is passed, until
 * releaseHelper clears it.
 */
public class AlroRexDBManager {
	private static final String TAG = AlroRexDBManager.class.getSimpleName();
	/**
	 * The version the last migration step reached. onUpgrade seeds it with the file's old version,
	 * and each upgrade step sets it to its own version after its statements run. The comparison
	 * with DATABASE_VERSION after the loop decides whether all data is dropped. It is static
	 * because the static nested DBHelper writes it.
	 */
	private static int mCurrentDBVer;
	
	/**
	 * The shared helper from DBHelper.getInstance; open sets it and close closes it.
	 */
	private DBHelper mDBHelper;
	/**
	 * The writable handle every record method uses. It stays null until open, so calling any
	 * record method first throws NullPointerException.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Passed to DBHelper only when open creates the singleton. Once a helper exists, later opens
	 * do not use this context.
	 */
	private Context mCtx;
	
	/**
	 * Only stores the context; no database file is touched until open.
	 */
	public AlroRexDBManager(Context ctx) {
		mCtx = ctx;		
	}
	
	/**
	 * Returns this so creation and opening can be chained, as in new
	 * AlroRexDBManager(ctx).open(userID). The user ID picks the database file only when no helper
	 * exists yet. While a helper is held, passing a different ID reopens the same file.
	 */
	public AlroRexDBManager open(String userID) throws SQLException {
		buildHelper(userID);
        return this;
    }

    /**
     * Closes the handle and the helper but keeps the singleton reference. A later open on any
     * manager reuses that same helper, and its getWritableDatabase reopens the file.
     */
    public void close() {
    	closeHelper();
    }
    
    /**
     * Only drops the static reference; nothing is closed here, so a handle still held in mDb stays
     * usable until close. The next open then builds a new helper, which is how a different user ID
     * gets its own file.
     */
    public void releaseHelper() {
    	DBHelper.releaseHelper();
    }
    
    /**
     * On first use, getWritableDatabase creates the file through onCreate or brings it up to date
     * through onUpgrade, then calls onOpen, which turns foreign key checks on for this connection.
     */
    private void buildHelper(String userID) {
    	mDBHelper = DBHelper.getInstance(mCtx, userID);
        mDb = mDBHelper.getWritableDatabase();
    }
    
    /**
     * Closes the handle before the helper. Both fields keep pointing at their closed objects, and
     * calling this before open throws NullPointerException.
     */
    private void closeHelper() {
    	mDb.close();
    	mDBHelper.close();
    }
    
    // A1C records
    
    public long insertA1CRecord(ProfileA1CEntity A1CRecord) {
    	// Returns the new a1cID from SQLiteDatabase.insert, or -1 when SQLite rejects the row, for
    	// example when a not-null column such as uuid gets null. The recorded time is stored as
    	// text from formatUTCDateWithoutTimeZone, the same form the range query compares against.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("value", A1CRecord.a1cRecord);
    	initialValues.put("uuid", A1CRecord.UUID);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(A1CRecord.recordedTime));
    	initialValues.put("note", A1CRecord.note);
    	return mDb.insert("A1CRecord", null, initialValues);
    }
    
    /**
     * Returns true only when a row was removed; an ID that matches nothing gives false. The long
     * ID is appended to the WHERE text as plain digits.
     */
    public boolean deleteA1CRecordByID(long rowId) {
    	return mDb.delete("A1CRecord", "a1cID=" + rowId, null) > 0;
    }
    
    /**
     * Runs a distinct query and aliases the key as _id, because Android's CursorAdapter requires a
     * column with that name. moveToFirst puts the cursor on the single row. When the ID does not
     * exist the cursor is empty and moveToFirst just returns false, so callers should check
     * getCount before reading. The caller owns the cursor and must close it.
     */
    public Cursor getA1CRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "A1CRecord",
    			new String[] {"a1cID as _id", "value", "uuid", "recordedTime", "note"},
    			"a1cID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite picks. The cursor sits on
     * the first row, or is empty for an empty table.
     */
    public Cursor getAllA1CRecords() {
    	Cursor cursor = mDb.query("A1CRecord",
    			new String[] {"a1cID as _id", "value", "uuid", "recordedTime", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Both bounds are inclusive. SQLite's strftime turns each formatted date into
     * year-month-dayThour:minute:second text and the column is compared with that text, so a
     * record stamped exactly at endDate is returned. Because the comparison is textual, stored
     * times need that same layout to order correctly. If strftime cannot read a bound it yields
     * NULL, and then no row matches.
     */
    public Cursor getA1CRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("A1CRecord",
    			new String[] {"a1cID as _id", "value", "uuid", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Exercise records
    
    public long insertExerciseRecord(RecordExerciseEntity ExerciseRecord) {
    	// Stores both the recorded time and the start time as formatted text. The date-range and
    	// per-day exercise lookups read startTime, not recordedTime. Returns the new exerciseID or
    	// -1 on failure.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("minutes", ExerciseRecord.exerciseMinutes);
    	initialValues.put("calories", ExerciseRecord.exerciseCals);
    	initialValues.put("type", ExerciseRecord.exerciseType);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseRecord.recordedTime));
    	initialValues.put("recordType", ExerciseRecord.recordType);
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseRecord.startedTime));
    	initialValues.put("stepValue", ExerciseRecord.stepValue);
    	initialValues.put("uuid", ExerciseRecord.UUID);
    	initialValues.put("note", ExerciseRecord.note);
    	return mDb.insert("ExerciseRecord", null, initialValues);
    }
    
    /**
     * True only when the ID matched an exercise row.
     */
    public boolean deleteExerciseRecordByID(long rowId) {
    	return mDb.delete("ExerciseRecord", "exerciseID=" + rowId, null) > 0;
    }
    
    /**
     * Same lookup shape as the other by-ID getters: a distinct query with the key aliased as _id.
     * The cursor sits on the first row, or is empty when the ID is unknown, and the caller closes
     * it.
     */
    public Cursor getExerciseRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			"exerciseID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Returns every exercise row in SQLite's own order, with the cursor on the first row.
     */
    public Cursor getAllExerciseRecords() {
    	Cursor cursor = mDb.query("ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Unlike the other range queries, this one filters on startTime, so an exercise started inside
     * the range but recorded later is still returned. Both bounds are inclusive.
     */
    public Cursor getExerciseRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			"startTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND startTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Type matching uses '=' on text, which in SQLite is case-sensitive by default, so only the
     * exact spellings Moderate and Vigorous qualify. The floor of 1 minute drops short entries: a
     * row with 0.5 minutes is left out even though the column is real.
     */
    public Cursor getModerateAndVigorousExerciseRecords() {
    	Cursor cursor = mDb.query("ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			"( type = 'Moderate' OR type = 'Vigorous' )  AND minutes >= 1", null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Matches the integer recordType column; the int is appended as digits, so it needs no
     * quoting.
     */
    public Cursor getExerciseRecordByType(int type) throws SQLException {
    	Cursor cursor = mDb.query(true, "ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			"recordType=" + type, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Matches by substring: the text from formatDateOnly must appear somewhere inside the stored
     * startTime, so this depends on startTime containing the date in that same layout. Rows with
     * zero or negative minutes are left out.
     */
    public Cursor getOneDayExerciseRecord(Date date) {
    	String day = AlroRexConfiguration.formatDateOnly(date);
    	Cursor cursor = mDb.query("ExerciseRecord",
    			new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime", "recordType",
    					"startTime", "stepValue", "uuid", "note"},
    			"startTime LIKE  '%" + day + "%'  AND minutes > 0", null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // distinct days (oldest first) on which exercises were started
    public ArrayList<Date> getExerciseRecordDate() {
    	// Rows arrive sorted by startTime text, and SimpleDateFormat.parse reads only the leading
    	// yyyy-MM-dd part, ignoring the rest of the timestamp. After sorting, equal days sit next
    	// to each other, so comparing each day with the one before is enough to keep one entry per
    	// day. An empty table gives an empty list.
    	ArrayList<Date> dates = new ArrayList<>();
    	// This sort is what makes the neighbour-only duplicate check below enough; without it the
    	// same day could be added more than once.
    	Cursor cursor = mDb.query("ExerciseRecord", new String[] {"startTime"}, null, null, null, null, "startTime");
    	if (cursor.getCount() != 0) {
    		// The formatter uses the device's default time zone, so each returned Date is local
    		// midnight of the parsed day.
    		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    		cursor.moveToFirst();
    		try {
    			// The first row seeds previousDate and is added straight away, since there is no
    			// earlier day to compare it with.
    			Date previousDate = dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
    			dates.add(previousDate);
    			cursor.moveToNext();
    			while (!cursor.isAfterLast()) {
    				Date nextDate = dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
    				// Date.equals compares instants; two starts on the same day both parse to that
    				// day's midnight and so compare equal.
    				if (!nextDate.equals(previousDate)) {
    					dates.add(nextDate);
    				}
    				previousDate = nextDate;
    				cursor.moveToNext();
    			}
    		} catch (ParseException e) {
    			// A row that cannot be parsed ends the whole scan, but the days collected before
    			// it are still returned.
    			e.printStackTrace();
    		}
    	}
    	// Unlike the cursor getters, this method closes its own cursor because it returns a list.
    	cursor.close();
    	return dates;
    }
    
    /**
     * Rewrites every column of the row from the entity, uuid and note included, so a null note
     * replaces any stored note. Returns true when the ID matched a row.
     */
    public boolean updateExerciseRecord(long rowId, RecordExerciseEntity ExerciseRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("minutes", ExerciseRecord.exerciseMinutes);
    	initialValues.put("calories", ExerciseRecord.exerciseCals);
    	initialValues.put("type", ExerciseRecord.exerciseType);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseRecord.recordedTime));
    	initialValues.put("recordType", ExerciseRecord.recordType);
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseRecord.startedTime));
    	initialValues.put("uuid", ExerciseRecord.UUID);
    	initialValues.put("stepValue", ExerciseRecord.stepValue);
    	initialValues.put("note", ExerciseRecord.note);
    	return mDb.update("ExerciseRecord", initialValues, "exerciseID=" + rowId, null) > 0;
    }
    
    // Glucose records
    
    public long insertGlucoseRecord(RecordGlucoseEntity GlucoseRecord) {
    	// measurementTime is stored as given, without formatUTCDateWithoutTimeZone, so its own
    	// text is what the glucose range query compares with strftime's output. Returns the new
    	// glucoseID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("level", GlucoseRecord.glucoseLevel);
    	initialValues.put("type", GlucoseRecord.glucoseType);
    	initialValues.put("uuid", GlucoseRecord.UUID);
    	initialValues.put("recordedTime", GlucoseRecord.measurementTime);
    	initialValues.put("note", GlucoseRecord.note);
    	return mDb.insert("GlucoseRecord", null, initialValues);
    }
    
    /**
     * True only when a glucose row was removed.
     */
    public boolean deleteGlucoseRecordByID(long rowId) {
    	return mDb.delete("GlucoseRecord", "glucoseID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup with the _id alias; the cursor is empty when the ID does not exist.
     */
    public Cursor getGlucoseRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "GlucoseRecord",
    			new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
    			"glucoseID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All glucose rows, unsorted, with the cursor on the first one.
     */
    public Cursor getAllGlucoseRecords() {
    	Cursor cursor = mDb.query("GlucoseRecord",
    			new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive at both ends, comparing the stored text with strftime's form of each bound.
     */
    public Cursor getGlucoseRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("GlucoseRecord",
    			new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The type is passed as a bound argument instead of being pasted into the SQL, so its
     * characters are matched literally. The match is exact and case-sensitive.
     */
    public Cursor getAllGlucoseRecordsByType(String type) {
    	Cursor cursor = mDb.query("GlucoseRecord",
    			new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
    			"type=?", new String[] {type}, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The row with the highest glucoseID comes back, which is the most recently inserted one, not
     * the one with the latest recordedTime: a back-dated reading entered after a newer one still
     * counts as last. The limit "1" keeps the cursor to at most one row.
     */
    public Cursor getLastGlucoseRecordByType(String type) {
    	Cursor cursor = mDb.query("GlucoseRecord",
    			new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
    			"type=?", new String[] {type}, null, null, "glucoseID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites level, type, uuid, time and note of the given row; true when the ID matched.
     */
    public boolean updateGlucoseRecord(long rowId, RecordGlucoseEntity GlucoseRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("level", GlucoseRecord.glucoseLevel);
    	initialValues.put("type", GlucoseRecord.glucoseType);
    	initialValues.put("uuid", GlucoseRecord.UUID);
    	initialValues.put("recordedTime", GlucoseRecord.measurementTime);
    	initialValues.put("note", GlucoseRecord.note);
    	return mDb.update("GlucoseRecord", initialValues, "glucoseID=" + rowId, null) > 0;
    }
    
    // Meal records
    
    public long insertMealRecord(RecordMealEntity MealRecord) {
    	// The meal and all its food items are written in one transaction. endTransaction in the
    	// finally block commits only after setTransactionSuccessful, so an exception also undoes
    	// the meal row.
    	mDb.beginTransaction();
    	long rowID;
    	try {
    		ContentValues initialValues = new ContentValues();
    		initialValues.put("meal_name", MealRecord.getMealName());
    		initialValues.put("meal_type", MealRecord.getMealType());
    		initialValues.put("carb", MealRecord.getCarbs());
    		initialValues.put("fat", MealRecord.getFats());
    		initialValues.put("pro", MealRecord.getPros());
    		initialValues.put("cals", MealRecord.getCalories());
    		initialValues.put("sugar", MealRecord.getSugar());
    		initialValues.put("meal_score", MealRecord.getMealScore());
    		initialValues.put("meal_photo_url", MealRecord.getMealPhotoURL());
    		initialValues.put("meal_uuid", MealRecord.getUUID());
    		initialValues.put("meal_enter_type", MealRecord.getMealEnterType());
    		initialValues.put("recordedTime", MealRecord.getMealTime());
    		initialValues.put("note", MealRecord.getNote());
    		// The new mealID becomes the fkmealID of every food item inserted below. That value is
    		// how getFoodItemRecordsByMealRecordID and deleteFoodItemRecordByMealRecordID find the
    		// items.
    		rowID = mDb.insert("MealRecord", null, initialValues);
    		ArrayList<FoodItemEntity> foodItems = MealRecord.getFoodItemsInMeal();
    		// A null item list stores the meal on its own.
    		if (null!=foodItems) {
    			for (FoodItemEntity entity : foodItems) {
    				insertFoodItemRecord(entity, rowID);
    			}
    		}
    		mDb.setTransactionSuccessful();
    	} catch (SQLException e) {
    		// On SQLException the method returns -1. The finally block still ends the transaction
    		// without the success mark, which undoes the meal insert.
    		e.printStackTrace();
    		return -1L;
    	} finally {
    		mDb.endTransaction();
    	}
    	// Reached only after the commit; returns the mealID.
    	return rowID;
    }
    
    /**
     * Food items go first, then the meal, in one transaction. The commit happens only when the
     * meal row itself was deleted, so an unknown meal ID rolls back and returns false. A meal with
     * no food items still commits, because the false result of the item delete is not checked.
     */
    public boolean deleteMealRecordByID(long rowId) {
    	mDb.beginTransaction();
    	boolean success;
    	try {
    		deleteFoodItemRecordByMealRecordID(rowId);
    		success = mDb.delete("MealRecord", "mealID=" + rowId, null) > 0;
    		if (success) {
    			mDb.setTransactionSuccessful();
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    		return false;
    	} finally {
    		mDb.endTransaction();
    	}
    	return success;
    }
    
    /**
     * Distinct lookup of one meal with the key aliased as _id; an unknown ID gives an empty
     * cursor.
     */
    public Cursor getMealRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "MealRecord",
    			new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals", "sugar",
    					"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime", "note"},
    			"mealID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All meals in SQLite's order. Their food items have to be fetched separately by mealID.
     */
    public Cursor getAllMealRecords() {
    	Cursor cursor = mDb.query("MealRecord",
    			new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals", "sugar",
    					"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive text comparison of recordedTime against strftime's form of each bound, as in the
     * other range queries.
     */
    public Cursor getMealRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("MealRecord",
    			new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals", "sugar",
    					"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The highest mealID wins, so this is the most recently inserted meal, not the latest by
     * recordedTime.
     */
    public Cursor getLastMealRecord() {
    	Cursor cursor = mDb.query("MealRecord",
    			new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals", "sugar",
    					"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime", "note"},
    			null, null, null, null, "mealID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    public Cursor getMealRecordByDateAndType(Date date, int mealType) {
    	// from midnight of the given day to midnight of the next day
    	Calendar cleanCal = Calendar.getInstance();
    	// Calendar.getInstance uses the default time zone, so the day is cut at local midnight
    	// before the bounds are formatted.
    	cleanCal.setTime(date);
    	cleanCal.set(Calendar.HOUR_OF_DAY, 0);
    	cleanCal.set(Calendar.MINUTE, 0);
    	cleanCal.set(Calendar.SECOND, 0);
    	Date startDate = cleanCal.getTime();
    	// Calendar.add rolls the month and year over as needed, so the last day of a month ends at
    	// midnight on the first of the next month.
    	cleanCal.add(Calendar.DATE, 1);
    	Date endDate = cleanCal.getTime();
    	// The range is inclusive at both ends and the meal_type integer must also match; mealType
    	// is appended as digits.
    	Cursor cursor = mDb.query("MealRecord",
    			new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals", "sugar",
    					"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "') AND meal_type=" + mealType,
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    public boolean updateMealRecordByID(RecordMealEntity MealRecord, long rowId) {
    	// These flags decide the commit at the end. foodItemsInsert records that at least one new
    	// item got a row ID above zero. noFoodItemsToInsert records that old items were removed
    	// and the entity carries a null list. foodItemsRequireUpdate is cleared when there were no
    	// old items and nothing to add.
    	boolean success = false;
    	boolean noFoodItemsToInsert = false;
    	boolean foodItemsInsert = false;
    	boolean foodItemsRequireUpdate = true;
    	// The meal update, the item deletion and the item inserts share one transaction, so any
    	// early return rolls all of them back.
    	mDb.beginTransaction();
    	try {
    		ContentValues initialValues = new ContentValues();
    		initialValues.put("meal_name", MealRecord.getMealName());
    		initialValues.put("meal_type", MealRecord.getMealType());
    		initialValues.put("carb", MealRecord.getCarbs());
    		initialValues.put("fat", MealRecord.getFats());
    		initialValues.put("pro", MealRecord.getPros());
    		initialValues.put("cals", MealRecord.getCalories());
    		initialValues.put("sugar", MealRecord.getSugar());
    		initialValues.put("meal_score", MealRecord.getMealScore());
    		initialValues.put("meal_photo_url", MealRecord.getMealPhotoURL());
    		initialValues.put("meal_uuid", MealRecord.getUUID());
    		initialValues.put("meal_enter_type", MealRecord.getMealEnterType());
    		initialValues.put("recordedTime", MealRecord.getMealTime());
    		initialValues.put("note", MealRecord.getNote());
    		// A rowCount other than 1 skips all item handling. The flags then keep their starting
    		// values, so the check below returns false without committing.
    		int rowCount = mDb.update("MealRecord", initialValues, "mealID=" + rowId, null);
    		if (1==rowCount) {
    			// Whether this cursor holds rows decides between replacing the meal's items and
    			// adding items to a meal that had none.
    			Cursor existingFoodItems = getFoodItemRecordsByMealRecordID(rowId);
    			if (null!=existingFoodItems && existingFoodItems.getCount()>0) {
    				// replace the existing food items
    				boolean foodItemsDeleteSuccess = deleteFoodItemRecordByMealRecordID(rowId);
    				if (!foodItemsDeleteSuccess) {
    					existingFoodItems.close();
    					return false;
    				}
    				// In this branch the replacement items are inserted without touching the
    				// frequent-food counts, unlike the branch for a meal that had no items.
    				ArrayList<FoodItemEntity> foodItems = MealRecord.getFoodItemsInMeal();
    				// A non-null but empty list inserts nothing and sets no flag. The check below
    				// then returns false, and the deletion of the old items is rolled back.
    				if (null!=foodItems) {
    					for (FoodItemEntity entity : foodItems) {
    						if (insertFoodItemRecord(entity, rowId) > 0L) {
    							foodItemsInsert = true;
    						}
    					}
    				} else {
    					// A null list while old items existed means the meal ends up with no
    					// items; this flag lets that removal commit.
    					noFoodItemsToInsert = true;
    				}
    			} else {
    				// With no previous items, the entity's items are added fresh.
    				ArrayList<FoodItemEntity> foodItems = MealRecord.getFoodItemsInMeal();
    				if (null!=foodItems && foodItems.size()>=1) {
    					for (FoodItemEntity entity : foodItems) {
    						if (insertFoodItemRecord(entity, rowId) > 0L) {
    							foodItemsInsert = true;
    							// Only items that received a row bump their usage count, and only
    							// in this branch.
    							countFregFoodItemRecord(entity);
    						}
    					}
    				} else {
    					// No old items and no new ones: nothing changes on the item side, so the
    					// meal update alone can commit.
    					foodItemsRequireUpdate = false;
    				}
    			}
    			// Closed here on the normal path; the early return above closes it itself.
    			if (null!=existingFoodItems) {
    				existingFoodItems.close();
    			}
    		}
    		// Returns false without committing only when items had to be written and none got a
    		// row. For example, old items existed, the new list holds two entries and both inserts
    		// return -1. A null list (noFoodItemsToInsert) or no item work at all
    		// (foodItemsRequireUpdate false) passes this check.
    		if (!noFoodItemsToInsert && !foodItemsInsert && foodItemsRequireUpdate) {
    			return success;
    		}
    		// Set just before the commit mark, so the finally block ends the transaction and keeps
    		// the changes.
    		success = true;
    		mDb.setTransactionSuccessful();
    		return success;
    	} catch (SQLException e) {
    		// An SQLException anywhere in the sequence returns false, and the finally block rolls
    		// back every change made so far.
    		e.printStackTrace();
    		return false;
    	} finally {
    		mDb.endTransaction();
    	}
    }
    
    // Food item records
    
    public long insertFoodItemRecord(FoodItemEntity FoodItem, long mealRecordPK) {
    	// Copies the nutrition and lookup fields of one food item and ties it to its meal through
    	// fkmealID. The table declares no foreign key, so that link exists only through these
    	// methods. Every column is not null, so a null field makes insert return -1. Otherwise it
    	// returns the new fooditemID.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("name", FoodItem.name);
    	initialValues.put("id", FoodItem.ID);
    	initialValues.put("cho", FoodItem.CHO);
    	initialValues.put("pro", FoodItem.Pro);
    	initialValues.put("fat", FoodItem.Fat);
    	initialValues.put("cals", FoodItem.Cals);
    	initialValues.put("serving_size", FoodItem.servingSize);
    	initialValues.put("portion_size", FoodItem.portionSize);
    	initialValues.put("conv_factor", FoodItem.CONV_FACTOR);
    	initialValues.put("sugars", FoodItem.Sugars);
    	initialValues.put("fibers", FoodItem.Fibers);
    	initialValues.put("sodium", FoodItem.Sodium);
    	initialValues.put("cholesterol", FoodItem.Cholesterol);
    	initialValues.put("saturated_fat", FoodItem.SaturatedFat);
    	initialValues.put("iron", FoodItem.Iron);
    	initialValues.put("trans_fat", FoodItem.TransFat);
    	initialValues.put("food_item_photo_url", FoodItem.foodPhotoURL);
    	initialValues.put("food_item_enter_type", FoodItem.foodItemType);
    	initialValues.put("food_item_food_class", FoodItem.foodClass);
    	initialValues.put("food_item_measure_id", FoodItem.msrID);
    	initialValues.put("fkmealID", mealRecordPK);
    	initialValues.put("providerID", FoodItem.ProviderID);
    	initialValues.put("itemID", FoodItem.ItemID);
    	initialValues.put("description", FoodItem.description);
    	initialValues.put("keyword", FoodItem.keyword);
    	return mDb.insert("FoodItem", null, initialValues);
    }
    
    /**
     * Removes a single food item by its own key; the totals stored on the parent meal row are not
     * changed.
     */
    public boolean deleteFoodItemRecordByID(long rowId) {
    	return mDb.delete("FoodItem", "fooditemID=" + rowId, null) > 0;
    }
    
    /**
     * Removes every item of one meal. Returns false when the meal had none, which
     * deleteMealRecordByID does not treat as an error.
     */
    public boolean deleteFoodItemRecordByMealRecordID(long mealRecordPK) {
    	return mDb.delete("FoodItem", "fkmealID=" + mealRecordPK, null) > 0;
    }
    
    /**
     * Distinct lookup of one food item, fkmealID included, with the key aliased as _id.
     */
    public Cursor getFoodItemRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "FoodItem",
    			new String[] {"fooditemID as _id", "name", "id", "cho", "pro", "fat", "cals", "serving_size",
    					"portion_size", "conv_factor", "sugars", "fibers", "sodium", "cholesterol", "saturated_fat",
    					"iron", "trans_fat", "food_item_photo_url", "food_item_enter_type", "food_item_food_class",
    					"food_item_measure_id", "fkmealID", "providerID", "itemID", "description", "keyword"},
    			"fooditemID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All items of one meal in SQLite's order. An empty cursor means the meal has none, and
     * updateMealRecordByID uses exactly that to choose its branch.
     */
    public Cursor getFoodItemRecordsByMealRecordID(long mealRecordPK) {
    	Cursor cursor = mDb.query("FoodItem",
    			new String[] {"fooditemID as _id", "name", "id", "cho", "pro", "fat", "cals", "serving_size",
    					"portion_size", "conv_factor", "sugars", "fibers", "sodium", "cholesterol", "saturated_fat",
    					"iron", "trans_fat", "food_item_photo_url", "food_item_enter_type", "food_item_food_class",
    					"food_item_measure_id", "fkmealID", "providerID", "itemID", "description", "keyword"},
    			"fkmealID=" + mealRecordPK, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Weight records
    
    public long insertWeightRecord(WeightEntity WeightRecord) {
    	// measurementTime is written unchanged, as for glucose and sleep, so range queries compare
    	// its stored text directly. Returns the new weightID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("value", WeightRecord.weightValue);
    	initialValues.put("uuid", WeightRecord.UUID);
    	initialValues.put("recordedTime", WeightRecord.measurementTime);
    	initialValues.put("note", WeightRecord.note);
    	return mDb.insert("WeightRecord", null, initialValues);
    }
    
    /**
     * True only when a weight row was removed.
     */
    public boolean deleteWeightRecordByID(long rowId) {
    	return mDb.delete("WeightRecord", "weightID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup with the _id alias; empty cursor for an unknown ID.
     */
    public Cursor getWeightRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "WeightRecord",
    			new String[] {"weightID as _id", "value", "uuid", "recordedTime", "note"},
    			"weightID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All weight rows, unsorted, with the cursor on the first one.
     */
    public Cursor getAllWeightRecords() {
    	Cursor cursor = mDb.query("WeightRecord",
    			new String[] {"weightID as _id", "value", "uuid", "recordedTime", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive text range on recordedTime against strftime's form of each bound.
     */
    public Cursor getWeightRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("WeightRecord",
    			new String[] {"weightID as _id", "value", "uuid", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Returns the row with the highest weightID, so "last" means last inserted.
     */
    public Cursor getLastWeightRecord() {
    	Cursor cursor = mDb.query("WeightRecord",
    			new String[] {"weightID as _id", "value", "uuid", "recordedTime", "note"},
    			null, null, null, null, "weightID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites value, uuid, time and note; true when the ID matched.
     */
    public boolean updateWeight(long rowId, WeightEntity WeightRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("value", WeightRecord.weightValue);
    	initialValues.put("uuid", WeightRecord.UUID);
    	initialValues.put("recordedTime", WeightRecord.measurementTime);
    	initialValues.put("note", WeightRecord.note);
    	return mDb.update("WeightRecord", initialValues, "weightID=" + rowId, null) > 0;
    }
    
    // Sleep records
    
    public long insertSleepRecord(RegistrationSleepEntity SleepRecord) {
    	// measurementTime is stored as given, while the sick, stressed and medicine flags go into
    	// integer columns. Returns the new sleepID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("minutes", SleepRecord.sleepMinutes);
    	initialValues.put("sick", SleepRecord.sick);
    	initialValues.put("stressed", SleepRecord.stressedOut);
    	initialValues.put("medicine", SleepRecord.medicineModified);
    	initialValues.put("uuid", SleepRecord.UUID);
    	initialValues.put("recordedTime", SleepRecord.measurementTime);
    	initialValues.put("note", SleepRecord.note);
    	return mDb.insert("SleepRecord", null, initialValues);
    }
    
    /**
     * True only when a sleep row was removed.
     */
    public boolean deleteSleepRecordByID(long rowId) {
    	return mDb.delete("SleepRecord", "sleepID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup by sleepID, with the key aliased as _id.
     */
    public Cursor getSleepRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "SleepRecord",
    			new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid", "recordedTime",
    					"note"},
    			"sleepID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All sleep rows in SQLite's order.
     */
    public Cursor getAllSleepRecords() {
    	Cursor cursor = mDb.query("SleepRecord",
    			new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid", "recordedTime",
    					"note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive text range over recordedTime.
     */
    public Cursor getSleepRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("SleepRecord",
    			new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid", "recordedTime",
    					"note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Picks the highest sleepID, which is the most recently inserted row.
     */
    public Cursor getLastSleepRecord() {
    	Cursor cursor = mDb.query("SleepRecord",
    			new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid", "recordedTime",
    					"note"},
    			null, null, null, null, "sleepID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Points records
    
    public long insertPointsRecord(PointsEntity PointsRecord) {
    	// Points rows carry no uuid or note; only the entry and its formatted time are stored.
    	// Returns the new pointsID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("point_entry", PointsRecord.pointEntry);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(PointsRecord.measurementTime));
    	return mDb.insert("Points", null, initialValues);
    }
    
    /**
     * True only when a points row was removed.
     */
    public boolean deletePointsRecordByID(long rowId) {
    	return mDb.delete("Points", "pointsID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup of one points row.
     */
    public Cursor getPointsRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "Points",
    			new String[] {"pointsID as _id", "point_entry", "recordedTime"},
    			"pointsID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All points rows; adding them up is left to the caller.
     */
    public Cursor getAllPointsRecords() {
    	Cursor cursor = mDb.query("Points",
    			new String[] {"pointsID as _id", "point_entry", "recordedTime"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Weight goal records
    
    public long insertWeightGoalRecord(WeightGoalEntity WeightGoalRecord) {
    	// The goal's start, end and entry dates are all stored as formatted text. The rate is
    	// written as the entity supplies it and is not computed here. Returns the new
    	// goalsweightID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("startValue", WeightGoalRecord.getGoalStartValue());
    	initialValues.put("endValue", WeightGoalRecord.getGoalEndValue());
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalStartDate()));
    	initialValues.put("endTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalEndDate()));
    	initialValues.put("rate", WeightGoalRecord.getGoalRate());
    	initialValues.put("uuid", WeightGoalRecord.getUUID());
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalEntryDate()));
    	return mDb.insert("GoalsWeight", null, initialValues);
    }
    
    /**
     * True only when a goal row was removed.
     */
    public boolean deleteWeightGoalRecordByID(long rowId) {
    	return mDb.delete("GoalsWeight", "goalsweightID=" + rowId, null) > 0;
    }
    
    /**
     * A null WHERE clause deletes every weight goal; on an empty table the result is false.
     */
    public boolean deleteAllWeightGoalRecords() {
    	return mDb.delete("GoalsWeight", null, null) > 0;
    }
    
    /**
     * Distinct lookup by goalsweightID.
     */
    public Cursor getWeightGoalRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "GoalsWeight",
    			new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime", "endTime", "rate", "uuid",
    					"recordedTime"},
    			"goalsweightID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The uuid is bound as an argument, so it is matched exactly as a literal value.
     */
    public Cursor getWeightGoalRecordByUUID(String uuid) throws SQLException {
    	Cursor cursor = mDb.query(true, "GoalsWeight",
    			new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime", "endTime", "rate", "uuid",
    					"recordedTime"},
    			"uuid=?", new String[] {uuid}, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All weight goals, unsorted.
     */
    public Cursor getAllWeightGoalRecords() {
    	Cursor cursor = mDb.query("GoalsWeight",
    			new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime", "endTime", "rate", "uuid",
    					"recordedTime"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The highest goalsweightID, which is the last goal inserted.
     */
    public Cursor getLastWeightGoalRecord() {
    	Cursor cursor = mDb.query("GoalsWeight",
    			new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime", "endTime", "rate", "uuid",
    					"recordedTime"},
    			null, null, null, null, "goalsweightID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites every stored field of the goal; true when the ID matched.
     */
    public boolean updateWeightGoalRecord(long rowId, WeightGoalEntity WeightGoalRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("startValue", WeightGoalRecord.getGoalStartValue());
    	initialValues.put("endValue", WeightGoalRecord.getGoalEndValue());
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalStartDate()));
    	initialValues.put("endTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalEndDate()));
    	initialValues.put("rate", WeightGoalRecord.getGoalRate());
    	initialValues.put("uuid", WeightGoalRecord.getUUID());
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(WeightGoalRecord.getGoalEntryDate()));
    	return mDb.update("GoalsWeight", initialValues, "goalsweightID=" + rowId, null) > 0;
    }
    
    // Exercise goal records
    
    public long insertExerciseGoalRecord(ExerciseGoalEntity ExerciseGoalRecord) {
    	// Stores uuid, type, target and the formatted time; returns the new goalsExerciseID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("uuid", ExerciseGoalRecord.getUUID());
    	initialValues.put("type", ExerciseGoalRecord.getType());
    	initialValues.put("target", ExerciseGoalRecord.getTarget());
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseGoalRecord.getRecordedTime()));
    	return mDb.insert("GoalsExercise", null, initialValues);
    }
    
    /**
     * True only when a goal row was removed.
     */
    public boolean deleteExerciseGoalRecordByID(long rowId) {
    	return mDb.delete("GoalsExercise", "goalsExerciseID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup by goalsExerciseID.
     */
    public Cursor getExerciseGoalRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "GoalsExercise",
    			new String[] {"goalsExerciseID as _id", "uuid", "type", "target", "recordedTime"},
    			"goalsExerciseID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The uuid is bound as an argument and matched exactly.
     */
    public Cursor getExerciseGoalRecordByUUID(String uuid) throws SQLException {
    	Cursor cursor = mDb.query(true, "GoalsExercise",
    			new String[] {"goalsExerciseID as _id", "uuid", "type", "target", "recordedTime"},
    			"uuid=?", new String[] {uuid}, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All exercise goals, unsorted.
     */
    public Cursor getAllExerciseGoalRecords() {
    	Cursor cursor = mDb.query("GoalsExercise",
    			new String[] {"goalsExerciseID as _id", "uuid", "type", "target", "recordedTime"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The highest goalsExerciseID, whatever its type.
     */
    public Cursor getLastExerciseGoalRecord() {
    	Cursor cursor = mDb.query("GoalsExercise",
    			new String[] {"goalsExerciseID as _id", "uuid", "type", "target", "recordedTime"},
    			null, null, null, null, "goalsExerciseID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * The most recently inserted goal of one type: rows are filtered by the integer type, then the
     * highest ID is taken. An empty cursor means no goal of that type exists.
     */
    public Cursor getLastExerciseGoalRecordByType(int type) {
    	Cursor cursor = mDb.query("GoalsExercise",
    			new String[] {"goalsExerciseID as _id", "uuid", "type", "target", "recordedTime"},
    			"type=" + type, null, null, null, "goalsExerciseID DESC", "1");
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites every field; true when the ID matched.
     */
    public boolean updateExerciseGoalRecord(long rowId, ExerciseGoalEntity ExerciseGoalRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("uuid", ExerciseGoalRecord.getUUID());
    	initialValues.put("type", ExerciseGoalRecord.getType());
    	initialValues.put("target", ExerciseGoalRecord.getTarget());
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(ExerciseGoalRecord.getRecordedTime()));
    	return mDb.update("GoalsExercise", initialValues, "goalsExerciseID=" + rowId, null) > 0;
    }
    
    // Blood pressure records
    
    public long insertBloodPressureRecord(BloodPressureEntity BloodPressureRecord) {
    	// Systolic, diastolic and pulse go into not-null real columns, and the time into formatted
    	// text. Returns the new bloodpressureID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("systolicValue", BloodPressureRecord.systolicValue);
    	initialValues.put("diastolicValue", BloodPressureRecord.diastolicValue);
    	initialValues.put("uuid", BloodPressureRecord.UUID);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(BloodPressureRecord.recordedTime));
    	initialValues.put("pulse", BloodPressureRecord.pulse);
    	initialValues.put("note", BloodPressureRecord.note);
    	return mDb.insert("BloodPressureRecord", null, initialValues);
    }
    
    /**
     * True only when a blood pressure row was removed.
     */
    public boolean deleteBloodPressureRecordByID(long rowId) {
    	return mDb.delete("BloodPressureRecord", "bloodpressureID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup with the _id alias.
     */
    public Cursor getBloodPressureRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "BloodPressureRecord",
    			new String[] {"bloodpressureID as _id", "systolicValue", "diastolicValue", "uuid", "recordedTime",
    					"pulse", "note"},
    			"bloodpressureID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All blood pressure rows, unsorted.
     */
    public Cursor getAllBloodPressureRecords() {
    	Cursor cursor = mDb.query("BloodPressureRecord",
    			new String[] {"bloodpressureID as _id", "systolicValue", "diastolicValue", "uuid", "recordedTime",
    					"pulse", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive text range over recordedTime.
     */
    public Cursor getBloodPressureRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("BloodPressureRecord",
    			new String[] {"bloodpressureID as _id", "systolicValue", "diastolicValue", "uuid", "recordedTime",
    					"pulse", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites every stored field; true when the ID matched.
     */
    public boolean updateBloodPressureRecord(long rowId, BloodPressureEntity BloodPressureRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("systolicValue", BloodPressureRecord.systolicValue);
    	initialValues.put("diastolicValue", BloodPressureRecord.diastolicValue);
    	initialValues.put("uuid", BloodPressureRecord.UUID);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(BloodPressureRecord.recordedTime));
    	initialValues.put("pulse", BloodPressureRecord.pulse);
    	initialValues.put("note", BloodPressureRecord.note);
    	return mDb.update("BloodPressureRecord", initialValues, "bloodpressureID=" + rowId, null) > 0;
    }
    
    // Medication records
    
    public long insertMedicationRecord(RecordMedicationEntity recordMedicationEntity) {
    	// A medication intake record with dose, units and formatted time. The reminder and user
    	// medication tables below store the same entity type in different columns. Returns the new
    	// medicationID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("medicationName", recordMedicationEntity.name);
    	initialValues.put("medicationActualID", recordMedicationEntity.ID);
    	initialValues.put("medicationType", recordMedicationEntity.type);
    	initialValues.put("medicationIsCommon", recordMedicationEntity.isCommon);
    	initialValues.put("medicationDose", recordMedicationEntity.dose);
    	initialValues.put("medicationDoseUnits", recordMedicationEntity.doseUnits);
    	initialValues.put("uuid", recordMedicationEntity.UUID);
    	initialValues.put("recordedTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(recordMedicationEntity.recordedTime));
    	initialValues.put("note", recordMedicationEntity.note);
    	return mDb.insert("MedicationRecord", null, initialValues);
    }
    
    /**
     * True only when a medication row was removed.
     */
    public boolean deleteMedicationRecordByID(long rowId) {
    	return mDb.delete("MedicationRecord", "medicationID=" + rowId, null) > 0;
    }
    
    /**
     * Distinct lookup by medicationID.
     */
    public Cursor getMedicationRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "MedicationRecord",
    			new String[] {"medicationID as _id", "medicationName", "medicationActualID", "medicationType",
    					"medicationIsCommon", "medicationDose", "medicationDoseUnits", "uuid", "recordedTime", "note"},
    			"medicationID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All medication intake rows, unsorted.
     */
    public Cursor getAllMedicationRecords() {
    	Cursor cursor = mDb.query("MedicationRecord",
    			new String[] {"medicationID as _id", "medicationName", "medicationActualID", "medicationType",
    					"medicationIsCommon", "medicationDose", "medicationDoseUnits", "uuid", "recordedTime", "note"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Inclusive text range over recordedTime.
     */
    public Cursor getMedicationRecordsInDateRange(Date startDate, Date endDate) {
    	Cursor cursor = mDb.query("MedicationRecord",
    			new String[] {"medicationID as _id", "medicationName", "medicationActualID", "medicationType",
    					"medicationIsCommon", "medicationDose", "medicationDoseUnits", "uuid", "recordedTime", "note"},
    			"recordedTime<=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(endDate)
    			+ "') AND recordedTime>=strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(startDate) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Frequent food item records
    
    // increments the usage count of a food item, adding it on first use
    public long countFregFoodItemRecord(FoodItemEntity foodItem) {
    	// Filled either with the raised count for an existing row, or with name, count 1 and food
    	// ID for a new one.
    	ContentValues initialValues = new ContentValues();
    	// Looks up the counter row by the food database ID string, not by its own key.
    	Cursor checkExisting = getFreqFoodItemRecordByFoodDBID(foodItem.ID);
    	long pkID;
    	if (null!=checkExisting && checkExisting.getCount()>0) {
    		pkID = checkExisting.getInt(checkExisting.getColumnIndexOrThrow("_id"));
    		// Read, add one, write back: a stored count of 4 becomes 5. The read and the write are
    		// separate statements.
    		initialValues.put("count", checkExisting.getInt(checkExisting.getColumnIndexOrThrow("count")) + 1);
    		int rowCount = mDb.update("FreqFoodItemRecord", initialValues, "freqfooditemID=" + pkID, null);
    		// -1 signals that the update did not touch exactly one row.
    		if (1!=rowCount) {
    			pkID = -1L;
    		}
    	} else {
    		// First use of a food: a new row starts at count 1.
    		initialValues.put("name", foodItem.name);
    		initialValues.put("count", 1);
    		initialValues.put("gg_fooddb_id", foodItem.ID);
    		pkID = mDb.insert("FreqFoodItemRecord", null, initialValues);
    	}
    	// Closed on both paths, since the lookup cursor is not returned.
    	if (null!=checkExisting) {
    		checkExisting.close();
    	}
    	// Returns the counter row's key, the new key from insert, or -1 when the write failed.
    	return pkID;
    }
    
    /**
     * True only when a counter row was removed by its own key.
     */
    public boolean deleteFreqFoodItemByID(long rowId) {
    	return mDb.delete("FreqFoodItemRecord", "freqfooditemID=" + rowId, null) > 0;
    }
    
    /**
     * Deletes by food database ID. The long is appended as digits while the column is text; SQLite
     * applies the column's text affinity to the literal before comparing, so an ID stored as the
     * same digits matches.
     */
    public boolean deleteFreqFoodItemByFoodDBID(long foodDBId) {
    	return mDb.delete("FreqFoodItemRecord", "gg_fooddb_id=" + foodDBId, null) > 0;
    }
    
    /**
     * Distinct lookup by freqfooditemID.
     */
    public Cursor getFreqFoodItemRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query(true, "FreqFoodItemRecord",
    			new String[] {"freqfooditemID as _id", "name", "count", "gg_fooddb_id"},
    			"freqfooditemID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Bound string match on gg_fooddb_id. countFregFoodItemRecord uses it to choose between update
     * and insert.
     */
    public Cursor getFreqFoodItemRecordByFoodDBID(String foodDBId) throws SQLException {
    	Cursor cursor = mDb.query(true, "FreqFoodItemRecord",
    			new String[] {"freqfooditemID as _id", "name", "count", "gg_fooddb_id"},
    			"gg_fooddb_id=?", new String[] {foodDBId}, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All counters, unsorted; ranking them by count is left to the caller.
     */
    public Cursor getAllFreqFoodItemRecords() {
    	Cursor cursor = mDb.query("FreqFoodItemRecord",
    			new String[] {"freqfooditemID as _id", "name", "count", "gg_fooddb_id"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Recommendation history
    
    public long insertRecommendationRecord(RecommendationEntity recommendationRecord) {
    	// Every recommendation column is not null, so a missing field makes insert return -1.
    	// Otherwise it returns the new recommendationHistoryID.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("expertSignature", recommendationRecord.expertSignature);
    	initialValues.put("imageUrl", recommendationRecord.imageURL);
    	initialValues.put("content", recommendationRecord.recommendationContent);
    	initialValues.put("type", recommendationRecord.recommendationType);
    	initialValues.put("url", recommendationRecord.detailsURL);
    	initialValues.put("createdTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(recommendationRecord.recommendationDate));
    	return mDb.insert("RecommendationHistory", null, initialValues);
    }
    
    /**
     * The whole recommendation history, unsorted, with the key aliased as _id.
     */
    public Cursor getAllRecommendationRecords() {
    	Cursor cursor = mDb.query("RecommendationHistory",
    			new String[] {"recommendationHistoryID as _id", "expertSignature", "imageUrl", "content", "type", "url",
    					"createdTime"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    // Reminder records
    
    public long insertReminderRecord(ReminderEntity reminderEntity) {
    	// A null alarm sound is stored as the text Silent, so the not-null column always gets a
    	// value. The repeat type is stored through its getValue number and the time as formatted
    	// text. Returns the new reminderID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("reminderAlarmID", reminderEntity.reminderAlarmID);
    	initialValues.put("reminderContent", reminderEntity.reminderContent);
    	initialValues.put("reminderType", reminderEntity.reminderType);
    	initialValues.put("reminderEntityID", reminderEntity.reminderEntityID);
    	initialValues.put("reminderAlarmSound", null!=reminderEntity.alarmSound ? reminderEntity.alarmSound.toString() : "Silent");
    	initialValues.put("reminderAlarmTimeout", reminderEntity.alarmTimeout);
    	initialValues.put("reminderVibrate", reminderEntity.vibrate);
    	initialValues.put("reminderDateTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(reminderEntity.reminderCalendar));
    	initialValues.put("reminderRepeatType", reminderEntity.repeatType.getValue());
    	initialValues.put("uuid", reminderEntity.UUID);
    	return mDb.insert("ReminderRecord", null, initialValues);
    }
    
    // deletes the reminder together with the medication entry it refers to
    public boolean deleteReminderRecordByID(long rowId) {
    	// The reminder and its linked entity are deleted in one transaction, which is committed
    	// only when success ends up true.
    	mDb.beginTransaction();
    	boolean success;
    	try {
    		// -1 means no linked entity was read; it also keeps the switch below from running when
    		// the reminder row is missing.
    		int reminderFKEntityID = -1;
    		String reminderType = "";
    		Cursor csrReminder = getReminderRecordByID(rowId);
    		// The fields are read only when exactly one row came back.
    		if (null!=csrReminder && csrReminder.getCount()==1) {
    			reminderFKEntityID = csrReminder.getInt(csrReminder.getColumnIndexOrThrow("reminderEntityID"));
    			reminderType = csrReminder.getString(csrReminder.getColumnIndexOrThrow("reminderType"));
    		}
    		if (null!=csrReminder) {
    			csrReminder.close();
    		}
    		// The reminder row is deleted whether or not its linked fields could be read.
    		success = mDb.delete("ReminderRecord", "reminderID=" + rowId, null) > 0;
    		if (reminderFKEntityID != -1) {
    			// For a Medication reminder, the result becomes that of deleting its
    			// ReminderMedicationRecord. A reminder with reminderEntityID 7 also removes
    			// medication row 7; if that row is already gone, success turns false and the
    			// reminder delete is rolled back. Other types keep the result of the reminder
    			// delete.
    			switch (reminderType) {
    			case "Medication":
    				success = deleteReminderMedicationRecordByID(reminderFKEntityID);
    				break;
    			default:
    				break;
    			}
    		}
    		// A false result leaves the transaction unmarked, so the finally block undoes both
    		// deletes.
    		if (success) {
    			mDb.setTransactionSuccessful();
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    		return false;
    	} finally {
    		mDb.endTransaction();
    	}
    	return success;
    }
    
    /**
     * Non-distinct lookup by reminderID. The delete above reads reminderEntityID and reminderType
     * from it.
     */
    public Cursor getReminderRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("ReminderRecord",
    			new String[] {"reminderID as _id", "reminderAlarmID", "reminderContent", "reminderType",
    					"reminderEntityID", "reminderAlarmSound", "reminderAlarmTimeout", "reminderVibrate",
    					"reminderDateTime", "reminderRepeatType", "uuid"},
    			"reminderID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All reminders, unsorted.
     */
    public Cursor getAllReminderRecords() {
    	Cursor cursor = mDb.query("ReminderRecord",
    			new String[] {"reminderID as _id", "reminderAlarmID", "reminderContent", "reminderType",
    					"reminderEntityID", "reminderAlarmSound", "reminderAlarmTimeout", "reminderVibrate",
    					"reminderDateTime", "reminderRepeatType", "uuid"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Same field mapping as the insert, including the Silent fallback; true when the ID matched.
     */
    public boolean updateReminderRecord(long rowId, ReminderEntity reminderEntity) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("reminderAlarmID", reminderEntity.reminderAlarmID);
    	initialValues.put("reminderContent", reminderEntity.reminderContent);
    	initialValues.put("reminderType", reminderEntity.reminderType);
    	initialValues.put("reminderEntityID", reminderEntity.reminderEntityID);
    	initialValues.put("reminderAlarmSound", null!=reminderEntity.alarmSound ? reminderEntity.alarmSound.toString() : "Silent");
    	initialValues.put("reminderAlarmTimeout", reminderEntity.alarmTimeout);
    	initialValues.put("reminderVibrate", reminderEntity.vibrate);
    	initialValues.put("reminderDateTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(reminderEntity.reminderCalendar));
    	initialValues.put("reminderRepeatType", reminderEntity.repeatType.getValue());
    	initialValues.put("uuid", reminderEntity.UUID);
    	return mDb.update("ReminderRecord", initialValues, "reminderID=" + rowId, null) > 0;
    }
    
    // Reminder medication records
    
    public long insertReminderMedicationRecord(RecordMedicationEntity reminderMedicationEntity) {
    	// Stores the medication a reminder refers to, with no time or uuid, since the reminder row
    	// carries those. The new reminderMedicationID is the value reminder rows point to through
    	// reminderEntityID.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("reminderMedicationName", reminderMedicationEntity.name);
    	initialValues.put("reminderMedicationActualID", reminderMedicationEntity.ID);
    	initialValues.put("reminderMedicationType", reminderMedicationEntity.type);
    	initialValues.put("reminderMedicationIsCommon", reminderMedicationEntity.isCommon);
    	initialValues.put("reminderMedicationDose", reminderMedicationEntity.dose);
    	initialValues.put("reminderMedicationDoseUnits", reminderMedicationEntity.doseUnits);
    	return mDb.insert("ReminderMedicationRecord", null, initialValues);
    }
    
    /**
     * True only when a row was removed. deleteReminderRecordByID relies on this result for
     * Medication reminders.
     */
    public boolean deleteReminderMedicationRecordByID(long rowId) {
    	return mDb.delete("ReminderMedicationRecord", "reminderMedicationID=" + rowId, null) > 0;
    }
    
    /**
     * Non-distinct lookup with the _id alias.
     */
    public Cursor getReminderMedicationRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("ReminderMedicationRecord",
    			new String[] {"reminderMedicationID as _id", "reminderMedicationName", "reminderMedicationActualID",
    					"reminderMedicationType", "reminderMedicationIsCommon", "reminderMedicationDose",
    					"reminderMedicationDoseUnits"},
    			"reminderMedicationID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All reminder medication rows, unsorted.
     */
    public Cursor getAllReminderMedicationRecords() {
    	Cursor cursor = mDb.query("ReminderMedicationRecord",
    			new String[] {"reminderMedicationID as _id", "reminderMedicationName", "reminderMedicationActualID",
    					"reminderMedicationType", "reminderMedicationIsCommon", "reminderMedicationDose",
    					"reminderMedicationDoseUnits"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites the six medication fields; true when the ID matched.
     */
    public boolean updateReminderMedicationRecord(long rowId, RecordMedicationEntity reminderMedicationEntity) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("reminderMedicationName", reminderMedicationEntity.name);
    	initialValues.put("reminderMedicationActualID", reminderMedicationEntity.ID);
    	initialValues.put("reminderMedicationType", reminderMedicationEntity.type);
    	initialValues.put("reminderMedicationIsCommon", reminderMedicationEntity.isCommon);
    	initialValues.put("reminderMedicationDose", reminderMedicationEntity.dose);
    	initialValues.put("reminderMedicationDoseUnits", reminderMedicationEntity.doseUnits);
    	return mDb.update("ReminderMedicationRecord", initialValues, "reminderMedicationID=" + rowId, null) > 0;
    }
    
    // User medication records
    
    public long insertUserMedicationRecord(RecordMedicationEntity userMedicationEntity) {
    	// The user's own medication list keeps the dose units but no dose. Returns the new
    	// userMedicationID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("userMedicationName", userMedicationEntity.name);
    	initialValues.put("userMedicationActualID", userMedicationEntity.ID);
    	initialValues.put("userMedicationType", userMedicationEntity.type);
    	initialValues.put("userMedicationIsCommon", userMedicationEntity.isCommon);
    	initialValues.put("userMedicationDoseUnits", userMedicationEntity.doseUnits);
    	return mDb.insert("UserMedicationRecord", null, initialValues);
    }
    
    /**
     * True only when a user medication row was removed.
     */
    public boolean deleteUserMedicationRecordByID(long rowId) {
    	return mDb.delete("UserMedicationRecord", "userMedicationID=" + rowId, null) > 0;
    }
    
    /**
     * Non-distinct lookup with the _id alias.
     */
    public Cursor getUserMedicationRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("UserMedicationRecord",
    			new String[] {"userMedicationID as _id", "userMedicationName", "userMedicationActualID",
    					"userMedicationType", "userMedicationIsCommon", "userMedicationDoseUnits"},
    			"userMedicationID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All user medication rows, unsorted.
     */
    public Cursor getAllUserMedicationRecords() {
    	Cursor cursor = mDb.query("UserMedicationRecord",
    			new String[] {"userMedicationID as _id", "userMedicationName", "userMedicationActualID",
    					"userMedicationType", "userMedicationIsCommon", "userMedicationDoseUnits"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites name, ID, type, common flag and units; true when the ID matched.
     */
    public boolean updateUserMedicationRecord(long rowId, RecordMedicationEntity userMedicationEntity) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("userMedicationName", userMedicationEntity.name);
    	initialValues.put("userMedicationActualID", userMedicationEntity.ID);
    	initialValues.put("userMedicationType", userMedicationEntity.type);
    	initialValues.put("userMedicationIsCommon", userMedicationEntity.isCommon);
    	initialValues.put("userMedicationDoseUnits", userMedicationEntity.doseUnits);
    	return mDb.update("UserMedicationRecord", initialValues, "userMedicationID=" + rowId, null) > 0;
    }
    
    // Step records
    
    public long insertStepRecord(StepEntity StepRecord) {
    	// Both ends of the step interval are stored as formatted text. updateStepRecord later
    	// finds rows by their exact startTime text. Returns the new stepID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("value", StepRecord.value);
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(StepRecord.startTime));
    	initialValues.put("endTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(StepRecord.endTime));
    	initialValues.put("stepExerciseType", StepRecord.exerciseType);
    	return mDb.insert("StepsRecord", null, initialValues);
    }
    
    /**
     * True only when a step row was removed.
     */
    public boolean deleteStepRecordByID(long rowId) {
    	return mDb.delete("StepsRecord", "stepID=" + rowId, null) > 0;
    }
    
    /**
     * All step rows, unsorted.
     */
    public Cursor getAllStepRecords() {
    	Cursor cursor = mDb.query("StepsRecord",
    			new String[] {"stepID as _id", "value", "startTime", "endTime", "stepExerciseType"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Lower bound only, and inclusive: every row starting at or after the given time, compared as
     * text against strftime's form of the bound.
     */
    public Cursor getStepRecordAfterDateTime(Date date) {
    	Cursor cursor = mDb.query("StepsRecord",
    			new String[] {"stepID as _id", "value", "startTime", "endTime", "stepExerciseType"},
    			"startTime >= strftime('%Y-%m-%dT%H:%M:%S', '"
    			+ AlroRexConfiguration.formatUTCDateWithoutTimeZone(date) + "')",
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Substring match of formatDateOnly's text inside startTime, as for exercise records, but with
     * no filter on the value.
     */
    public Cursor getOneDayStepRecord(Date date) {
    	String day = AlroRexConfiguration.formatDateOnly(date);
    	Cursor cursor = mDb.query("StepsRecord",
    			new String[] {"stepID as _id", "value", "startTime", "endTime", "stepExerciseType"},
    			"startTime LIKE  '%" + day + "%' ", null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Finds rows by exact equality between the stored startTime and the formatted time. Every row
     * with that start is updated, and a time formatted differently matches nothing. Only value and
     * startTime change; endTime and stepExerciseType stay as they were.
     */
    public boolean updateStepRecord(Date time, StepEntity StepRecord) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("value", StepRecord.value);
    	initialValues.put("startTime", AlroRexConfiguration.formatUTCDateWithoutTimeZone(StepRecord.startTime));
    	return mDb.update("StepsRecord", initialValues, "startTime = ?",
    			new String[] {AlroRexConfiguration.formatUTCDateWithoutTimeZone(time)}) > 0;
    }
    
    // My food records
    
    public long insertMyFoodRecord(FoodItemEntity foodItemEntity) {
    	// The food ID and serving size ID go into columns declared as string, and calories and
    	// macros into real columns. Returns the new myFoodRecordID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("myFoodID", foodItemEntity.ID);
    	initialValues.put("myFoodServingSizeID", foodItemEntity.msrID);
    	initialValues.put("foodName", foodItemEntity.name);
    	initialValues.put("foodCals", foodItemEntity.Cals);
    	initialValues.put("foodCho", foodItemEntity.CHO);
    	initialValues.put("foodPro", foodItemEntity.Pro);
    	initialValues.put("foodFat", foodItemEntity.Fat);
    	initialValues.put("foodPhotoURL", foodItemEntity.foodPhotoURL);
    	return mDb.insert("MyFoodRecord", null, initialValues);
    }
    
    /**
     * True only when a saved food row was removed.
     */
    public boolean deleteMyFoodRecordByID(long rowId) {
    	return mDb.delete("MyFoodRecord", "myFoodRecordID=" + rowId, null) > 0;
    }
    
    /**
     * Non-distinct lookup with the _id alias.
     */
    public Cursor getMyFoodRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("MyFoodRecord",
    			new String[] {"myFoodRecordID as _id", "myFoodID", "myFoodServingSizeID", "foodName", "foodCals",
    					"foodCho", "foodPro", "foodFat", "foodPhotoURL"},
    			"myFoodRecordID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All saved foods, unsorted.
     */
    public Cursor getAllMyFoodRecords() {
    	Cursor cursor = mDb.query("MyFoodRecord",
    			new String[] {"myFoodRecordID as _id", "myFoodID", "myFoodServingSizeID", "foodName", "foodCals",
    					"foodCho", "foodPro", "foodFat", "foodPhotoURL"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites every field; true when the ID matched.
     */
    public boolean updateMyFoodRecord(long rowId, FoodItemEntity foodItemEntity) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("myFoodID", foodItemEntity.ID);
    	initialValues.put("myFoodServingSizeID", foodItemEntity.msrID);
    	initialValues.put("foodName", foodItemEntity.name);
    	initialValues.put("foodCals", foodItemEntity.Cals);
    	initialValues.put("foodCho", foodItemEntity.CHO);
    	initialValues.put("foodPro", foodItemEntity.Pro);
    	initialValues.put("foodFat", foodItemEntity.Fat);
    	initialValues.put("foodPhotoURL", foodItemEntity.foodPhotoURL);
    	return mDb.update("MyFoodRecord", initialValues, "myFoodRecordID=" + rowId, null) > 0;
    }
    
    // Auto estimation food records
    
    public long insertAutoEstimationFoodRecord(ImageRecognitionLabelEntity imageRecognitionLabelEntity) {
    	// Stores one recognized label's name and item ID; returns the new
    	// autoEstimationFoodRecordID or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("autoEstimationFoodName", imageRecognitionLabelEntity.Name);
    	initialValues.put("autoEstimationFoodItemID", imageRecognitionLabelEntity.ItemID);
    	return mDb.insert("AutoEstimationFood", null, initialValues);
    }
    
    /**
     * True only when a label row was removed.
     */
    public boolean deleteAutoEstimationFoodRecordByID(long rowId) {
    	return mDb.delete("AutoEstimationFood", "autoEstimationFoodRecordID=" + rowId, null) > 0;
    }
    
    /**
     * Lookup by the row's own key with the _id alias.
     */
    public Cursor getAutoEstimationFoodRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("AutoEstimationFood",
    			new String[] {"autoEstimationFoodRecordID as _id", "autoEstimationFoodName", "autoEstimationFoodItemID"},
    			"autoEstimationFoodRecordID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Bound string match on the item ID; an empty cursor means the label has not been stored yet.
     */
    public Cursor getAutoEstimationFoodRecordByFoodItemId(String autoEstimationFoodItemId) throws SQLException {
    	Cursor cursor = mDb.query("AutoEstimationFood",
    			new String[] {"autoEstimationFoodRecordID as _id", "autoEstimationFoodName", "autoEstimationFoodItemID"},
    			"autoEstimationFoodItemID=?", new String[] {autoEstimationFoodItemId}, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All stored labels, unsorted.
     */
    public Cursor getAllAutoEstimationFoodRecords() {
    	Cursor cursor = mDb.query("AutoEstimationFood",
    			new String[] {"autoEstimationFoodRecordID as _id", "autoEstimationFoodName", "autoEstimationFoodItemID"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites name and item ID; true when the ID matched.
     */
    public boolean updateAutoEstimationFoodRecord(long rowId, ImageRecognitionLabelEntity imageRecognitionLabelEntity) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("autoEstimationFoodName", imageRecognitionLabelEntity.Name);
    	initialValues.put("autoEstimationFoodItemID", imageRecognitionLabelEntity.ItemID);
    	return mDb.update("AutoEstimationFood", initialValues, "autoEstimationFoodRecordID=" + rowId, null) > 0;
    }
    
    // Food serving size records
    
    public long insertFoodServingSizeRecord(ServingSizeOption servingSizeOption, String autoEstimationFoodItemId) {
    	// Ties a serving option to an auto-estimation item through autoFoodId, which holds the
    	// item's ID text rather than its row key. Returns the new row key or -1.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("autoFoodId", autoEstimationFoodItemId);
    	initialValues.put("ServingSizeID", servingSizeOption.getServingSizeID());
    	initialValues.put("ServingSize", servingSizeOption.getServingSize());
    	initialValues.put("Cals", servingSizeOption.getCalories());
    	initialValues.put("Carbs", servingSizeOption.getCarbs());
    	initialValues.put("Fat", servingSizeOption.getFat());
    	initialValues.put("Pro", servingSizeOption.getProtein());
    	return mDb.insert("FoodServingSize", null, initialValues);
    }
    
    /**
     * True only when a serving size row was removed.
     */
    public boolean deleteFoodServingSizeRecordByID(long rowId) {
    	return mDb.delete("FoodServingSize", "servingSizeReocrdID=" + rowId, null) > 0;
    }
    
    /**
     * Lookup by the row's own key with the _id alias.
     */
    public Cursor getFoodServingSizeRecordByID(long rowId) throws SQLException {
    	Cursor cursor = mDb.query("FoodServingSize",
    			new String[] {"servingSizeReocrdID as _id", "autoFoodId", "ServingSizeID", "ServingSize", "Cals",
    					"Carbs", "Fat", "Pro"},
    			"servingSizeReocrdID=" + rowId, null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Both the item ID and the serving size ID are bound, so a row matches only when both are
     * equal. An empty cursor means that pair has not been stored.
     */
    public Cursor getFoodServingSizeRecordByFoodID(String autoEstimationFoodItemId, String servingSizeOptionId)
    		throws SQLException {
    	Cursor cursor = mDb.query("FoodServingSize",
    			new String[] {"servingSizeReocrdID as _id", "autoFoodId", "ServingSizeID", "ServingSize", "Cals",
    					"Carbs", "Fat", "Pro"},
    			"autoFoodId=? AND ServingSizeID=?", new String[] {autoEstimationFoodItemId, servingSizeOptionId},
    			null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * All serving size rows, unsorted.
     */
    public Cursor getAllFoodServingSizeRecords() {
    	Cursor cursor = mDb.query("FoodServingSize",
    			new String[] {"servingSizeReocrdID as _id", "autoFoodId", "ServingSizeID", "ServingSize", "Cals",
    					"Carbs", "Fat", "Pro"},
    			null, null, null, null, null);
    	if (null!=cursor) {
    		cursor.moveToFirst();
    	}
    	return cursor;
    }
    
    /**
     * Overwrites the item link and every nutrition value; true when the ID matched.
     */
    public boolean updateFoodServingSizeRecord(long rowId, ServingSizeOption servingSizeOption,
    		String autoEstimationFoodItemId) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("autoFoodId", autoEstimationFoodItemId);
    	initialValues.put("ServingSizeID", servingSizeOption.getServingSizeID());
    	initialValues.put("ServingSize", servingSizeOption.getServingSize());
    	initialValues.put("Cals", servingSizeOption.getCalories());
    	initialValues.put("Carbs", servingSizeOption.getCarbs());
    	initialValues.put("Fat", servingSizeOption.getFat());
    	initialValues.put("Pro", servingSizeOption.getProtein());
    	return mDb.update("FoodServingSize", initialValues, "servingSizeReocrdID=" + rowId, null) > 0;
    }
    
    /**
	 * DB Helper Class.
	 * 
	 * This class is a private class used as a managed
	 * singleton instance.
	 * It provides the methods to open (and create if necessary) the DB.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		/**
		 * Tag for the helper's own log lines.
		 */
		private static final String TAG = DBHelper.class.getSimpleName();
		
		/**
		 * The file name joins prefix, user ID and extension: user ID abc gives ggrecord_abc.db, so
		 * each user has a separate database.
		 */
		private static final String DATABASE_NAME_PREFIX = "ggrecord_";
		private static final String DATABASE_EXT = ".db";
		/**
		 * The target version handed to SQLiteOpenHelper. When the file's stored version is lower,
		 * onUpgrade runs toward this one.
		 */
		private static final int DATABASE_VERSION = AlroRexDBSchema.DB_VERSION_LATEST;
		
		/**
		 * Used by the conv_factor and insulin migration steps, which build
		 * FoodItemNutritionCalculationManager and AlroRexMedicationTypesXMLManager with it.
		 */
		private final Context mCtx;
		
		/**
		 * The singleton shared by all managers. It is created on the first getInstance call and
		 * cleared by releaseHelper.
		 */
		private static DBHelper mInstance = null;
		/**
		 * context and userID are used only when no instance exists; later calls return the
		 * existing helper unchanged.
		 */
		public static DBHelper getInstance(Context context,String userID) {			
			if (null==mInstance) {
				mInstance = new DBHelper(context,userID);
			}
			return mInstance;	
		}
		
		/**
		 * After this, the next getInstance builds a new helper, possibly for another user's file.
		 * The previous helper is not closed here.
		 */
		public static void releaseHelper() {
			mInstance = null;
		}
		
		/**
		 * Private, so instances come only from getInstance; the null factory gives default
		 * cursors.
		 */
		private DBHelper(Context context,String userID) {
			super(context, DATABASE_NAME_PREFIX+userID+DATABASE_EXT, null, DATABASE_VERSION);
			mCtx = context;			
		}

		@Override
		public void onOpen(SQLiteDatabase db) {			
			super.onOpen(db);
			if (!db.isReadOnly()) {
		        // Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys = ON;");		
			}
		}

		/**
		 * Runs for a file with no schema yet and builds every table at the latest layout, so a new
		 * install needs no migration step.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {	
			createDB(db);
	    }
	
		    /**
		     * Called by SQLiteOpenHelper when the file's version is below DATABASE_VERSION, before
		     * onOpen.
		     */
		    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		    	// Starts from the file's old version. Each step that succeeds raises it, and the
		    	// check after the loop compares it with DATABASE_VERSION.
		    	mCurrentDBVer = oldVer;
		    	// Migration steps run only when the target version is higher than the old one.
		    	if (newVer>oldVer) {
		    		try {       			
		    			// All steps share one transaction, so the schema changes commit only when
		    			// every step succeeds.
		    			db.beginTransaction();
		    			boolean success = true;
		    			// fromVer and toVer advance together, so toVer names the version each pass
		    			// migrates into: going from n to n+2, the loop runs for toVer n+1 and then
		    			// n+2. A toVer with no case here runs nothing and leaves mCurrentDBVer
		    			// behind, which the check after the transaction treats like a failed step.
		    			for(int fromVer = oldVer,toVer=fromVer+1; fromVer<newVer; fromVer++,toVer++) {
		    				switch (toVer) {		    				
		    				case AlroRexDBSchema.DB_VERSION_ADD_MEAL_TYPE_AND_FOODITEM:
		    					success = upgradeToVer3(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_FOODITEM:
		    					success = upgradeToVer4(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_POINTS_AND_GOALS:
		    					success = upgradeToVer5(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_BLOOD_PRESSURE_AND_INSULIN:
		    					success = upgradeToVer6(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD:
		    					success = upgradeToVer7(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD_WITH_PHOTO_URL:
		    					success = upgradeToVer8(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_FREQ_FOOD_ITEMS:
		    					success = upgradeToVer9(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD_WITH_UUID_AND_ENTER_TYPE:
		    					success = upgradeToVer10(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_FOOD_ITEM_WITH_CONV_FACTOR:
		    					success = upgradeToVer11(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_RECOMMENDATION_HISTORY:
		    					success = upgradeToVer12(db);
		    					break;		    				
		    				case AlroRexDBSchema.DB_VERSION_ADD_MEAL_NAME:
		    					success = upgradeToVer13(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_REMINDERS:
		    					success = upgradeToVer14(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_CHANGE_MEAL_STRUCTURE:
		    					success = upgradeToVer15(db);
		    					break;		    					
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_FOOD_ITEM_WITH_MEASURE_ID:
		    					success = upgradeToVer16(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_GOALS_WEIGHT_RATE:
		    					success = upgradeToVer17(db);
		    					break;		    				
		    				case AlroRexDBSchema.DB_VERSION_ADD_USER_MEDICATION:
		    					success = upgradeToVer18(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_STEPS_AND_UPDATE_EXERCISE:
		    					success = upgradeToVer19(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_MANY_WITH_UUID:
		    					success = upgradeToVer20(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_EXERCISE_MINUTES:
		    					success = upgradeToVer21(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_EXERCISE_STEPS:
		    					success = upgradeToVer22(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_GOALS:
		    					success = upgradeToVer23(db);
		    					break;	
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_WEIGHT_GOAL_WITH_UUID:
		    					success = upgradeToVer24(db);
		    					break;	
		    				case AlroRexDBSchema.DB_VERSION_ADD_MY_FOOD:
		    					success = upgradeToVer25(db);
		    					break;	
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_MY_FOOD_WITH_SERVING_SIZE:
		    					success = upgradeToVer26(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_ADD_AUTO_ESTIMATION_FOOD:
		    					success = upgradeToVer27(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_NOTES:
		    					success = upgradeToVer28(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_BLOOD_PRESSURE_AND_FOOD_ITEM:
		    					success = upgradeToVer29(db);
		    					break;
		    				case AlroRexDBSchema.DB_VERSION_UPDATE_SUGAR_IN_MEAL:
		    					success = upgradeToVer30(db);
		    					break;
		    				}
		    				// The first failing step stops the chain, so later steps never run on
		    				// a schema that lacks the earlier changes.
		    				if (!success)
		    					break;
		    			}	    			                
		    			if (success) {
		    				// Commits the steps of this run only when all of them succeeded.
		    				db.setTransactionSuccessful();
		    			} else {
		    				// Without the success mark, endTransaction rolls back every step of
		    				// this run.
		    				Log.w(TAG, "unsuccessful transaction");
		    			}
		    		} finally {
		    			db.endTransaction();
		    		}
		    	}
		    	
		    	// any failed step leaves an older version: start over with an empty schema
		    	if (DATABASE_VERSION != mCurrentDBVer) {
		    		// Runs after the migration transaction has ended and outside it. Every table
		    		// createDB makes is dropped and rebuilt empty, so the user's stored records
		    		// are lost.
		    		Log.w(TAG, "Destroying old data during upgrade");
		    		destroyDB(db);
		    		createDB(db);
		    	}
		    }
		    
		    /**
		     * Steps share one shape: retval stays false unless every statement runs, and only then
		     * is mCurrentDBVer moved to the step's version; an SQLException is logged and reported
		     * as false. Here MealRecord gains a not-null meal_type column whose default fills the
		     * existing rows.
		     */
		    private boolean upgradeToVer3(SQLiteDatabase db) {
				boolean retval = false;
				try {
					String alter_statement = "alter table MealRecord ADD COLUMN meal_type integer not null default Meal;";
					db.execSQL(alter_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_MEAL_TYPE_AND_FOODITEM;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return retval;
			}
            /**
             * Adds not-null iron and trans_fat columns, both defaulting to 0 for existing food
             * items, with explicit begin and commit statements around the two ALTERs.
             */
            private boolean upgradeToVer4(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					db.execSQL("begin transaction;");
					String alter_statement = "alter table FoodItem ADD COLUMN iron real not null default 0;";
					db.execSQL(alter_statement);
					
					alter_statement = "alter table FoodItem ADD COLUMN trans_fat real not null default 0;";
					db.execSQL(alter_statement);	
					
					db.execSQL("commit;");
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_FOODITEM;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}							
				return retval;
			}
            
            /**
             * Creates Points and GoalsWeight. "if not exists" makes each statement a no-op for a
             * table that is already there, and that table's layout is left as it is.
             */
            private boolean upgradeToVer5(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String create_statement = "create table if not exists Points (pointsID integer primary key autoincrement, point_entry integer not null, recordedTime datetime not null);";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists GoalsWeight (goalsweightID integer primary key autoincrement, startValue real not null, endValue real not null, startTime datetime not null, endTime datetime not null, rate real not null, uuid text not null, recordedTime datetime not null);";
					db.execSQL(create_statement);	
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_POINTS_AND_GOALS;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * Creates BloodPressureRecord and InsulinRecord. The reminders step later copies the
             * insulin rows into MedicationRecord and drops InsulinRecord.
             */
            private boolean upgradeToVer6(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String create_statement = "create table if not exists BloodPressureRecord (bloodpressureID integer primary key autoincrement, systolicValue real not null, diastolicValue real not null, pulse real not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists InsulinRecord (insulinID integer primary key autoincrement, value real not null, insulinActualID text not null, recordedTime datetime not null);";
					db.execSQL(create_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_BLOOD_PRESSURE_AND_INSULIN;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * meal_score defaults to 0 for meals stored before this step.
             */
            private boolean upgradeToVer7(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String alter_statement = "alter table MealRecord ADD COLUMN meal_score integer not null default 0;";
					db.execSQL(alter_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * Existing meals get an empty photo URL so the not-null column holds a value.
             */
            private boolean upgradeToVer8(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String alter_statement = "alter table MealRecord ADD COLUMN meal_photo_url text not null default '';";
					db.execSQL(alter_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD_WITH_PHOTO_URL;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}

            /**
             * Creates the frequent-food counter table used by countFregFoodItemRecord.
             */
            private boolean upgradeToVer9(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String create_statement = "create table if not exists FreqFoodItemRecord (freqfooditemID integer primary key autoincrement, name text not null, count integer not null, gg_fooddb_id text not null);";
					db.execSQL(create_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_FREQ_FOOD_ITEMS;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}									
				return retval;
			}
            
            /**
             * Rebuilds MealRecord with name, sugar, enter type and uuid. The old rows are read
             * into a cursor, the table is dropped and recreated, and each row is reinserted under
             * its old rowid so its food items still find it through fkmealID.
             */
            private boolean upgradeToVer10(SQLiteDatabase db) {
				boolean retval = false;
				String create_statement;
				Cursor old_meal_records_cursor = null;
				Cursor csrFoodItems = null;
				try {
					old_meal_records_cursor = db.query("MealRecord", 
			                new String[] {"mealID as _id", 
			                		      "meal_type", 
			                		      "carb", 
			                		      "fat",
			                		      "pro",
			                		      "cals",			                		      
			                		      "meal_score",			                		      
			                		      "meal_photo_url",			                		      
			                		      "recordedTime"}, 
			                		      null,
			                		      null, 
			                		      null, 
			                		      null, 
			                		      null);
					
					if (null!=old_meal_records_cursor) {
						// moveToFirst runs the query and fills the cursor window before the drop
						// below removes the table.
						old_meal_records_cursor.moveToFirst();
						// drop old table
						db.execSQL("drop table if exists MealRecord;");			
						create_statement = "create table if not exists MealRecord (" +
								"mealID integer primary key autoincrement, " + 
								"meal_name text not null, " + 
								"meal_type integer not null, " +
								"carb real not null, " +
								"pro real not null, " + 
								"fat real not null, " +
								"cals real not null, " +
								"sugar real not null, " +
								"meal_score integer not null, " +
								"meal_photo_url text not null, " + 
								"meal_enter_type integer not null, " + 
								"meal_uuid text not null, " + 
								"recordedTime datetime not null, " + 
								"note text );";
						db.execSQL(create_statement);
						
						while(!old_meal_records_cursor.isAfterLast()) {
							// The old key is reused as rowid; mealID is the integer primary key,
							// so it keeps the same value.
							long mealRecordID = old_meal_records_cursor.getInt(old_meal_records_cursor.getColumnIndexOrThrow("_id"));
							// Each migrated meal gets a fresh random UUID.
							String uuid = UUID.randomUUID().toString();
							csrFoodItems = db.query("FoodItem", 
					                new String[] {"fooditemID as _id", 
					                		"name",
						 	                "id",
						 	                "cho", 
							                "pro",
							                "fat",
							                "cals",
							                "serving_size",
							                "portion_size",
							                "sugars",			                		      
							                "fibers",
											"sodium",
											"cholesterol",
											"saturated_fat",
											"iron",
											"trans_fat",
											"fkmealID"}, 
							                "fkmealID="+mealRecordID, 
				                		    null,
				                		    null, 
				                		    null, 
				                		    null);
							// meal enter type: 1 when the meal has food items, otherwise 0
							int mealEnterType = (null!=csrFoodItems && csrFoodItems.getCount()>0)?1:0;
							// Closed and set to null for each row, so the finally block does not
							// close it a second time.
							if (null!=csrFoodItems) {
								csrFoodItems.close();
								csrFoodItems = null;
							}
							
							// The new columns get fixed values: the literal '', 0 right after the
							// rowid gives an empty meal_name and sugar 0, uuid and enter type come
							// from above, and note is left null. A meal with id 12 and three food
							// items becomes rowid 12 with meal_enter_type 1.
							create_statement = "insert into MealRecord (" + 
	                			"rowid, " +
	                			"meal_name, " +
	                			"sugar, " +
	                			"meal_type, " +
	                			"carb, " +
	                			"pro, " +
	                			"fat, " +
	                			"cals, " +	                			
		                		"meal_score, " +
		                		"meal_photo_url, " +
		                		"meal_uuid, " + 
		                		"meal_enter_type, " + 
	                			"recordedTime) values (" +
	                			(mealRecordID)+", "+
	                			("'', 0, ")+
	                			(old_meal_records_cursor.getInt(old_meal_records_cursor.getColumnIndexOrThrow("meal_type")))+", "+
	                			(old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("carb")))+", "+
	                			(old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("pro")))+", "+
	                			(old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("fat")))+", "+
	                			(old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("cals")))+", "+	                			
	                			(old_meal_records_cursor.getInt(old_meal_records_cursor.getColumnIndexOrThrow("meal_score")))+", "+
	                			("'"+old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("meal_photo_url"))+"', ")+
	                			("'"+uuid+"', ")+
	                			(mealEnterType+", ")+
	                			("'"+old_meal_records_cursor.getString(old_meal_records_cursor.getColumnIndexOrThrow("recordedTime"))+"');");
							db.execSQL(create_statement);
							old_meal_records_cursor.moveToNext();
						}					
					} else {
						// drop old table
						db.execSQL("drop table if exists MealRecord;");
						
						// Without a cursor the old rows cannot be copied, so the table is only
						// recreated empty.
						create_statement = "create table if not exists MealRecord (" +
								"mealID integer primary key autoincrement, " + 
								"meal_name text not null, " + 
								"meal_type integer not null, " +
								"carb real not null, " +
								"pro real not null, " + 
								"fat real not null, " +
								"cals real not null, " +
								"sugar real not null, " +
								"meal_score integer not null, " +
								"meal_photo_url text not null, " + 
								"meal_enter_type integer not null, " + 
								"meal_uuid text not null, " + 
								"recordedTime datetime not null, " + 
								"note text );";
						db.execSQL(create_statement);
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MEAL_RECORD_WITH_UUID_AND_ENTER_TYPE;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// Closes whichever cursors are still open, also after an exception.
					if (null!=old_meal_records_cursor) old_meal_records_cursor.close();
					if (null!=csrFoodItems) csrFoodItems.close();
				}
										
				return retval;
			}
            
            /**
             * Adds conv_factor with default 1.0, then fills it for each existing food item from
             * the serving types the nutrition manager returns for the item's stored id. The type
             * whose servingType equals serving_size supplies the factor; items with no match keep
             * 1. retval starts true and a row update that does not hit exactly one row turns it
             * false, yet mCurrentDBVer still advances, so the chain then stops and the final check
             * drops the database.
             */
            private boolean upgradeToVer11(SQLiteDatabase db) {
				boolean retval = true;				
				String alter_statement;
				Cursor csrFoodItems = null;
				try {
					alter_statement = "alter table FoodItem ADD COLUMN conv_factor real not null default 1.0;";														
					db.execSQL(alter_statement);					
					
					// one time upgrading of food items
					csrFoodItems = db.query("FoodItem",
							new String[] {"fooditemID as _id", "name", "id", "cho", "pro", "fat", "cals",
									"serving_size", "portion_size", "conv_factor", "sugars", "fibers", "sodium",
									"cholesterol", "saturated_fat", "iron", "trans_fat", "fkmealID"},
							null, null, null, null, null);				
					if (null!=csrFoodItems && csrFoodItems.getCount()>0) {						
						
						csrFoodItems.moveToFirst();
						while(!csrFoodItems.isAfterLast()) {
							int pkID = csrFoodItems.getInt(csrFoodItems.getColumnIndexOrThrow("_id"));
							String servingSize = csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("serving_size"));
							// A new manager, with its own createDB call, is built for every row.
							FoodItemNutritionCalculationManager nutritionCalculationManager = new FoodItemNutritionCalculationManager(mCtx);								
							String measureQuery = nutritionCalculationManager.assembleMeasurementSQL(csrFoodItems.getString(csrFoodItems.getColumnIndexOrThrow("id")));
							nutritionCalculationManager.createDB();
							nutritionCalculationManager.queryMeasurementFoodData(measureQuery);
							ArrayList<DietServingType> servingTypes = nutritionCalculationManager.getFoodItemSearchServingTypes();
							float conv_factor = 1;
							// If several serving types match, the last one in the list wins.
							for(DietServingType dietServingType : servingTypes) {
								if (dietServingType.servingType.equals(servingSize))
									conv_factor = dietServingType.conv_factor;
							}
							ContentValues updateValues = new ContentValues();							
							updateValues.put("conv_factor", conv_factor);
							// Only conv_factor changes; the other nutrition columns are left as
							// stored.
							int rowCount = db.update("FoodItem", updateValues, "fooditemID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating food item record!");
								retval = false;
							}
							csrFoodItems.moveToNext();
						}
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_FOOD_ITEM_WITH_CONV_FACTOR;
				} catch (SQLException e) {
					retval = false;
					e.printStackTrace();
				} finally {
					if (null!=csrFoodItems) csrFoodItems.close();
				}
							
				return retval;
			}
            /**
             * Creates the recommendation history table, whose columns are all not null.
             */
            private boolean upgradeToVer12(SQLiteDatabase db) {
				boolean retval = false;
				try {
					String statement = "create table if not exists RecommendationHistory (recommendationHistoryID integer primary key autoincrement, " +
							"expertSignature text not null, " +
							"imageUrl text not null, " +
							"content text not null, " + 
							"type integer not null, " + 
							"url text not null, " + 							
							"createdTime datetime not null);";					
							
					db.execSQL(statement);					
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_RECOMMENDATION_HISTORY;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}									
				return retval;
			}
            
            /**
             * ALTER TABLE ADD COLUMN fails on a column that already exists, so the check lets this
             * step pass on a table that already has meal_name.
             */
            private boolean upgradeToVer13(SQLiteDatabase db) {
				boolean retval = false;
				try {
					String create_statement = "alter table MealRecord ADD COLUMN meal_name text not null default '';";
					if (!existsColumnInTable(db, "MealRecord", "meal_name")) {
						db.execSQL(create_statement);
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_MEAL_NAME;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * Creates the reminder, reminder medication and medication tables, copies every
             * insulin record into MedicationRecord with details looked up in the medication XML,
             * and then drops InsulinRecord, which the current schema no longer has.
             */
            private boolean upgradeToVer14(SQLiteDatabase db) {
				boolean retval = false;
				Cursor old_insulin_records_cursor = null;
				try {
					String create_statement = "create table if not exists ReminderMedicationRecord (reminderMedicationID integer primary key autoincrement, reminderMedicationName text not null, reminderMedicationActualID text not null, reminderMedicationType integer not null, reminderMedicationIsCommon integer not null, reminderMedicationDose text not null, reminderMedicationDoseUnits text not null);";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists ReminderRecord (reminderID integer primary key autoincrement, reminderAlarmID integer not null, reminderContent text not null, reminderType text not null, reminderEntityID integer not null, reminderAlarmSound text not null, reminderAlarmTimeout long not null, reminderVibrate integer not null, reminderDateTime datetime not null,reminderRepeatType integer not null,uuid text not null);";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists MedicationRecord (medicationID integer primary key autoincrement, medicationName text not null, medicationActualID text not null, medicationType integer not null, medicationIsCommon integer not null, medicationDose text not null, medicationDoseUnits text not null, uuid text not null, recordedTime datetime not null, note text );";					
					db.execSQL(create_statement);
					
					// migrate records from InsulinRecord to MedicationRecord
					old_insulin_records_cursor = db.query("InsulinRecord", 
		                new String[] {"insulinID as _id", 
		                		      "value", 
		                		      "insulinActualID", 
		                		      "recordedTime"}, 
		                		      null,
		                		      null, 
		                		      null, 
		                		      null, 
		                		      null);

		            if (null!=old_insulin_records_cursor) {		            	
		            	// Built with the helper's context to read the medication groups file.
		            	AlroRexMedicationTypesXMLManager medicineGroupsXMLManager = new AlroRexMedicationTypesXMLManager(mCtx);
		                ArrayList<RecordMedicationGroupEntity> recordMedicationGroupEntities = null;
						try {
							// Parse failures are only logged. The list then stays null, and every
							// migrated record gets the fallback values.
							recordMedicationGroupEntities = medicineGroupsXMLManager.generateMedicineGroupsFromXMLFile();
						} catch (ParserConfigurationException e) {							
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
		            	
		                old_insulin_records_cursor.moveToFirst();
		                while (!old_insulin_records_cursor.isAfterLast()) {
		                	String med_id = old_insulin_records_cursor.getString(old_insulin_records_cursor.getColumnIndexOrThrow("insulinActualID"));
		                	String med_name = "unknown";
		                	String med_type = "unknown";
		                	// Fallbacks when the XML could not be read or no entry has this ID:
		                	// name and type unknown, isCommon -1.
		                	int med_iscommon = -1;
		                	if (null!=recordMedicationGroupEntities) {
			                	for(RecordMedicationGroupEntity rmge : recordMedicationGroupEntities) {
				                	for(MedicationEntity rme : rmge.medications) {			                	
				                		// All groups are scanned without stopping at a match, so
				                		// the last entry with this ID supplies name, type and
				                		// common flag.
				                		if (rme.ID.equals(med_id)) {
				                			med_name = rme.name;
				                			med_type = rme.type;
				                			med_iscommon = rme.isCommon;
				                		}
				                	}
				                }
		                	}
		                    // The old value becomes the dose and 'units' the dose unit. A fresh
		                    // UUID is generated, and note is left null.
		                    create_statement = "insert into MedicationRecord (" + 	                			
		                			"uuid, "+
		                			"medicationName, "+
		                			"medicationActualID, "+
		                			"medicationType, "+
		                			"medicationIsCommon, "+
		                			"medicationDose, "+
		                			"medicationDoseUnits, "+                			
			                		"recordedTime) values (" +	                			
		                			("'"+UUID.randomUUID().toString()+"', ")+
		                			("'"+med_name+"', ")+
		                			("'"+old_insulin_records_cursor.getString(old_insulin_records_cursor.getColumnIndexOrThrow("insulinActualID"))+"', ")+
		                			("'"+med_type+"', ")+
		                			(med_iscommon+", ")+		                			
		                			("'"+old_insulin_records_cursor.getString(old_insulin_records_cursor.getColumnIndexOrThrow("value"))+"', ")+
		                			("'units', ")+		                			
		                			("'"+old_insulin_records_cursor.getString(old_insulin_records_cursor.getColumnIndexOrThrow("recordedTime"))+"');");		                    
		                    db.execSQL(create_statement);
		                    
		                    old_insulin_records_cursor.moveToNext();
		                }
		            }
		            
		            // drop old table
					db.execSQL("drop table if exists InsulinRecord;");
																
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_REMINDERS;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (null!=old_insulin_records_cursor) old_insulin_records_cursor.close();
				}
										
				return retval;
			}
            /**
             * Drops FoodItem and MealRecord outright and recreates both at the current layout, so
             * every meal and food item stored before this step is discarded.
             */
            private boolean upgradeToVer15(SQLiteDatabase db) {
				boolean retval = false;
				try {
					db.execSQL("drop table if exists FoodItem;");
					db.execSQL("drop table if exists MealRecord;");
					String create_statement = "create table if not exists MealRecord (" +
								"mealID integer primary key autoincrement, " + 
								"meal_name text not null, " + 
								"meal_type integer not null, " +
								"carb real not null, " +
								"pro real not null, " + 
								"fat real not null, " +
								"cals real not null, " +
								"sugar real not null, " +
								"meal_score integer not null, " +
								"meal_photo_url text not null, " + 
								"meal_enter_type integer not null, " + 
								"meal_uuid text not null, " + 
								"recordedTime datetime not null, " + 
								"note text );";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists FoodItem (" +
								"fooditemID integer primary key autoincrement, " + 
								"name text not null, " + 
								"id text not null, " +
								"cho real not null, " +
								"pro real not null, " + 
								"fat real not null, " +
								"cals real not null, " +
								"serving_size text not null, " +
								"portion_size real not null, " +
								"conv_factor real not null, " +
								"sugars real not null, " +
								"fibers real not null, " +
								"sodium real not null, " +
								"cholesterol real not null, " +
								"saturated_fat real not null, " +
								"iron real not null, " +
								"trans_fat real not null, " +
								"food_item_photo_url text not null, " +
								"food_item_enter_type integer not null, " + 
								"food_item_food_class text not null, " + 
								"food_item_measure_id integer not null, " + 
								"fkmealID integer not null, " + 
								"providerID text not null, " + 
								"itemID text not null, " + 
								"description text not null, " +
								"keyword text not null );" + 
								"";				
					db.execSQL(create_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_CHANGE_MEAL_STRUCTURE;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * The FoodItem table from the previous step already includes food_item_measure_id, so
             * the existence check normally takes the first branch and just advances the version.
             */
            private boolean upgradeToVer16(SQLiteDatabase db) {
				boolean retval = false;
				if (existsColumnInTable(db, "FoodItem", "food_item_measure_id")) {
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_FOOD_ITEM_WITH_MEASURE_ID;
					retval = true;
				} else {
					try {
						String alter_statement = "alter table FoodItem ADD COLUMN food_item_measure_id integer not null default 0;";														
						db.execSQL(alter_statement);
					
						mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_FOOD_ITEM_WITH_MEASURE_ID;
						retval = true;
					} catch(SQLException e) {
						e.printStackTrace();
					}
				}				
				return retval;
			}
            
            /**
             * Adds rate when it is missing and computes it for stored goals as weight change per
             * week. With a diffInDays of 28, weeksCount is 4, and a goal from 90 to 84 gets rate
             * -1.5. A diffInDays of 0 makes weeksCount 0, and float division then gives an
             * infinite or NaN rate instead of an exception.
             */
            private boolean upgradeToVer17(SQLiteDatabase db) {
				boolean retval = false;				
				String alter_statement;
				Cursor csrWeightGoals = null;
				try {
					alter_statement = "alter table GoalsWeight ADD COLUMN rate real not null default 0.0;";														
					if (!existsColumnInTable(db, "GoalsWeight", "rate")) {
						db.execSQL(alter_statement);
					}
					
					// one time upgrading of weight goals (rate calculation)
					csrWeightGoals = db.query("GoalsWeight",
							new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime",
									"endTime", "rate", "recordedTime"},
							null, null, null, null, null);				
					if (null!=csrWeightGoals && csrWeightGoals.getCount()>0) {						
						
						// The two calendars are reused for every row and reset by setTime.
						Calendar startDate = Calendar.getInstance();
						Calendar endDate = Calendar.getInstance();
						csrWeightGoals.moveToFirst();
						while(!csrWeightGoals.isAfterLast()) {
							int pkID = csrWeightGoals.getInt(csrWeightGoals.getColumnIndexOrThrow("_id"));
							float startWeight = csrWeightGoals.getFloat(csrWeightGoals.getColumnIndexOrThrow("startValue"));
							float endWeight = csrWeightGoals.getFloat(csrWeightGoals.getColumnIndexOrThrow("endValue"));
							startDate.setTime(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrWeightGoals.getString(csrWeightGoals.getColumnIndexOrThrow("startTime"))));
							endDate.setTime(AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrWeightGoals.getString(csrWeightGoals.getColumnIndexOrThrow("endTime"))));
							long ms1 = startDate.getTimeInMillis();
							long ms2 = endDate.getTimeInMillis();
							// The millisecond difference is divided by
							// AlroRexConfiguration.dayInMilisecs and truncated to an int, so a
							// quotient of 27.9 becomes 27.
							int diffInDays = (int) ((ms2 - ms1) / AlroRexConfiguration.dayInMilisecs);
							float weeksCount = diffInDays/7.0F;
							float rate = (endWeight-startWeight)/weeksCount;
							ContentValues updateValues = new ContentValues();							
							updateValues.put("rate", rate);
							int rowCount = db.update("GoalsWeight", updateValues, "goalsweightID="+pkID, null);							
							// A failed row update is only logged; it does not change the step's
							// result.
							if (1!=rowCount) {
								Log.e(TAG, "Error updating weight goal record!");								
							}	
							csrWeightGoals.moveToNext();
						}
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_GOALS_WEIGHT_RATE;
					retval = true;
				} catch (SQLException e) {
					retval = false;
					e.printStackTrace();
				} catch (ParseException pe) {
					// A start or end time that cannot be parsed fails the whole step.
					retval = false;
					pe.printStackTrace();
				} finally {
					if (null!=csrWeightGoals) csrWeightGoals.close();
				}
										
				return retval;
			}
            
            /**
             * Creates the user medication table, which stores dose units but no dose.
             */
            private boolean upgradeToVer18(SQLiteDatabase db) {
				boolean retval = false;
				try {
					String create_statement = "create table if not exists UserMedicationRecord (userMedicationID integer primary key autoincrement, userMedicationName text not null, userMedicationActualID text not null, userMedicationType integer not null, userMedicationIsCommon integer not null, userMedicationDoseUnits text not null);";					
					db.execSQL(create_statement);
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_USER_MEDICATION;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}
            
            /**
             * Creates StepsRecord and rebuilds ExerciseRecord with recordType, startTime,
             * stepValue, uuid and note, keeping each old exerciseID as the rowid.
             */
            private boolean upgradeToVer19(SQLiteDatabase db) {
				boolean retval = false;
				Cursor old_exercises_records_cursor = null;
				String create_statement;
				try {
					create_statement = "create table if not exists StepsRecord (stepID integer primary key autoincrement, startTime dateTime not null, value integer not null, endTime dateTime not null, stepExerciseType string not null);";
					db.execSQL(create_statement);
					
					old_exercises_records_cursor = db.query("ExerciseRecord", 
		                new String[] {"exerciseID as _id", 
		                		      "minutes", 
		                		      "calories", 
		                		      "type",
		                		      "recordedTime"},
		                		      null,
		                		      null, 
		                		      null, 
		                		      null, 
		                		      null);
					if (null!=old_exercises_records_cursor) {
						// Filled before the drop, so the old rows are still readable afterwards.
						old_exercises_records_cursor.moveToFirst();
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");			
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " + 
								"minutes real not null, " + 
								"calories real not null, " +
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " +
								"stepValue integer not null, " +
								"uuid text not null, " +
								"note text );";
						db.execSQL(create_statement);
						
						while(!old_exercises_records_cursor.isAfterLast()) {
							// Reused as the rowid so the key stays the same after the rebuild.
							long exerciseRecordID = old_exercises_records_cursor.getInt(old_exercises_records_cursor.getColumnIndexOrThrow("_id"));
							String uuid = UUID.randomUUID().toString();
								// minutes is read with getInt, so any fractional minutes are
								// dropped. Calories and type are copied, and note is left null.
								create_statement = "insert into ExerciseRecord (" + 
	                			"rowid, " +
	                			"minutes, " +
	                			"calories, " +
	                			"type, " +
	                			"recordedTime, " +
	                			"recordType, " +
		                		"startTime, " +
		                		"stepValue, " +
	                			"uuid" + 		                		
	                			") values (" +
	                			(exerciseRecordID)+", "+
	                			(old_exercises_records_cursor.getInt(old_exercises_records_cursor.getColumnIndexOrThrow("minutes")))+", "+
	                			(old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("calories")))+", "+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("type"))+"', ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordedTime"))+"', ")+
								// migrated records get record type 0 and start at their recorded time
	                			("0, ")+
								("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordedTime"))+"', ")+
	                			("0, ")+
	                			("'"+uuid+"');");
							
							db.execSQL(create_statement);
							old_exercises_records_cursor.moveToNext();
						}					
					} else {
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");
						
						// Without a cursor the table is only recreated empty.
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " +
								"minutes real not null, " + 
								"calories real not null, " + 
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " + 
								"stepValue integer not null, " + 
								"uuid text not null, " + 
								"note text );";
						db.execSQL(create_statement);
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_STEPS_AND_UPDATE_EXERCISE;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (null!=old_exercises_records_cursor) old_exercises_records_cursor.close();
				}
										
				return retval;
			}
            
            /**
             * First recreates BloodPressureRecord empty, which discards any stored blood pressure
             * rows. It then adds uuid columns and gives every stored row of six tables its own
             * random UUID. Failed row updates set retval false, but it is set true at the end, so
             * only an SQLException fails this step. The four unguarded ALTERs throw when their
             * column already exists.
             */
            private boolean upgradeToVer20(SQLiteDatabase db) {
				boolean retval = false;
				try {
					String alter_statement;
					
					// drop and recreate the blood pressure table
					db.execSQL("drop table if exists BloodPressureRecord;");			
					String create_statement = "create table if not exists BloodPressureRecord (" +
							"bloodpressureID integer primary key autoincrement, " + 
							"systolicValue real not null, " + 
							"diastolicValue real not null, " + 
							"pulse real not null, " + 
							"uuid text not null, " + 
							"recordedTime datetime not null, " + 
							"note text );";
					db.execSQL(create_statement);
					
					alter_statement = "alter table A1CRecord ADD COLUMN uuid text not null default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table GlucoseRecord ADD COLUMN uuid text not null default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table WeightRecord ADD COLUMN uuid text not null default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table SleepRecord ADD COLUMN uuid text not null default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table MedicationRecord ADD COLUMN uuid text not null default '';";														
					// The guarded ALTERs cover the two tables the reminders step already created
					// with a uuid column.
					if (!existsColumnInTable(db, "MedicationRecord", "uuid")) {
						db.execSQL(alter_statement);
					}
					alter_statement = "alter table ReminderRecord ADD COLUMN uuid text not null default '';";														
					if (!existsColumnInTable(db, "ReminderRecord", "uuid")) {
						db.execSQL(alter_statement);
					}
					
					Cursor existingCursor;
					
					// edit existing records and add UUID value					
					existingCursor = db.query("A1CRecord",
							new String[] {"a1cID as _id", "value", "uuid", "recordedTime"},
							null, null, null, null, null);			
					// Each row gets its own UUID in place of the '' default from the ALTER.
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("A1CRecord", updateValues, "a1cID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating a1c record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						// Closed after each table; the same variable is reused for the next query.
						existingCursor.close();
					}					
					existingCursor = db.query("GlucoseRecord",
							new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("GlucoseRecord", updateValues, "glucoseID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating glucose record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("WeightRecord",
							new String[] {"weightID as _id", "value", "uuid", "recordedTime"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("WeightRecord", updateValues, "weightID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating weight record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("SleepRecord",
							new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid",
									"recordedTime"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("SleepRecord", updateValues, "sleepID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating sleep record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("MedicationRecord",
							new String[] {"medicationID as _id", "medicationName", "medicationActualID",
									"medicationType", "medicationIsCommon", "medicationDose", "medicationDoseUnits",
									"uuid", "recordedTime"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("MedicationRecord", updateValues, "medicationID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating medication record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("ReminderRecord",
							new String[] {"reminderID as _id", "reminderAlarmID", "reminderContent", "reminderType",
									"reminderEntityID", "reminderAlarmSound", "reminderAlarmTimeout",
									"reminderVibrate", "reminderDateTime", "reminderRepeatType", "uuid"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("ReminderRecord", updateValues, "reminderID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating reminder record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MANY_WITH_UUID;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}										
				return retval;
			}
            /**
             * Rebuilds ExerciseRecord again, this time reading minutes with getFloat so fractional
             * minutes survive. recordType, startTime and uuid are copied, stepValue is reset to 0,
             * and note is left null.
             */
            private boolean upgradeToVer21(SQLiteDatabase db) {
				boolean retval = false;
				Cursor old_exercises_records_cursor = null;
				String create_statement;
				try {					
					old_exercises_records_cursor = db.query("ExerciseRecord", 
		                new String[] {"exerciseID as _id", 
		                		      "minutes", 
		                		      "calories", 
		                		      "type",
		                		      "recordedTime",
		                		      "recordType",
		                		      "startTime",
		                		      "uuid"},
		                		      null,
		                		      null, 
		                		      null, 
		                		      null, 
		                		      null);
					if (null!=old_exercises_records_cursor) {
						// Filled before the drop, so the old rows are still readable afterwards.
						old_exercises_records_cursor.moveToFirst();
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");			
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " + 
								"minutes real not null, " + 
								"calories real not null, " +
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " +
								"stepValue integer not null, " +
								"uuid text not null, " +
								"note text );";
						db.execSQL(create_statement);
						
						while(!old_exercises_records_cursor.isAfterLast()) {
							// The same key is kept as the rowid.
							long exerciseRecordID = old_exercises_records_cursor.getInt(old_exercises_records_cursor.getColumnIndexOrThrow("_id"));
								// recordType is written as quoted text into an integer column;
								// SQLite's integer affinity stores text such as '2' as the number
								// 2.
								create_statement = "insert into ExerciseRecord (" + 
	                			"rowid, " +
	                			"minutes, " +
	                			"calories, " +
	                			"type, " +
	                			"recordedTime, " +
	                			"recordType, " +
	                			"startTime, " +	                			
	                			"stepValue, " +
	                			"uuid" + 		                		
	                			") values (" +
	                			(exerciseRecordID)+", "+
	                			(old_exercises_records_cursor.getFloat(old_exercises_records_cursor.getColumnIndexOrThrow("minutes")))+", "+
	                			(old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("calories")))+", "+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("type"))+"', ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordedTime"))+"', ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordType"))+"', ")+
								("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("startTime"))+"', ")+
	                			("0, ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("uuid"))+"');");
							
							db.execSQL(create_statement);
							old_exercises_records_cursor.moveToNext();
						}					
					} else {
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");
						
						// Without a cursor the table is only recreated empty.
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " +
								"minutes real not null, " + 
								"calories real not null, " + 
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " + 
								"stepValue integer not null, " + 
								"uuid text not null, " + 
								"note text );";
						db.execSQL(create_statement);
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_EXERCISE_MINUTES;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (null!=old_exercises_records_cursor) old_exercises_records_cursor.close();
				}
										
				return retval;
			}
            
            /**
             * Repeats the previous rebuild, with stepValue written from a local 0, so stored step
             * values are reset and notes are left null.
             */
            private boolean upgradeToVer22(SQLiteDatabase db) {
				boolean retval = false;
				Cursor old_exercises_records_cursor = null;
				String create_statement;
				try {					
					old_exercises_records_cursor = db.query("ExerciseRecord", 
		                new String[] {"exerciseID as _id", 
		                		      "minutes", 
		                		      "calories", 
		                		      "type",
		                		      "recordedTime",
		                		      "recordType",
		                		      "startTime",
		                		      "uuid"},
		                		      null,
		                		      null, 
		                		      null, 
		                		      null, 
		                		      null);
					if (null!=old_exercises_records_cursor) {
						old_exercises_records_cursor.moveToFirst();
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");			
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " + 
								"minutes real not null, " + 
								"calories real not null, " +
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " +
								"stepValue integer not null, " +
								"uuid text not null, " +
								"note text );";
						db.execSQL(create_statement);
						
						while(!old_exercises_records_cursor.isAfterLast()) {
							long exerciseRecordID = old_exercises_records_cursor.getInt(old_exercises_records_cursor.getColumnIndexOrThrow("_id"));
								// Fixed at 0; no step count is derived for existing exercise rows.
								int stepValue = 0;
								create_statement = "insert into ExerciseRecord (" + 
	                			"rowid, " +
	                			"minutes, " +
	                			"calories, " +
	                			"type, " +
	                			"recordedTime, " +
	                			"recordType, " +
	                			"startTime, " +
	                			"stepValue, " +	                			
	                			"uuid" + 		                		
	                			") values (" +
	                			(exerciseRecordID)+", "+
	                			(old_exercises_records_cursor.getFloat(old_exercises_records_cursor.getColumnIndexOrThrow("minutes")))+", "+
	                			(old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("calories")))+", "+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("type"))+"', ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordedTime"))+"', ")+
	                			("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("recordType"))+"', ")+
								("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("startTime"))+"', ")+
								("'"+stepValue+"' , ")+
							    ("'"+old_exercises_records_cursor.getString(old_exercises_records_cursor.getColumnIndexOrThrow("uuid"))+"');");
							
							db.execSQL(create_statement);
							old_exercises_records_cursor.moveToNext();
						}					
					} else {
						// drop old table
						db.execSQL("drop table if exists ExerciseRecord;");
						
						create_statement = "create table if not exists ExerciseRecord (" +
								"exerciseID integer primary key autoincrement, " +
								"minutes real not null, " + 
								"calories real not null, " + 
								"type text not null, " + 
								"recordedTime datetime not null, " + 
								"recordType integer not null, " + 
								"startTime datetime not null, " + 
								"stepValue integer not null, " + 
								"uuid text not null, " + 
								"note text );";
						db.execSQL(create_statement);
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_EXERCISE_STEPS;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (null!=old_exercises_records_cursor) old_exercises_records_cursor.close();
				}
										
				return retval;
			}
            
            /**
             * Creates the exercise goal table.
             */
            private boolean upgradeToVer23(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String create_statement = "create table if not exists GoalsExercise (goalsExerciseID integer primary key autoincrement, uuid text not null, type integer not null, target integer not null, recordedTime datetime not null);";
					db.execSQL(create_statement);					
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_GOALS;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}									
				return retval;
			}
            /**
             * Adds uuid to GoalsWeight only when it is missing, then gives every goal a random
             * UUID. As in the uuid step, the final assignment means only an SQLException fails
             * this step.
             */
            private boolean upgradeToVer24(SQLiteDatabase db) {
				boolean retval = false;
								
				try {
					String alter_statement = "alter table GoalsWeight ADD COLUMN uuid text not null default '';";														
					// The points-and-goals step already creates GoalsWeight with uuid, so this
					// check avoids a duplicate-column error.
					if (!existsColumnInTable(db, "GoalsWeight", "uuid")) {
						db.execSQL(alter_statement);
					}
					
					Cursor existingCursor;			
					existingCursor = db.query("GoalsWeight",
							new String[] {"goalsweightID as _id", "startValue", "endValue", "startTime", "endTime",
									"rate", "recordedTime"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("uuid", UUID.randomUUID().toString());
							int rowCount = db.update("GoalsWeight", updateValues, "goalsweightID="+pkID, null);	
							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating weight goal record!");
								retval = false;
							}
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_WEIGHT_GOAL_WITH_UUID;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}									
				return retval;
			}
            
            /**
             * Creates the saved-food table; its ID columns are declared string.
             */
            private boolean upgradeToVer25(SQLiteDatabase db) {
				boolean retval = false;				
				try {
					String create_statement = "create table if not exists MyFoodRecord (myFoodRecordID integer primary key autoincrement, myFoodID string not null, myFoodServingSizeID string not null, foodName string not null, foodCals real not null, foodCho real not null, foodPro real not null, foodFat real not null, foodPhotoURL string not null);";
					db.execSQL(create_statement);					
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_MY_FOOD;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}									
				return retval;
			}            
            
           /**
            * Rows that exist before the ALTER get 1000000 as their serving size ID through the
            * column default. The check skips the ALTER when the saved-food step already created
            * the column.
            */
           private boolean upgradeToVer26(SQLiteDatabase db) {
                boolean retval = false;
                if (existsColumnInTable(db, "MyFoodRecord", "myFoodServingSizeID")) {
                    mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MY_FOOD_WITH_SERVING_SIZE;
                    retval = true;
                } else {
                    try {
                        String alter_statement = "alter table MyFoodRecord ADD COLUMN myFoodServingSizeID string not null default "+1000000+";";
                        db.execSQL(alter_statement);						
						mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_MY_FOOD_WITH_SERVING_SIZE;
						retval = true;					
                    } catch(SQLException e) {
                        e.printStackTrace();                        
                    }
                }				
                return retval;
            }

            /**
             * Creates the auto-estimation label table and its serving size table, linked by the
             * item ID text in autoFoodId.
             */
            private boolean upgradeToVer27(SQLiteDatabase db) {
                boolean retval = false;				
				try {
					String create_statement_AutoEstimationFood = "create table if not exists AutoEstimationFood (autoEstimationFoodRecordID integer primary key autoincrement, autoEstimationFoodName text not null, autoEstimationFoodItemID text not null);";
					db.execSQL(create_statement_AutoEstimationFood);					
                    String create_statement_FoodServingSize = "create table if not exists FoodServingSize (servingSizeReocrdID integer primary key autoincrement, autoFoodId text not null, ServingSize text not null, ServingSizeID text not null, Cals real not null, Carbs real not null, Fat real not null, Pro real not null);";
                    db.execSQL(create_statement_FoodServingSize);
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_ADD_AUTO_ESTIMATION_FOOD;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
										
				return retval;
			}  

            /**
             * Adds nullable note columns, then writes an empty note into every row of seven
             * tables. Notes already stored in MealRecord, ExerciseRecord or MedicationRecord
             * before this step are replaced by empty strings too.
             */
            private boolean upgradeToVer28(SQLiteDatabase db) {
				boolean retval = false;
				
				try {
					String alter_statement;
										
					alter_statement = "alter table GlucoseRecord ADD COLUMN note text default'';";														
					db.execSQL(alter_statement);	
					alter_statement = "alter table A1CRecord ADD COLUMN note text default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table MealRecord ADD COLUMN note text default '';";														
					// MealRecord already has note when an earlier step rebuilt it, so the ALTER
					// runs only when the column is absent.
					if (!existsColumnInTable(db, "MealRecord", "note")) {
						db.execSQL(alter_statement);
					}
					alter_statement = "alter table ExerciseRecord ADD COLUMN note text default '';";														
					if (!existsColumnInTable(db, "ExerciseRecord", "note")) {
						db.execSQL(alter_statement);
					}
					alter_statement = "alter table WeightRecord ADD COLUMN note text default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table SleepRecord ADD COLUMN note text default '';";														
					db.execSQL(alter_statement);
					alter_statement = "alter table MedicationRecord ADD COLUMN note text default '';";														
					if (!existsColumnInTable(db, "MedicationRecord", "note")) {
						db.execSQL(alter_statement);
					}
					
					// The loops below also reach rows whose note is null after an earlier rebuild
					// and set it to ''.
					Cursor existingCursor;
					
					// set an empty note on existing records					
					existingCursor = db.query("GlucoseRecord",
							new String[] {"glucoseID as _id", "level", "type", "uuid", "recordedTime", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("GlucoseRecord", updateValues, "glucoseID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating glucose record!");
								// As in the uuid step, retval is set true at the end, so a failed
								// row update is only logged.
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}					
					existingCursor = db.query("A1CRecord",
							new String[] {"a1cID as _id", "value", "uuid", "recordedTime", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("A1CRecord", updateValues, "a1cID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating a1c record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("MealRecord",
							new String[] {"mealID as _id", "meal_name", "meal_type", "carb", "fat", "pro", "cals",
									"meal_score", "meal_photo_url", "meal_uuid", "meal_enter_type", "recordedTime",
									"note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("MealRecord", updateValues, "mealID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating meal record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("ExerciseRecord",
							new String[] {"exerciseID as _id", "minutes", "calories", "type", "recordedTime",
									"recordType", "startTime", "stepValue", "uuid", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("ExerciseRecord", updateValues, "exerciseID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating exercise record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("WeightRecord",
							new String[] {"weightID as _id", "value", "uuid", "recordedTime", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("WeightRecord", updateValues, "weightID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating weight record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("SleepRecord",
							new String[] {"sleepID as _id", "minutes", "sick", "stressed", "medicine", "uuid",
									"recordedTime", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("SleepRecord", updateValues, "sleepID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating sleep record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					existingCursor = db.query("MedicationRecord",
							new String[] {"medicationID as _id", "medicationName", "medicationActualID",
									"medicationType", "medicationIsCommon", "medicationDose", "medicationDoseUnits",
									"uuid", "recordedTime", "note"},
							null, null, null, null, null);			
					if (null!=existingCursor) {
						existingCursor.moveToFirst();								
						while(!existingCursor.isAfterLast()) {
							int pkID = existingCursor.getInt(existingCursor.getColumnIndexOrThrow("_id"));										
							ContentValues updateValues = new ContentValues();							
							updateValues.put("note", "");
							int rowCount = db.update("MedicationRecord", updateValues, "medicationID="+pkID, null);							
							if (1!=rowCount) {
								Log.e(TAG, "Error updating medication record!");
								retval = false;
							}	
							existingCursor.moveToNext();
						}
						existingCursor.close();
					}
					
					mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_NOTES;
					retval = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}										
				return retval;
			}

				    /**
				     * Adds pulse with default 0 and a note column to BloodPressureRecord, and four
				     * not-null text columns defaulting to '' to FoodItem, each only when absent.
				     * The BloodPressureRecord recreated by the uuid step already has pulse and
				     * note.
				     */
				    private boolean upgradeToVer29(SQLiteDatabase db) {
					boolean retval = false;
					try {
						String alter_statement;
						
						alter_statement = "alter table BloodPressureRecord ADD COLUMN pulse real not null default 0;";														
						if (!existsColumnInTable(db, "BloodPressureRecord", "pulse")) {
							db.execSQL(alter_statement);
						}
						
						alter_statement = "alter table BloodPressureRecord ADD COLUMN note text '';";														
						if (!existsColumnInTable(db, "BloodPressureRecord", "note")) {
							db.execSQL(alter_statement);
						}
						
						alter_statement = "alter table FoodItem ADD COLUMN providerID text not null default '';";														
						if (!existsColumnInTable(db, "FoodItem", "providerID")) {
							db.execSQL(alter_statement);
						}
						
						alter_statement = "alter table FoodItem ADD COLUMN itemID text not null default '';";														
						if (!existsColumnInTable(db, "FoodItem", "itemID")) {
							db.execSQL(alter_statement);
						}
						
						alter_statement = "alter table FoodItem ADD COLUMN description text not null default '';";														
						if (!existsColumnInTable(db, "FoodItem", "description")) {
							db.execSQL(alter_statement);
						}
						
						alter_statement = "alter table FoodItem ADD COLUMN keyword text not null default '';";														
						if (!existsColumnInTable(db, "FoodItem", "keyword")) {
							db.execSQL(alter_statement);
						}
						
						mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_BLOOD_PRESSURE_AND_FOOD_ITEM;
						retval = true;
					} catch (SQLException e) {
						e.printStackTrace();
					}									
					return retval;
				}
				
					/**
					 * Adds sugar to MealRecord only when it is absent; the earlier rebuilds of
					 * MealRecord already include it.
					 */
					private boolean upgradeToVer30(SQLiteDatabase db) {
						boolean retval = false;
									
						try {
							String alter_statement;
							
							alter_statement = "alter table MealRecord ADD COLUMN sugar real not null default '';";														
							if (!existsColumnInTable(db, "MealRecord", "sugar")) {
								db.execSQL(alter_statement);
							}
													
							mCurrentDBVer = AlroRexDBSchema.DB_VERSION_UPDATE_SUGAR_IN_MEAL;
							retval = true;
						} catch (SQLException e) {
							e.printStackTrace();
						}									
						return retval;
					}

		    /**
		     * Reads only the table's column layout and returns true when the name is among its
		     * columns. Any exception, such as a missing table, is logged and reported as false.
		     */
		    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		    	Cursor mCursor = null;
		        boolean exists = false;
		        try {
		            // query no rows, only the column layout is needed
		            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
		 
		            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
		            if (mCursor.getColumnIndex(columnToCheck) != -1)
		                exists = true;
		 
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            if (mCursor != null) mCursor.close();
		        }
		 
		        return exists;
		    }
		    
		    /**
		     * Builds every table of the current layout, both for a new file and for the rebuild
		     * after a failed upgrade. "if not exists" lets it run on a file where some tables
		     * remain. An SQLException stops at the failing statement and is only logged, leaving
		     * the tables after it uncreated.
		     */
		    private void createDB(SQLiteDatabase db) {
		    	try {
		    		String create_statement;
		    		// Enable foreign key constraints
		    		db.execSQL("PRAGMA foreign_keys = ON;");
		    		
		    		create_statement = "create table if not exists A1CRecord (a1cID integer primary key autoincrement, value real not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists ExerciseRecord (" +
							"exerciseID integer primary key autoincrement, " + 
							"minutes real not null, " + 
							"calories real not null, " +
							"type text not null, " + 
							"recordedTime datetime not null, " + 
							"recordType integer not null, " + 
							"startTime datetime not null, " +
							"stepValue integer not null, " +
							"uuid text not null, " +
							"note text );";

					db.execSQL(create_statement);
					
					create_statement = "create table if not exists GlucoseRecord (glucoseID integer primary key autoincrement, level real not null, type text not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists MealRecord (" +
							"mealID integer primary key autoincrement, " + 
							"meal_name text not null, " + 
							"meal_type integer not null, " +
							"carb real not null, " +
							"pro real not null, " + 
							"fat real not null, " +
							"cals real not null, " +
							"sugar real not null, " +
							"meal_score integer not null, " +
							"meal_photo_url text not null, " + 
							"meal_enter_type integer not null, " + 
							"meal_uuid text not null, " + 
							"recordedTime datetime not null, " + 
							"note text );";
					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists FoodItem (" +
								"fooditemID integer primary key autoincrement, " + 
								"name text not null, " + 
								"id text not null, " +
								"cho real not null, " +
								"pro real not null, " + 
								"fat real not null, " +
								"cals real not null, " +
								"serving_size text not null, " +
								"portion_size real not null, " +
								"conv_factor real not null, " +
								"sugars real not null, " +
								"fibers real not null, " +
								"sodium real not null, " +
								"cholesterol real not null, " +
								"saturated_fat real not null, " +
								"iron real not null, " +
								"trans_fat real not null, " +
								"food_item_photo_url text not null, " +
								"food_item_enter_type integer not null, " + 
								"food_item_food_class text not null, " + 
								"food_item_measure_id integer not null, " + 
								"fkmealID integer not null, " + 
								"providerID text not null, " + 
								"itemID text not null, " + 
								"description text not null, " +
								"keyword text not null );" + 
								"";				
					db.execSQL(create_statement);
					
					create_statement = 	"create table if not exists WeightRecord (weightID integer primary key autoincrement, value real not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);
					
					create_statement = 	"create table if not exists SleepRecord (sleepID integer primary key autoincrement, minutes integer not null, sick integer not null, stressed integer not null, medicine integer not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists Points (pointsID integer primary key autoincrement, point_entry integer not null, recordedTime datetime not null);";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists GoalsWeight (goalsweightID integer primary key autoincrement, startValue real not null, endValue real not null, startTime datetime not null, endTime datetime not null, rate real not null, uuid text not null, recordedTime datetime not null);";
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists GoalsExercise (goalsExerciseID integer primary key autoincrement, uuid text not null, type integer not null, target integer not null, recordedTime datetime not null);";
					db.execSQL(create_statement);	
					
					create_statement = "create table if not exists BloodPressureRecord (bloodpressureID integer primary key autoincrement, systolicValue real not null, diastolicValue real not null, pulse real not null, uuid text not null, recordedTime datetime not null, note text );";
					db.execSQL(create_statement);	
					
					create_statement = "create table if not exists MedicationRecord (medicationID integer primary key autoincrement, medicationName text not null, medicationActualID text not null, medicationType integer not null, medicationIsCommon integer not null, medicationDose text not null, medicationDoseUnits text not null, uuid text not null, recordedTime datetime not null, note text );";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists FreqFoodItemRecord (freqfooditemID integer primary key autoincrement, name text not null, count integer not null, gg_fooddb_id text not null);";
					db.execSQL(create_statement);										
										
					create_statement = "create table if not exists RecommendationHistory (recommendationHistoryID integer primary key autoincrement, " +
								"expertSignature text not null, " +
								"imageUrl text not null, " +
								"content text not null, " + 
								"type integer not null, " + 
								"url text not null, " + 							
								"createdTime datetime not null);";					
								
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists ReminderMedicationRecord (reminderMedicationID integer primary key autoincrement, reminderMedicationName text not null, reminderMedicationActualID text not null, reminderMedicationType integer not null, reminderMedicationIsCommon integer not null, reminderMedicationDose text not null, reminderMedicationDoseUnits text not null);";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists ReminderRecord (reminderID integer primary key autoincrement, reminderAlarmID integer not null, reminderContent text not null, reminderType text not null, reminderEntityID integer not null, reminderAlarmSound text not null, reminderAlarmTimeout long not null, reminderVibrate integer not null, reminderDateTime datetime not null,reminderRepeatType integer not null,uuid text not null);";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists UserMedicationRecord (userMedicationID integer primary key autoincrement, userMedicationName text not null, userMedicationActualID text not null, userMedicationType integer not null, userMedicationIsCommon integer not null, userMedicationDoseUnits text not null);";					
					db.execSQL(create_statement);
					
					create_statement = "create table if not exists StepsRecord (stepID integer primary key autoincrement, startTime dateTime not null, value integer not null, endTime dateTime not null, stepExerciseType string not null);";
					db.execSQL(create_statement);	
                    create_statement = "create table if not exists MyFoodRecord (myFoodRecordID integer primary key autoincrement, myFoodID string not null, myFoodServingSizeID string not null, foodName string not null, foodCals real not null, foodCho real not null, foodPro real not null, foodFat real not null, foodPhotoURL string not null);";
					db.execSQL(create_statement);	                    
                    create_statement = "create table if not exists AutoEstimationFood (autoEstimationFoodRecordID integer primary key autoincrement, autoEstimationFoodName text not null, autoEstimationFoodItemID text not null);";
					db.execSQL(create_statement);
                    create_statement = "create table if not exists FoodServingSize (servingSizeReocrdID integer primary key autoincrement, autoFoodId text not null, ServingSize text not null, ServingSizeID text not null, Cals real not null, Carbs real not null, Fat real not null, Pro real not null);";
					db.execSQL(create_statement);
		    		
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
		    }
		    
		    /**
		     * Drops every table createDB makes, so a createDB that follows starts from an empty
		     * schema. An SQLException stops at the failing drop and is only logged.
		     */
		    private void destroyDB(SQLiteDatabase db) {
		    	try {
		    		db.execSQL("drop table if exists AutoEstimationFood;");                    
                    db.execSQL("drop table if exists FoodServingSize;");                   
                    db.execSQL("drop table if exists MyFoodRecord;");                    
					db.execSQL("drop table if exists StepsRecord;");
					db.execSQL("drop table if exists UserMedicationRecord;");
					db.execSQL("drop table if exists ReminderRecord;");
					db.execSQL("drop table if exists ReminderMedicationRecord;");
					db.execSQL("drop table if exists RecommendationHistory;");
					db.execSQL("drop table if exists FreqFoodItemRecord;");
					db.execSQL("drop table if exists MedicationRecord;");
					db.execSQL("drop table if exists BloodPressureRecord;");					
					db.execSQL("drop table if exists GoalsWeight;");
					db.execSQL("drop table if exists GoalsExercise;");
					db.execSQL("drop table if exists Points;");
					db.execSQL("drop table if exists SleepRecord;");
					db.execSQL("drop table if exists WeightRecord;");
					db.execSQL("drop table if exists FoodItem;");
					db.execSQL("drop table if exists MealRecord;");					
					db.execSQL("drop table if exists GlucoseRecord;");
					db.execSQL("drop table if exists ExerciseRecord;");				
					db.execSQL("drop table if exists A1CRecord;");					
		    		
		    	} catch (SQLException e) {
		    		e.printStackTrace();
		    	}
		    }
	    }
}
