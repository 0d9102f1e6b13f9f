/*
 * Schedules reminder alarms through AlarmManager from the reminder rows of the current profile.
 * setNextReminderAlarm loads every row and moves daily and weekly reminders to their next
 * occurrence. It then finds the earliest time still ahead of now and arms an alarm for each
 * reminder at that time; ReceiverAlarm calls it again when that alarm fires. setAlarm builds the
 * broadcast for ReceiverAlarm under a request code equal to the reminder's alarm id, which
 * snoozeAlarm reuses to move an alarm 15 minutes ahead and the cancel methods use to remove it.
 * The methods that read the database open it for the current profile and close it before
 * returning.
 */
package app.AlroRex.Main.Reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

// Reminder Alarm Management
public class ReminderAlarmManagement {
	private static final String TAG = "RAM";

	// context and preference
	private Context mCtx = null;
	private AlroRexPreference preference;

	// SQLite data
	private AlroRexDBManager dbManager;

	/**
	 * Holds the entities loaded by setNextReminderAlarm; both of its later loops read from here.
	 */
	private ArrayList<ReminderEntity> allReminderEntities;

	public ReminderAlarmManagement(Context c) {
		mCtx = c;
		preference = new AlroRexPreference(mCtx);
		// Only builds helpers; nothing is read until a method opens the database.
		dbManager = new AlroRexDBManager(mCtx);
		allReminderEntities = new ArrayList<ReminderEntity>();
	}

	// find the next nearest time alarm, then call setAlarm
	public void setNextReminderAlarm() {
		// Opened for the active profile, so only that profile's reminders are read.
		dbManager.open(preference.getProfileID());

		// records of reminder in database (a cursor row)
		// input (all reminder)
		Cursor csrReminderRecords = dbManager.getAllReminderRecords();
		// Walks rows until past the last one, relying on the returned cursor starting at its first
		// row.
		while (csrReminderRecords.isAfterLast() == false) {
			ReminderEntity reminderEntity = new ReminderEntity();
			reminderEntity.reminderID = csrReminderRecords.getInt(csrReminderRecords
					.getColumnIndexOrThrow("_id"));

			reminderEntity.reminderContent = csrReminderRecords.getString(csrReminderRecords
					.getColumnIndexOrThrow("reminderContent"));

			reminderEntity.reminderAlarmID = csrReminderRecords.getInt(csrReminderRecords
					.getColumnIndexOrThrow("reminderAlarmID"));

			reminderEntity.reminderType = csrReminderRecords.getString(csrReminderRecords
					.getColumnIndexOrThrow("reminderType"));

			reminderEntity.reminderEntityID = csrReminderRecords.getInt(csrReminderRecords
					.getColumnIndexOrThrow("reminderEntityID"));

			String uriString = csrReminderRecords.getString(csrReminderRecords
					.getColumnIndexOrThrow("reminderAlarmSound"));
			// The literal "Silent" means no sound and becomes null; any other value is parsed as a
			// sound URI.
			reminderEntity.alarmSound = (uriString.compareTo("Silent") != 0) ? Uri.parse(uriString) : null;

			reminderEntity.alarmTimeout = csrReminderRecords.getInt(csrReminderRecords
					.getColumnIndexOrThrow("reminderAlarmTimeout"));

			int intBoolean = csrReminderRecords.getInt(csrReminderRecords
					.getColumnIndexOrThrow("reminderVibrate"));
			reminderEntity.vibrate = ((intBoolean == 1) ? true : false);

			// Stored as the enum's ordinal, so the order of the RepeatType constants must not
			// change.
			reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecords
					.getInt(csrReminderRecords
							.getColumnIndexOrThrow("reminderRepeatType"))];

			reminderEntity.UUID = csrReminderRecords.getString(csrReminderRecords
					.getColumnIndexOrThrow("uuid"));

			String tempSQLiteTime = csrReminderRecords.getString(csrReminderRecords
					.getColumnIndexOrThrow("reminderDateTime"));

			// A time that fails to parse leaves reminderCalendar null.
			try {
				reminderEntity.reminderCalendar = AlroRexConfiguration
						.parseUTCStringWithoutTimeZone(tempSQLiteTime);
			} catch (ParseException pe) {
				reminderEntity.reminderCalendar = null;
				pe.printStackTrace();
			}

			allReminderEntities.add(reminderEntity);
			csrReminderRecords.moveToNext();
		}
		if (csrReminderRecords != null) {
			csrReminderRecords.close();
		}
		dbManager.close();

