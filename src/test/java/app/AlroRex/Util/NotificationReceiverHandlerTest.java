/*
 * Each test stores a reminder for profile 42, arms the next reminder alarm and fires its
 * PendingIntent, so that a notification is posted under the alarm ID. It then sends the
 * PendingIntent of one notification button to NotificationReceiverHandler. Every tap must clear
 * the notification. Each test then checks one effect: the medicine counters in preferences, a new
 * alarm fifteen minutes on, or the medicine record screen opened with the reminder's values.
 */
package app.AlroRex.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;
import app.AlroRex.Medication.AlroRexMedicineRecordActivity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The buttons of a reminder notification: take, skip, snooze, modify, will do. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverHandlerTest {
    @Rule
    public AppFixture app = new AppFixture();

    private Context context;
    private AlroRexPreference preference;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;
    /**
     * Counts reminders stored in the current test; each one is set one minute earlier than the one
     * before (now + 60 min, then + 59 min, …). That way the newest is the earliest and the one
     * setNextReminderAlarm arms.
     */
    private int rung;

    @Before
    public void setUp() {
        context = app.context();
        preference = new AlroRexPreference(context);
        // Every reminder and medication row is stored and read under this profile ID; no sign-in
        // takes place here.
        preference.setProfileID("42");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * A daily reminder about an hour from now (each one a minute before the ones rung already, so that
     * it is the one armed next), stored as the reminder screens store it (a medication one with
     * its dose), armed, and its alarm rung: ReceiverAlarm posts the notification. Returns the reminder's row ID.
     */
    private int ring(String type, String content, int alarmID) throws Exception {
        AlroRexDBManager dbManager = new AlroRexDBManager(context);
        dbManager.open(preference.getProfileID());
        ReminderEntity reminder = new ReminderEntity();
        reminder.reminderType = type;
        reminder.reminderContent = content;
        // Only medication reminders get a medication row; its returned ID goes into
        // reminderEntityID, which links the reminder to its name, dose "500" and unit "mg".
        if (type.equals("Medication")) {
            RecordMedicationEntity medication = new RecordMedicationEntity();
            medication.name = content;
            medication.dose = "500";
            medication.doseUnits = "mg";
            medication.ID = "med_metformin";
            medication.type = "1";
            reminder.reminderEntityID = dbManager.insertReminderMedicationRecord(medication);
        }
        reminder.reminderAlarmID = alarmID;
        reminder.repeatType = ReminderEntity.RepeatType.DAILY;
        reminder.reminderCalendar = new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
                - TimeUnit.MINUTES.toMillis(rung++));
        // The row ID comes back as a long and is narrowed to int, the type the modify intent's
        // extra is compared with.
        int reminderID = (int) dbManager.insertReminderRecord(reminder);
        dbManager.close();

        new ReminderAlarmManagement(context).setNextReminderAlarm();
        // Only the scheduled alarm whose saved intent carries ReceiverID equal to alarmID is
        // fired; an alarm of any other reminder is left alone.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("ReceiverID", -1) == alarmID) {
                alarm.operation.send();
            }
        }
        app.settle();
        // Firing the alarm must have posted a notification whose ID is the alarm ID.
        assertNotNull(shadowOf(notificationManager).getNotification(alarmID));
        return reminderID;
    }

    /** Taps a button of the notification: the PendingIntent ReceiverAlarm gave it (request code alarm ID + n). */
    private void tap(int alarmID, int button) throws Exception {
        // FLAG_NO_CREATE only fetches an existing PendingIntent. If none was made for request code
        // alarmID + button, it returns null and send throws. The buttons here are 1 modify, 2
        // take, 3 skip and 4 snooze.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmID + button,
                new Intent(context, NotificationReceiverHandler.class), PendingIntent.FLAG_NO_CREATE);
        pendingIntent.send();
        app.settle();
        assertNull(shadowOf(notificationManager).getNotification(alarmID));
    }

    @Test
    public void takeOnAMedicationReminderCountsTheDoseAndClearsTheNotification() throws Exception {
        ring("Medication", "Metformin", 4200);
        tap(4200, 2);       // Take

        // both counters start at 1: one more reminder given and one more dose taken
        assertEquals(2f, preference.getTotalMedicineReminderNumber(), 0f);
        // Take on a medication reminder raises the taken counter from 1 to 2 as well as the total.
        assertEquals(2f, preference.getTakenMedicineReminderNumber(), 0f);
    }

    @Test
    public void skipWillDoAndTakeOnOtherRemindersOnlyClearTheNotification() throws Exception {
        ring("Medication", "Metformin", 4300);
        tap(4300, 3);       // Skip
        ring("Exercise", "Exercise", 4400);
        tap(4400, 2);       // Take on an exercise reminder: "will do"
        ring("Blood Glucose", "Bedtime", 4500);
        tap(4500, 2);       // Take on a blood glucose reminder: "log"

        // Only the medication Skip counts as a reminder given (1 → 2). Take on the exercise and
        // glucose reminders leaves both counters unchanged, so the taken count stays at 1.
        assertEquals(2f, preference.getTotalMedicineReminderNumber(), 0f);
        assertEquals(1f, preference.getTakenMedicineReminderNumber(), 0f);
    }

    @Test
    public void snoozeRingsTheReminderAgainInFifteenMinutes() throws Exception {
        ring("Medication", "Metformin", 4600);
        // Read before the tap, so it is the lower bound for when the snooze started; the upper
        // bound is read after the tap.
        long tapped = System.currentTimeMillis();
        tap(4600, 4);       // Snooze

        ScheduledAlarm again = null;
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("ReceiverID", -1) == 4600) {
                // Exactly one alarm may carry this reminder's ID; a second match fails here.
                assertNull("one alarm for the reminder", again);
                again = alarm;
            }
        }
        long fifteenMinutes = TimeUnit.MINUTES.toMillis(15);
        // The lower bound allows one second less than fifteen minutes after the tap time.
        assertTrue(again.triggerAtTime >= tapped + fifteenMinutes - 1000
                && again.triggerAtTime <= System.currentTimeMillis() + fifteenMinutes);
        // The snoozed alarm's text is the medication name, a newline, then the dose and its unit.
        assertEquals("Metformin\n500 mg", shadowOf(again.operation).getSavedIntent().getStringExtra("AlarmContent"));
    }

    @Test
    public void modifyOpensTheMedicineRecordFilledFromTheReminder() throws Exception {
        int reminderID = ring("Medication", "Metformin", 4700);
        tap(4700, 1);       // Modify

        // Modify starts the activity from the application context, so the intent is read from the
        // application, not from an activity.
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(AlroRexMedicineRecordActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the row ID that ring returned, so the screen can load that reminder.
        assertEquals(reminderID, opened.getIntExtra("ModifyingReminderID", -1));
        AlroRexMedicineRecordActivity record = Robolectric.buildActivity(AlroRexMedicineRecordActivity.class, opened)
                .setup().get();
        // Settling lets the record screen finish loading the reminder before its fields are read.
        app.settle();
        assertEquals("Metformin", ((TextView) record.findViewById(R.id.medicineNameEdit)).getText().toString());
        assertEquals("500", ((EditText) record.findViewById(R.id.medicineDosageEdit)).getText().toString());
    }
}
