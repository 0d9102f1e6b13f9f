/*
 * Checks what the upload started by the main screen sends: a glucose reading saved on its screen,
 * a meal photo and its cached-image entry, and two voice clips. Records and files the backend
 * accepts leave the queue, their cache XML and, for the photo, the disk. A clip it refuses stays
 * in both. With the backend switched off, the reading stays queued and a network toast shows. It
 * goes up on the next return to the main screen.
 */
package app.AlroRex.UploadingManager;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedAudioXMLManager;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteAudioEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload the main screen starts when it opens (RawDataUploadingAsyncTask): queued records, cached
 * photos and voice clips; with the stand-in down, nothing is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /** A blood glucose reading saved on its screen, opened with the main screen's floating button. */
    private Activity recordGlucose(AlroRexMainActivity main) {
        // Turns the left wheel to 6 and saves; the reading is queued in recordings_uploading.xml.
        // The screen is returned so the caller can use next(screen) to get back to the main
        // screen, which starts the upload.
        main.findViewById(R.id.bg_floating_button).performClick();
        Activity screen = app.next(main);
        turn((NumberPicker) screen.findViewById(R.id.bgLeftWheel), 6);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        return screen;
    }

    private static String uuidOf(String xml) {
        // Gives the text of the first Uuid element, or null if there is none; the uploading file
        // holds only the new reading here, so that match is its Uuid.
        Matcher m = Pattern.compile("<Uuid>([^<]*)</Uuid>").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private File file(String path, byte[] content) throws Exception {
        // Paths are relative to the fixture's temporary external storage, and parent folders are
        // created first.
        File file = new File(app.externalStorage(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void openingTheMainScreenUploadsQueuedRecordsAndCachedMedia() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        Activity screen = recordGlucose(main);
        String uuid = uuidOf(read(app.xml("recordings_uploading.xml")));
        // No screen of the app writes the meal photo cache any more; the uploader still sends what it holds.
        File mealPhoto = file("AlroRex/static/user_photo/" + userId + "/meal_20261201_120000.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        MealImageEntity meal = new MealImageEntity();
        meal.mealPhotoUserID = userId;
        // The entity takes the photo's absolute path as its name, and the uploader reads the file
        // from that path.
        meal.mealPhotoName = mealPhoto.getAbsolutePath();
        meal.mealPhotoDate = "20261201_120000";
        new MealCachedImagesXMLManager().appendMealImagesXMLEntityToRecording(new ArrayList<>(Arrays.asList(meal)));
        // two voice clips: the stand-in refuses the first (no such user), takes the second
        File refused = file("AlroRex/static/user_audio/4242/question_audio_20261201_120100.m4a", new byte[]{1, 2});
        File taken = file("AlroRex/static/user_audio/" + userId + "/question_audio_20261201_120200.m4a", new byte[]{3, 4});
        NoteAudioEntity first = new NoteAudioEntity();
        // This clip is filed under a user ID other than the registered one.
        first.noteAudioUserID = "4242";
        first.noteAudioName = refused.getAbsolutePath();
        NoteAudioEntity second = new NoteAudioEntity();
        second.noteAudioUserID = userId;
        second.noteAudioName = taken.getAbsolutePath();
        new NoteCachedAudioXMLManager().appendNoteAudioXMLEntityToRecording(new ArrayList<>(Arrays.asList(first, second)));

        // Returning to the main screen starts the upload, and next settles it, so every check
        // below sees it finished.
        app.next(screen);                                  // the reading screen goes back to the main screen

        assertNotNull(BackendStubRule.record(userId, "Glucose_Record", uuid));
        // An accepted record is removed from the uploading file.
        assertFalse(read(app.xml("recordings_uploading.xml")).contains("<Glucose_Record>"));
        assertNotNull(BackendStubRule.upload("images", userId, mealPhoto.getName()));
        // After a successful upload the photo file is deleted from external storage.
        assertFalse(mealPhoto.exists());
        assertFalse(read(app.xml("mealimage_cached.xml")).contains("<MealImage_Record>"));
        assertNotNull(BackendStubRule.upload("audio", userId, taken.getName()));
        String clips = read(app.xml("noteaudio_cached.xml"));
        assertFalse(clips, clips.contains(taken.getName()));
        assertTrue(clips, clips.contains(refused.getName()));      // kept for a later try
        // A refused clip keeps its file on disk as well as its entry in the cache XML.
        assertTrue(refused.exists());
    }

    @Test
    public void withTheStandInDownTheQueueIsKeptUntilItIsBack() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        Activity screen = recordGlucose(main);
        String uuid = uuidOf(read(app.xml("recordings_uploading.xml")));

        // Switches the backend off; the finally block turns it back on even when an assertion
        // inside fails, so the later checks find it reachable.
        BackendStubRule.switchOver(false);
        try {
            main = (AlroRexMainActivity) app.next(screen);
            assertEquals("Bad Networking Conditions, Please check your 3G or Wi-Fi network connection.", ShadowToast.getTextOfLatestToast());
            // The failed upload leaves the reading in the queue with its Uuid.
            assertTrue(read(app.xml("recordings_uploading.xml")).contains("<Uuid>" + uuid + "</Uuid>"));
        } finally {
            BackendStubRule.switchOver(true);
        }
        // The backend was off during that attempt, so it holds no record for this Uuid.
        assertNull(BackendStubRule.record(userId, "Glucose_Record", uuid));

        main.findViewById(R.id.bg_floating_button).performClick();
        Activity again = app.next(main);
        // Leaving the glucose screen without saving brings the main screen back, which starts
        // another upload of the kept queue.
        again.onBackPressed();                             // nothing changed: straight back to the main screen
        app.next(again);
        assertNotNull(BackendStubRule.record(userId, "Glucose_Record", uuid));
        assertFalse(read(app.xml("recordings_uploading.xml")).contains("<Glucose_Record>"));
    }
}
