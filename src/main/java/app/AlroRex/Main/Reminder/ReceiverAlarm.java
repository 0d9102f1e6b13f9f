/*
 * Handles a fired reminder alarm. It copies the reminder details from the broadcast into fields
 * and counts Medication alarms towards the compliance total. When both type and content are
 * present it posts a notification, then asks ReminderAlarmManagement to schedule the next
 * reminder. Each notification button carries a broadcast to NotificationReceiverHandler whose
 * do_action extra names the chosen action, plus the ids needed to act on it. sendNotification
 * reads the fields filled by onReceive, so it must only run after them.
 */
package app.AlroRex.Main.Reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Util.NotificationReceiverHandler;

import com.AlroRex.GlucoGuideplus.R;

// receive data when reminder is triggered
public class ReceiverAlarm extends BroadcastReceiver {
	private static final String TAG = "ReceiverAlarm";

	// from intent
	private int reminderID;
	/**
	 * Alarm id of the reminder; it also serves as the notification id and as the base of the
	 * button request codes.
	 */
	private int receiverID;
	private String AlarmType;
	private String AlarmContent;
	private String AlarmDateTime;
	private String AlarmRepeatType;

	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// get notification content information from intent
		reminderID = intent.getIntExtra("ReminderID", -1);
		// Defaults to 0 when absent, unlike ReminderID, which defaults to -1.
		receiverID = intent.getIntExtra("ReceiverID", 0);
		AlarmType = intent.getStringExtra("AlarmType");
		AlarmContent = intent.getStringExtra("AlarmContent");
		AlarmDateTime = intent.getStringExtra("AlarmDateTime");
		AlarmRepeatType = intent.getStringExtra("AlarmRepeatType");
		
		// Counted on every Medication alarm, before and whether or not a notification is posted;
		// the list adapter divides the taken count by this total.
		if ("Medication".equals(AlarmType)) {
			AlroRexPreference preference = new AlroRexPreference(context);
			float medicineReminderNumber = preference.getTotalMedicineReminderNumber();
			medicineReminderNumber = medicineReminderNumber +1;
			preference.setTotalMedicineReminderNumber(medicineReminderNumber);
		}

		// ReminderAlarmManagement sets no AlarmContent for unlisted reminder types, so those
		// alarms post nothing but still reschedule; the check also keeps the string switch in
		// sendNotification from getting a null type.
		if ((AlarmType != null) && (AlarmContent != null)) {
			sendNotification(context);
		}

