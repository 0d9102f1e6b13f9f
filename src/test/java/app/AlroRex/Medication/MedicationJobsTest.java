/*
 * Drives the medication screens end to end under Robolectric, with the AppFixture rule supplying
 * the signed-in user, the next started screen and the stored files. Each test opens the selection
 * screen, picks or creates a medicine, fills the record screen and then checks up to three
 * results: the medication table read through AlroRexDBManager, the recordings_uploading.xml queue,
 * and the screen that opens next. The static helpers listed and tapMedicine read and click the
 * expandable list by building each row from its adapter. logDose types a dose and saves it through
 * the action_add menu item.
 */
package app.AlroRex.Medication;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.tapInput;
import static app.AlroRex.testing.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Medication: log a dose of a listed medicine, a custom medicine, the search, the history. */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobsTest {
    /**
     * Being a JUnit rule on an instance field, a fresh fixture is made for every test, so no test
     * sees another's records or files.
     */
    @Rule
    public AppFixture app = new AppFixture();

    /** "GROUP: name" of every medicine the selection screen lists, in order. */
    static List<String> listed(AlroRexMedicineSelectionActivity selection) {
        ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.medicineExpandableList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Groups are walked in adapter order and children in order inside each group, so the
        // result follows the screen's order; index 0 is the first child of the first group.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Rows are built afresh from the adapter with no recycled view, so a group's label is
            // read even while that group is collapsed on screen.
            String group = ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.medicineGroupName)).getText().toString();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each entry is the group label, a colon, a space and the child name, e.g.
                // "MEDICINE: Metformin", which is the form the assertions compare against.
                names.add(group + ": " + ((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.medicineName)).getText());
            }
        }
        return names;
    }

    /** Taps a medicine of the selection screen's list by its name. */
    static void tapMedicine(AlroRexMedicineSelectionActivity selection, String name) {
        ExpandableListView list = (ExpandableListView) selection.findViewById(R.id.medicineExpandableList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Every child of every group is searched, and the first exact, case-sensitive name match
        // wins; a name listed under two groups is only clicked in the first.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                if (((TextView) child.findViewById(R.id.medicineName)).getText().toString().equals(name)) {
                    // The group is expanded first so the child holds a place in the flattened
                    // list; the packed child position is then turned into that flat position.
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // Clicking by flat position goes through the list's own item click handling,
                    // so the screen reacts as it would to a real tap and starts the record screen.
                    list.performItemClick(child, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * Opens the selection screen through the main screen's medication floating button, the route
     * every test but the first one uses.
     */
    private AlroRexMedicineSelectionActivity selection(AlroRexMainActivity main) {
        main.findViewById(R.id.medication_floating_button).performClick();
        return (AlroRexMedicineSelectionActivity) app.next(main);
    }

    /**
     * Returns the same screen it was given, so a caller can pass it straight to app.next to reach
     * the screen that opened after the save.
     */
    private AlroRexMedicineRecordActivity logDose(AlroRexMedicineRecordActivity screen, String dose) {
        type((EditText) screen.findViewById(R.id.medicineDosageEdit), dose);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        return screen;
    }

    @Test
    public void logADoseOfAListedMedicine() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // This test reaches the selection screen through tapInput with the "Medication" label,
        // instead of through the floating button.
        tapInput(main, "Medication");
        AlroRexMedicineSelectionActivity selection = (AlroRexMedicineSelectionActivity) app.next(main);
        tapMedicine(selection, "Insulin glargine");
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);

        // The record screen arrives already filled from the tapped row: the medicine's name, plus
        // a unit spinner showing "units" for this medicine.
        assertEquals("Insulin glargine", ((TextView) screen.findViewById(R.id.medicineNameEdit)).getText().toString());
        assertEquals("units", ((Spinner) screen.findViewById(R.id.medicationUnitSpinner)).getSelectedItem().toString());
        TimePicker taken = (TimePicker) screen.findViewById(R.id.reminderTimePicker);
        // Setting the picker to 21:30 is what makes the stored time below contain "T21:30:".
        taken.setHour(21);
        taken.setMinute(30);
        // The dose is typed as "14" but comes back from the table and the queue as "14.0", so it
        // is held as a decimal number rather than as the typed text.
        logDose(screen, "14");

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllMedicationRecords();
        assertEquals(1, row.getCount());
        // The row stores the medicine's ID, "in_glargine", and the queue check below expects that
        // same ID next to the displayed name.
        assertEquals("in_glargine", row.getString(row.getColumnIndexOrThrow("medicationActualID")));
        assertEquals("14.0", row.getString(row.getColumnIndexOrThrow("medicationDose")));
        assertEquals("units", row.getString(row.getColumnIndexOrThrow("medicationDoseUnits")));
        String time = row.getString(row.getColumnIndexOrThrow("recordedTime"));
        assertTrue(time, time.contains("T21:30:"));
        // The row's uuid is kept so the queued XML can be tied to this exact row.
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        // Uuid, Dose and Unit must be adjacent elements in this order inside Medicine_Record; any
        // change to that order or any element added between them fails the check.
        assertTrue(queued, queued.contains("<Medicine_Record><Uuid>" + uuid + "</Uuid><Dose>14.0</Dose><Unit>units</Unit>"));
        assertTrue(queued, queued.contains("<MedicineID>in_glargine</MedicineID><MedicineName>Insulin glargine</MedicineName>"));
        // After the save, the record screen must have started the main activity.
        assertEquals(AlroRexMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types a dose over the 5000 limit and saves: the field shows 4999.0, and 4999.0 is what is stored and queued. */
    @Test
    public void aDoseOverTheLimitIsLoggedAsTheFieldShows() throws Exception {
        AlroRexMedicineSelectionActivity selection = selection(app.signedInUser());
        tapMedicine(selection, "Metformin");
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);
        // Typing 6000 is enough for the field itself to show 4999.0, before anything is saved.
        type((EditText) screen.findViewById(R.id.medicineDosageEdit), "6000");
        assertEquals("4999.0", ((EditText) screen.findViewById(R.id.medicineDosageEdit)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllMedicationRecords();
        assertEquals(1, row.getCount());
        assertEquals("4999.0", row.getString(row.getColumnIndexOrThrow("medicationDose")));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        assertTrue(queued, queued.contains("<Dose>4999.0</Dose>"));
    }

    @Test
    public void createACustomMedicine() throws Exception {
        AlroRexMedicineSelectionActivity selection = selection(app.signedInUser());
        // listed puts the first group's first child at index 0, so a "MEDICINE: " prefix there
        // means no other group comes before the built-in medicines.
        assertTrue(listed(selection).get(0).startsWith("MEDICINE: "));        // no custom medicines yet
        selection.findViewById(R.id.addNewMedicineLinearLayout).performClick();
        app.settle();
        // The add dialog is looked up in the fragment manager under the tag "TAG" after settling,
        // once the fragment has been added.
        DialogFragment dialog = (DialogFragment) selection.getFragmentManager().findFragmentByTag("TAG");
        ((EditText) dialog.getDialog().findViewById(R.id.medicineNameEditText)).setText("Cinnamon extract");
        // Pressing add with a name opens the record screen for the new medicine straight away,
        // without going back to the list.
        dialog.getDialog().findViewById(R.id.addButton).performClick();
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);
        assertEquals("Cinnamon extract", ((TextView) screen.findViewById(R.id.medicineNameEdit)).getText().toString());

        // Saving a dose of the new medicine leads back to the main screen, from which the
        // selection screen is opened again.
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(logDose(screen, "500"));
        List<String> medicines = listed(selection(main));
        // The custom medicine now comes first under its own group, and the built-in medicines
        // follow straight after it.
        assertEquals("CUSTOM: Cinnamon extract", medicines.get(0));
        assertTrue(medicines.get(1).startsWith("MEDICINE: "));
    }

    @Test
    public void searchMedicines() throws Exception {
        AlroRexMedicineSelectionActivity selection = selection(app.signedInUser());
        // The search box is read from the activity's private searchView field by reflection.
        SearchView search = ReflectionHelpers.getField(selection, "searchView");
        // The query is upper case and submit is false, so the list must filter without regard to
        // case as the text changes; exactly two names match "GLIP".
        search.setQuery("GLIP", false);
        app.settle();
        List<String> found = listed(selection);
        assertEquals(2, found.size());
        assertTrue(found.toString(), found.contains("MEDICINE: Sitagliptin") && found.contains("MEDICINE: Linagliptin"));

        // tapMedicine also works on the filtered list, so the record screen that opens belongs to
        // a row found by the search.
        tapMedicine(selection, "Linagliptin");
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);
        assertEquals("Linagliptin", ((TextView) screen.findViewById(R.id.medicineNameEdit)).getText().toString());
    }

    @Test
    public void historyListsTheDosesNewestFirst() throws Exception {
        AlroRexMedicineSelectionActivity selection = selection(app.signedInUser());
        // Two doses are logged, lispro first and then Metformin, each save returning to the main
        // screen before the next selection.
        tapMedicine(selection, "Insulin lispro");
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(logDose((AlroRexMedicineRecordActivity) app.next(selection), "6"));
        selection = selection(main);
        tapMedicine(selection, "Metformin");
        main = (AlroRexMainActivity) app.next(logDose((AlroRexMedicineRecordActivity) app.next(selection), "500"));

        selection = selection(main);
        // Acarbose is opened but never saved; the history is reached from the menu of its record
        // screen.
        tapMedicine(selection, "Acarbose");
        AlroRexMedicineRecordActivity screen = (AlroRexMedicineRecordActivity) app.next(selection);
        shadowOf(screen).clickMenuItem(R.id.medication_history);
        AlroRexMedicationHistoryListActivity history = (AlroRexMedicationHistoryListActivity) app.next(screen);
        ListView rows = (ListView) history.findViewById(R.id.medicineListView);
        // Only the two saved doses are listed, so just opening a record screen adds no row.
        assertEquals(2, rows.getAdapter().getCount());
        View top = rows.getAdapter().getView(0, null, rows);
        // Row 0 holds the later save, Metformin, with the dose shown as "500.0" and the unit as
        // "mg", although the test never picked a unit.
        assertEquals("Metformin", ((TextView) top.findViewById(R.id.medicineName)).getText().toString());
        assertEquals("500.0", ((TextView) top.findViewById(R.id.medicineDose)).getText().toString());
        assertEquals("mg", ((TextView) top.findViewById(R.id.medicineDoseUnits)).getText().toString());
        View below = rows.getAdapter().getView(1, null, rows);
        assertEquals("Insulin lispro", ((TextView) below.findViewById(R.id.medicineName)).getText().toString());
    }
}
