/*
 * Checks blood pressure entry under Robolectric. The record helper opens the entry screen from the
 * main screen's input list, types systolic, diastolic and pulse, adds a note and saves. One test
 * follows a save into the database, the upload queue and the return to the main screen, including
 * how the systolic field drops input past its limit. The other opens the history list, checks a
 * row, edits it and checks the update.
 */
package app.AlroRex.BloodPressure;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.tapInput;
import static app.AlroRex.testing.UserActions.type;
import static app.AlroRex.testing.UserActions.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blood pressure: record (with the fields' range filter), view and edit. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    private AlroRexBloodPressureRecordActivity record(AlroRexMainActivity main, String sys, String dia, String pulse) {
        tapInput(main, "Blood Pressure");
        AlroRexBloodPressureRecordActivity screen = (AlroRexBloodPressureRecordActivity) app.next(main);
        type((EditText) screen.findViewById(R.id.sysEditText), sys);
        type((EditText) screen.findViewById(R.id.diaEditText), dia);
        type((EditText) screen.findViewById(R.id.pulseEditText), pulse);
        shadowOf(screen).clickMenuItem(R.id.action_note);
        app.settle();
        writeNote(screen, "left arm, seated");
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        return screen;
    }

    @Test
    public void recordBloodPressure() throws Exception {
        // The filter keeps each keystroke only while the value stays in range: 1, 12 and 128 pass,
        // then the 5 would make 1285 and is dropped, leaving 128.
        AlroRexBloodPressureRecordActivity screen = record(app.signedInUser(), "1285", "84", "72");   // 1285 is over 400

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllBloodPressureRecords();
        assertEquals(1, row.getCount());
        // Values are stored as floats, so 128 comes back as 128f and is queued as 128.0.
        assertEquals(128f, row.getFloat(row.getColumnIndexOrThrow("systolicValue")), 0f);
        assertEquals(84f, row.getFloat(row.getColumnIndexOrThrow("diastolicValue")), 0f);
        assertEquals(72f, row.getFloat(row.getColumnIndexOrThrow("pulse")), 0f);
        assertEquals("left arm, seated", row.getString(row.getColumnIndexOrThrow("note")));
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        // The queued record must list the fields in this order, ending with the same uuid as the
        // database row.
        assertTrue(queued, queued.contains("<BloodPressureRecord><Systolic>128.0</Systolic><Diastolic>84.0</Diastolic>"
                + "<Pulse>72.0</Pulse><Note>left arm, seated</Note><Uuid>" + uuid + "</Uuid>"));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlroRexMainActivity.class.getName(), back.getComponent().getClassName());
        // Saving returns to the main screen with LastSelected 1; 0 is only the fallback if the
        // extra were absent.
        assertEquals(1, back.getIntExtra("LastSelected", 0));
    }

    @Test
    public void viewAndEditFromTheHistory() throws Exception {
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(record(app.signedInUser(), "135", "88", "75"));
        main.findViewById(R.id.bp_floating_button).performClick();
        AlroRexBloodPressureRecordActivity screen = (AlroRexBloodPressureRecordActivity) app.next(main);
        // The history list is reached from the entry screen's menu, and that entry screen is left
        // without saving.
        shadowOf(screen).clickMenuItem(R.id.bloodpressure_history);
        AlroRexBloodPressureHistoryListActivity history = (AlroRexBloodPressureHistoryListActivity) app.next(screen);

        // The list uses the same view id as the glucose history list.
        ListView rows = (ListView) history.findViewById(R.id.bgListView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("135", ((TextView) row.findViewById(R.id.sysValue)).getText().toString());
        assertEquals("88", ((TextView) row.findViewById(R.id.diaValue)).getText().toString());
        assertEquals("75", ((TextView) row.findViewById(R.id.pulseValue)).getText().toString());
        // Clicking the row opens the entry screen prefilled for editing.
        rows.performItemClick(row, 0, 0);

        AlroRexBloodPressureRecordActivity edit = (AlroRexBloodPressureRecordActivity) app.next(history);
        EditText sys = (EditText) edit.findViewById(R.id.sysEditText);
        assertEquals("135", sys.getText().toString());
        assertEquals("75", ((EditText) edit.findViewById(R.id.pulseEditText)).getText().toString());
        // Cleared first so the typed 131 replaces 135 instead of adding to it.
        sys.setText("");
        type(sys, "131");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(edit);
        db.open(new AlroRexPreference(edit).getProfileID());
        Cursor stored = db.getAllBloodPressureRecords();
        // The update rewrites the one row: the count stays 1 and the note saved earlier is kept.
        assertEquals(1, stored.getCount());
        assertEquals(131f, stored.getFloat(stored.getColumnIndexOrThrow("systolicValue")), 0f);
        assertEquals("left arm, seated", stored.getString(stored.getColumnIndexOrThrow("note")));
        String uuid = stored.getString(stored.getColumnIndexOrThrow("uuid"));
        stored.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        // The queued record carries the new systolic with the unchanged diastolic, pulse and note,
        // followed by the row's uuid.
        assertTrue(queued, queued.contains("<Systolic>131.0</Systolic><Diastolic>88.0</Diastolic><Pulse>75.0</Pulse>"
                + "<Note>left arm, seated</Note><Uuid>" + uuid + "</Uuid>"));
        // After an update the screen returns to the history list.
        assertEquals(AlroRexBloodPressureHistoryListActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
