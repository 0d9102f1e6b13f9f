/*
 * Screen for creating or editing a blood glucose reminder, chosen by the "UpdatingReminder" extra.
 * In edit mode onCreate loads the stored record into the widgets and keeps it as initialReminder,
 * the baseline for detecting changes. The time picker, repeat checkbox and label dialog callback
 * write into calendar, mRepeatDaily and the text field, and
 * assembleGlucoseReminderEntityForStorageAndUploading turns that state into currentReminder. Back
 * and Up compare currentReminder with the baseline and offer to save. Saving writes the database,
 * appends to the XML upload file, resets the alarm and returns to the main activity's reminder
 * tab.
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
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexBloodGlucoseReminderAddActivity extends Activity implements AlroRexReminderLabelPlainTextFragmentDialog.OnReminderLabelSelectedInteraction{
	
	/**
	 * Stored as reminderType for every reminder saved from this screen.
	 */
	private final static String REMINDER_TYPE_BLOODGLUCOSE = "Blood Glucose";
	
	/**
	 * Holds the chosen date and time; the picker listener changes only hour and minute.
	 */
	private Calendar calendar;
	
	private EditText edtBloodGlucoseType;
	private String reminderContent = "";
	private String updateUUID = "";
	private boolean mRepeatDaily = true;
	
	/**
	 * Both IDs stay 0 when the activity is opened without extras or in create mode.
	 */
	private int mUpdatingReminderID;
	private int mUpdatingReminderAlarmID;
	
	/**
	 * Passed as "LastSelected" so the main activity reopens on this tab after exit.
	 */
	private int parentMainActivityTabIndex = 3;   
	private boolean mUpdatingReminder = false;

	private AlroRexDBManager dbManager;
	private AlroRexPreference preference;
	private ReminderRecordXMLManager reminderRecordXMLManager;
	
	private ReminderEntity currentReminder;
	private ReminderEntity initialReminder;
	
	
	
	private AlertDialog onFinishAlert;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gg_reminder_bg_add_layout);
		
		// initialize and check incoming parameters
		Bundle extras=getIntent().getExtras();
		// Without extras the activity runs in create mode with reminder ID 0.
		if(extras !=null) {
			mUpdatingReminder=extras.getBoolean("UpdatingReminder");
			mUpdatingReminderID=extras.getInt("UpdatingReminderID");
		}
		
		// initialize necessary classes
		reminderRecordXMLManager = new ReminderRecordXMLManager(this);
		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(this);

		calendar = Calendar.getInstance();
		// Seconds are zeroed so the reminder falls on the minute; milliseconds are left as read
		// from the clock, but both the baseline and currentReminder take their time from this same
		// calendar, so an untouched picker still compares equal.
		calendar.set(Calendar.SECOND, 0);

		// if this is going to update an existed reminder
		if (mUpdatingReminder) {
			// retrieve data
			dbManager.open(preference.getProfileID());
			Cursor csrReminderRecord = dbManager.getReminderRecordByID(mUpdatingReminderID);
			// A record is loaded only when exactly one row matches; otherwise initialReminder
			// stays null and askToSaveChanges will always show the save prompt.
			if (csrReminderRecord!=null && csrReminderRecord.getCount()==1) {				
				ReminderEntity reminderEntity = new ReminderEntity();
				reminderEntity.reminderID = mUpdatingReminderID;
				reminderEntity.reminderContent = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderContent"));
				reminderEntity.reminderAlarmID = csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderAlarmID"));
				reminderEntity.reminderType=csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderType"));
				// The repeat type is stored as the enum's ordinal and mapped back by indexing
				// values().
				reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderRepeatType"))];
				reminderEntity.UUID = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("uuid"));
				try {
					reminderEntity.reminderCalendar=AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderDateTime")));
				} catch (ParseException pe) {
					reminderEntity.reminderCalendar=null;
					pe.printStackTrace();
				}
				
				calendar.setTime(reminderEntity.reminderCalendar);
				updateUUID=reminderEntity.UUID;
				reminderContent=reminderEntity.reminderContent;
				mUpdatingReminderAlarmID=reminderEntity.reminderAlarmID;
				// Only DAILY ticks the checkbox; any other stored repeat type is treated as not
				// repeating.
				mRepeatDaily=reminderEntity.repeatType==ReminderEntity.RepeatType.DAILY;
				
				// complete other steps
				initialReminder=new ReminderEntity();
				// The baseline is the loaded entity itself, so later comparisons are against the
				// values as read from the database.
				initialReminder=reminderEntity;
			}
			
			if (csrReminderRecord!=null) {
				csrReminderRecord.close();
			}
			
			dbManager.close();
		}
		else {
			// In create mode the baseline carries only the start time and default repeat flag;
			// other fields keep the entity's defaults.
			initialReminder=new ReminderEntity();
			
			initialReminder.reminderCalendar=calendar.getTime();
			initialReminder.repeatType=mRepeatDaily?ReminderEntity.RepeatType.DAILY:ReminderEntity.RepeatType.NEVER;
		}


		// initiate visual components
		edtBloodGlucoseType=(EditText) findViewById(R.id.bgTypeEdit);
		TimePicker reminderTimePicker = (TimePicker) findViewById(R.id.reminderTimePicker);
		CheckBox ckRepeatDaily=(CheckBox) findViewById(R.id.ckRepeatDaily);

		if (mUpdatingReminder) {
			edtBloodGlucoseType.setText(reminderContent);
			reminderTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			ckRepeatDaily.setChecked(mRepeatDaily);
		}

		ckRepeatDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// The flag is read when the entity is assembled, not stored anywhere on change.
				mRepeatDaily=isChecked;
			}
		});

		reminderTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// The date part is kept, so an edited reminder keeps its stored date and only its
				// time of day changes.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});	

		edtBloodGlucoseType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // DialogFragment.show() will take care of adding the fragment
			    // in a transaction.
			    FragmentTransaction ft = getFragmentManager().beginTransaction();
			    // Adding to the back stack lets Back dismiss the dialog before it reaches this
			    // activity's onBackPressed.
			    ft.addToBackStack(null);

			    // Create and show the dialog.
				String tag="Blood Glucose Type";
			    // The chosen entry comes back through OnReminderLabelSelectedInteraction.
			    String[] bgTypes=getResources().getStringArray(R.array.bgTimes);
			    AlroRexReminderLabelPlainTextFragmentDialog newFragment = AlroRexReminderLabelPlainTextFragmentDialog.newInstance(tag,bgTypes);
			    newFragment.show(ft, tag);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it goes through the change check.
		askToSaveChanges();
	}
	
	// compile the current reminder
	private void assembleGlucoseReminderEntityForStorageAndUploading() {
		currentReminder = new ReminderEntity();
		
		currentReminder.reminderCalendar=calendar.getTime();
		currentReminder.reminderContent=edtBloodGlucoseType.getText().toString();
		
		currentReminder.reminderType=REMINDER_TYPE_BLOODGLUCOSE;
		currentReminder.repeatType=mRepeatDaily?ReminderEntity.RepeatType.DAILY:ReminderEntity.RepeatType.NEVER;
		
		if (mUpdatingReminder) {
			currentReminder.UUID=updateUUID;
			currentReminder.reminderAlarmID=mUpdatingReminderAlarmID;
		}
		else {
			// A new alarm ID is random in 0 to 99999, e.g. Math.random() of 0.123456 gives 12345.
			currentReminder.reminderAlarmID=(int)(Math.random() * 100000);
		}
		
		// Fills in a random UUID whenever the entity has an empty one, including an edited record
		// whose stored uuid was empty.
		if (currentReminder.UUID.equals("")) {
			currentReminder.UUID=UUID.randomUUID().toString();
		}
	}
	
	public void askToSaveChanges() {
		assembleGlucoseReminderEntityForStorageAndUploading();
		
		boolean ReminderNotChange = false;
		
		// Edit mode compares all six fields; create mode compares only content, time and repeat
		// type, because the new entity's alarm ID and UUID are freshly generated.
		if (mUpdatingReminder) {
			if (currentReminder!=null && initialReminder!=null) {
				ReminderNotChange=currentReminder.reminderContent.equals(initialReminder.reminderContent) &&
						currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar) &&
						currentReminder.reminderAlarmID == initialReminder.reminderAlarmID &&
						currentReminder.reminderType.equals(initialReminder.reminderType) &&
						currentReminder.repeatType.equals(initialReminder.repeatType) &&
						currentReminder.UUID.equals(initialReminder.UUID);
			}
		} else {
			// For example, picking 08:30 on a new reminder changes reminderCalendar, so the save
			// prompt is shown.
			ReminderNotChange=currentReminder.reminderContent.equals(initialReminder.reminderContent) &&
					currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar) &&
					currentReminder.repeatType.equals(initialReminder.repeatType);
		}
		
		if (ReminderNotChange) {
			// Nothing changed, so the screen closes without writing anything.
			exit();
		}
		else {
			AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(this);
			
			View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
			TextView dialogTitleTextView = (TextView)view.findViewById(R.id.textViewTitleDialog);
			dialogTitleTextView.setText(R.string.changeWarningTitle);
			TextView dialogContentTextView = (TextView)view.findViewById(R.id.textViewContentDialog);
			dialogContentTextView.setText(R.string.changeWarningMsg);
			
			dlgBuilder.setView(view);
			
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Save follows the full save path, which also exits.
					saveReminder();
				}
			});
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancel discards the edits and leaves.
					exit();
				}
			});
			dlgBuilder.show();
		}
	}
	
	
	// toolbar menu items management
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Add and update share one save path; mUpdatingReminder decides between insert and update.
	    case R.id.action_add:
	    case R.id.action_update_reminder:
	    	saveReminder();
	        return true;
	    case R.id.action_remove_reminder:
	    	deleteReminderConfirm();
	    	return true;
	    // The Up arrow is handled like Back, with the same change check.
	    case android.R.id.home:
			askToSaveChanges();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void exit() {
		// Relaunches the main activity with the tab index instead of only finishing, so the
		// reminder tab is shown.
		Intent intent = new Intent(AlroRexBloodGlucoseReminderAddActivity.this, AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);
		AlroRexConfiguration.activityAnimationLeave(AlroRexBloodGlucoseReminderAddActivity.this);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		// The menu resource depends on the mode; all of add, update and remove are handled in
		// onOptionsItemSelected.
		if (mUpdatingReminder) {
			inflater.inflate(R.menu.menu_reminder_update, menu);
		}
		else {
			inflater.inflate(R.menu.menu_profile, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void saveReminder() {
		assembleGlucoseReminderEntityForStorageAndUploading();
		// Order of saving: database write, then XML upload file, then alarm reset, then exit.
		dbManager.open(preference.getProfileID());
		
		if (mUpdatingReminder) {
			dbManager.updateReminderRecord(mUpdatingReminderID, currentReminder);
		} else {
			dbManager.insertReminderRecord(currentReminder);
		}
		dbManager.close();
		
		// append the reminder record into the local file
		try {
			// XML errors are only printed; the database record is already written and the save
			// continues.
			reminderRecordXMLManager.appendGenericReminderEntityToUploadingFile(currentReminder);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		
		// set up alarm activity
		ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexBloodGlucoseReminderAddActivity.this);
		// The alarm ID loaded from the edited record is cancelled before setNextReminderAlarm
		// runs; in create mode this ID is 0.
		am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
		am.setNextReminderAlarm();
        
        exit();
	}
	
	private void deleteReminderConfirm() {
        AlertDialog.Builder DialogDeleteReminderConfirm = new AlertDialog.Builder(this);
        DialogDeleteReminderConfirm.setTitle(R.string.deleteReminderTitle);
        DialogDeleteReminderConfirm.setMessage(R.string.deleteConfirmBody);
        DialogDeleteReminderConfirm.setCancelable(true);
        // Only Yes deletes: the record is removed by mUpdatingReminderID, then the same alarm
        // steps as saving run.
        DialogDeleteReminderConfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   dbManager.open(preference.getProfileID());
	        	   dbManager.deleteReminderRecordByID(mUpdatingReminderID);
	        	   dbManager.close();
	        	   
	           	   ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexBloodGlucoseReminderAddActivity.this);
	           	   am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID);
	           	   am.setNextReminderAlarm();
	        	   exit();
	           }
        });
        DialogDeleteReminderConfirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                // No just closes the dialog and stays on the screen.
	                dialog.cancel();
	           }
        });

        DialogDeleteReminderConfirm.show();
	}

	@Override
	public void OnReminderLabelSelectedInteraction(String reminderType) {
		// Callback from the label dialog; the text is read back when the entity is assembled.
		edtBloodGlucoseType.setText(reminderType);
	}
	
}
