/*
 * Receives the buttons of a reminder notification (built in ReceiverAlarm). The intent carries
 * "do_action" (modify, log, skip, snooze or will_do), "ReceiverID" (the reminder's alarm ID, also
 * the notification ID) and, for modify, log and snooze, "ReminderID" (the ReminderRecord row).
 * Every action clears the notification, which is ongoing and cannot be swiped away.
 * - log: a medication reminder taken counts towards the compliance rate (Taken / Total).
 * - snooze: the reminder rings again in 15 minutes through ReminderAlarmManagement.
 * - modify: opens the medicine record screen filled from the reminder, to log what was taken.
 * - skip, will_do: only clear the notification.
 */
package app.AlroRex.Util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Reminder.ReminderAlarmManagement;
import app.AlroRex.Medication.AlroRexMedicineRecordActivity;

public class NotificationReceiverHandler extends BroadcastReceiver {
	private static final String TAG = "NotificationReceiverHandler";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("do_action");
		int reminderID = intent.getIntExtra("ReminderID", -1);
		int receiverID = intent.getIntExtra("ReceiverID", 0);
		Log.d(TAG, "action: " + action + ", reminder: " + reminderID + ", receiver: " + receiverID);

		// the notification is ongoing, so it goes only when one of its buttons is used
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(receiverID);

		if (action == null)
			return;

		switch (action) {
		case "log":
			if ("Medication".equals(getReminderType(context, reminderID))) {
				AlroRexPreference preference = new AlroRexPreference(context);
				preference.setTakenMedicineReminderNumber(
						preference.getTakenMedicineReminderNumber() + 1);
			}
			break;
		case "snooze":
			new ReminderAlarmManagement(context).snoozeAlarm(reminderID, receiverID);
			break;
		case "modify":
			Intent modifyIntent = new Intent(context, AlroRexMedicineRecordActivity.class);
			modifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			modifyIntent.putExtra("ModifyingReminder", true);
			modifyIntent.putExtra("ModifyingReminderID", reminderID);
			modifyIntent.putExtra("ParentActivity", "Main");
			context.startActivity(modifyIntent);
			break;
		case "skip":
		case "will_do":
			break;
		default:
			Log.e(TAG, "Unknown action " + action);
			break;
		}
	}

	// the type ("Medication", "Blood Glucose", ...) of a stored reminder, or null
	private String getReminderType(Context context, int reminderID) {
		String reminderType = null;
		AlroRexPreference preference = new AlroRexPreference(context);
		AlroRexDBManager dbManager = new AlroRexDBManager(context);
		dbManager.open(preference.getProfileID());
		Cursor csrReminderRecord = dbManager.getReminderRecordByID(reminderID);
		if (csrReminderRecord != null) {
			if (csrReminderRecord.getCount() == 1)
				reminderType = csrReminderRecord.getString(
						csrReminderRecord.getColumnIndexOrThrow("reminderType"));
			csrReminderRecord.close();
		}
		dbManager.close();
		return reminderType;
	}
}