		// compare now time and calendar
		Calendar calNow = Calendar.getInstance();
		Calendar calNextAlarm = Calendar.getInstance();
		Calendar calTempAlarm = Calendar.getInstance();
		// Starts at the latest representable time, so the first future reminder found is earlier
		// and replaces it.
		calNextAlarm.setTime(new Date(Long.MAX_VALUE));
		// reminderEntity for each reminder
		for (int i = 0; i < allReminderEntities.size(); i++) {
			// give time to tempAlarm for comparison
			calTempAlarm.setTime(allReminderEntities.get(i).reminderCalendar);
			switch (allReminderEntities.get(i).repeatType) {
			case NEVER:
				break;
			case DAILY:
				// Keeps the reminder's time of day but moves it to today, and to tomorrow if that
				// has passed; an 08:00 reminder checked at 09:30 becomes 08:00 tomorrow.
				calTempAlarm.set(calNow.get(Calendar.YEAR),
						calNow.get(Calendar.MONTH),
						calNow.get(Calendar.DAY_OF_MONTH));
				if (calTempAlarm.before(calNow)) {
					calTempAlarm.add(Calendar.DATE, 1);
				}
				// update reminderEntity's reminder calendar
				allReminderEntities.get(i).reminderCalendar
						.setTime(calTempAlarm.getTimeInMillis());
				break;
			case WEEKLY:
				// Steps whole weeks until not before now, keeping weekday and time; a Monday 08:00
				// reminder three weeks old, checked on a Wednesday, takes four steps and lands on
				// next Monday.
				while (calTempAlarm.before(calNow)) {
					calTempAlarm.add(Calendar.DATE, 7);
				}
				// update reminderEntity's reminder calendar
				allReminderEntities.get(i).reminderCalendar
						.setTime(calTempAlarm.getTimeInMillis());
				break;
			default:
				break;
			}

			// tempAlarm is after the now
			if (calTempAlarm.after(calNow)) {
				if (calTempAlarm.before(calNextAlarm)) {
					calNextAlarm.setTimeInMillis(calTempAlarm.getTimeInMillis());
				}
			}
		}

