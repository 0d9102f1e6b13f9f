/*
 * Checks that a sleep entry saved from the sleep screen is written as one database row and queued
 * in the upload XML with its minutes, Uuid and flags. It also checks that the next sleep screen,
 * opened from the main screen's floating button, starts its wheels where the last entry left them.
 */
package app.AlroRex.Sleep;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.tapInput;
import static app.AlroRex.testing.UserActions.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.NumberPicker;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sleep: last night's hours with the stressed, sick and medicine flags; the next entry starts from them. */
@RunWith(RobolectricTestRunner.class)
public class SleepJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void recordLastNightsSleep() throws Exception {
        // A fresh account per test means the profile's sleep table starts empty, so a count of 1
        // proves exactly one row was written.
        AlroRexMainActivity main = app.signedInUser();
        tapInput(main, "Sleep");
        AlroRexSleepActivity screen = (AlroRexSleepActivity) app.next(main);
        turn((NumberPicker) screen.findViewById(R.id.hoursWheel), 6);
        turn((NumberPicker) screen.findViewById(R.id.minutestWheel), 2);      // 30 minutes
        screen.findViewById(R.id.stressedYes).performClick();
        screen.findViewById(R.id.medicineYesRadio).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_add);
        // Saving runs through AsyncTasks that wait in the fixture's paused executor, so settle
        // must come before the database is read.
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(screen);
        // The database is opened for the profile ID the sign-in stored in preferences, the same
        // one the sleep screen wrote under.
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllSleepRecords();
        assertEquals(1, row.getCount());
        // The hours wheel at 6 and the minutes wheel at 30 minutes give 6 × 60 + 30 = 390 minutes.
        assertEquals(390, row.getInt(row.getColumnIndexOrThrow("minutes")));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("stressed")));
        // The sick flag was never clicked, so it is stored as 0.
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("sick")));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("medicine")));
        // The Uuid read from the row is what ties the database entry to the queued upload record
        // checked below.
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        // Each contains check needs these elements adjacent and in this order, not just present.
        assertTrue(queued, queued.contains("<Sleep_Record><Minutes>390</Minutes><Uuid>" + uuid + "</Uuid>"));
        assertTrue(queued, queued.contains("<Sick>0</Sick><Stressed>1</Stressed><Medicine>1</Medicine>"));

        // After saving, the sleep screen starts the main screen, which next builds and settles.
        main = (AlroRexMainActivity) app.next(screen);
        main.findViewById(R.id.sleep_floating_button).performClick();
        AlroRexSleepActivity tonight = (AlroRexSleepActivity) app.next(main);
        // The same positions that were turned for the first entry, so the new screen starts from
        // the last saved one.
        assertEquals(6, ((NumberPicker) tonight.findViewById(R.id.hoursWheel)).getValue());
        assertEquals(2, ((NumberPicker) tonight.findViewById(R.id.minutestWheel)).getValue());
    }
}
