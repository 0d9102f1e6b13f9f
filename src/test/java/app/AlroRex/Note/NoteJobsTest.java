/*
 * Checks the note dialog on the medication record screen: the note starts out empty, Save keeps
 * the written text, Cancel drops an edit, and the kept note is stored with the record and queued
 * for upload. It reaches the dialog through the shared UserActions helpers noteDialog and
 * writeNote, and uses the AppFixture rule for the signed-in user, the database and the queued XML
 * file.
 */
package app.AlroRex.Note;

import static app.AlroRex.testing.UserActions.noteDialog;
import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.type;
import static app.AlroRex.testing.UserActions.writeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Medication.AlroRexMedicineRecordActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The note dialog of the record screens (glucose, blood pressure, medication, A1C, sleep, weight, exercise,
 * meal share it): opened from the note menu item, it shows the record's note; Save hands the text back,
 * Cancel keeps the note as it was; the note is stored with the record.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void aNoteIsSavedWithTheRecord() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        main.findViewById(R.id.medication_floating_button).performClick();
        AlroRexMedicineSelectionActivity selection = (AlroRexMedicineSelectionActivity) app.next(main);
        ExpandableListView medicines = (ExpandableListView) selection.findViewById(R.id.medicineExpandableList);
        // Flat position 1 is the row right after the first group header in the flattened list.
        medicines.performItemClick(null, 1, 0);                       // the first medicine
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);   // its note starts null

        shadowOf(screen).clickMenuItem(R.id.action_note);
        app.settle();
        // When the dialog opens, a note that has not been set yet shows as an empty field.
        assertEquals("", ((EditText) noteDialog(screen).getDialog().findViewById(R.id.noteTakingEditText)).getText().toString());
        writeNote(screen, "with breakfast");
        app.settle();
        shadowOf(screen).clickMenuItem(R.id.action_note);
        app.settle();
        // Reopening the dialog must show the text written before, which shows that Save handed it
        // back to the screen.
        Dialog again = noteDialog(screen).getDialog();
        EditText text = (EditText) again.findViewById(R.id.noteTakingEditText);
        assertEquals("with breakfast", text.getText().toString());
        text.setText("never mind");
        // Cancel is pressed after the text was changed to "never mind"; the checks below fail
        // unless the note is still "with breakfast".
        again.findViewById(R.id.noteCancelButton).performClick();
        app.settle();

        // The dose is saved only after the note has gone through both dialogs, so the saved row
        // carries whatever note the screen holds at that moment.
        type((EditText) screen.findViewById(R.id.medicineDosageEdit), "500");
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllMedicationRecords();
        // The kept note lands in the note column of the medication row and, further down, in a
        // Note element of the queued XML.
        assertEquals("with breakfast", row.getString(row.getColumnIndexOrThrow("note")));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        assertTrue(queued, queued.contains("<Note>with breakfast</Note>"));
    }
}
