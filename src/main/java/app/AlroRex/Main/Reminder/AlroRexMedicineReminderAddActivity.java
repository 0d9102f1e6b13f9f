/*
 * Lets the user create or edit a timed medication reminder, collecting medicine name, dose, units,
 * time of day and a daily-repeat flag. The intent extras pick the mode: in update mode the
 * reminder and its medication row are loaded from the database into fields, and in add mode the
 * data comes from a selected medicine record. Listeners copy user edits into those same fields and
 * the shared calendar. On save, the fields are assembled into a reminder entity and a medication
 * record, written to the database and the uploading XML file, and the alarms are rescheduled. On
 * leaving, the current state is compared with a baseline captured at start, so the user is asked
 * about saving only when something changed.
 */
package app.AlroRex.Main.Reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ReminderRecordXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexMedicineReminderAddActivity extends Activity {

	/**
	 * Written as the reminderType of every reminder assembled here, so it also takes part in the
	 * update-mode change comparison.
	 */
	private static final String REMINDER_TYPE_MEDICATION = "Medication";

	private AlertDialog onFinishAlert;

	private AlroRexPreference preference;
	private AlroRexDBManager dbManager;
	private ReminderRecordXMLManager reminderRecordXMLManager;

	/**
	 * Comes from the "SelectedMedicineRecord" extra and only seeds the medicine fields in add
	 * mode.
	 */
	private MedicationEntity selectedMedicationEntity;
	/**
	 * Non-null after onCreate only when an existing reminder was loaded; otherwise it is created
	 * lazily during assembly.
	 */
	private RecordMedicationEntity medicationEntity;
	private ReminderEntity currentReminder;
	/**
	 * Baseline for change detection: the stored reminder in update mode, or a snapshot taken at
	 * the end of onCreate in add mode.
	 */
	private ReminderEntity initialReminder;

	/**
	 * Holds the reminderEntityID of the loaded reminder and is used only when updating; it stays
	 * -1 in add mode.
	 */
	private long medicineEntityID = -1;
	private String medicineName = "";
	private String medicineDose = "";
	private String medicineUnits = "";
	private String medicineActualID = "";
	private String medicineType = "";
	private int medicineIsCommon = 0;
	/**
	 * Holds the stored UUID of an edited reminder so that an update keeps the same identifier.
	 */
	private String updateUUID = "";

	/**
	 * Mirrors the checkbox; true maps to RepeatType.DAILY and false to NEVER when a reminder is
	 * assembled.
	 */
	private boolean mRepeatDaily= true;

	/**
	 * Passed as "LastSelected" when returning to the main activity.
	 */
	private int parentMainActivityTabIndex = 3;
	private int mUpdatingReminderID;
	private int mUpdatingReminderAlarmID;
	private String parentActivityType;

	private boolean mUpdatingReminder = false;

	/**
	 * Dose and unit strings captured at start, compared as plain strings to decide whether
	 * anything changed.
	 */
	private String initialDose = "";
	private String initialUnit = "";

	private Spinner medicationUnitsSpinner;
	private EditText edtMedicineName;
	private EditText edtMedicineDosage;
	private CheckBox ckRepeatDaily;
	/**
	 * Single source of the reminder time, with seconds zeroed; the time picker listener keeps it
	 * in step with the UI.
	 */
	private Calendar calendar;

	private TimePicker reminderTimePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gg_reminder_medicine_add_layout);

		preference = new AlroRexPreference(this);
		dbManager = new AlroRexDBManager(AlroRexMedicineReminderAddActivity.this);


		// initModels must run before initUIComponents, because the latter fills the name field and
		// spinner from the fields that initModels sets.
		initModels();

		initUIComponents();

		reminderRecordXMLManager = new ReminderRecordXMLManager(AlroRexMedicineReminderAddActivity.this);

		// medicationEntity is non-null only when the database load in initModels found exactly one
		// reminder row, so a failed lookup leaves the form blank.
		if (medicationEntity != null && mUpdatingReminder) {
			// Display when Update
			edtMedicineName.setText(medicineName);
			medicationUnitsSpinner.setSelection(getUnitSelection(medicineUnits));
			edtMedicineDosage.setText(medicineDose);
			reminderTimePicker.setCurrentHour(calendar
					.get(Calendar.HOUR_OF_DAY));
			reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			ckRepeatDaily.setChecked(mRepeatDaily);
		}

		ckRepeatDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mRepeatDaily = isChecked;
			}
		});

		reminderTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {

				// Only the hour and minute change; the date and the zeroed seconds set in
				// initModels are kept.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});

		medicationUnitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// The spinner's string item is stored directly, so saved units are always one of
				// the entries in the medicationUnits array.
				medicineUnits = (String) parentView.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		edtMedicineDosage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Clearing the field does nothing, so medicineDose keeps its last non-empty value.
				if (s.length() > 0) {

					// Keep the dosage within the accepted range
					String dosageString = edtMedicineDosage.getText().toString();
					float dosageFloat = AlroRexConfiguration.validatedDosageParser(dosageString);
					if(TextUtils.isEmpty(dosageString)){
						edtMedicineDosage.setError("Empty");
						edtMedicineDosage.setText("1.0");
					}else if(dosageFloat >= AlroRexConfiguration.dosageMax){
						edtMedicineDosage.setError("Exceed max value 5000.0");
						edtMedicineDosage.setText("4999.0");
						return;
					}else{
						edtMedicineDosage.setError(null);
					}

					// The parsed float is stored as text, so if the parser returns 12 for "12" the
					// dose becomes "12.0"; this string is what the change check compares against
					// initialDose.
					medicineDose = "" + dosageFloat;
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Placed after all listeners and view setup so the add-mode baseline holds the untouched
		// defaults: the starting time, daily repeat, an empty dose and the preselected units.
		if(!mUpdatingReminder){
			initialReminder = new ReminderEntity();
			initialReminder.reminderCalendar = calendar.getTime();
			initialReminder.repeatType = mRepeatDaily ? ReminderEntity.RepeatType.DAILY : ReminderEntity.RepeatType.NEVER;
			initialDose=medicineDose;
			initialUnit = medicineUnits;
		}

	}

	/**
	 * Initialize UI components
	 */
	private void initUIComponents() {
		edtMedicineName = (EditText) findViewById(R.id.medicineNameEdit);
		medicationUnitsSpinner = (Spinner) findViewById(R.id.medicationUnitSpinner);
		edtMedicineDosage = (EditText) findViewById(R.id.medicineDosageEdit);
		ckRepeatDaily = (CheckBox) findViewById(R.id.ckRepeatDaily);

		// Both the unit list shown and the index lookup in getUnitSelection read the same
		// R.array.medicationUnits resource, so spinner positions and lookup indices match.
		ArrayAdapter<String> unitsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.medicationUnits));
		unitsAdapter
				.setDropDownViewResource(R.layout.spinner_layout);

		reminderTimePicker = (TimePicker) findViewById(R.id.reminderTimePicker);

		// Dosage Unit field init
		medicationUnitsSpinner.setAdapter(unitsAdapter);
		medicationUnitsSpinner.setSelection(0);

		// Updating medication record
		edtMedicineName.setText(medicineName);
		// Selects the unit that came from the selected medicine, falling back to the first entry
		// when it is not in the list.
		medicationUnitsSpinner.setSelection(getUnitSelection(medicineUnits));

	}

	/**
	 * Initialize models
	 */
	private void initModels() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The missing-key defaults are false and 0, so an intent without these extras opens in
			// add mode.
			mUpdatingReminder = extras.getBoolean("UpdatingReminder");
			mUpdatingReminderID = extras.getInt("UpdatingReminderID");
			selectedMedicationEntity = extras.getParcelable("SelectedMedicineRecord");
			if (selectedMedicationEntity != null) {
				medicineName = selectedMedicationEntity.name;
				medicineUnits =selectedMedicationEntity.doseUnits;
				medicineActualID = selectedMedicationEntity.ID;
				medicineType = selectedMedicationEntity.type;
				medicineIsCommon = selectedMedicationEntity.isCommon;
			}

			parentActivityType = extras.getString("ParentActivity");
		}

		calendar = Calendar.getInstance();
		// Zeroing the seconds lets later Date comparisons depend on hour and minute alone.
		calendar.set(Calendar.SECOND, 0);

		if (mUpdatingReminder) {
			// Open db and query
			dbManager.open(preference.getProfileID());
			Cursor csrReminderRecord = dbManager.getReminderRecordByID(mUpdatingReminderID);

			// Any count other than exactly one leaves all fields at their add-mode values even
			// though mUpdatingReminder stays true.
			if (csrReminderRecord != null && csrReminderRecord.getCount() == 1) {
				ReminderEntity reminderEntity = new ReminderEntity();
				reminderEntity.reminderID = mUpdatingReminderID;
				reminderEntity.reminderAlarmID = csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderAlarmID"));
				reminderEntity.reminderType = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderType"));
				reminderEntity.reminderEntityID = csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderEntityID"));

				// The stored integer is treated as the ordinal of RepeatType, so 0 becomes the
				// first declared constant.
				reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderRepeatType"))];
				reminderEntity.UUID = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("uuid"));

				try {
					// On a parse failure the calendar is set to null, and the setTime call that
					// follows receives that null.
					reminderEntity.reminderCalendar = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderDateTime")));
				} catch (ParseException pe) {
					reminderEntity.reminderCalendar = null;
					pe.printStackTrace();
				}

				calendar.setTime(reminderEntity.reminderCalendar);

				// The medication row is looked up through the reminder's reminderEntityID, linking
				// the reminder to its dose details.
				Cursor csrReminderEntityRecord = dbManager.getReminderMedicationRecordByID(reminderEntity.reminderEntityID);

				medicationEntity = new RecordMedicationEntity();
				medicationEntity.name = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationName"));
				medicationEntity.dose = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationDose"));
				medicationEntity.doseUnits = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationDoseUnits"));
				medicationEntity.ID = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationActualID"));
				medicationEntity.type = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationType"));
				medicationEntity.isCommon = csrReminderEntityRecord.getInt(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationIsCommon"));

				// Copies the loaded values into the fields that the UI and assembly use, so an
				// unchanged form rebuilds an equal reminder.
				updateUUID = reminderEntity.UUID;
				medicineEntityID = reminderEntity.reminderEntityID;
				medicineName = medicationEntity.name;
				medicineDose = medicationEntity.dose;
				medicineUnits = medicationEntity.doseUnits;
				medicineActualID = medicationEntity.ID;
				medicineType = medicationEntity.type;
				medicineIsCommon = medicationEntity.isCommon;
				mUpdatingReminderAlarmID = reminderEntity.reminderAlarmID;
				mRepeatDaily = reminderEntity.repeatType == ReminderEntity.RepeatType.DAILY;
				initialReminder = new ReminderEntity();

				// The loaded entity itself becomes the baseline, and the object created just
				// before is discarded.
				initialReminder = reminderEntity;
				initialDose = medicineDose;
				initialUnit = medicineUnits;

				if (csrReminderEntityRecord != null){
					csrReminderEntityRecord.close();
				}

			}

			// The reminder cursor is closed even when the row count check failed.
			if (csrReminderRecord != null)
				csrReminderRecord.close();
			dbManager.close();

		}
	}

	/**
	 * Get units spinner selection
	 *
	 * @param selectedUnit
	 * @return int
	 */
	private int getUnitSelection(String selectedUnit) {
		// Scans the whole array and keeps the last matching index; an unknown or empty unit yields
		// 0, the first entry.
		int selection = 0;

		String[] medicineUnits = getResources().getStringArray(
				R.array.medicationUnits);

		for (int i = 0; i < medicineUnits.length; i++) {
			if (medicineUnits[i].equals(selectedUnit)) {
				selection = i;
			}
		}

		return selection;
	}

	@Override
	public void onBackPressed() {

		// The system back button goes through the same change check as the action bar home button.
		askToSaveChanges();

	}

	/**
	 * Rebuilt from the fields on every back or save, so repeated calls always replace
	 * currentReminder with a fresh object.
	 */
	private void assembleMedicineReminderEntityForStorageAndUploading() {
		currentReminder = new ReminderEntity();
		currentReminder.reminderCalendar = calendar.getTime();
		medicineName = edtMedicineName.getText().toString();
		currentReminder.reminderContent = medicineName;
		currentReminder.reminderType = REMINDER_TYPE_MEDICATION;
		// The repeat flag is read here, so toggling the checkbox before saving changes the stored
		// repeat type.
		currentReminder.repeatType = mRepeatDaily ? ReminderEntity.RepeatType.DAILY : ReminderEntity.RepeatType.NEVER;
		if(mUpdatingReminder){
			currentReminder.UUID = updateUUID;
			currentReminder.reminderAlarmID = mUpdatingReminderAlarmID;
		}
		else{
			// A new reminder gets an alarm ID from 0 to 99999; in update mode the stored alarm ID
			// is reused so the existing alarm can be cancelled.
			currentReminder.reminderAlarmID = (int)(Math.random() * 100000);
		}
		

		// A fresh random UUID is assigned only when none was carried over from the stored
		// reminder.
		if (currentReminder.UUID.equals("")){
			currentReminder.UUID = UUID.randomUUID().toString();
		}

		// In add mode this creates the medication record; in update mode it overwrites the loaded
		// one with the current field values.
		if (medicationEntity == null)
			medicationEntity = new RecordMedicationEntity();
		medicationEntity.name = medicineName;
		medicationEntity.dose = medicineDose;
		medicationEntity.doseUnits = medicineUnits;
		medicationEntity.ID = medicineActualID;
		medicationEntity.type = medicineType;
		medicationEntity.isCommon = medicineIsCommon;

	}

	/**
	 * Assembles the current state, compares it with the baseline, then either leaves directly or
	 * asks whether to save.
	 */
	public void askToSaveChanges() {

		assembleMedicineReminderEntityForStorageAndUploading();
		boolean ReminderNotChange = false;
		if(mUpdatingReminder){
			// If initialReminder is null, the flag stays false and the save dialog is shown.
			if(currentReminder!=null && initialReminder!=null){
				// Every field that assembly sets is compared, including the alarm ID and UUID,
				// which are copied from the stored row and therefore match unless that row lacked
				// them.
				if (currentReminder.reminderContent.equals(initialReminder.reminderContent) 
						&& currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar)
						&& currentReminder.reminderAlarmID == initialReminder.reminderAlarmID
						&& currentReminder.reminderType.equals(initialReminder.reminderType)
						&& currentReminder.repeatType.equals(initialReminder.repeatType)
						&& currentReminder.UUID.equals(initialReminder.UUID)
						&& medicationEntity.dose.equals(initialDose)  && medicationEntity.doseUnits.equals(initialUnit)){
					
					ReminderNotChange = true;
					
				}
				else
					ReminderNotChange = false;
			}
		}
		else{
			// Add mode ignores content, alarm ID and UUID, which always differ or are generated,
			// and compares only what the user can edit here apart from the name.
			if(medicationEntity.dose.equals(initialDose)  && medicationEntity.doseUnits.equals(initialUnit) && currentReminder.reminderCalendar.equals(initialReminder.reminderCalendar) && currentReminder.repeatType.equals(initialReminder.repeatType))
				ReminderNotChange = true;
			else
				ReminderNotChange = false;
		}


		// With no changes, update mode returns to the main screen and add mode returns to medicine
		// selection, without writing anything.
		if (ReminderNotChange) {
			if (mUpdatingReminder) {
				exit();// do not update info in database
			} else { // go back to medicine selection activity for adding the
						// new reminder record
				backToMedicineSelectionActivity();
			}
		} else {

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(AlroRexMedicineReminderAddActivity.this);

			View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);

			TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitleDialog);
			textViewTitle.setText(R.string.changeWarningTitle);

			TextView textViewContent = (TextView) view.findViewById(R.id.textViewContentDialog);
			textViewContent.setText(R.string.changeWarningMsg);

			dlgBuilder.setView(view);
			// Saving from the dialog runs the full save path, which exits on its own.
			dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							saveReminder();
						}
					});
			// Declining discards the edits and leaves the same way as the unchanged case.
			dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (mUpdatingReminder) {
								exit();// do not update info in database
							} else {
								backToMedicineSelectionActivity();
							}
						}
					});

			dlgBuilder.show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			askToSaveChanges();
			return true;
		// Adding and updating share saveReminder; the mode flag inside it chooses between insert
		// and update.
		case R.id.action_add:
			saveReminder();
			return true;
		case R.id.action_update_reminder:
			saveReminder();
			return true;
		// Deletion is offered only through the update menu inflated in onCreateOptionsMenu.
		case R.id.action_remove_reminder:
			deleteReminderConfirm();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}

	/**
	 * Exit current activity back to main
	 * 
	 * @return void
	 * 
	 */
	private void exit() {

		// The main activity is started explicitly, with the tab index, rather than relying on the
		// back stack.
		Intent intent = new Intent(AlroRexMedicineReminderAddActivity.this,
				AlroRexMainActivity.class);
		intent.putExtra("LastSelected", parentMainActivityTabIndex);
		startActivity(intent);

		// finish with exiting left animation
		AlroRexConfiguration
				.activityAnimationLeave(AlroRexMedicineReminderAddActivity.this);

		this.finish();
	}

	/**
	 * Exit current activity back to medicine selection
	 * 
	 * @return void
	 * 
	 */
	private void backToMedicineSelectionActivity() {
		if (parentActivityType != null){
			// Navigation happens only for a "Main" or "Reminder" parent; any other non-null value
			// leaves this activity open.
			if (parentActivityType.equals("Main")
					|| parentActivityType.equals("Reminder")) {
				Intent intent = new Intent(AlroRexMedicineReminderAddActivity.this,
						AlroRexMedicineSelectionActivity.class);

				intent.putExtra("ParentActivity", parentActivityType);
				startActivity(intent);

				// finish with exiting left animation
				AlroRexConfiguration
						.activityAnimationLeave(AlroRexMedicineReminderAddActivity.this);

				this.finish();
			}
		} else {
			exit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		// The update menu adds the update and remove actions; add mode uses the profile menu,
		// which supplies action_add.
		if(mUpdatingReminder)
			inflater.inflate(R.menu.menu_reminder_update, menu);
		else
			inflater.inflate(R.menu.menu_profile, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Save the reminder to the database and the uploading file, then reschedule alarms
	 */
	private void saveReminder() {
		// Open db and save to database
		assembleMedicineReminderEntityForStorageAndUploading();
		// The database stays open across the medication and reminder writes and is closed before
		// the XML and alarm work.
		dbManager.open(preference.getProfileID());

		if (mUpdatingReminder) {

			currentReminder.reminderEntityID = medicineEntityID;

			dbManager.updateReminderMedicationRecord(
					currentReminder.reminderEntityID, medicationEntity);
		} else {
			// Save user medication record first
			if (medicationEntity.ID.equals("user_")){
				medicationEntity.ID = "";
				dbManager.insertUserMedicationRecord(medicationEntity);
			}
						
			// The returned row ID becomes the reminder's reminderEntityID, which links the
			// reminder row to its medication row.
			currentReminder.reminderEntityID = dbManager.insertReminderMedicationRecord(medicationEntity);

		}

		// A result of -1 skips the reminder row, but the XML append and alarm reschedule below
		// still run.
		if (currentReminder.reminderEntityID != -1) {

			if (mUpdatingReminder)
				dbManager.updateReminderRecord(mUpdatingReminderID,
						currentReminder);
			else
				dbManager.insertReminderRecord(currentReminder);
		}

		dbManager.close();

		// Save to uploading XML file
		try {
			// Every save is appended to the uploading file, for updates as well as inserts;
			// failures are only logged, and the method goes on to the alarms and exit.
			reminderRecordXMLManager
					.appendMedicationReminderEntityToUploadingFile(currentReminder,
							medicationEntity);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// Update reminder alarms
		ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexMedicineReminderAddActivity.this); 
		// Cancels the alarm ID held for the edited reminder, then schedules whichever reminder is
		// due next among those stored.
		am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID); //cancel old alarm
		am.setNextReminderAlarm(); //set next reminder
		
		exit();

	}
	private void deleteReminderConfirm(){
		// Shows a yes/no confirmation; nothing is deleted unless the user chooses "Yes".
		AlertDialog.Builder DialogDeleteReminderConfirm = new AlertDialog.Builder(AlroRexMedicineReminderAddActivity.this); 

		DialogDeleteReminderConfirm.setTitle(R.string.deleteReminderTitle);
		DialogDeleteReminderConfirm.setMessage(R.string.deleteConfirmBody);
		DialogDeleteReminderConfirm.setCancelable(true);
		DialogDeleteReminderConfirm.setPositiveButton("Yes",  
				new DialogInterface.OnClickListener(){  

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dbManager.open(preference.getProfileID());
						// Only the reminder row is deleted by its ID.
						dbManager.deleteReminderRecordByID(mUpdatingReminderID); //delete reminder from database
						dbManager.close();
						
						// Update reminder alarms
						ReminderAlarmManagement am = new ReminderAlarmManagement(AlroRexMedicineReminderAddActivity.this); 
						// The old alarm must be cancelled and the next one recomputed, or the
						// deleted reminder would still fire.
						am.cancelAlarmByAlarmID(mUpdatingReminderAlarmID); //cancel old alarm
						am.setNextReminderAlarm(); //set next reminder
						exit();
					}  

				});

		DialogDeleteReminderConfirm.setNegativeButton("No",   
				new DialogInterface.OnClickListener(){  

					public void onClick(DialogInterface dialog, int id) {  
						dialog.cancel();  
					} 

				});

		DialogDeleteReminderConfirm.show();
	}
}