		// set alarm according to time
		for (int i = 0; i < allReminderEntities.size(); i++) {

			// Every reminder sharing the earliest time gets its own alarm; if nothing lies ahead,
			// calNextAlarm keeps its starting value and nothing is armed.
			if (calNextAlarm.getTimeInMillis() == allReminderEntities.get(i).reminderCalendar
					.getTime()) {
				setAlarm(allReminderEntities.get(i));
			}
		}

	}

	// setup alarm that sends a broadcast message to ReceiverAlarm and wakes up
	// the phone
	private void setAlarm(ReminderEntity reminderEntity) {
		// intent <from, class>
		Intent alarmIntent = new Intent(mCtx, ReceiverAlarm.class);

		// receiverID (alarm id)
		int receiverID = reminderEntity.reminderAlarmID;
		// ReceiverAlarm reads these same extra keys back when the alarm fires.
		alarmIntent.putExtra("ReceiverID", receiverID);
		alarmIntent.putExtra("ReminderID", reminderEntity.reminderID);

		// alarm type & content (with extra)
		alarmIntent.putExtra("AlarmType", reminderEntity.reminderType);

		alarmIntent.putExtra("AlarmDateTime",
				AlroRexConfiguration.timeDF
						.format(reminderEntity.reminderCalendar));

		// Stays "Unknown" for any repeat type not listed below.
		String repeatType = "Unknown";
		switch (reminderEntity.repeatType) {
		case NEVER:
			repeatType = "One Time";
			break;
		case DAILY:
			repeatType = "Daily";
			break;
		case WEEKLY:
			repeatType = "Weekly";
			break;
		default:
			break;
		}
		alarmIntent.putExtra("AlarmRepeatType", repeatType);

		// get select column content
		dbManager.open(preference.getProfileID());
		Cursor csrEntity = null;
		switch (reminderEntity.reminderType) {
		case "Medication": {
			// An entity id of -1 marks a medication reminder with no linked medication record,
			// which gets an error text instead.
			if (reminderEntity.reminderEntityID != -1) {
				csrEntity = dbManager.getReminderMedicationRecordByID(reminderEntity.reminderEntityID);
				// select column content from cursor row
				String medicineName = csrEntity.getString(csrEntity
						.getColumnIndexOrThrow("reminderMedicationName"));
				String medicineDose = csrEntity.getString(csrEntity
						.getColumnIndexOrThrow("reminderMedicationDose"));
				String medicineDoseUnits = csrEntity.getString(csrEntity
						.getColumnIndexOrThrow("reminderMedicationDoseUnits"));
				// Puts the name on one line and the dose with its units on the next, e.g.
				// "Insulin\n10 units".
				alarmIntent.putExtra("AlarmContent", medicineName + "\n"
						+ medicineDose + " " + medicineDoseUnits);
			} else {
				alarmIntent.putExtra("AlarmContent", "Error: Broken Medication Reminder");
			}
			break;
		}
		case "Blood Glucose": {
			alarmIntent.putExtra("AlarmContent", reminderEntity.reminderContent);
			break;
		}
		case "Diet": {
			alarmIntent.putExtra("AlarmContent", reminderEntity.reminderContent);
			break;
		}
		case "Exercise": {
			alarmIntent.putExtra("AlarmContent", reminderEntity.reminderContent);
			break;
		}
		// Other types set no AlarmContent, so ReceiverAlarm posts no notification for them.
		default:
			break;
		}
		if (csrEntity != null) {
			csrEntity.close();
		}
		dbManager.close();

		// activate broadcasting message within its app
		PendingIntent appIntent = PendingIntent.getBroadcast(
				// context
				mCtx,
				// id
				receiverID,
				// intent
				alarmIntent,
				// flag
				PendingIntent.FLAG_UPDATE_CURRENT);

		// time
		Calendar calendarAlarm = Calendar.getInstance();
		calendarAlarm.setTime(reminderEntity.reminderCalendar);

		// set an alarm manager to schedule an alarm
		AlarmManager am = (AlarmManager) mCtx
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first clears any alarm already armed under this request code, the reminder's
		// alarm id, so rescheduling or snoozing replaces it instead of adding one;
		// FLAG_UPDATE_CURRENT has already placed the new extras in that PendingIntent.
		am.cancel(appIntent);

		// From API 19 a plain set may be deferred by the system, so setExact keeps the reminder on
		// time; older versions fire set at the given time.
		if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(
					// param1: type, RTC_WAKEUP wakes up the device at the
					// given wall clock time
					AlarmManager.RTC_WAKEUP,
					// param2: triggerAtMillis
					calendarAlarm.getTimeInMillis(),
					// param3: PendingIntent operation
					appIntent);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(),
					appIntent);
		}
	}

	// reset the alarm after 15 minutes
	public void snoozeAlarm(int reminderID, int receiverID) {
		// call setAlarm next time for 15 minutes
		dbManager.open(preference.getProfileID());
		Cursor csrReminderRecord = dbManager
				.getReminderRecordByID(reminderID);

		// Acts only when the id matches exactly one row. The row's stored time is not used: the
		// entity's time becomes now plus 15 minutes, so a snooze at 10:00 fires at 10:15, and
		// setAlarm replaces whatever alarm is armed under its alarm id.
		if (csrReminderRecord != null && csrReminderRecord.getCount() == 1) {
			ReminderEntity reminderEntity = new ReminderEntity();

			reminderEntity.reminderID = csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("_id"));

			reminderEntity.reminderAlarmID = csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("reminderAlarmID"));

			reminderEntity.reminderContent = csrReminderRecord
					.getString(csrReminderRecord
							.getColumnIndexOrThrow("reminderContent"));

			reminderEntity.reminderType = csrReminderRecord
					.getString(csrReminderRecord
							.getColumnIndexOrThrow("reminderType"));

			reminderEntity.reminderEntityID = csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("reminderEntityID"));

			// alarm sound uri, or none when silent
			String uriString = csrReminderRecord
					.getString(csrReminderRecord
							.getColumnIndexOrThrow("reminderAlarmSound"));
			reminderEntity.alarmSound = (uriString.compareTo("Silent") != 0) ? Uri
					.parse(uriString) : null;

			reminderEntity.alarmTimeout = csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("reminderAlarmTimeout"));

			reminderEntity.vibrate = ((1 == csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("reminderVibrate"))) ? true
					: false);

			// Decoded by ordinal as in setNextReminderAlarm; here it only sets the AlarmRepeatType
			// label, since the snooze time is fixed.
			reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord
					.getInt(csrReminderRecord
							.getColumnIndexOrThrow("reminderRepeatType"))];
			reminderEntity.UUID = csrReminderRecord.getString(csrReminderRecord
					.getColumnIndexOrThrow("uuid"));

			// get current time
			Calendar calendar = Calendar.getInstance();
			// set a new time
			reminderEntity.reminderCalendar.setTime(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(15));

			// use new time to re-create snooze_reminder 
			setAlarm(reminderEntity);
		}
		// Closed whether or not a snooze was armed, before the database itself is closed.
		if (csrReminderRecord != null) {
			csrReminderRecord.close();
		}
		dbManager.close();
	}

	// to cancel alarm by alarm id
	public void cancelAlarmByAlarmID(int alarmID) {
		// intent matching the one used when the alarm was created
		PendingIntent appIntent = PendingIntent.getBroadcast(
				// context
				mCtx,
				// request code
				alarmID,
				// intent
				new Intent(mCtx, ReceiverAlarm.class),
				// flag
				PendingIntent.FLAG_UPDATE_CURRENT);

		// cancel the alarm
		AlarmManager am = (AlarmManager) mCtx
				.getSystemService(Context.ALARM_SERVICE);
		// Matches the PendingIntent made by setAlarm because the component and request code agree;
		// extras take no part in that comparison.
		am.cancel(appIntent);
	}

	// cancel the alarms of all reminder records for current user
	public void cancelAllRemindersForCurrentUser() {
		// get all reminder records which matched profile id
		dbManager.open(preference.getProfileID());
		Cursor csrReminderRecords = dbManager.getAllReminderRecords();

		// Cancels by each row's alarm id; the rows stay in the database and no new alarm is armed.
		while (csrReminderRecords.isAfterLast() == false) {
			cancelAlarmByAlarmID(csrReminderRecords
					.getInt(csrReminderRecords
							.getColumnIndexOrThrow("reminderAlarmID")));
			csrReminderRecords.moveToNext();
		}

		if (csrReminderRecords != null) {
			csrReminderRecords.close();
		}
		dbManager.close();
	}
}
