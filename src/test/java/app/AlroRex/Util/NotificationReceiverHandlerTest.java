package app.AlroRex.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void releaseDatabase() {
        new AlroRexDBManager(context).releaseHelper();
    }

    @Test
    public void takeOnAMedicationReminderCountsTheDoseAndClearsTheNotification() throws Exception {
        AlroRexPreference preference = new AlroRexPreference(context);
        preference.setProfileID("42");

        // a daily medication reminder an hour from now, as the reminder screen stores it
        AlroRexDBManager dbManager = new AlroRexDBManager(context);
        dbManager.open(preference.getProfileID());
        RecordMedicationEntity medication = new RecordMedicationEntity();
        medication.name = "Metformin";
        medication.dose = "500";
        ReminderEntity reminder = new ReminderEntity();
        reminder.reminderType = "Medication";
        reminder.reminderContent = "Metformin";
        reminder.reminderEntityID = dbManager.insertReminderMedicationRecord(medication);
        reminder.reminderAlarmID = 4200;
        reminder.repeatType = ReminderEntity.RepeatType.DAILY;
        reminder.reminderCalendar = new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        dbManager.insertReminderRecord(reminder);
        dbManager.close();

        new ReminderAlarmManagement(context).setNextReminderAlarm();

        // the alarm rings: ReceiverAlarm posts the notification
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notificationManager).getNotification(4200));

        // the notification's Take button
        PendingIntent take = PendingIntent.getBroadcast(context, 4200 + 2,
                new Intent(context, NotificationReceiverHandler.class), PendingIntent.FLAG_NO_CREATE);
        take.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(notificationManager).getNotification(4200));
        // both counters start at 1: one more reminder given and one more dose taken
        assertEquals(2f, preference.getTotalMedicineReminderNumber(), 0f);
        assertEquals(2f, preference.getTakenMedicineReminderNumber(), 0f);
    }
}
