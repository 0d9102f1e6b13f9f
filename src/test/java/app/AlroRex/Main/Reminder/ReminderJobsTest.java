/*
 * Drives the reminder tab of the main screen and its add and edit screens. The tests then check
 * the SQLite rows, the records the backend stub received, the alarms armed and the notification a
 * ringing alarm posts. Reminders either go through the screens (addScreen, pickLabel, setTime,
 * save) or are written directly by store, which also adds the medication row a medication reminder
 * points to. After each save the test follows back to the main screen, which sends the queued
 * records. ReminderAlarmManagement arms alarms so that the earliest due reminder comes first, each
 * PendingIntent carrying the alarm ID as ReceiverID. Times are cut to whole minutes or seconds so
 * trigger times can be compared exactly.
 */
package app.AlroRex.Main.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.Util.NotificationReceiverHandler;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Reminders from the reminder tab of a signed-in user: list, add, edit, delete, and the alarm that rings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    // ------------------------------------------------------------------------------------ helpers

    /** The list of the reminder tab (the 4th tab of the main screen), after a tap on that tab. */
    private ListView reminderTab(AlroRexMainActivity main) {
        // Index 3 is the fourth tab; settle lets its fragment be created before the search.
        main.getActionBar().setSelectedNavigationItem(3);
        app.settle();
        // The support fragment manager holds the fragments of every tab, so the reminder one is
        // found by its type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlroRexReminderFragment) {
                return (ListView) fragment.getView().findViewById(R.id.remindersListView);
            }
        }
        throw new AssertionError("no reminder tab");
    }

    /** The add screen of a reminder type: the tab's add button, then the row of the type list. */
    private Activity addScreen(AlroRexMainActivity main, int typeRow) {
        // The tab is shown first so its add button is on screen.
        reminderTab(main);
        main.findViewById(R.id.reminderAddButton).performClick();
        AlroRexReminderTypeActivity types = (AlroRexReminderTypeActivity) app.next(main);
        // Rows of the type list, as these tests use them: 0 Medication, 1 Blood Glucose, 2
        // Exercise, 3 Diet.
        types.getListView().performItemClick(null, typeRow, typeRow);
        return app.next(types);
    }

    /** Turns the time wheels to a time of day (each wheel moved off and back, so its listener always hears). */
    private static void setTime(Activity screen, Calendar at) {
        TimePicker picker = (TimePicker) screen.findViewById(R.id.reminderTimePicker);
        // Each wheel is moved one step off first, wrapping at the end: for 23:59 the hour goes to
        // 0 and back to 23 and the minute to 0 and back to 59, so setting the value already shown
        // still counts as a change.
        picker.setHour((at.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute((at.get(Calendar.MINUTE) + 1) % 60);
        picker.setMinute(at.get(Calendar.MINUTE));
    }

    /** Taps a label of the label dialog that the label field opens. */
    private void pickLabel(Activity screen, int fieldId, String label) {
        screen.findViewById(fieldId).performClick();
        app.settle();
        // The label dialog is taken to be the first fragment in the screen's fragment manager.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().getFragments().get(0);
        ListView labels = (ListView) dialog.getView().findViewById(R.id.reminderLabelsListView);
        for (int i = 0; i < labels.getCount(); i++) {
            // Labels are matched by equals on the adapter's item.
            if (labels.getItemAtPosition(i).equals(label)) {
                // A built row view is passed so the click listener receives a real view rather
                // than null.
                labels.performItemClick(labels.getAdapter().getView(i, null, labels), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no label " + label);
    }

    /** Saves with the screen's menu and returns to the main screen the screen starts. */
    private AlroRexMainActivity save(Activity screen, int menuItem) {
        // The given menu item saves; settle runs the save's work before the main screen it started
        // is followed.
        shadowOf(screen).clickMenuItem(menuItem);
        app.settle();
        return (AlroRexMainActivity) app.next(screen);
    }

    /** A time of day n hours from now, to the minute (what a time wheel can give). */
    private static Calendar hoursFromNow(int n) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, n);
        // Seconds and milliseconds are cleared so the value equals what a time wheel can set and a
        // trigger time can be compared exactly.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static Date today(int hour, int minute) {
        // Starts from now cut to the minute, then moves to the given hour and minute of today.
        Calendar at = hoursFromNow(0);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at.getTime();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.context().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm ID (ReceiverID) the earliest armed alarm carries for ReceiverAlarm. */
    private int nextArmedAlarmID() {
        // peekNextScheduledAlarm gives the earliest scheduled alarm without removing it.
        ScheduledAlarm next = shadowOf(alarmManager()).peekNextScheduledAlarm();
        // Gives -1 when the intent has no ReceiverID.
        return shadowOf(next.operation).getSavedIntent().getIntExtra("ReceiverID", -1);
    }

    /** One column of every ReminderRecord row, in row order. */
    private static String column(Cursor rows, String name) {
        StringBuilder values = new StringBuilder();
        // Starts from the first row whatever the cursor's position, and an empty cursor gives an
        // empty string; the cursor ends after the last row and callers close it.
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            // Values are joined with commas, so three rows give a string such as Exercise,Before
            // Lunch,Dinner.
            values.append(values.length() == 0 ? "" : ",").append(rows.getString(rows.getColumnIndexOrThrow(name)));
        }
        return values.toString();
    }

    private AlroRexDBManager openDB() {
        AlroRexDBManager db = new AlroRexDBManager(app.context());
        // Opened for the signed-in profile; each caller closes it.
        db.open(new AlroRexPreference(app.context()).getProfileID());
        return db;
    }

    /** A reminder as the add screens store it; a medication one with its medication row. */
    private ReminderEntity store(String type, String content, Date at, ReminderEntity.RepeatType repeat, int alarmID) {
        AlroRexDBManager db = openDB();
        ReminderEntity reminder = new ReminderEntity();
        reminder.reminderType = type;
        reminder.reminderContent = content;
        reminder.reminderCalendar = at;
        reminder.repeatType = repeat;
        reminder.reminderAlarmID = alarmID;
        // The UUID is built from the alarm ID, so 21 gives uuid-21 and tests can name the uploaded
        // record.
        reminder.UUID = "uuid-" + alarmID;
        if (type.equals("Medication")) {
            RecordMedicationEntity medication = new RecordMedicationEntity();
            medication.name = content;
            medication.dose = "500.0";
            medication.doseUnits = "mg";
            medication.ID = "med_metformin";
            medication.type = "1";
            medication.isCommon = 1;
            // The medication row goes in first and its row ID is kept in reminderEntityID, linking
            // the reminder to its dose.
            reminder.reminderEntityID = db.insertReminderMedicationRecord(medication);
        }
        // The insert's long row ID is narrowed to int for reminderID.
        reminder.reminderID = (int) db.insertReminderRecord(reminder);
        db.close();
        return reminder;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // --------------------------------------------------------------------------------------- jobs

    @Test
    public void theReminderTabListsRemindersByTimeAndTheTypesShowTheComplianceRate() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // Stored out of time order: Dinner at 18:30 first, Metformin at 08:00 second.
        store("Diet", "Dinner", today(18, 30), ReminderEntity.RepeatType.NEVER, 11);
        store("Medication", "Metformin", today(8, 0), ReminderEntity.RepeatType.DAILY, 12);
        AlroRexPreference preference = new AlroRexPreference(main);
        preference.setTotalMedicineReminderNumber(3);      // 3 medication reminders given, 2 taken
        preference.setTakenMedicineReminderNumber(2);

        ListView list = reminderTab(main);
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Metformin, stored second but due earlier, comes first, so the list is ordered by time
        // and not by insertion.
        assertEquals("Metformin", text(first, R.id.reminderContent));
        // A medication row shows its dose and unit as a second line.
        assertEquals("500.0 mg", text(first, R.id.reminderSubContent));
        assertEquals("Daily", text(first, R.id.reminderRepeat));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Dinner", text(second, R.id.reminderContent));
        assertEquals("One Time", text(second, R.id.reminderRepeat));

        main.findViewById(R.id.reminderAddButton).performClick();
        AlroRexReminderTypeActivity types = (AlroRexReminderTypeActivity) app.next(main);
        ListView typeList = types.getListView();
        assertEquals(4, typeList.getCount());
        View medication = typeList.getAdapter().getView(0, null, typeList);
        assertEquals("Medication", text(medication, R.id.featureName));
        assertEquals("Compliance Rate: ", text(medication, R.id.gg_main_item_textMeaning));
        // Two taken of three given: 2 / 3 = 0.6667, shown as 66.7 with one decimal.
        assertEquals("66.7 % ", text(medication, R.id.gg_main_item_textValue));
        assertEquals("Diet", text(typeList.getAdapter().getView(3, null, typeList), R.id.featureName));
    }

    @Test
    public void addAMedicationReminderThroughTheMedicineList() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        AlroRexMedicineSelectionActivity medicines = (AlroRexMedicineSelectionActivity) addScreen(main, 0);
        ExpandableListView medicineList = (ExpandableListView) medicines.findViewById(R.id.medicineExpandableList);
        medicineList.performItemClick(null, 1, 0);      // MEDICINE group, its first row: Metformin (medicine.xml)
        AlroRexMedicineReminderAddActivity screen = (AlroRexMedicineReminderAddActivity) app.next(medicines);

        ((EditText) screen.findViewById(R.id.medicineDosageEdit)).setText("2");
        Calendar at = hoursFromNow(1);
        setTime(screen, at);
        save(screen, R.id.action_add);

        AlroRexDBManager db = openDB();
        Cursor reminder = db.getAllReminderRecords();
        assertEquals(1, reminder.getCount());
        assertEquals("Medication", column(reminder, "reminderType"));
        assertEquals("Metformin", column(reminder, "reminderContent"));
        // The repeat box was left as it came, and the stored repeat type is 1; an edit, below,
        // keeps a stored 0.
        assertEquals("1", column(reminder, "reminderRepeatType"));
        int alarmID = Integer.parseInt(column(reminder, "reminderAlarmID"));
        String uuid = column(reminder, "uuid");
        // reminderEntityID leads to the medication row that holds the dose and unit.
        Cursor medication = db.getReminderMedicationRecordByID(Long.parseLong(column(reminder, "reminderEntityID")));
        assertEquals("2.0", column(medication, "reminderMedicationDose"));
        assertEquals("mg", column(medication, "reminderMedicationDoseUnits"));
        reminder.close();
        medication.close();
        db.close();

        // queued, then sent by the main screen the save returned to
        String uploaded = BackendStubRule.record(userId, "Reminder", uuid);
        assertNotNull(uploaded);
        assertTrue(uploaded, uploaded.contains("<MedicineName>" + "Metformin</MedicineName>"));
        assertTrue(uploaded, uploaded.contains("<Dose>2.0</Dose>"));
        assertTrue(uploaded, uploaded.contains("<ReminderType>0</ReminderType>"));

        ScheduledAlarm armed = shadowOf(alarmManager()).peekNextScheduledAlarm();
        // The alarm is set for exactly the wheel time, since hoursFromNow cleared the seconds.
        assertEquals(at.getTimeInMillis(), armed.triggerAtTime);
        assertEquals(alarmID, shadowOf(armed.operation).getSavedIntent().getIntExtra("ReceiverID", -1));
    }

    /** Picks Metformin, then types another name and a dose over the limit: the reminder keeps the typed name and the 4999.0 the field shows. */
    @Test
    public void aTypedMedicineNameAndADoseOverTheLimitAreSavedAsTheFieldsShow() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        AlroRexMedicineSelectionActivity medicines = (AlroRexMedicineSelectionActivity) addScreen(main, 0);
        ((ExpandableListView) medicines.findViewById(R.id.medicineExpandableList)).performItemClick(null, 1, 0);  // Metformin
        AlroRexMedicineReminderAddActivity screen = (AlroRexMedicineReminderAddActivity) app.next(medicines);

        ((EditText) screen.findViewById(R.id.medicineNameEdit)).setText("Metformin XR");
        EditText dose = (EditText) screen.findViewById(R.id.medicineDosageEdit);
        dose.setText("6000");
        assertEquals("4999.0", dose.getText().toString());
        setTime(screen, hoursFromNow(1));
        save(screen, R.id.action_add);

        AlroRexDBManager db = openDB();
        Cursor reminder = db.getAllReminderRecords();
        // The typed name replaces the picked one in both tables and in the upload.
        assertEquals("Metformin XR", column(reminder, "reminderContent"));
        String uuid = column(reminder, "uuid");
        Cursor medication = db.getReminderMedicationRecordByID(Long.parseLong(column(reminder, "reminderEntityID")));
        assertEquals("Metformin XR", column(medication, "reminderMedicationName"));
        assertEquals("4999.0", column(medication, "reminderMedicationDose"));
        reminder.close();
        medication.close();
        db.close();
        String uploaded = BackendStubRule.record(userId, "Reminder", uuid);
        assertTrue(uploaded, uploaded.contains("<MedicineName>Metformin XR</MedicineName>") && uploaded.contains("<Dose>4999.0</Dose>"));
    }

    @Test
    public void addBloodGlucoseDietAndExerciseRemindersAndTheNextDueOneIsArmed() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();

        // Stored in the order exercise (3 h), glucose (2 h), diet (1 h), so insertion order is the
        // reverse of the order they are due.
        Activity exercise = addScreen(main, 2);
        setTime(exercise, hoursFromNow(3));
        main = save(exercise, R.id.action_add);

        Activity glucose = addScreen(main, 1);
        pickLabel(glucose, R.id.bgTypeEdit, "Before Lunch");
        setTime(glucose, hoursFromNow(2));
        main = save(glucose, R.id.action_add);

        Activity diet = addScreen(main, 3);
        pickLabel(diet, R.id.dietTypeEdit, "Dinner");
        Calendar dietAt = hoursFromNow(1);
        setTime(diet, dietAt);
        save(diet, R.id.action_add);

        AlroRexDBManager db = openDB();
        Cursor rows = db.getAllReminderRecords();
        // getAllReminderRecords returns the rows in the order they were saved.
        assertEquals("Exercise,Blood Glucose,Diet", column(rows, "reminderType"));
        // The exercise reminder has no label, so its content is the type name; the other two take
        // the picked label.
        assertEquals("Exercise,Before Lunch,Dinner", column(rows, "reminderContent"));
        assertEquals("1,1,1", column(rows, "reminderRepeatType"));
        String[] uuids = column(rows, "uuid").split(",");
        String[] alarmIDs = column(rows, "reminderAlarmID").split(",");
        rows.close();
        db.close();

        assertTrue(BackendStubRule.record(userId, "Reminder", uuids[0]).contains("<ReminderType>2</ReminderType>"));
        String bg = BackendStubRule.record(userId, "Reminder", uuids[1]);
        assertTrue(bg, bg.contains("<GlucoseType>2</GlucoseType>") && bg.contains("<ReminderType>1</ReminderType>"));
        String meal = BackendStubRule.record(userId, "Reminder", uuids[2]);
        assertTrue(meal, meal.contains("<MealType>3</MealType>") && meal.contains("<RepeatType>1</RepeatType>"));

        // the diet reminder, due first, is the one armed next
        assertEquals(Integer.parseInt(alarmIDs[2]), nextArmedAlarmID());
        // The diet alarm fires at the wheel time, exact to the millisecond.
        assertEquals(dietAt.getTimeInMillis(), shadowOf(alarmManager()).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void editKeepsTheStoredRepeatSettingAndAnUntouchedReminderLeavesWithoutAsking() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        // Both are One Time, so the edit must keep repeat type 0.
        store("Medication", "Metformin", today(8, 0), ReminderEntity.RepeatType.NEVER, 21);
        store("Blood Glucose", "Bedtime", today(22, 0), ReminderEntity.RepeatType.NEVER, 22);

        reminderTab(main).performItemClick(null, 0, 0);        // Metformin, 8:00 AM, One Time
        AlroRexMedicineReminderAddActivity pill = (AlroRexMedicineReminderAddActivity) app.next(main);
        assertFalse(((CheckBox) pill.findViewById(R.id.ckRepeatDaily)).isChecked());
        EditText dose = (EditText) pill.findViewById(R.id.medicineDosageEdit);
        assertEquals("500.0", dose.getText().toString());
        dose.setText("250");
        // Saving an edit uses the update menu item, not the add one.
        main = save(pill, R.id.action_update_reminder);

        AlroRexDBManager db = openDB();
        Cursor rows = db.getAllReminderRecords();
        // Both rows keep repeat 0 and their UUIDs, so the edit changed the stored row in place.
        assertEquals("0,0", column(rows, "reminderRepeatType"));
        assertEquals("uuid-21,uuid-22", column(rows, "uuid"));
        // The first entity ID belongs to Metformin, the first row.
        Cursor medication = db.getReminderMedicationRecordByID(Long.parseLong(column(rows, "reminderEntityID").split(",")[0]));
        assertEquals("250.0", column(medication, "reminderMedicationDose"));
        rows.close();
        medication.close();
        db.close();
        String uploaded = BackendStubRule.record(userId, "Reminder", "uuid-21");
        assertTrue(uploaded, uploaded.contains("<RepeatType>0</RepeatType>") && uploaded.contains("<Dose>250.0</Dose>"));

        // the one-time bedtime check, opened and left as it is: back leaves at once, nothing to save
        reminderTab(main).performItemClick(null, 1, 1);
        Activity glucose = app.next(main);
        assertFalse(((CheckBox) glucose.findViewById(R.id.ckRepeatDaily)).isChecked());
        // The latest dialog before back; if back opened a save prompt, a newer dialog would
        // follow.
        Dialog before = ShadowDialog.getLatestDialog();
        glucose.onBackPressed();
        app.settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        // Nothing was changed, so back finishes the screen at once.
        assertTrue(glucose.isFinishing());
    }

    @Test
    public void deleteAReminderFromTheListAndItsAlarmGoes() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        store("Medication", "Metformin", hoursFromNow(1).getTime(), ReminderEntity.RepeatType.DAILY, 31);
        store("Blood Glucose", "Bedtime", hoursFromNow(2).getTime(), ReminderEntity.RepeatType.DAILY, 32);
        new ReminderAlarmManagement(main).setNextReminderAlarm();
        // Metformin, due in one hour, is armed before the bedtime check due in two.
        assertEquals(31, nextArmedAlarmID());

        ListView list = reminderTab(main);
        // The Metformin row is found by its alarm ID rather than assumed to be at position 0.
        int pill = ((ReminderEntity) list.getItemAtPosition(0)).reminderAlarmID == 31 ? 0 : 1;
        // Deletion starts with a long press, invoked directly through the list's listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pill, pill);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the reminder.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertEquals(1, list.getCount());
        AlroRexDBManager db = openDB();
        Cursor rows = db.getAllReminderRecords();
        assertEquals("Bedtime", column(rows, "reminderContent"));
        Cursor medications = db.getAllReminderMedicationRecords();
        // The medication row linked to the deleted reminder is removed too.
        assertEquals(0, medications.getCount());
        rows.close();
        medications.close();
        db.close();
        // Every alarm still scheduled belongs to reminder 32; none is left for 31.
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            assertEquals(32, shadowOf(alarm.operation).getSavedIntent().getIntExtra("ReceiverID", -1));
        }
        assertEquals(32, nextArmedAlarmID());
    }

    @Test
    public void atReminderTimeTheNotificationComesWithItsButtonsAndTheNextReminderIsArmed() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // Now is cut to whole seconds plus three, so 12:00:05.730 gives 12:00:08.000, and the
        // armed trigger time must equal it exactly.
        Date inAFewSeconds = new Date((System.currentTimeMillis() / 1000 + 3) * 1000);
        store("Medication", "Metformin", inAFewSeconds, ReminderEntity.RepeatType.DAILY, 41);
        Calendar bedtime = hoursFromNow(1);
        store("Blood Glucose", "Bedtime", bedtime.getTime(), ReminderEntity.RepeatType.DAILY, 42);
        new ReminderAlarmManagement(main).setNextReminderAlarm();
        ScheduledAlarm ringing = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(inAFewSeconds.getTime(), ringing.triggerAtTime);

        // Waits on the real clock until the trigger time has passed, so the reminder is already
        // due when its alarm fires.
        while (System.currentTimeMillis() <= ringing.triggerAtTime) {
            Thread.sleep(50);
        }
        // The alarm's PendingIntent is sent by hand, as the alarm manager would send it at that
        // time.
        ringing.operation.send();
        app.settle();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(41);
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The expanded view is inflated into a FrameLayout so its texts can be read.
        View shown = notification.bigContentView.apply(main, new FrameLayout(main));
        assertEquals("Medication Reminder", text(shown, R.id.titletextView));
        assertEquals("Metformin\n500.0 mg", text(shown, R.id.alarmContent));
        String[] buttons = {"modify", "log", "skip", "snooze"};
        for (int i = 0; i < buttons.length; i++) {
            // The button intents use the request codes that follow the alarm ID: 42 modify, 43
            // log, 44 skip, 45 snooze; FLAG_NO_CREATE returns only a PendingIntent that already
            // exists.
            PendingIntent button = PendingIntent.getBroadcast(main, 41 + 1 + i,
                    new Intent(main, NotificationReceiverHandler.class), PendingIntent.FLAG_NO_CREATE);
            assertEquals(buttons[i], shadowOf(button).getSavedIntent().getStringExtra("do_action"));
        }
        // The count of given medication reminders goes up by one when the alarm rings.
        assertEquals(2f, new AlroRexPreference(main).getTotalMedicineReminderNumber(), 0f);    // one more given

        // armed next: the bedtime check (the Metformin alarm that rang stays in the list of set alarms)
        boolean bedtimeArmed = false;
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // The bedtime alarm is found among all scheduled alarms, because the one that rang
            // stays listed and peekNextScheduledAlarm could return it.
            bedtimeArmed |= alarm.triggerAtTime == bedtime.getTimeInMillis()
                    && shadowOf(alarm.operation).getSavedIntent().getIntExtra("ReceiverID", -1) == 42;
        }
        assertTrue(bedtimeArmed);
    }
}
