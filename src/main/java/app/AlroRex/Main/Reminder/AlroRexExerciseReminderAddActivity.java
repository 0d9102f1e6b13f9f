/*
 * Lets the user add or edit a single exercise reminder by picking a time of day. In edit mode,
 * onCreate loads the stored row and seeds both the shared calendar and initialReminder; without
 * the edit flag, initialReminder holds only the starting time. The time picker writes into that
 * calendar. Save, back and home all rebuild currentReminder from it through
 * assembleExerciseReminderEntityForStorageAndUploading. Saving appends the entity to the upload
 * XML file, writes the database, reschedules alarms and returns to the main activity, and deleting
 * does the same cleanup for a removed row.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ReminderRecordXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexExerciseReminderAddActivity extends Activity	{
	
	/**
	 * Used as both content and type of every reminder built here, so a loaded reminder compares
	 * equal only if its stored content and type are this exact text.
	 */
	private static final String REMINDER_TYPE_EXERCISE = "Exercise";
	
	private String						reminderContent		= "";
	private Calendar 					calendar;
	/**
	 * Set from the "UpdatingReminder" extra; it picks the menu, whether the row is updated or
	 * inserted, and how changes are detected.
	 */
	private boolean 					mUpdatingReminder;
	private int 						mUpdatingReminderID;
	/**
	 * Keeps the loaded reminder's alarm ID so an edit reuses it and the old alarm can be
	 * cancelled.
	 */
	private int 						mUpdatingReminderAlarmID;
	/**
	 * Empty until a reminder is loaded; assembly replaces an empty UUID with a random one.
	 */
	private String 						updateUUID = "";
	
	private ReminderRecordXMLManager	reminderRecordXMLManager;
	private AlroRexPreference 		preference;
	private AlroRexDBManager			dbManager;
	/**
	 * Nothing here changes this, so every reminder built here gets the DAILY repeat type.
	 */
	private boolean			mRepeatDaily		= true;
	/**
	 * Passed as "LastSelected" when returning, so the main activity can reopen on that tab.
	 */
	private int				parentMainActivityTabIndex	= 3;
	
	private ReminderEntity 		currentReminder;
	private ReminderEntity      initialReminder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_reminder_exercise_add_layout);
		
		// Defaults to add mode when the intent carries no extras.
		mUpdatingReminder = false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			mUpdatingReminder = extras.getBoolean("UpdatingReminder");
			mUpdatingReminderID = extras.getInt("UpdatingReminderID");
		}
		
		reminderRecordXMLManager = new ReminderRecordXMLManager(AlroRexExerciseReminderAddActivity.this);
		preference = new AlroRexPreference(AlroRexExerciseReminderAddActivity.this);
		dbManager = new AlroRexDBManager(AlroRexExerciseReminderAddActivity.this);
		
		calendar = Calendar.getInstance();
		// Zeroing seconds keeps the saved time on the minute the picker shows.
		calendar.set(Calendar.SECOND, 0);
		
		if(mUpdatingReminder){
			dbManager.open(preference.getProfileID());
			Cursor csrReminderRecord = dbManager.getReminderRecordByID(mUpdatingReminderID);
			// Only an ID that matches exactly one row is loaded; otherwise the fields keep their
			// defaults.
			if (csrReminderRecord != null && csrReminderRecord.getCount() == 1) {
				ReminderEntity reminderEntity = new ReminderEntity();
				reminderEntity.reminderID = mUpdatingReminderID;
				reminderEntity.reminderContent = csrReminderRecord.getString(csrReminderRecord
						.getColumnIndexOrThrow("reminderContent"));

				reminderEntity.reminderAlarmID = csrReminderRecord.getInt(csrReminderRecord
						.getColumnIndexOrThrow("reminderAlarmID"));

				reminderEntity.reminderType = csrReminderRecord.getString(csrReminderRecord
						.getColumnIndexOrThrow("reminderType"));
				
				// The stored integer is used as an ordinal, so it must be a valid index into
				// RepeatType.values().
				reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord
				    						.getInt(csrReminderRecord.getColumnIndexOrThrow(
				    								"reminderRepeatType"))];
				reminderEntity.UUID = csrReminderRecord.getString(csrReminderRecord
											.getColumnIndexOrThrow("uuid"));
				// The stored date-time string holds no time zone; if it cannot be parsed the
				// calendar is left null and the error is only printed.
				try {
					reminderEntity.reminderCalendar = AlroRexConfiguration
							.parseUTCStringWithoutTimeZone(csrReminderRecord.getString(csrReminderRecord
									.getColumnIndexOrThrow("reminderDateTime")));
				} catch (ParseException pe) {
					reminderEntity.reminderCalendar = null;
					pe.printStackTrace();
				}
				
				calendar.setTime(reminderEntity.reminderCalendar);
				updateUUID = reminderEntity.UUID;
				reminderContent = reminderEntity.reminderContent;
				mUpdatingReminderAlarmID = reminderEntity.reminderAlarmID;
				
				initialReminder = new ReminderEntity();
				initialReminder = reminderEntity;
			}
			// The cursor and database are closed before any UI is built, whether or not a row was
			// found.
			if (csrReminderRecord != null)	csrReminderRecord.close();
			dbManager.close();
		}else{
			// In add mode, only the starting time is recorded, and askToSaveChanges compares only
			// that time.
			initialReminder = new ReminderEntity();
			initialReminder.reminderCalendar = calendar.getTime();
		}
		
		TimePicker reminderTimePicker = (TimePicker) findViewById(R.id.reminderTimePicker);
		
		// In add mode the picker keeps its own default, and calendar changes only once the user
		// moves it.
		if(mUpdatingReminder){
			reminderTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}
		
		// Each picker change goes straight into the shared calendar that assembly later reads.
		reminderTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});
	}
	
	@Override
	public void onBackPressed()	{
		askToSaveChanges();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				askToSaveChanges();
				result = true;
				break;
			
			case R.id.action_add:
			case R.id.action_update_reminder:
				saveReminder();
				result = true;
				break;
			
			case R.id.action_remove_reminder:
				deleteReminderConfirm();
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Starts the main activity instead of just finishing, then plays the leave animation.
	 */
	private void exit(){
		Intent homeScreen = new Intent(AlroRexExerciseReminderAddActivity.this, AlroRexMainActivity.class);
		homeScreen.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(homeScreen);
		AlroRexConfiguration.activityAnimationLeave(AlroRexExerciseReminderAddActivity.this);
		finish();
	}
	
	/**
	 * Builds a fresh entity on each call, so save and back both see the picker's latest time.
	 */
	private void assembleExerciseReminderEntityForStorageAndUploading(){
		currentReminder = new ReminderEntity();
		
		currentReminder.reminderCalendar = calendar.getTime();
		currentReminder.reminderContent = REMINDER_TYPE_EXERCISE;
		currentReminder.reminderType = REMINDER_TYPE_EXERCISE;
		currentReminder.repeatType = mRepeatDaily ? ReminderEntity.RepeatType.DAILY : ReminderEntity.RepeatType.NEVER;
		
		if(mUpdatingReminder){
			currentReminder.UUID = updateUUID;
			currentReminder.reminderAlarmID = mUpdatingReminderAlarmID;
		}else{
			// New alarm IDs are random in 0 to 99999; for example a random value of 0.123456 gives
			// 12345.
			currentReminder.reminderAlarmID = (int)(Math.random()*100000);
		}
		
		if(currentReminder.UUID.equals("")){
			currentReminder.UUID = UUID.randomUUID().toString();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Edit mode inflates the menu with update and remove actions; add mode inflates the
		// profile menu with the add action.
		if(mUpdatingReminder){
			inflater.inflate(R.menu.menu_reminder_update, menu);
		}else{
			inflater.inflate(R.menu.menu_profile, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Steps run in order: XML upload file, database insert or update, alarm rescheduling, then
	 * exit.
	 */
	private void saveReminder()	{
		assembleExerciseReminderEntityForStorageAndUploading();
		
		// A failed XML append is only printed, and the database write still goes ahead.
		try {
			reminderRecordXMLManager.appendGenericReminderEntityToUploadingFile(currentReminder);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		// An edit updates the row by its original ID; a new reminder is inserted.
		dbManager.open(preference.getProfileID());
		if(mUpdatingReminder){
			dbManager.updateReminderRecord(mUpdatingReminderID, currentReminder);
		}else{
			dbManager.insertReminderRecord(currentReminder);
		}
		
		dbManager.close();
		
		// Runs after the database is closed, cancelling the alarm under the kept alarm ID and then
		// setting the next reminder alarm.
		ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexExerciseReminderAddActivity.this);
		am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
		am.setNextReminderAlarm();
		
		exit();
	}
	
	/**
	 * Leaves at once when nothing changed; otherwise it asks whether to save before leaving.
	 */
	private void askToSaveChanges() {
		assembleExerciseReminderEntityForStorageAndUploading();
		
		boolean reminderNotchange = false;
		// Edit mode compares every field; if either entity is null the reminder counts as changed
		// and the dialog is shown.
		if (mUpdatingReminder) {
			if (currentReminder != null && initialReminder != null) {
				if (currentReminder.reminderContent.equals(initialReminder.reminderContent)
						&& currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar)
						&& currentReminder.reminderAlarmID == initialReminder.reminderAlarmID
						&& currentReminder.reminderType.equals(initialReminder.reminderType)
						&& currentReminder.repeatType.equals(initialReminder.repeatType)
						&& currentReminder.UUID.equals(initialReminder.UUID)) {
					reminderNotchange = true;
				}
				else	reminderNotchange = false;
			}
		}
		else{
			// Opening at 9:15 and picking 9:30 makes the two times differ, so the save dialog
			// appears; leaving the picker alone exits without asking.
			reminderNotchange = initialReminder.reminderCalendar.equals(currentReminder.reminderCalendar);
		}
		
		if (reminderNotchange) {
			exit();
		}
		else{
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(AlroRexExerciseReminderAddActivity.this);
			View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			((TextView) view.findViewById(R.id.textViewTitleDialog)).setText(R.string.changeWarningTitle);
			((TextView) view.findViewById(R.id.textViewContentDialog)).setText(R.string.changeWarningMsg);
			dlgBuilder.setView(view);
			// Saving runs the same path as the save menu action.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					saveReminder();
				}
			});
			// Cancel discards the picked time and returns without writing anything.
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
			});
			dlgBuilder.show();
		}
	}
	
	/**
	 * Uses the ID and alarm ID loaded in onCreate, so it applies to reminders opened for editing.
	 */
	private void deleteReminderConfirm(){
		// Create dialog to confirm deletion of reminder
		AlertDialog.Builder DialogDeleteReminderConfirm = new AlertDialog.Builder(AlroRexExerciseReminderAddActivity.this);
		
		DialogDeleteReminderConfirm.setTitle(R.string.deleteReminderTitle);
		DialogDeleteReminderConfirm.setMessage(R.string.deleteConfirmBody);
		DialogDeleteReminderConfirm.setCancelable(true);
		// Deletes the row, cancels its alarm and sets the next alarm before exiting.
		DialogDeleteReminderConfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dbManager.open(preference.getProfileID());
				dbManager.deleteReminderRecordByID(mUpdatingReminderID);
				dbManager.close();
				ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexExerciseReminderAddActivity.this);
				am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
				am.setNextReminderAlarm();
				exit();
			}
		});
		// Declining only closes the dialog and leaves the user in the editor.
		DialogDeleteReminderConfirm.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		DialogDeleteReminderConfirm.show();
	}
}
