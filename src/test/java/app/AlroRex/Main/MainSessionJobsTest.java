/*
 * Follows a signed-in session across sign-out and a later sign-in, and across a restart in another
 * UI language. The reminder test stores and arms a reminder directly. The alarm manager shadow
 * then shows that sign-out cancels it and that signing in again arms it anew. The language test
 * changes Robolectric's qualifiers before launching, then checks that the stored locale, the
 * profile XML and the server's profile all carry the new language.
 */
package app.AlroRex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;
import app.AlroRex.Registration.Introduction.IntroductionActivity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user's session around the main screen: signing out from the drawer, signing in again,
 * and the profile re-upload when the UI language changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSessionJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /**
     * The shadow of the app's AlarmManager, looked up again on each call.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void signOutClearsTheDeviceAndSignInReArmsTheReminders() throws Exception {
        app.registeredAccount("sam@example.org", "pw");
        AlroRexMainActivity main = app.signIn("sam@example.org", "pw");
        // a daily reminder, stored and armed as the reminder screens do
        ReminderEntity reminder = new ReminderEntity();
        reminder.reminderType = "Blood Glucose";
        reminder.reminderContent = "Check your blood glucose";
        reminder.reminderAlarmID = 7;
        reminder.repeatType = ReminderEntity.RepeatType.DAILY;
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        reminder.reminderCalendar = at.getTime();
        AlroRexDBManager db = new AlroRexDBManager(main);
        db.open(new AlroRexPreference(main).getProfileID());
        db.insertReminderRecord(reminder);
        db.close();
        new ReminderAlarmManagement(main).setNextReminderAlarm();
        // Armed directly, so exactly one alarm is scheduled before the sign-out.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // drawer: Sign out
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 7, the last drawer item, signs out.
        drawer.performItemClick(null, 7, 7);
        app.settle();
        // Sign-out cancels every alarm, empties the profile ID and removes the app folder on
        // external storage along with the feature choice file.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("", new AlroRexPreference(main).getProfileID());
        assertFalse(new File(app.externalStorage(), "AlroRex").exists());
        assertFalse(new File(main.getString(R.string.Config_XML_filepath), "features_input.xml").exists());
        assertTrue(main.isFinishing());

        // back at the splash, which now treats the device as new
        AlroRexSplashActivity splash = (AlroRexSplashActivity) app.next(main);
        // With no profile left, the splash goes on to the introduction as for a new device.
        assertTrue(app.next(splash) instanceof IntroductionActivity);

        // signing in again arms the user's reminder again
        app.signIn("sam@example.org", "pw");
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void profileIsUploadedAgainWhenTheLanguageChanges() throws Exception {
        app.registeredAccount("eve@example.org", "pw");
        app.signIn("eve@example.org", "pw");
        assertFalse(ShadowToast.showedToast("Updating Profile Success"));     // English, as stored

        // Switching the qualifiers to French before the next launch makes the UI language differ
        // from the stored one, which triggers the re-upload.
        RuntimeEnvironment.setQualifiers("fr");
        app.next(app.launch());
        assertTrue(ShadowToast.showedToast("Updating Profile Success"));
        // The new language code, 1 here, is stored in preferences and in the profile XML and
        // reaches the server's profile.
        assertEquals(1, new AlroRexPreference(app.context()).getLocale());
        assertEquals(1, new ProfileXMLManager().generateProfileFromXMLFile().language);
        assertTrue(app.serverProfile("eve@example.org", "pw").contains("<Language>1</Language>"));
    }
}
