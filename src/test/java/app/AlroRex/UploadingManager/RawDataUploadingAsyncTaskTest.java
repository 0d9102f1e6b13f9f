package app.AlroRex.UploadingManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ExerciseEntitiesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GoalsXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedAudioXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteAudioEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteImageEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Goal.ActivityLevelRequestAsyncTask;
import app.AlroRex.testing.BackendStubRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload task: Write (records by Uuid), the cached meal photos and note audio; and what the
 * stand-in then answers from those records (goals, activity level, advice).
 */
@RunWith(RobolectricTestRunner.class)
public class RawDataUploadingAsyncTaskTest {
    @Rule
    public BackendStubRule backend = new BackendStubRule();
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    private Context context;
    private AlroRexPreference preference;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        preference = new AlroRexPreference(context);
        userId = ServerAccounts.registeredUser(context, "carol@example.org");
        preference.setProfileID(userId);
    }

    private void glucose(String uuid, String level) throws Exception {
        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.UUID = uuid;
        glucose.glucoseLevel = level;
        glucose.glucoseType = "1";
        glucose.measurementTime = AlroRexConfiguration.formateUTCDate(new Date());
        new GlucoseXMLManager(context).appendGlucoseNodeToUploadingFile(glucose);
    }

    private RawDataUploadingAsyncTask upload() throws Exception {
        RawDataUploadingAsyncTask task = new RawDataUploadingAsyncTask(context);
        task.execute();
        task.get();
        shadowOf(getMainLooper()).idle();
        return task;
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(externalStorage.getRoot(), "AlroRex/static/user_photo/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void recordsPhotosAndAudioReachTheServer() throws Exception {
        glucose("g-1", "6.2");
        byte[] photoBytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File photo = file("food_20240501_120000.jpg", photoBytes);
        MealImageEntity mealImage = new MealImageEntity();
        mealImage.mealPhotoUserID = userId;
        mealImage.mealPhotoName = photo.getAbsolutePath();
        mealImage.mealPhotoDate = "20240501_120000";
        new MealCachedImagesXMLManager().appendMealImagesXMLEntityToRecording(new ArrayList<>(Collections.singletonList(mealImage)));
        File notePhoto = file("note_20240501_120400.jpg", photoBytes);
        NoteImageEntity noteImage = new NoteImageEntity();
        noteImage.notePhotoUserID = userId;
        noteImage.notePhotoName = notePhoto.getAbsolutePath();
        noteImage.notePhotoDate = "20240501_120400";
        new NoteCachedImagesXMLManager().appendNoteImagesXMLEntityToRecording(new ArrayList<>(Collections.singletonList(noteImage)));
        File audio = file("note_20240501_120500.mp3", new byte[]{'I', 'D', '3', 4});
        NoteAudioEntity noteAudio = new NoteAudioEntity();
        noteAudio.noteAudioUserID = userId;
        noteAudio.noteAudioName = audio.getAbsolutePath();
        noteAudio.noteAudioDate = "20240501_120500";
        new NoteCachedAudioXMLManager().appendNoteAudioXMLEntityToRecording(new ArrayList<>(Collections.singletonList(noteAudio)));

        RawDataUploadingAsyncTask task = upload();

        assertEquals("success", task.communicationResult);
        assertEquals("Data successfully recorded and uploaded", ShadowToast.getTextOfLatestToast());
        String stored = BackendStubRule.record(userId, "Glucose_Record", "g-1");
        assertNotNull(stored);
        assertTrue(stored, stored.contains("<Level>6.2</Level>"));
        // the queue was emptied
        assertFalse(new RecordsUploadingXMLManager(context).rootToString().contains("Glucose_Record"));

        assertTrue(task.mealPhotoCommunicationResult, task.mealPhotoCommunicationResult.contains("<Photo_type>0</Photo_type>"));
        Path storedPhoto = BackendStubRule.upload("images", userId, photo.getName());
        assertNotNull(storedPhoto);
        assertArrayEquals(photoBytes, Files.readAllBytes(storedPhoto));
        assertFalse(photo.exists());

        assertTrue(task.notePhotoCommunicationResult, task.notePhotoCommunicationResult.contains("<Photo_type>0</Photo_type>"));
        assertNotNull(BackendStubRule.upload("images", userId, notePhoto.getName()));
        assertFalse(notePhoto.exists());

        assertEquals("success", task.audioCommunicationResult);
        assertNotNull(BackendStubRule.upload("audio", userId, audio.getName()));
        assertFalse(audio.exists());
    }

    @Test
    public void anEditedRecordReplacesTheStoredOne() throws Exception {
        glucose("g-2", "5.0");
        upload();
        glucose("g-2", "5.8");      // the same Uuid again, as an edit sends it
        assertEquals("success", upload().communicationResult);
        assertTrue(BackendStubRule.record(userId, "Glucose_Record", "g-2").contains("<Level>5.8</Level>"));
    }

    @Test
    public void uploadedGoalsAndExerciseComeBack() throws Exception {
        WeightGoalEntity weightGoal = new WeightGoalEntity();
        weightGoal.setUUID("wg-1");
        weightGoal.setGoalRate(-0.5f);
        weightGoal.setGoalEntryDate(new Date());
        new GoalsXMLManager(context).appendWeightGoalNodeToUploadingFile(weightGoal);
        RecordExerciseEntity walk = new RecordExerciseEntity(45f, 180f, "Moderate", 0, new Date());
        walk.UUID = "ex-1";
        new ExerciseEntitiesXMLManager(context).appendOrUpdateExerciseNodeToUploadingFile(walk);
        upload();

        // the requests RegisteredUserMetaDataAsyncTask sends after a login
        AlroRexServerCommunication communication = new AlroRexServerCommunication(context);
        String goals = communication.communicationRequestPost("goals/list_recent", "userID", userId);
        assertTrue(goals, goals.contains("<Goals>") && goals.contains("<Uuid>wg-1</Uuid>") && goals.contains("<RecordedTime>"));
        String macros = communication.communicationRequestPost("macros/list_recent", "userID", userId);
        assertTrue(macros, macros.contains("<Macros>") && macros.contains("<Protein>0.25</Protein>"));   // losing weight

        ActivityLevelRequestAsyncTask activity = new ActivityLevelRequestAsyncTask(context);
        activity.execute();
        activity.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("1.375", preference.getActivityLevel());   // 45 moderate minutes this week
    }

    @Test
    public void withoutExerciseTheActivityLevelStays() throws Exception {
        preference.setActivityLevel("1.55");
        ActivityLevelRequestAsyncTask activity = new ActivityLevelRequestAsyncTask(context);
        activity.execute();
        activity.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("1.55", preference.getActivityLevel());    // "No Activity Level Found"
        assertEquals("No Goals Found",
                new AlroRexServerCommunication(context).communicationRequestPost("goals/list_recent", "userID", userId));
    }
}
