/*
 * Queues a glucose record in the uploading file, runs the upload task, then queues the same Uuid
 * with a new level and uploads again. The backend stub is then asked for the record under that
 * Uuid, which must hold the second level. The account is registered on the stub while the device
 * stays signed out, and only the profile ID is set in preferences.
 */
package app.AlroRex.UploadingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload task: Write sends records by Uuid, so an edited record replaces the stored one. */
@RunWith(RobolectricTestRunner.class)
public class RawDataUploadingAsyncTaskTest {
    @Rule
    public AppFixture app = new AppFixture();

    private Context context;
    private String userId;

    @Before
    public void setUp() throws Exception {
        context = app.context();
        // Registers the account on the backend stub and returns its user ID; the device itself is
        // left signed out.
        userId = app.registeredAccount("carol@example.org", AppFixture.PASSWORD);
        // The records looked up on the stub are filed under this user ID, so the preference must
        // hold it before any upload.
        new AlroRexPreference(context).setProfileID(userId);
    }

    /**
     * Appends one glucose node to the uploading file, with type "1" and the current time as a UTC
     * string.
     */
    private void glucose(String uuid, String level) throws Exception {
        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.UUID = uuid;
        glucose.glucoseLevel = level;
        glucose.glucoseType = "1";
        glucose.measurementTime = AlroRexConfiguration.formateUTCDate(new Date());
        new GlucoseXMLManager(context).appendGlucoseNodeToUploadingFile(glucose);
    }

    /**
     * execute only queues the task in the paused executor; settle runs it, and the task is
     * returned so its communicationResult can be read.
     */
    private RawDataUploadingAsyncTask upload() {
        RawDataUploadingAsyncTask task = new RawDataUploadingAsyncTask(context);
        task.execute();
        app.settle();
        return task;
    }

    @Test
    public void anEditedRecordReplacesTheStoredOne() throws Exception {
        glucose("g-2", "5.0");
        // The first upload stores level 5.0 under g-2 on the stub.
        upload();
        glucose("g-2", "5.8");      // the same Uuid again, as an edit sends it
        assertEquals("success", upload().communicationResult);
        // The lookup by Uuid must give the record carrying 5.8, the edited level.
        assertTrue(BackendStubRule.record(userId, "Glucose_Record", "g-2").contains("<Level>5.8</Level>"));
    }
}
