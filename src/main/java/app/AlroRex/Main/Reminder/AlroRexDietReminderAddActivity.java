/*
 * Screen for creating or editing a diet reminder. When launched with the "UpdatingReminder" extra
 * it loads that record from the profile's database, fills the label field, time picker and repeat
 * checkbox, and keeps a snapshot in initialReminder. Widget listeners copy edits into the calendar
 * and mRepeatDaily fields, and assembleDietReminderEntityForStorageAndUploading turns those fields
 * into currentReminder. Back and home compare currentReminder with the snapshot, then either leave
 * or ask whether to save. Saving or deleting writes the database, reschedules alarms through
 * ReminderAlarmManagement and returns to the main activity.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the label dialog's callback so that a chosen meal type can be written into the label
 * field.
 */
public class AlroRexDietReminderAddActivity
		extends
		Activity
		implements
		AlroRexReminderLabelPlainTextFragmentDialog.OnReminderLabelSelectedInteraction {
	private AlertDialog onFinishAlert;

	/**
	 * Database row id taken from the intent extras; it is only read when mUpdatingReminder is
	 * true.
	 */
	private int mUpdatingReminderID;
	/**
	 * Alarm id of the stored reminder. It is set only when an existing record loads, and save and
	 * delete pass it to cancelAlarmByAlarmID.
	 */
	private int mUpdatingReminderAlarmID;
	private boolean mUpdatingReminder;
	private String reminderContent = "";
	private String updateUUID = "";
	/**
	 * Shared by the time picker listener and the entity builder; it is the only place the chosen
	 * hour and minute are kept.
	 */
	private Calendar calendar;
	private boolean mRepeatDaily = true ;
    private final static String REMINDER_TYPE_DIET = "Diet";
	/**
	 * Passed to the main activity as the "LastSelected" extra when this screen exits.
	 */
	private int parentMainActivityTabIndex = 3;
	private EditText edtDietType;
	private AlroRexPreference preference;
	private AlroRexDBManager dbManager;
	private ReminderEntity currentReminder;
	private ReminderRecordXMLManager reminderRecordXMLManager;
	private ReminderEntity initialReminder;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdatingReminder = false;
		setContentView(R.layout.gg_reminder_diet_add_layout);	
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mUpdatingReminder = extra.getBoolean("UpdatingReminder");
			mUpdatingReminderID = extra.getInt("UpdatingReminderID");
		}

		reminderRecordXMLManager = new ReminderRecordXMLManager(this);
		preference = new AlroRexPreference(this);		
		dbManager = new AlroRexDBManager(this);
		
		calendar = Calendar.getInstance();
		// Seconds are cleared so a time set on the picker falls on the minute; milliseconds are
		// left as they are.
		calendar.set(Calendar.SECOND, 0);
				
		//----------------------- INITIALIZE DATA -----------------------------
		if (mUpdatingReminder) {				
			dbManager.open(preference.getProfileID());
			Cursor csrReminderRecord = dbManager
					.getReminderRecordByID(mUpdatingReminderID);
			
			// A record is loaded only when exactly one row matches; otherwise the fields keep
			// their defaults and initialReminder stays null.
			if (csrReminderRecord != null && csrReminderRecord.getCount() == 1) {
				ReminderEntity reminderEntity = new ReminderEntity();		
				reminderEntity.reminderID = mUpdatingReminderID;
				reminderEntity.reminderContent = csrReminderRecord
						.getString(csrReminderRecord
								.getColumnIndexOrThrow("reminderContent"));
				reminderEntity.reminderAlarmID = csrReminderRecord
						.getInt(csrReminderRecord
								.getColumnIndexOrThrow("reminderAlarmID"));
				reminderEntity.reminderType = csrReminderRecord
						.getString(csrReminderRecord
								.getColumnIndexOrThrow("reminderType"));
				// The repeat type is stored as an enum ordinal, so the column value must lie
				// within RepeatType.values() or the index throws.
				reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord.getInt(csrReminderRecord
						.getColumnIndexOrThrow("reminderRepeatType"))];
				reminderEntity.UUID = csrReminderRecord
						.getString(csrReminderRecord
								.getColumnIndexOrThrow("uuid"));
				try {
					reminderEntity.reminderCalendar = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrReminderRecord
									.getString(csrReminderRecord
											.getColumnIndexOrThrow("reminderDateTime")));
				} catch (ParseException pe) {
					reminderEntity.reminderCalendar = null;
					pe.printStackTrace();
				}
				
				calendar.setTime(reminderEntity.reminderCalendar);					
				updateUUID = reminderEntity.UUID;
				reminderContent = reminderEntity.reminderContent;
				mUpdatingReminderAlarmID = reminderEntity.reminderAlarmID;
				mRepeatDaily = reminderEntity.repeatType == ReminderEntity.RepeatType.DAILY;
				
				
				// The snapshot is the loaded entity itself; askToSaveChanges compares against it
				// to detect edits.
				initialReminder = new ReminderEntity();
				initialReminder = reminderEntity;			
				
			}
			// The cursor is closed before the database so the connection is released after every
			// load attempt, found or not.
			if (csrReminderRecord != null) csrReminderRecord.close();
			dbManager.close();
		}		
		else
		{
			//WHEN CREATING A NEW REMINDER, we want to save the default case scenario to initialReminder as well.
			initialReminder = new ReminderEntity();
			// In create mode the snapshot holds the opening time and the default repeat flag, so
			// leaving without touching the picker or checkbox counts as unchanged for those
			// fields.
			initialReminder.reminderCalendar = calendar.getTime();
			initialReminder.repeatType = mRepeatDaily?ReminderEntity.RepeatType.DAILY:ReminderEntity.RepeatType.NEVER;
		}
		
		
		edtDietType = (EditText) findViewById(R.id.dietTypeEdit);
		TimePicker reminderTimePicker = (TimePicker) findViewById(R.id.reminderTimePicker);
		
		CheckBox ckRepeatDaily = (CheckBox) findViewById(R.id.ckRepeatDaily);					
		
		// Widgets are filled only in update mode, and before the listeners below are attached, so
		// filling them does not fire those listeners.
		if (mUpdatingReminder) {			
			edtDietType.setText(reminderContent);
			reminderTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));	
			ckRepeatDaily.setChecked(mRepeatDaily);
		}			
		
		ckRepeatDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mRepeatDaily = isChecked;
			}
		});
		
		reminderTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
					}
				});
		
		// Tapping the label field opens a picker built from the mealTypes array; the chosen value
		// comes back through OnReminderLabelSelectedInteraction.
		edtDietType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Show the label picker in our own back-stack transaction.
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				
				// Adding the transaction to the back stack lets Back close the dialog before it
				// reaches onBackPressed.
				ft.addToBackStack(null);

				String tag = "Diet Type";
				String[] mealTypes = getResources().getStringArray(R.array.mealTypes);
				
				// Create and show the dialog.
				AlroRexReminderLabelPlainTextFragmentDialog newFragment = AlroRexReminderLabelPlainTextFragmentDialog.newInstance(tag, mealTypes);
				newFragment.show(ft, tag);
			}
		});
	}

	/**
	 * Back runs the unsaved-changes check instead of finishing at once.
	 */
	@Override
	public void onBackPressed() {
		askToSaveChanges();
	}
	
	/**
	 * Rebuilds currentReminder from the widget-backed fields on every call. An update keeps the
	 * stored UUID and alarm id. A new reminder gets an alarm id from 0 to 99999, for example
	 * Math.random() 0.123456 gives 12345.
	 */
	private void assembleDietReminderEntityForStorageAndUploading() {
		currentReminder = new ReminderEntity();
		currentReminder.reminderCalendar = calendar.getTime();
		currentReminder.reminderContent = edtDietType.getText().toString();
		currentReminder.reminderType = REMINDER_TYPE_DIET;
		currentReminder.repeatType = mRepeatDaily?ReminderEntity.RepeatType.DAILY:ReminderEntity.RepeatType.NEVER;
		if (mUpdatingReminder) {
			currentReminder.UUID = updateUUID;
			currentReminder.reminderAlarmID = mUpdatingReminderAlarmID;
		} else {
			currentReminder.reminderAlarmID = (int) (Math.random() * 100000);
		}
		
		// A UUID equal to the empty string is replaced with a random one, so every saved reminder
		// carries a non-empty UUID.
		if (currentReminder.UUID.equals(""))
			currentReminder.UUID = java.util.UUID.randomUUID().toString();
		
	}
	
	public void askToSaveChanges()
	{
		// Leave directly when nothing has changed, otherwise ask whether to save.
		
		assembleDietReminderEntityForStorageAndUploading();
		
		// Starts as "changed"; in update mode it stays so when either entity is null, and the save
		// dialog is shown.
		boolean ReminderNotChange = false;		
		if(mUpdatingReminder)
		{
			if(currentReminder!=null)
			{
				if(initialReminder!=null)
				{				
					// UUID and alarm id are copied from the snapshot, so in practice a difference
					// comes from the label, the time or the repeat flag. Moving the picker from
					// 08:00 to 08:30 makes the Date values unequal and brings up the dialog.
					if (
							currentReminder.reminderContent.equals(initialReminder.reminderContent) &&
							currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar) &&
							currentReminder.reminderAlarmID==(initialReminder.reminderAlarmID) &&
							currentReminder.reminderType.equals(initialReminder.reminderType) &&
							currentReminder.repeatType.equals(initialReminder.repeatType) &&
							currentReminder.UUID.equals(initialReminder.UUID))
					{	
						ReminderNotChange = true;
					}
					else
					{
						ReminderNotChange = false;
					}
				}
			}
		}
		else
		{
			// Create mode compares only label, time and repeat type, because the alarm id and UUID
			// were just generated and would never match.
			if (
					currentReminder.reminderContent.equals(initialReminder.reminderContent) &&
					currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar) &&
					currentReminder.repeatType.equals(initialReminder.repeatType))
			{	
				ReminderNotChange = true;
			}
			else
			{
				ReminderNotChange = false;
			}
		}
		
		if(ReminderNotChange)
		{		
			exit();
		}
		else
		{					
			// Save goes through saveReminder, which also exits; Cancel leaves without writing
			// anything.
			AlertDialog.Builder dlgBuilder   = new AlertDialog.Builder(this);
			View view = this.getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			
			TextView TitleView = (TextView) view.findViewById(R.id.textViewTitleDialog);
			TitleView.setText(R.string.changeWarningTitle);
			TextView ContentView = (TextView) view.findViewById(R.id.textViewContentDialog);
			ContentView.setText(R.string.changeWarningMsg);
			
	
			dlgBuilder.setView(view);
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					saveReminder();
				}
			});
	
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					exit();
				}
			});
			dlgBuilder.show();								
		}		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home asks about unsaved changes; add and update save directly without asking; remove
		// asks for confirmation first.
		switch (item.getItemId()) {
		case android.R.id.home:
			askToSaveChanges();
			return true;
		case R.id.action_add:
		case R.id.action_update_reminder:
			saveReminder();
			return true;
		case R.id.action_remove_reminder:
			deleteReminderConfirm();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Returns to the main activity on the reminder tab, plays the leave animation and finishes
	 * this screen, so the editor is not left on the stack.
	 */
	private void exit()
	{
		Intent intent = new Intent(AlroRexDietReminderAddActivity.this,
				AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(AlroRexDietReminderAddActivity.this);
		AlroRexDietReminderAddActivity.this.finish();
	}
	
	/**
	 * Update mode gets the update menu with the remove action; create mode inflates menu_profile.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		if (mUpdatingReminder) {
			inflater.inflate(R.menu.menu_reminder_update, menu);
		} else {
			inflater.inflate(R.menu.menu_profile, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Order: build the entity, write it to the database, append it to the upload file, cancel the
	 * old alarm, schedule the next alarm, then exit. The database is opened and closed around the
	 * single write.
	 */
	private void saveReminder() {		
		assembleDietReminderEntityForStorageAndUploading();
		
		dbManager.open(preference.getProfileID());
		if (mUpdatingReminder) {
			dbManager.updateReminderRecord(mUpdatingReminderID, currentReminder);
		} else {
			dbManager.insertReminderRecord(currentReminder);
		}
		dbManager.close();
		
		// XML failures are only logged, so the database change and the alarm rescheduling still go
		// ahead.
		try {
			reminderRecordXMLManager
					.appendGenericReminderEntityToUploadingFile(currentReminder);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// The stored alarm is cancelled before setNextReminderAlarm, so an edited time is not left
		// firing at its old schedule.
		ReminderAlarmManagement am = new ReminderAlarmManagement(this);
		am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
		am.setNextReminderAlarm();

		exit();
	
	}			

	/**
	 * Nothing is removed unless the user picks "Yes"; "No" or a cancel tap just closes the dialog.
	 */
	private void deleteReminderConfirm() {						
		
		AlertDialog.Builder DialogDeleteReminderConfirm= new AlertDialog.Builder(this);
		DialogDeleteReminderConfirm.setTitle(R.string.deleteReminderTitle);
		DialogDeleteReminderConfirm.setMessage(R.string.deleteConfirmBody);
		DialogDeleteReminderConfirm.setCancelable(true);		
		DialogDeleteReminderConfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				
				dbManager.open(preference.getProfileID());
				dbManager.deleteReminderRecordByID(mUpdatingReminderID);
				dbManager.close();					
				
				// After the row is deleted, its alarm is cancelled and the next remaining reminder
				// is scheduled.
				ReminderAlarmManagement am = new ReminderAlarmManagement(
						AlroRexDietReminderAddActivity.this);
				am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
				am.setNextReminderAlarm();
				
				exit();
			}
			
		});
		DialogDeleteReminderConfirm.setNegativeButton("No",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();			
			}
		});
		DialogDeleteReminderConfirm.show();
	}

	/**
	 * Called by the label dialog with the selected meal type; only the text field changes, and the
	 * value is read when the entity is next assembled.
	 */
	@Override
	public void OnReminderLabelSelectedInteraction(String reminderType) {
		this.edtDietType.setText(reminderType);
		
	}
	
}
