/*
 * Checks the A1C entry path end to end under Robolectric. From a signed-in main screen it sets the
 * wheels and saves, then verifies the stored row, the upload queue, the profile's A1C, and that
 * the next entry screen starts from the saved value.
 */
package app.AlroRex.A1c;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.NumberPicker;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1C: record a value; it becomes the profile's A1C, where the next entry starts. */
@RunWith(RobolectricTestRunner.class)
public class A1cJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void recordAnA1cValue() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        main.findViewById(R.id.a1c_floating_button).performClick();
        AlroRexA1CActivity screen = (AlroRexA1CActivity) app.next(main);
        // The left wheel gives the whole part and the right the tenth, so 7 and 2 are saved as
        // 7.2.
        turn((NumberPicker) screen.findViewById(R.id.a1cLeftWheel), 7);
        turn((NumberPicker) screen.findViewById(R.id.a1cRightWheel), 2);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllA1CRecords();
        assertEquals(1, row.getCount());
        assertEquals(7.2f, row.getFloat(row.getColumnIndexOrThrow("value")), 0.001f);
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        // The value must be followed directly by the row's own uuid, which ties the queued record
        // to the database row.
        assertTrue(queued, queued.contains("<A1C_Record><A1CValue>7.2</A1CValue><Uuid>" + uuid + "</Uuid>"));
        // The saved value also becomes the profile's A1C, read here from the profile XML.
        assertEquals(7.2f, new ProfileXMLManager().generateProfileFromXMLFile().A1C, 0.001f);

        main = (AlroRexMainActivity) app.next(screen);
        main.findViewById(R.id.a1c_floating_button).performClick();
        AlroRexA1CActivity next = (AlroRexA1CActivity) app.next(main);
        // Both wheels open at 7 and 2, the saved A1C, rather than at their defaults.
        assertEquals(7, ((NumberPicker) next.findViewById(R.id.a1cLeftWheel)).getValue());
        assertEquals(2, ((NumberPicker) next.findViewById(R.id.a1cRightWheel)).getValue());
    }
}
