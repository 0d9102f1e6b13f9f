/*
 * Drives the XML and asset managers directly on a Robolectric application whose external storage
 * is a new temporary folder for each test. Set-up clears the cached database helpers and the
 * copied config files, stores profile ID 1234 and lets the init manager create the per-user folder
 * and files. Each test then writes through one manager and reads back through a fresh manager or
 * the raw file. What is checked is therefore what reached disk, not state held in memory by the
 * writer.
 */
package app.AlroRex.LocalDataDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexXMLInitManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.PressureXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.MacroNutrientEstimateXMLManager;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodDataBaseHelper;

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
 * The data layer as the screens use it: the upload queue, the per-user XML files, the feature
 * list asset and the saved macro ratios.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so upload and record
     * files never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    private Context context;
    private AlroRexPreference preference;

    @Before
    public void setUp() throws Exception {
        // This must come first because the init manager and every XML manager resolve their paths
        // against external storage, which now points into the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        // The cached helpers are cleared before a test as well as after it, so a helper cached by
        // a test in another class cannot leak in.
        resetSingletons();
        // Without this, the feature and macro copies saved by an earlier test would be read
        // instead of the asset defaults that the tests assert.
        deleteConfigCopies();
        preference = new AlroRexPreference(context);
        // The ID is stored before the init manager runs because the per-user files are created for
        // the current profile; the upload body later reports it as UserID.
        preference.setProfileID("1234");
        // The splash screen creates the XML folder and files before any screen runs.
        new AlroRexXMLInitManager().initialFileAndPreference(context, null);
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
        deleteConfigCopies();
    }

    /**
     * Both helpers are held statically and so outlive the Robolectric application of a single
     * test. releaseHelper is called on the database one, and reflection nulls the private instance
     * field of the food database helper, so the next use builds a helper for the current context.
     */
    private void resetSingletons() throws Exception {
        new AlroRexDBManager(context).releaseHelper();
        Field instance = AlroRexFoodDataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The copies of features_input.xml and macronutrientestimation.xml (as sign-out deletes them). */
    private void deleteConfigCopies() {
        // The path comes from a string resource rather than the temporary folder, so these copies
        // survive the folder's deletion and must be removed by name. delete returns false and
        // changes nothing when a file is absent.
        String path = context.getString(R.string.Config_XML_filepath);
        new File(path + "features_input.xml").delete();
        new File(path + "macronutrientestimation.xml").delete();
    }

    private String uploadFile() throws Exception {
        // Reads the queue file straight from disk, bypassing the managers, so the assertions see
        // exactly the bytes that were written.
        File file = new File(externalStorage.getRoot(), AlroRexConfiguration.External_FILE_PATH + "/recordings_uploading.xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        int n = 0;
        // Overlapping matches are counted, because each search restarts one character after the
        // last match. For example, count("aaa", "aa") finds indexes 0 and 1 and returns 2; text
        // that does not contain part returns 0.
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
        // Blood pressure goes into the same queue file through this manager's method of that name,
        // placed between the two glucose appends.
        new PressureXMLManager(context).appendGlucoseNodeToUploadingFile(pressure);

        // The same entity is reused with a new UUID and level. Finding two Glucose_Record nodes
        // afterwards shows that the second append added a node rather than replacing the first.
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
        // Both entities are written in one append call from a list. The second carries a question
        // and an ask-expert flag of 1, so its text fields can be checked after the delete.
        new MealCachedImagesXMLManager().appendMealImagesXMLEntityToRecording(
                new ArrayList<>(Arrays.asList(first, second)));

        // A separate manager instance performs the delete, so it must work against what is on disk
        // rather than against nodes the writer kept in memory.
        new MealCachedImagesXMLManager().deleteEntityFromXML(first);

        // Reading back with a third manager shows that the removal was saved to the file.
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
        // The date is parsed from a UTC string with whole seconds and no milliseconds, so the
        // equals check on the Date read back requires an exact round trip.
        profile.registrationDate = AlroRexConfiguration.parseUTCString("2024-03-05T10:20:30+0000");
        // Written by one manager and read by a fresh one, so every field asserted below has passed
        // through the XML file.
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
        // The single medication condition added above must come back as a one-element list holding
        // Integer 1.
        assertEquals(Arrays.asList(1), read.medicationConditions);
        assertEquals(profile.registrationDate, read.registrationDate);
        // The body posted to regaction.
        String body = reader.rootToString();
        assertTrue(body.startsWith("<Profile>"));
        assertTrue(body.contains("<FirstName>Ann</FirstName>"));
    }

    @Test
    public void theFeatureListIsReadFromTheAsset() throws Exception {
        // generateFeatureInputEntities must run before getFeatureEntities, which returns the list
        // it fills. Because set-up deleted the copy, the entries come from the asset.
        FeatureInputsXMLManager manager = new FeatureInputsXMLManager(context);
        manager.generateFeatureInputEntities();
        ArrayList<AlroRexFeatureEntity> features = manager.getFeatureEntities();
        String[] names = new String[features.size()];
        for (int i = 0; i < names.length; i++) names[i] = features.get(i).featureName;
        assertEquals(Arrays.asList("Diet", "Exercise", "Blood Glucose", "Medication", "Blood Pressure", "A1c",
                "Weight", "Sleep"), Arrays.asList(names));
        assertEquals("meal_icon", features.get(0).featureLogIcon);
        assertEquals(AlroRexFeatureEntity.Extra_Type.STEP_GRAPH, features.get(1).extraType);
        // The eighth feature starts selected, so the change below from 1 to 0 is visible.
        assertEquals(1, features.get(7).selected);

        // A selection made on the feature-selection screen is kept in the copy.
        ArrayList<Boolean> selection = new ArrayList<>();
        // One Boolean per feature, in list order: indexes 0 to 6 are true and index 7 is false, so
        // only the eighth feature is deselected.
        for (int i = 0; i < 8; i++) selection.add(i != 7);
        manager.updateFeatureInputSelectionConfigXML(selection);
        // A fresh manager shows that the selection was written to the copy rather than kept only
        // in the first manager's list.
        FeatureInputsXMLManager again = new FeatureInputsXMLManager(context);
        again.generateFeatureInputEntities();
        assertEquals(0, again.getFeatureEntities().get(7).selected);
    }

    @Test
    public void savedMacroRatiosSurviveANewManager() throws Exception {
        // The calorie balance is set in preferences before any manager is built, since the
        // estimates below are worked out from it.
        preference.setDailyCalorieBalance(2000f);
        MacroNutrientEstimateXMLManager manager = new MacroNutrientEstimateXMLManager(context, preference);
        // Shares come back as floats that need not be exact whole numbers, so they are rounded
        // before comparing. The default shares 10, 25, 30 and 35 sum to 100.
        assertEquals(Arrays.asList(10f, 25f, 30f, 35f), rounded(manager.obtainMealCaloriesDistribution()));

        // The meal-distribution screen saves the user's shares, the server its macro ratios.
        manager.updateMacroNutritionConfigXML(new ArrayList<>(Arrays.asList(15f, 20f, 30f, 35f)));
        // The ratios are saved by a second manager after the first saved the shares, and a third
        // manager reads both, which shows that neither write overwrote the other in the shared
        // copy.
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

    /**
     * Math.round of a float returns an int, which is cast back so the list compares equal to float
     * literals; for example, 24.9999f becomes 25f.
     */
    private static ArrayList<Float> rounded(ArrayList<Float> values) {
        ArrayList<Float> out = new ArrayList<>();
        for (Float v : values) out.add((float) Math.round(v));
        return out;
    }
}
