package app.AlroRex.LocalDataDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexXMLInitManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AlroRexMedicationTypesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandRequestXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.PressureXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.ExerciseTypeEntitiesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.LocalDataDAO.Entities.DietServingType;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.ImageRecognitionLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.PointsEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileA1CEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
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
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodDataBaseHelper;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemNutritionCalculationManager;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemsLocalDBSearchManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The data layer as the screens use it: the upload queue, the per-user XML files, the asset
 * lists, the local food database and the per-user SQLite store.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    private Context context;
    private AlroRexPreference preference;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        resetSingletons();
        deleteConfigCopies();
        preference = new AlroRexPreference(context);
        preference.setProfileID("1234");
        // The splash screen creates the XML folder and files before any screen runs.
        new AlroRexXMLInitManager().initialFileAndPreference(context, null);
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
        deleteConfigCopies();
    }

    private void resetSingletons() throws Exception {
        new AlroRexDBManager(context).releaseHelper();
        Field instance = AlroRexFoodDataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The copies of features_input.xml and macronutrientestimation.xml (as sign-out deletes them). */
    private void deleteConfigCopies() {
        String path = context.getString(R.string.Config_XML_filepath);
        new File(path + "features_input.xml").delete();
        new File(path + "macronutrientestimation.xml").delete();
    }

    private String uploadFile() throws Exception {
        File file = new File(externalStorage.getRoot(), AlroRexConfiguration.External_FILE_PATH + "/recordings_uploading.xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    @Test
    public void queuedRecordsLandInTheUploadFileSideBySide() throws Exception {
        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.UUID = "bg-1";
        glucose.glucoseLevel = "6.2";
        glucose.glucoseType = "0";
        glucose.note = "before breakfast";
        glucose.measurementTime = AlroRexConfiguration.formateUTCDate(new Date());
        new GlucoseXMLManager(context).appendGlucoseNodeToUploadingFile(glucose);

        BloodPressureEntity pressure = new BloodPressureEntity();
        pressure.UUID = "bp-1";
        pressure.systolicValue = 128;
        pressure.diastolicValue = 82;
        pressure.pulse = 70;
        pressure.note = "";
        pressure.recordedTime = new Date();
        new PressureXMLManager(context).appendGlucoseNodeToUploadingFile(pressure);

        glucose.UUID = "bg-2";
        glucose.glucoseLevel = "7.4";
        new GlucoseXMLManager(context).appendGlucoseNodeToUploadingFile(glucose);

        String file = uploadFile();
        assertEquals(2, count(file, "<Glucose_Record>"));
        assertTrue(file.contains("<Uuid>bg-1</Uuid>"));
        assertTrue(file.contains("<Level>7.4</Level>"));
        assertTrue(file.contains("<Uuid>bp-1</Uuid>"));
        // The body the upload task posts is the same file, with the user it was created for.
        String body = new RecordsUploadingXMLManager(context).rootToString();
        assertTrue(body.startsWith("<User_Record>"));
        assertTrue(body.contains("<UserID>1234</UserID>"));
        assertEquals(2, count(body, "<Glucose_Record>"));
        assertEquals(1, count(body, "<BloodPressureRecord>"));
    }

    @Test
    public void aDeletedNodeIsGoneFromTheFile() throws Exception {
        MealImageEntity first = new MealImageEntity();
        first.mealPhotoUserID = "1234";
        first.mealPhotoName = "meal_1.jpg";
        first.mealPhotoDate = "2024-05-01T12:00:00+0000";
        first.mealPhotoQuestion = "";
        first.mealPhotoAskExpert = "0";
        MealImageEntity second = new MealImageEntity();
        second.mealPhotoUserID = "1234";
        second.mealPhotoName = "meal_2.jpg";
        second.mealPhotoDate = "2024-05-01T18:00:00+0000";
        second.mealPhotoQuestion = "Too much rice?";
        second.mealPhotoAskExpert = "1";
        new MealCachedImagesXMLManager().appendMealImagesXMLEntityToRecording(
                new ArrayList<>(Arrays.asList(first, second)));

        new MealCachedImagesXMLManager().deleteEntityFromXML(first);

        ArrayList<MealImageEntity> left = new MealCachedImagesXMLManager().generateMealImagesEntitiesFromXMLFile();
        assertEquals(1, left.size());
        assertEquals("meal_2.jpg", left.get(0).mealPhotoName);
        assertEquals("Too much rice?", left.get(0).mealPhotoQuestion);
    }

    @Test
    public void theProfileRoundTrips() throws Exception {
        ProfileEntity profile = new ProfileEntity();
        profile.userID = "1234";
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.accessCode = "CLINIC1";
        profile.gender = "1";
        profile.DOBYear = 1971;
        profile.height = 162.5f;
        profile.weight = 70.2f;
        profile.A1C = 7.1f;
        profile.weeklyStepCounts = 35000;
        profile.moderateAndVigorousMinutes = 150;
        profile.measureUnit = "0";
        profile.bgUnit = "1";
        profile.ethnicity = 2;
        profile.medicationConditions.add(1);
        profile.registrationDate = AlroRexConfiguration.parseUTCString("2024-03-05T10:20:30+0000");
        new ProfileXMLManager().updateProfileXMLFile(profile);

        ProfileXMLManager reader = new ProfileXMLManager();
        ProfileEntity read = reader.generateProfileFromXMLFile();
        assertEquals("1234", read.userID);
        assertEquals("Ann", read.firstName);
        assertEquals("Lee", read.lastName);
        assertEquals("CLINIC1", read.accessCode);
        assertEquals("1", read.gender);
        assertEquals(1971, read.DOBYear);
        assertEquals(162.5f, read.height, 0.001f);
        assertEquals(70.2f, read.weight, 0.001f);
        assertEquals(7.1f, read.A1C, 0.001f);
        assertEquals(35000, read.weeklyStepCounts);
        assertEquals(150, read.moderateAndVigorousMinutes);
        assertEquals("1", read.bgUnit);
        assertEquals(2, read.ethnicity);
        assertEquals(Arrays.asList(1), read.medicationConditions);
        assertEquals(profile.registrationDate, read.registrationDate);
        // The body posted to regaction.
        String body = reader.rootToString();
        assertTrue(body.startsWith("<Profile>"));
        assertTrue(body.contains("<FirstName>Ann</FirstName>"));
    }

    @Test
    public void theBrandRequestCarriesUserAndAccessCode() {
        BrandRequestXMLManager manager = new BrandRequestXMLManager(context);
        manager.updateBrandRequestXML("1234", "CLINIC1");
        assertEquals("<Brand_Request><UserID>1234</UserID><AccessCode>CLINIC1</AccessCode></Brand_Request>",
                new BrandRequestXMLManager(context).rootToString());
    }

    @Test
    public void theFeatureListIsReadFromTheAsset() throws Exception {
        FeatureInputsXMLManager manager = new FeatureInputsXMLManager(context);
        manager.generateFeatureInputEntities();
        ArrayList<AlroRexFeatureEntity> features = manager.getFeatureEntities();
        String[] names = new String[features.size()];
        for (int i = 0; i < names.length; i++) names[i] = features.get(i).featureName;
        assertEquals(Arrays.asList("Diet", "Exercise", "Blood Glucose", "Medication", "Blood Pressure", "A1c",
                "Weight", "Sleep"), Arrays.asList(names));
        assertEquals("meal_icon", features.get(0).featureLogIcon);
        assertEquals(AlroRexFeatureEntity.Extra_Type.STEP_GRAPH, features.get(1).extraType);
        assertEquals(1, features.get(7).selected);

        // A selection made on the feature-selection screen is kept in the copy.
        ArrayList<Boolean> selection = new ArrayList<>();
        for (int i = 0; i < 8; i++) selection.add(i != 7);
        manager.updateFeatureInputSelectionConfigXML(selection);
        FeatureInputsXMLManager again = new FeatureInputsXMLManager(context);
        again.generateFeatureInputEntities();
        assertEquals(0, again.getFeatureEntities().get(7).selected);
    }

    @Test
    public void theOtherAssetListsParse() throws Exception {
        ArrayList<ExerciseTypeEntity> types = new ExerciseTypeEntitiesXMLManager(context).obtainExerciseTypeEntities();
        assertEquals(3, types.size());
        assertEquals("Light", types.get(0).exerciseType);
        assertEquals("Moderate", types.get(1).exerciseType);
        assertEquals("Vigorous", types.get(2).exerciseType);
        assertEquals(8.0f, types.get(2).calsPerUnit, 0.001f);

        ArrayList<RecordMedicationGroupEntity> groups =
                new AlroRexMedicationTypesXMLManager(context).generateMedicineGroupsFromXMLFile();
        // No user-defined medicine yet, so the CUSTOM group is left out.
        assertEquals(2, groups.size());
        assertEquals("MEDICINE", groups.get(0).medicationGroupName);
        assertEquals("Metformin", groups.get(0).medications.get(0).name);
        assertEquals("INSULIN", groups.get(1).medicationGroupName);
        assertEquals("units", groups.get(1).medications.get(0).doseUnits);
    }

    @Test
    public void savedMacroRatiosSurviveANewManager() throws Exception {
        preference.setDailyCalorieBalance(2000f);
        MacroNutrientEstimateXMLManager manager = new MacroNutrientEstimateXMLManager(context, preference);
        assertEquals(Arrays.asList(10f, 25f, 30f, 35f), rounded(manager.obtainMealCaloriesDistribution()));

        // The meal-distribution screen saves the user's shares, the server its macro ratios.
        manager.updateMacroNutritionConfigXML(new ArrayList<>(Arrays.asList(15f, 20f, 30f, 35f)));
        new MacroNutrientEstimateXMLManager(context, preference).updateMacroNutrientSubRatios(0.4f, 0.3f, 0.3f);

        MacroNutrientEstimateXMLManager later = new MacroNutrientEstimateXMLManager(context, preference);
        assertEquals(Arrays.asList(15f, 20f, 30f, 35f), rounded(later.obtainMealCaloriesDistribution()));
        // Meal scoring (log type 1) of a lunch: 30% of 2000 kcal, 40% of it from carbs = 60 g.
        later.generateMacroNutrientEstimates(2, 1);
        MacroNutritionEstimateEntity carbs = null;
        for (MacroNutritionEstimateEntity entity : later.getMacroNutritionEntities()) {
            if (entity.getNutritionName().equals("Carbs")) carbs = entity;
        }
        assertEquals(60f, carbs.getTargetNutritionValue(), 0.01f);
    }

    private static ArrayList<Float> rounded(ArrayList<Float> values) {
        ArrayList<Float> out = new ArrayList<>();
        for (Float v : values) out.add((float) Math.round(v));
        return out;
    }

    @Test
    public void localFoodSearchFindsAFoodByTwoWordsWithNutrientsAndMeasures() {
        FoodItemsLocalDBSearchManager search = new FoodItemsLocalDBSearchManager(context);
        assertFalse(search.dbHelper.checkDataBase());
        search.createDB();
        assertTrue(search.dbHelper.checkDataBase());

        ArrayList<FoodItemEntity> found = search.doSearch("apple raw");
        assertEquals("Apple, raw, with skin", found.get(0).name);
        assertEquals("Vegetables and Fruit", found.get(0).category);
        assertEquals("More Often", found.get(0).foodClass);

        FoodItemNutritionCalculationManager nutrition = new FoodItemNutritionCalculationManager(context);
        nutrition.createDB();
        nutrition.queryNutritionFoodData(nutrition.assembleNutritionNameSQL(found.get(0).ID));
        assertEquals(52f, nutrition.nutritionHashMap.get("ENERGY(KILOCALORIES)"), 0.01f);
        assertEquals(13.81f, nutrition.nutritionHashMap.get("CARBOHYDRATE, TOTAL (BY DIFFERENCE)"), 0.01f);
        assertEquals(2.4f, nutrition.nutritionHashMap.get("FIBRE, TOTAL DIETARY"), 0.01f);
        nutrition.queryMeasurementFoodData(nutrition.assembleMeasurementSQL(found.get(0).ID));
        boolean medium = false;
        for (DietServingType serving : nutrition.getFoodItemSearchServingTypes()) {
            if (serving.servingType.equals("1 medium")) {
                medium = true;
                assertEquals(1.82f, serving.conv_factor, 0.001f);
            }
        }
        assertTrue(medium);
    }

    @Test
    public void theUserDatabaseStoresAndReadsEachKindOfRecord() {
        AlroRexDBManager db = new AlroRexDBManager(context);
        db.open(preference.getProfileID());
        Date now = new Date();
        String nowText = AlroRexConfiguration.formatUTCDateWithoutTimeZone(now);

        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.glucoseLevel = "6.1"; glucose.glucoseType = "0"; glucose.UUID = "g1"; glucose.note = "";
        glucose.measurementTime = nowText;
        assertTrue(db.insertGlucoseRecord(glucose) > 0);
        Cursor c = db.getLastGlucoseRecordByType("0");
        assertEquals(6.1f, c.getFloat(c.getColumnIndexOrThrow("level")), 0.001f);
        c.close();

        FoodItemEntity food = new FoodItemEntity();
        food.name = "Apple, raw, with skin"; food.ID = "1001"; food.Cals = 95; food.CHO = 25; food.servingSize = "1 medium";
        RecordMealEntity meal = new RecordMealEntity();
        meal.setMealName("Lunch"); meal.setMealType(2); meal.setCalories(95); meal.setCarbs(25); meal.setMealScore(80);
        meal.setUUID("m1"); meal.setMealTime(nowText); meal.setFoodItemsInMeal(new ArrayList<>(Arrays.asList(food)));
        long mealId = db.insertMealRecord(meal);
        assertTrue(mealId > 0);
        c = db.getLastMealRecord();
        assertEquals(80, c.getInt(c.getColumnIndexOrThrow("meal_score")));
        c.close();
        c = db.getFoodItemRecordsByMealRecordID(mealId);
        assertEquals(1, c.getCount());
        assertEquals("Apple, raw, with skin", c.getString(c.getColumnIndexOrThrow("name")));
        c.close();

        RecordExerciseEntity exercise = new RecordExerciseEntity();
        exercise.exerciseMinutes = 30; exercise.exerciseCals = 150; exercise.exerciseType = "Moderate";
        exercise.recordedTime = now; exercise.startedTime = now; exercise.UUID = "e1";
        assertTrue(db.insertExerciseRecord(exercise) > 0);
        c = db.getModerateAndVigorousExerciseRecords();
        assertEquals(1, c.getCount());
        c.close();

        WeightEntity weight = new WeightEntity();
        weight.weightValue = "70.5"; weight.UUID = "w1"; weight.measurementTime = nowText;
        assertTrue(db.insertWeightRecord(weight) > 0);
        c = db.getLastWeightRecord();
        assertEquals(70.5f, c.getFloat(c.getColumnIndexOrThrow("value")), 0.001f);
        c.close();

        ProfileA1CEntity a1c = new ProfileA1CEntity();
        a1c.a1cRecord = 7.2f; a1c.UUID = "a1"; a1c.recordedTime = now; a1c.note = "";
        assertTrue(db.insertA1CRecord(a1c) > 0);
        c = db.getAllA1CRecords();
        assertEquals(1, c.getCount());
        c.close();

        RegistrationSleepEntity sleep = new RegistrationSleepEntity();
        sleep.sleepMinutes = "420"; sleep.UUID = "s1"; sleep.measurementTime = nowText;
        assertTrue(db.insertSleepRecord(sleep) > 0);
        c = db.getLastSleepRecord();
        assertEquals(420, c.getInt(c.getColumnIndexOrThrow("minutes")));
        c.close();

        BloodPressureEntity pressure = new BloodPressureEntity();
        pressure.systolicValue = 120; pressure.diastolicValue = 80; pressure.pulse = 64; pressure.UUID = "b1";
        pressure.recordedTime = now; pressure.note = "";
        assertTrue(db.insertBloodPressureRecord(pressure) > 0);
        c = db.getAllBloodPressureRecords();
        assertEquals(1, c.getCount());
        c.close();

        RecordMedicationEntity medication = new RecordMedicationEntity();
        medication.name = "Metformin"; medication.ID = "med_metformin"; medication.type = "1"; medication.isCommon = 1;
        medication.dose = "500"; medication.UUID = "md1";
        assertTrue(db.insertMedicationRecord(medication) > 0);
        assertTrue(db.insertUserMedicationRecord(medication) > 0);
        long reminderMedication = db.insertReminderMedicationRecord(medication);
        assertTrue(reminderMedication > 0);
        c = db.getAllMedicationRecords();
        assertEquals("Metformin", c.getString(c.getColumnIndexOrThrow("medicationName")));
        c.close();

        ReminderEntity reminder = new ReminderEntity();
        reminder.reminderContent = "Metformin 500 mg"; reminder.reminderType = "Medication";
        reminder.reminderEntityID = reminderMedication; reminder.UUID = "r1";
        assertTrue(db.insertReminderRecord(reminder) > 0);
        c = db.getAllReminderRecords();
        assertEquals("Silent", c.getString(c.getColumnIndexOrThrow("reminderAlarmSound")));
        c.close();

        WeightGoalEntity weightGoal = new WeightGoalEntity();
        weightGoal.setGoalStartValue(80); weightGoal.setGoalEndValue(75); weightGoal.setGoalRate(0.5f);
        weightGoal.setGoalStartDate(now); weightGoal.setGoalEndDate(now); weightGoal.setGoalEntryDate(now);
        weightGoal.setUUID("wg1");
        assertTrue(db.insertWeightGoalRecord(weightGoal) > 0);
        ExerciseGoalEntity stepGoal = new ExerciseGoalEntity();
        stepGoal.setUUID("eg1"); stepGoal.setType(2); stepGoal.setTarget(8000); stepGoal.setRecordedTime(now);
        assertTrue(db.insertExerciseGoalRecord(stepGoal) > 0);
        c = db.getLastExerciseGoalRecordByType(2);
        assertEquals(8000, c.getInt(c.getColumnIndexOrThrow("target")));
        c.close();

        StepEntity steps = new StepEntity();
        steps.value = 1200; steps.startTime = now; steps.endTime = now; steps.exerciseType = "Light";
        assertTrue(db.insertStepRecord(steps) > 0);
        PointsEntity points = new PointsEntity();
        points.pointEntry = 10; points.measurementTime = now;
        assertTrue(db.insertPointsRecord(points) > 0);

        RecommendationEntity recommendation = new RecommendationEntity();
        recommendation.recommendationContent = "Walk after dinner."; recommendation.recommendationType = 1;
        recommendation.recommendationDate = now; recommendation.imageURL = ""; recommendation.detailsURL = "";
        recommendation.expertSignature = "Dietitian";
        assertTrue(db.insertRecommendationRecord(recommendation) > 0);
        c = db.getAllRecommendationRecords();
        assertEquals("Walk after dinner.", c.getString(c.getColumnIndexOrThrow("content")));
        c.close();

        FoodItemEntity myFood = new FoodItemEntity();
        myFood.ID = "77"; myFood.name = "Grandma's soup"; myFood.Cals = 180;
        assertTrue(db.insertMyFoodRecord(myFood) > 0);

        ImageRecognitionLabelEntity label = new ImageRecognitionLabelEntity();
        label.Name = "Banana"; label.ItemID = "555";
        assertTrue(db.insertAutoEstimationFoodRecord(label) > 0);
        ServingSizeOption serving = new ServingSizeOption();
        serving.setServingSizeID("12"); serving.setServingSize("1 medium"); serving.setCalories(105); serving.setCarbs(27);
        assertTrue(db.insertFoodServingSizeRecord(serving, "555") > 0);
        c = db.getFoodServingSizeRecordByFoodID("555", "12");
        assertEquals(105f, c.getFloat(c.getColumnIndexOrThrow("Cals")), 0.001f);
        c.close();

        db.close();
    }
}
