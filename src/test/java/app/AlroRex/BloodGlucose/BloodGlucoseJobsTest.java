/*
 * Covers blood glucose tasks against the running app under Robolectric: saving a reading with
 * type, time and note, editing one from the history list, the list's order and row text, the
 * low-reading warning, and the Progress tab's glucose graph with its week and month views and
 * image share. The record helper saves a reading through the main screen's floating button, and
 * historyList reaches the list through the reading screen's menu; both move between screens with
 * app.next. Each test checks results in the profile's database and the upload queue XML, or in the
 * screens that come next.
 */
package app.AlroRex.BloodGlucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.tab;
import static app.AlroRex.testing.UserActions.tapInput;
import static app.AlroRex.testing.UserActions.turn;
import static app.AlroRex.testing.UserActions.writeNote;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.BloodGlucose.History.AlroRexBloodGlucoseGraphicHistoryActivity;
import app.AlroRex.BloodGlucose.History.BloodGlucoseEntry;
import app.AlroRex.BloodGlucose.History.BloodGlucoseHistoryGraphView;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Progress.AlroRexProgressFragment;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Blood glucose: record, edit, list, graph and share, the range check. */
@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /** Opens the reading screen with the main screen's floating button, sets a level (mmol/L) and type, saves. */
    AlroRexBloodGlucoseRecordActivity record(AlroRexMainActivity main, int whole, int tenth, int type) {
        main.findViewById(R.id.bg_floating_button).performClick();
        AlroRexBloodGlucoseRecordActivity screen = (AlroRexBloodGlucoseRecordActivity) app.next(main);
        turn((NumberPicker) screen.findViewById(R.id.bgLeftWheel), whole);
        turn((NumberPicker) screen.findViewById(R.id.bgRightWheel), tenth);
        // The type is the type wheel's index; the list shows 0 as Before Breakfast and 1 as After
        // Breakfast.
        turn((NumberPicker) screen.findViewById(R.id.bgTypeWheel), type);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        // Returns the reading screen itself, so callers can inspect dialogs on it or pass it to
        // app.next to reach the main screen.
        return screen;
    }

    /** The history list, reached from the reading screen's menu. */
    AlroRexBloodGlucoseHistoryListActivity historyList(AlroRexMainActivity main) {
        main.findViewById(R.id.bg_floating_button).performClick();
        Activity screen = app.next(main);
        // The reading screen opened on the way is left without saving; only its menu item is used.
        shadowOf(screen).clickMenuItem(R.id.glucose_history);
        return (AlroRexBloodGlucoseHistoryListActivity) app.next(screen);
    }


    @Test
    public void recordAReading() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        tapInput(main, "Blood Glucose");
        AlroRexBloodGlucoseRecordActivity screen = (AlroRexBloodGlucoseRecordActivity) app.next(main);

        turn((NumberPicker) screen.findViewById(R.id.bgLeftWheel), 7);
        turn((NumberPicker) screen.findViewById(R.id.bgRightWheel), 3);
        turn((NumberPicker) screen.findViewById(R.id.bgTypeWheel), 3);      // after lunch
        screen.findViewById(R.id.bgTimeButton).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        // Only hour and minute are set. The check below matches just "T13:40:", so the date and
        // seconds can be whatever the run gives.
        picker.setHour(13);
        picker.setMinute(40);
        time.findViewById(R.id.closeButton).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_note);
        app.settle();
        writeNote(screen, "after a walk");
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(userId);
        Cursor row = db.getAllGlucoseRecords();
        assertEquals(1, row.getCount());
        // The wheels' 7 and 3 are stored as the text "7.3", and the type wheel index is stored as
        // "3".
        assertEquals("7.3", row.getString(row.getColumnIndexOrThrow("level")));
        assertEquals("3", row.getString(row.getColumnIndexOrThrow("type")));
        String recorded = row.getString(row.getColumnIndexOrThrow("recordedTime"));
        assertTrue(recorded, recorded.contains("T13:40:"));
        assertEquals("after a walk", row.getString(row.getColumnIndexOrThrow("note")));
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();

        String queued = read(app.xml("recordings_uploading.xml"));
        assertTrue(queued, queued.contains("<Uuid>" + uuid + "</Uuid>"));
        assertTrue(queued, queued.contains("<Level>7.3</Level>"));

        // Saving sends the user back to the main screen. The LastSelected extra must be 1; 0 is
        // only the fallback if the extra were absent.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlroRexMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("LastSelected", 0));
    }

    @Test
    public void editAReadingFromTheList() throws Exception {
        // record returns the reading screen, and app.next of it gives the main screen that saving
        // started.
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(record(app.signedInUser(), 5, 8, 2));
        AlroRexBloodGlucoseHistoryListActivity list = historyList(main);
        ((ListView) list.findViewById(R.id.bgListView)).performItemClick(null, 0, 0);

        AlroRexBloodGlucoseRecordActivity edit = (AlroRexBloodGlucoseRecordActivity) app.next(list);
        NumberPicker right = (NumberPicker) edit.findViewById(R.id.bgRightWheel);
        // The edit screen opens with the stored 5.8 and type 2 already on the wheels.
        assertEquals(5, ((NumberPicker) edit.findViewById(R.id.bgLeftWheel)).getValue());
        assertEquals(8, right.getValue());
        assertEquals(2, ((NumberPicker) edit.findViewById(R.id.bgTypeWheel)).getValue());
        // Only the tenth changes, so 5.8 becomes 5.1 while the whole part and type stay.
        turn(right, 1);
        shadowOf(edit).clickMenuItem(R.id.action_update);
        app.settle();

        AlroRexDBManager db = new AlroRexDBManager(edit);
        db.open(new AlroRexPreference(edit).getProfileID());
        Cursor row = db.getAllGlucoseRecords();
        // Updating rewrites the row in place: there is still one row, and its uuid is the one
        // queued with the new level.
        assertEquals(1, row.getCount());
        assertEquals("5.1", row.getString(row.getColumnIndexOrThrow("level")));
        String uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        row.close();
        db.close();
        String queued = read(app.xml("recordings_uploading.xml"));
        assertTrue(queued, queued.contains("<Uuid>" + uuid + "</Uuid><Level>5.1</Level>"));
        // After an update the screen returns to the history list rather than the main screen.
        assertEquals(AlroRexBloodGlucoseHistoryListActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListShowsNewestFirst() throws Exception {
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(record(app.signedInUser(), 6, 2, 1));
        main.findViewById(R.id.bg_floating_button).performClick();
        AlroRexBloodGlucoseRecordActivity screen = (AlroRexBloodGlucoseRecordActivity) app.next(main);
        // Type 0 and hour 0 give a reading that the list, ordered newest measurement first, places
        // after the 6.2 one.
        turn((NumberPicker) screen.findViewById(R.id.bgTypeWheel), 0);
        screen.findViewById(R.id.bgTimeButton).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(0);   // recorded second, measured earlier
        time.findViewById(R.id.closeButton).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();

        ListView rows = (ListView) historyList((AlroRexMainActivity) app.next(screen)).findViewById(R.id.bgListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Rows are built straight from the adapter, which needs no layout pass.
        View first = rows.getAdapter().getView(0, null, rows);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("6.2", ((TextView) first.findViewById(R.id.bgLevel)).getText().toString());
        assertEquals("After Breakfast", ((TextView) first.findViewById(R.id.bgType)).getText().toString());
        assertEquals("Before Breakfast", ((TextView) second.findViewById(R.id.bgType)).getText().toString());
        // The reading was measured today, so the date cell shows the today string, and the unit
        // cell shows mmol/L.
        assertEquals(app.context().getString(R.string.content_feed_date_today),
                ((TextView) second.findViewById(R.id.contentDateText)).getText().toString());
        assertEquals("mmol/L", ((TextView) second.findViewById(R.id.bgUnit)).getText().toString());
    }

    @Test
    public void aReadingOutOfRangeIsWarnedOfBeforeLeaving() throws Exception {
        AlroRexBloodGlucoseRecordActivity screen = record(app.signedInUser(), 3, 2, 1);

        // Saving 3.2 with type 1 opens a warning dialog on the reading screen, titled with the
        // low-reading string.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.context().getString(R.string.low_bg_title), shadowOf(warning).getTitle().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());       // the screen waits for OK
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(AlroRexMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getAllGlucoseRecords();
        // The warning does not block saving: the value is stored as entered.
        assertEquals("3.2", row.getString(row.getColumnIndexOrThrow("level")));   // kept all the same
        row.close();
        db.close();
    }

    @Test
    public void graphFromTheProgressTabAndItsShareIntent() throws Exception {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Share");
        IntentFilter sharesImages = new IntentFilter(Intent.ACTION_SEND);
        sharesImages.addCategory(Intent.CATEGORY_DEFAULT);
        sharesImages.addDataType("image/*");
        PackageManager packages = app.context().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(gallery);
        ActivityInfo galleryInfo = packages.getActivityInfo(gallery, 0);
        galleryInfo.exported = true;
        shadowOf(packages).addOrUpdateActivity(galleryInfo);
        shadowOf(packages).addIntentFilterForActivity(gallery, sharesImages);
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(record(app.signedInUser(), 5, 6, 0));   // fasting

        ListView cards = (ListView) tab(main, AlroRexProgressFragment.class).getView().findViewById(android.R.id.list);
        // Keeps the index of the last GLUCOSE card; if none matched, -1 is passed on to the click.
        int glucose = -1;
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            if (((GraphEntity) cards.getAdapter().getItem(i)).graphType == GraphEntity.GraphType.GLUCOSE) {
                glucose = i;
            }
        }
        cards.performItemClick(null, glucose, glucose);
        AlroRexBloodGlucoseGraphicHistoryActivity graph = (AlroRexBloodGlucoseGraphicHistoryActivity) app.next(main);
        BloodGlucoseHistoryGraphView view = (BloodGlucoseHistoryGraphView) graph.findViewById(R.id.blood_glucose_history_graph);
        // The graph's entries are read from its private field by reflection.
        ArrayList<BloodGlucoseEntry> shown = ReflectionHelpers.getField(view, "mBloodGlucoseEntryList");
        assertEquals(7, shown.size());                                   // a week, one point a day
        assertEquals(5.6f, shown.get(6).glucoseLevel, 0.001f);           // today

        // Switching to the month view replaces the same field, so it is read again from the same
        // view.
        shadowOf(graph).clickMenuItem(R.id.month_graph);
        app.settle();
        shown = ReflectionHelpers.getField(view, "mBloodGlucoseEntryList");
        assertEquals(31, shown.size());

        // ShareActionProvider does not expose its intent. The test takes the provider's history
        // file name and, by reflection, asks the ActivityChooserModel registered under that name
        // for the intent and for the chosen target.
        ShareActionProvider share = ReflectionHelpers.getField(graph, "mShareActionProvider");
        Object chooser = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                from(Context.class, graph), from(String.class, ReflectionHelpers.getField(share, "mShareHistoryFileName")));
        Intent shareIntent = ReflectionHelpers.callInstanceMethod(chooser, "getIntent");
        assertEquals(Intent.ACTION_SEND, shareIntent.getAction());
        assertEquals("image/*", shareIntent.getType());
        File png = new File(app.externalStorage(), "AlroRex/static/user_photo/bg_fasting_graph.png");
        // The stream extra is a file Uri for the PNG under external storage, named for the fasting
        // graph.
        assertEquals(Uri.fromFile(png), shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent sent = ReflectionHelpers.callInstanceMethod(chooser, "chooseActivity", from(int.class, 0));   // the user picks the gallery
        assertEquals("org.example.gallery", sent.getComponent().getPackageName());
        // Choosing a target leaves a non-empty PNG on disk.
        assertTrue(png.length() > 0);
    }
}
