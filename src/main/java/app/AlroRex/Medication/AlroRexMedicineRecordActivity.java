/*
 * Records a medication dose the user took. The starting values come either from a medicine passed
 * in the launching intent or from the stored medication of an existing reminder. onCreate builds
 * the views and reads the extras, then initModels loads the reminder; after that, listeners keep
 * medicineDose, medicineUnits and calendar in step with the inputs. Saving merges those fields
 * with the date chosen through AlroRexDialogManager into one RecordMedicationEntity. That entity
 * is written to the profile database and appended to an XML upload file, and the activity then
 * returns to the main screen. Leaving through back or home compares against a snapshot taken at
 * the end of onCreate and asks before discarding changes.
 */
package app.AlroRex.Medication;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TimePicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.ReminderEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MedicationRecordXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexMedicineRecordActivity extends FragmentActivity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {

    /**
     * Created in initModels and used to pick the profile whose database dbManager opens on each
     * load or save.
     */
    private AlroRexPreference preference;
    private AlroRexDBManager dbManager;

    //This parameter is used for indicating which AlroRexMainActivity fragment is associate with this activity
    private static final int parentMainActivityTabIndex = 1;

    //Models
    private String medicineName = "";
    private String medicineDose = "";
    private String medicineUnits = "";
    /**
     * Identifier of the chosen medicine; saveAndExit treats the value "user_" as a user-defined
     * medicine and also stores it in the user medication table.
     */
    private String medicineActualID = "";
    private String medicineType = "";
    private int medicineIsCommon = 0;

    private MedicationRecordXMLManager medicationRecordXMLManager;

    /**
     * Entity that is saved and uploaded; filled from the database when a reminder is being
     * modified, otherwise created on first assembly.
     */
    private RecordMedicationEntity recordMedicineEntity;
    /**
     * Snapshot of dose, units, note and recorded time taken at the end of onCreate;
     * askToSaveChanges compares against it to decide whether to prompt.
     */
    private RecordMedicationEntity initialMedicationEntity;

    /**
     * Value of the "ParentActivity" extra, handed back to the selection activity so it knows where
     * the flow started.
     */
    private String parentActivityType;

    //Dialog EntityModels
    private MedicationEntity selectedMedicationEntity;

    //UI Variables
    private TextView edtMedicineName;
    private Spinner medicationUnitsSpinner;
    private TimePicker reminderTimePicker;
    private EditText doseageEditText;
    private String dateText;

    /**
     * Holds the time of day from the picker, with seconds zeroed in initModels; the date part is
     * overwritten from the dialog manager whenever an entity is assembled.
     */
    private Calendar calendar;

    private AlroRexDialogManager dialogManager;

    // Modifying existing reminder
    private boolean mModifyingReminder = false;
    /**
     * Database ID of the reminder to load, read from the "ModifyingReminderID" extra; used only
     * when mModifyingReminder is true.
     */
    private int mModifyingReminderID;

    /**
     * Note text set by the note dialog callback; it stays null until the user submits a note.
     */
    private String notes;

    /**
     * Must run before the intent extras are read in onCreate, because those steps write into the
     * views found here.
     */
    public void initUIComponents() {
        setContentView(R.layout.gg_activity_medicine_record);

        edtMedicineName = (TextView) findViewById(R.id.medicineNameEdit);

        medicationUnitsSpinner = (Spinner) findViewById(R.id.medicationUnitSpinner);
        // Spinner positions follow the order of R.array.medicationUnits, which getUnitSelection
        // also searches to map a unit string back to a position.
        ArrayAdapter<String> unitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.medicationUnits));

        // Specify the layout to use when the list of choices appears
        unitsAdapter.setDropDownViewResource(R.layout.spinner_layout);
        medicationUnitsSpinner.setAdapter(unitsAdapter);

        reminderTimePicker = (TimePicker) findViewById(R.id.reminderTimePicker);

        doseageEditText = (EditText) findViewById(R.id.medicineDosageEdit);

        TextView timeDisplayButton = (TextView) findViewById(R.id.medicineDateButton);

        // The dialog manager owns selectedRecordDateTime, the date later merged with the picker
        // time in assembleMedicineEntityForStorageAndUploading and in the onCreate snapshot.
        dialogManager = new AlroRexDialogManager(this, null);
        dateText = AlroRexConfiguration.dateDF.format(dialogManager.selectedRecordDateTime);
        timeDisplayButton.setText(getString(R.string.datetime_button_msg));

        timeDisplayButton.setOnClickListener
                (new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         // The picker stores the chosen date in
                         // dialogManager.selectedRecordDateTime; this activity reads that value
                         // only when it builds an entity.
                         dialogManager.generateDateTimePickerDialog("Medication Taken Time", "Medication Taken Date");
                     }
                 }
                );
    }

    /**
     * Replaces the default action bar title and icon with a custom view whose back text goes
     * straight to the selection activity without the save prompt.
     */
    public void initialActionBar(){
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.action_actionbar_custom, null);

        TextView backText = (TextView) mCustomView.findViewById(R.id.back_text);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMedicineSelectionActivity();
            }
        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Depends on mModifyingReminder, so onCreate calls it only after reading the extras; in modify
     * mode the values loaded here override the ones taken from the intent.
     */
    public void initModels(){
        preference = new AlroRexPreference(this);
        dbManager = new AlroRexDBManager(this);

        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND,0);

        if (mModifyingReminder) {
            dbManager.open(preference.getProfileID());
            Cursor csrReminderRecord = dbManager.getReminderRecordByID(mModifyingReminderID);

            if (csrReminderRecord != null && csrReminderRecord.getCount() == 1) {
                ReminderEntity reminderEntity = new ReminderEntity();
                reminderEntity.reminderID = mModifyingReminderID;
                reminderEntity.reminderAlarmID = csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderAlarmID"));
                reminderEntity.reminderType = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderType"));
                reminderEntity.reminderEntityID = csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderEntityID"));
                // The repeat type is stored as the enum ordinal, so a stored value of 2 maps to
                // the third RepeatType constant.
                reminderEntity.repeatType = ReminderEntity.RepeatType.values()[csrReminderRecord.getInt(csrReminderRecord.getColumnIndexOrThrow("reminderRepeatType"))];
                reminderEntity.UUID = csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("uuid"));
                try {
                    // The stored date-time string is parsed without a time zone; on a parse error
                    // the calendar field is left null and the stack trace is printed.
                    reminderEntity.reminderCalendar = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csrReminderRecord.getString(csrReminderRecord.getColumnIndexOrThrow("reminderDateTime")));
                } catch (ParseException pe) {
                    reminderEntity.reminderCalendar = null;
                    pe.printStackTrace();
                }
                // Copies the reminder's date and time into calendar, so onCreate can later set the
                // picker's hour and minute from it.
                calendar.setTime(reminderEntity.reminderCalendar);

                //get Reminder MedicationRecord DB Record based on reminderMedicationID
                Cursor csrReminderEntityRecord = dbManager.getReminderMedicationRecordByID(reminderEntity.reminderEntityID);

                //Build medication entity model based on medication record DB information
                recordMedicineEntity = new RecordMedicationEntity();
                recordMedicineEntity.name = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationName"));
                recordMedicineEntity.dose = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationDose"));
                recordMedicineEntity.doseUnits = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationDoseUnits"));
                recordMedicineEntity.ID = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationActualID"));
                recordMedicineEntity.type = csrReminderEntityRecord.getString(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationType"));
                recordMedicineEntity.isCommon = csrReminderEntityRecord.getInt(csrReminderEntityRecord.getColumnIndexOrThrow("reminderMedicationIsCommon"));

                //Copy the stored medication into the editable fields
                if(recordMedicineEntity != null) {
                    medicineName = recordMedicineEntity.name;
                    medicineDose = recordMedicineEntity.dose;
                    medicineUnits = recordMedicineEntity.doseUnits;
                    medicineActualID = recordMedicineEntity.ID;
                    medicineType = recordMedicineEntity.type;
                    medicineIsCommon = recordMedicineEntity.isCommon;
                }

                // The medication cursor is closed once its values are copied; the reminder cursor
                // and the database are closed after the branch, whether the lookup matched or not.
                if (csrReminderEntityRecord != null) {
                    csrReminderEntityRecord.close();
                }
            }

            if (csrReminderRecord != null) {
                csrReminderRecord.close();
            }

            dbManager.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initial UI Components related to AlroRex Activity
        initUIComponents();

        // prepare upload xml parser
        medicationRecordXMLManager = new MedicationRecordXMLManager(this);

        // The extras may carry a selected medicine, a modify flag with a reminder ID, and the
        // parent activity name; any of them can be missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mModifyingReminder = extras.getBoolean("ModifyingReminder");
            mModifyingReminderID = extras.getInt("ModifyingReminderID");
            //Build medication entity model based on medicationID and medicationType from Intent Extra
            selectedMedicationEntity = extras.getParcelable("SelectedMedicineRecord");
            if (selectedMedicationEntity != null) {
                medicineName = selectedMedicationEntity.name;
                medicineUnits = selectedMedicationEntity.doseUnits;
                medicineActualID = selectedMedicationEntity.ID;
                medicineType = selectedMedicationEntity.type;
                medicineIsCommon = selectedMedicationEntity.isCommon;
                edtMedicineName.setText(medicineName);
                // Sets the spinner to the medicine's unit; an unknown unit falls back to position
                // 0.
                medicationUnitsSpinner.setSelection((getUnitSelection(medicineUnits)));
            }
        parentActivityType = extras.getString("ParentActivity");
        }
        initModels();

        // Fills the dose and picker from the reminder's stored medication and time; this replaces
        // any medicine given in the extras.
        if (recordMedicineEntity != null && mModifyingReminder) {
            edtMedicineName.setText(medicineName);
            medicationUnitsSpinner.setSelection((getUnitSelection(medicineUnits)));
            doseageEditText.setText(medicineDose);
            reminderTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            reminderTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        medicationUnitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Keeps medicineUnits equal to the visible spinner entry, so a unit chosen by the
                // user or set by setSelection reaches the saved entity.
                medicineUnits = medicationUnitsSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        TextWatcher textWatcher = new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text and a lone decimal point are skipped, so a partly typed value such as
                // "." is not parsed and medicineDose keeps its last value.
                if(s.length() > 0 && !s.toString().equals(".")) {
                String dosageString = doseageEditText.getText().toString();
                float dosageFloat = AlroRexConfiguration.validatedDosageParser(dosageString);
                if (TextUtils.isEmpty(dosageString)) {
                    doseageEditText.setError("Empty");
                    doseageEditText.setText("1.0");
                }
                else if(dosageFloat >= AlroRexConfiguration.dosageMax){
                    doseageEditText.setError("Exceed max value 5000.0");
                    // Calling setText here runs this watcher again with the replacement text, so
                    // medicineDose is set by that nested call; the return stops the over-limit
                    // value from being stored.
                    doseageEditText.setText("4999.0");
                    return;
                }
                else {
                    doseageEditText.setError(null);
                }
                // Stores the parsed float as text, so an entry of "2" is saved as "2.0".
                medicineDose = dosageFloat + "";}
            }
        };

        doseageEditText.addTextChangedListener(textWatcher);

        // Only hour and minute are copied; the date is applied later from the dialog manager.
        reminderTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        });

        // The snapshot is built after every listener is attached and all prefill is done, so it
        // matches what the user first sees. It stores the dose text as typed, while saving stores
        // the parsed float text.
        initialMedicationEntity = new RecordMedicationEntity();
        initialMedicationEntity.dose = doseageEditText.getText().toString();
        initialMedicationEntity.doseUnits = medicationUnitsSpinner.getSelectedItem().toString();
        initialMedicationEntity.note = notes;
        // combine time with date
        Calendar dateCalender = Calendar.getInstance();
        dateCalender.setTime(dialogManager.selectedRecordDateTime);

        // Merges the selected date with the picker time. For example, a picker time of 08:30 and a
        // selected date produce that date at 08:30:00, computed the same way as in the assembly
        // step, so an untouched form gives equal recorded times.
        calendar.set(dateCalender.get(Calendar.YEAR), dateCalender.get(Calendar.MONTH), dateCalender.get(Calendar.DATE));
        initialMedicationEntity.recordedTime = calendar.getTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_medication_record, menu);
        return true;
    }

    /**
     * Returns to the main activity on tab parentMainActivityTabIndex through the "LastSelected"
     * extra, then finishes this activity.
     */
    public void exit(){
        Intent myIntent = new Intent(this, AlroRexMainActivity.class);
        myIntent.putExtra("LastSelected", parentMainActivityTabIndex);
        this.startActivity(myIntent);
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    /**
     * Restarts the selection activity with the same parent activity value and finishes, without
     * saving anything.
     */
    public void backToMedicineSelectionActivity(){
        Intent myIntent = new Intent(this, AlroRexMedicineSelectionActivity.class);
        // Send parent Activity into next Activity
        myIntent.putExtra("ParentActivity",parentActivityType);

        this.startActivity(myIntent);

        // activity-animiation
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    /**
     * Copies the working fields into recordMedicineEntity and takes the date from the dialog
     * manager with the time from calendar. askToSaveChanges and saveAndExit both call it, so the
     * entity reflects the form at the time of the call.
     */
    public void assembleMedicineEntityForStorageAndUploading(){

        if(recordMedicineEntity == null) {
            recordMedicineEntity = new RecordMedicationEntity();
        }
        recordMedicineEntity.note = notes;
        recordMedicineEntity.name = medicineName;
        recordMedicineEntity.dose = medicineDose;
        recordMedicineEntity.doseUnits = medicineUnits;
        recordMedicineEntity.ID = medicineActualID;
        recordMedicineEntity.type = medicineType;
        recordMedicineEntity.isCommon = medicineIsCommon;
        // combine time with date
        Calendar dateCalender = Calendar.getInstance();
        dateCalender.setTime(dialogManager.selectedRecordDateTime);
        calendar.set(dateCalender.get(Calendar.YEAR), dateCalender.get(Calendar.MONTH), dateCalender.get(Calendar.DATE));
        recordMedicineEntity.recordedTime = calendar.getTime();

        // A new random UUID is given only when the entity's UUID is an empty string, so an entity
        // that already carries a UUID keeps it across repeated assemblies.
        if(recordMedicineEntity.UUID.equals("")){
            recordMedicineEntity.UUID = UUID.randomUUID().toString();
        }
    }

    //Dialog Manager Section
    private void askToSaveChanges() {

        assembleMedicineEntityForStorageAndUploading();

        boolean MedicineNotChange = false;

        if(recordMedicineEntity != null && initialMedicationEntity != null) {
            MedicineNotChange = recordMedicineEntity.doseUnits.equals(initialMedicationEntity.doseUnits)
                    && recordMedicineEntity.dose.equals(initialMedicationEntity.dose)
                    && recordMedicineEntity.recordedTime.equals(initialMedicationEntity.recordedTime);
            // Notes count as unchanged only when both are null or both are equal strings; a note
            // added, removed or edited marks the form as changed.
            if (recordMedicineEntity.note != null && initialMedicationEntity.note != null) {

                if(MedicineNotChange) {
                    MedicineNotChange = recordMedicineEntity.note.equals(initialMedicationEntity.note);
                }
            }
            else if (recordMedicineEntity.note == null && initialMedicationEntity.note != null
                    || recordMedicineEntity.note != null) {
                MedicineNotChange = false;
            }
        }
        if(MedicineNotChange){
            backToMedicineSelectionActivity();}
        else{
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

            // Setting up dialog layout
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.gg_dialog_general, null);
            TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);
            textViewTitleDialog.setText(R.string.changeWarningTitle);
            TextView textViewContentDialog = (TextView) view.findViewById(R.id.textViewContentDialog);
            textViewContentDialog.setText(R.string.changeWarningMsg);
            dlgBuilder.setView(view);
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAndExit();
                }
            });
            // The negative button leaves through exit without saving, so the entered data is
            // dropped.
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    exit();
                }
            });
            dlgBuilder.show();
        }

    }

    /**
     * Assembles the entity, opens the profile database, inserts the record and appends it to the
     * upload file. Whatever happens, the database is closed in finally and exit runs afterwards.
     */
    public void saveAndExit(){

        try {
            assembleMedicineEntityForStorageAndUploading();

            dbManager.open(preference.getProfileID());

            // A "user_" ID marks a user-defined medicine; the ID is cleared before the entity is
            // inserted into the user table, so the later insert of the medication record also
            // stores an empty ID.
            if (medicineActualID.equals("user_")) {
                recordMedicineEntity.ID = "";
                dbManager.insertUserMedicationRecord(recordMedicineEntity);
            }

            dbManager.insertMedicationRecord(recordMedicineEntity);
            medicationRecordXMLManager.appendMedicationEntityToUploadingFile(recordMedicineEntity);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The medication could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(this, "The medication could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(this, "The medication could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } finally {
            dbManager.close();
        }

        exit();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Home and back both go through askToSaveChanges, so either one prompts before unsaved
            // edits are dropped.
            case android.R.id.home:
                askToSaveChanges();
                break;
            case R.id.action_note:
                showNoteDialog();
                break;
            case R.id.action_add:
                saveAndExit();
                break;
            case R.id.medication_history:
                toMedicineHistoryActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Opens the note dialog prefilled with the current notes; the result comes back through
     * OnNoteTakingFragmentInteractionListener.
     */
    private void showNoteDialog(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        String tag = "TAG";
        //Note dialog
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment.newInstance(notes);
        newFragment.show(ft, tag);
    }

    /**
     * Opens the history list with the enter animation and finishes without saving or prompting.
     */
    private void toMedicineHistoryActivity() {
        Intent myIntent = new Intent(this, AlroRexMedicationHistoryListActivity.class);

        this.startActivity(myIntent);

        //activity-animiation
        AlroRexConfiguration.activityAnimationEnter(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        askToSaveChanges();
    }

    /**
     * Medicine units are not assigned here; the spinner's item-selected listener copies the new
     * unit into medicineUnits when the position changes.
     */
    public void updateMedicineName(RecordMedicationEntity selectedMedicine){
        medicineName = selectedMedicine.name;
        medicineActualID = selectedMedicine.ID;
        medicineType = selectedMedicine.type;
        medicineIsCommon = selectedMedicine.isCommon;
        edtMedicineName.setText(selectedMedicine.name);
        medicationUnitsSpinner.setSelection((getUnitSelection(selectedMedicine.doseUnits)));
    }

    //Check user's unit selection
    public  int getUnitSelection(String selectedUnit){
        int selection = 0;
        String [] medicineUnits = getResources().getStringArray(R.array.medicationUnits);

        for(int i = 0; i < medicineUnits.length; i++){
            String unit = medicineUnits[i];
            if(unit.equals(selectedUnit)){
                selection = i;
            }
        }
        return selection;
    }

    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        notes = note;
    }
}
