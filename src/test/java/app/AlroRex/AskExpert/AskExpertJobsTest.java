/*
 * Walks through asking an expert a question: it picks a topic, types the text, takes a photo
 * through the app's camera screen, records a voice clip by holding the record button, and sends.
 * The PhotoCamera shadow makes a shot produce a real JPEG, and the @Before step makes a back
 * camera available. The test then checks the queued note and the cached photo and clip. After
 * returning to the main screen, it checks that the backend holds the note and both files byte for
 * byte, and that the local files and cache entries are gone.
 */
package app.AlroRex.AskExpert;

import static app.AlroRex.testing.UserActions.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Ask an expert: a question with text, a photo from the in-app camera and a voice clip, uploaded when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AskExpertJobsTest.PhotoCamera.class)
public class AskExpertJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /** The back camera: a shot gives a 640x480 JPEG. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Robolectric fills in the Camera object this shadow belongs to, and that object is handed
         * to the JPEG callback.
         */
        @RealObject
        Camera real;

        /**
         * Only the jpeg callback is invoked, synchronously; shutter, raw and postview are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            try {
                BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 640; x++) {
                    for (int y = 0; y < 480; y++) {
                        // Each pixel is a fixed base plus x % 64, so the colour repeats every 64
                        // columns rather than being flat.
                        image.setRGB(x, y, 0x3060A0 + (x % 64));
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), real);
            } catch (Exception e) {
                // Encoding errors surface as an unchecked exception, which fails the test instead
                // of leaving the callback unfired.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void backCamera() {
        // Runs before each test so the app sees the camera feature and one back-facing camera at
        // id 0.
        shadowOf(app.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static String tag(String xml, String tag) {
        // Returns the text of the first element with that name that has no child markup, or null
        // if there is none; tag("<a><Uuid>u1</Uuid></a>", "Uuid") gives "u1".
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void askAQuestionWithAPhotoAndAVoiceClip() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        shadowOf(main).clickMenuItem(R.id.expert);
        AlroRexAskExpertActivity ask = (AlroRexAskExpertActivity) app.next(main);

        ((Spinner) ask.findViewById(R.id.noteThameSpinner)).setSelection(2);   // Blood Glucose
        ((EditText) ask.findViewById(R.id.noteEdit)).setText("Why is my fasting level high after a late dinner?");

        // the photo: the in-app camera, shot and kept
        shadowOf(ask).clickMenuItem(R.id.action_photo);
        // The same intent starts the camera activity and later keys the result delivered back with
        // receiveResult.
        Intent toCamera = shadowOf(ask).getNextStartedActivityForResult().intent;
        AlroRexCameraActivity camera = Robolectric.buildActivity(AlroRexCameraActivity.class, toCamera).setup().get();
        app.settle();
        camera.findViewById(R.id.btn_photo_capture_generic).performClick();
        app.settle();
        camera.findViewById(R.id.btn_photo_save_generic).performClick();
        assertTrue(camera.isFinishing());
        // The result code and data the camera screen set on finishing are passed to the ask screen
        // by hand, since the two activities were built separately.
        shadowOf(ask).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        app.settle();

        // the voice clip: hold the record button, speak, let go
        android.view.View record = ask.findViewById(R.id.recordButtonLinearLayout);
        record.performLongClick();
        // The activity keeps the clip's path in a static field, read here so the test can write
        // the clip where the app will look for it.
        String clipPath = ReflectionHelpers.getStaticField(AlroRexAskExpertActivity.class, "audioFilePath");
        byte[] voice = {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'};
        Files.write(new File(clipPath).toPath(), voice);                  // what the microphone recorder writes
        long now = SystemClock.uptimeMillis();
        // Lifting the finger ends the hold that the long click started.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        app.settle();

        shadowOf(ask).clickMenuItem(R.id.action_send);
        app.settle();
        String queued = read(app.xml("recordings_uploading.xml"));
        String photoName = tag(queued, "NotePhoto");
        String clipName = tag(queued, "NoteAudio");
        String uuid = tag(queued, "Uuid");
        // The queued note names the clip by file name only, not by full path.
        assertEquals(new File(clipPath).getName(), clipName);
        File photo = new File(app.externalStorage(), "AlroRex/static/user_photo/" + userId + "/" + photoName);
        assertTrue(photo.exists());
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        assertTrue(read(app.xml("noteimage_cached.xml")).contains(photoName));
        assertTrue(read(app.xml("noteaudio_cached.xml")).contains(clipName));

        // Returning to the main screen triggers the upload checked below.
        app.next(ask);                     // back on the main screen, which uploads
        String stored = BackendStubRule.record(userId, "Note_Record", uuid);
        assertNotNull(stored);
        assertEquals("Why is my fasting level high after a late dinner?", tag(stored, "NoteContent"));
        assertEquals("Blood Glucose", tag(stored, "NoteType"));
        Path uploadedPhoto = BackendStubRule.upload("images", userId, photoName);
        assertNotNull(uploadedPhoto);
        assertArrayEquals(photoBytes, Files.readAllBytes(uploadedPhoto));
        assertArrayEquals(voice, Files.readAllBytes(BackendStubRule.upload("audio", userId, clipName)));
        // After the upload, the local photo and clip are deleted and both cache files lose their
        // records.
        assertFalse(photo.exists());
        assertFalse(new File(clipPath).exists());
        assertFalse(read(app.xml("noteimage_cached.xml")).contains("<NoteImage_Record>"));
        assertFalse(read(app.xml("noteaudio_cached.xml")).contains("<NoteAudio_Record>"));
    }
}