		// to set next alarm
		ReminderAlarmManagement am = new ReminderAlarmManagement(context);
		// Runs after every alarm, with or without a notification, so the next nearest reminder
		// gets armed and the chain of alarms continues.
		am.setNextReminderAlarm();
	}

	// To draw notification page contents
	private void sendNotification(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);

		RemoteViews bigView;

		Intent reminderModifyIntent = new Intent(context,
				NotificationReceiverHandler.class);
		reminderModifyIntent.putExtra("do_action", "modify");
		reminderModifyIntent.putExtra("ReminderID", reminderID);
		reminderModifyIntent.putExtra("ReceiverID", receiverID);

		Intent reminderLogIntent = new Intent(context,
				NotificationReceiverHandler.class);
		reminderLogIntent.putExtra("do_action", "log");
		reminderLogIntent.putExtra("ReminderID", reminderID);
		reminderLogIntent.putExtra("ReceiverID", receiverID);

		Intent reminderSkipIntent = new Intent(context,
				NotificationReceiverHandler.class);
		reminderSkipIntent.putExtra("do_action", "skip");
		// The skip and will_do intents carry no ReminderID, so the handler gets only the alarm id
		// for those actions.
		reminderSkipIntent.putExtra("ReceiverID", receiverID);

		Intent reminderSnoozeIntent = new Intent(context,
				NotificationReceiverHandler.class);
		reminderSnoozeIntent.putExtra("do_action", "snooze");
		reminderSnoozeIntent.putExtra("ReminderID", reminderID);
		reminderSnoozeIntent.putExtra("ReceiverID", receiverID);

		Intent reminderWillDoIntent = new Intent(context,
				NotificationReceiverHandler.class);
		reminderWillDoIntent.putExtra("do_action", "will_do");
		reminderWillDoIntent.putExtra("ReceiverID", receiverID);

		// Medication adds a modify button, Exercise sends will_do from its take button, and any
		// other type uses the general layout with log, skip and snooze.
		switch (AlarmType) {
		case "Medication": {
			bigView = new RemoteViews(context.getPackageName(),
					R.layout.medication_notification_layout);

			// Each button uses its own request code offset from receiverID, because PendingIntents
			// with the same component and request code count as one whatever their extras, and
			// FLAG_UPDATE_CURRENT would overwrite the earlier one; receiverID 100 gives 101
			// modify, 102 log, 103 skip and 104 snooze.
			PendingIntent reminderModifyPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 1,
							reminderModifyIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderModifyButton,
					reminderModifyPendingIntent);

			PendingIntent reminderLogPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 2, reminderLogIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderTakeButton,
					reminderLogPendingIntent);

			PendingIntent reminderSkipPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 3, reminderSkipIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSkipButton,
					reminderSkipPendingIntent);

			PendingIntent reminderSnoozePendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 4,
							reminderSnoozeIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSnoozeButton,
					reminderSnoozePendingIntent);

			break;
		}
		case "Exercise": {
			bigView = new RemoteViews(context.getPackageName(),
					R.layout.exercise_notification_layout);

			// Takes offset 2 like the log button of the other types, but carries the will_do
			// action.
			PendingIntent reminderLogPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 2,
							reminderWillDoIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderTakeButton,
					reminderLogPendingIntent);

			PendingIntent reminderSkipPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 3, reminderSkipIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSkipButton,
					reminderSkipPendingIntent);

			PendingIntent reminderSnoozePendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 4,
							reminderSnoozeIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSnoozeButton,
					reminderSnoozePendingIntent);

			break;
		}
		default: {
			bigView = new RemoteViews(context.getPackageName(),
					R.layout.general_notification_layout);

			PendingIntent reminderLogPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 2, reminderLogIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderTakeButton,
					reminderLogPendingIntent);

			PendingIntent reminderSkipPendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 3, reminderSkipIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSkipButton,
					reminderSkipPendingIntent);

			PendingIntent reminderSnoozePendingIntent = PendingIntent
					.getBroadcast(context, receiverID + 4,
							reminderSnoozeIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			bigView.setOnClickPendingIntent(R.id.reminderSnoozeButton,
					reminderSnoozePendingIntent);

			break;
		}
		}

		// Title is built from the type, e.g. "Exercise Reminder".
		bigView.setTextViewText(R.id.titletextView, AlarmType + " Reminder");
		bigView.setTextViewText(R.id.alarmContent, AlarmContent);

		// Ongoing keeps the notification from being swiped away, while auto-cancel removes it once
		// its content is tapped.
		Notification notif = new Notification.Builder(context)
				.setContent(bigView).setSmallIcon(R.drawable.ic_notification)
				.setAutoCancel(true).setOngoing(true)
				// use all default sound, vibration and light settings
				.setDefaults(Notification.DEFAULT_ALL).build();
		// Setting bigContentView as well makes the expanded notification show the same custom view
		// with its buttons.
		notif.bigContentView = bigView;

		// Posted under receiverID, so a later alarm with the same id replaces this notification
		// rather than adding a second one.
		notificationManager.notify(receiverID, notif);

		// request a wake lock to wake up phone when the trigger is on
		AlarmWakeLock.acquireWakeLock(context);

		AlarmWakeLock.relaseWakeLock();

	}

	// To set a dialog to show all the details of notification
	private void showReminderDialog(Context context, CharSequence sAlarmType,
			CharSequence sAlarmContent) {
		Intent alarmIntent = new Intent(Intent.ACTION_MAIN);
		alarmIntent.setClass(context, ReminderDialog.class);
		// NEW_TASK is needed to start an activity from a context that is not an activity, such as
		// the one a receiver gets.
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alarmIntent.putExtra("AlarmType", sAlarmType);
		alarmIntent.putExtra("AlarmContent", sAlarmContent);

		context.startActivity(alarmIntent);
	}

}
