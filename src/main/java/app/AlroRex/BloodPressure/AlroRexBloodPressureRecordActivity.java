/*
 * Provides the screen for entering a new blood pressure reading or editing a stored one, chosen by
 * the "UpdatingPressure" intent extra. onCreate loads the record being edited, or builds an
 * all-zero baseline for a new one, and keeps that snapshot in initialPressureEntity. On save,
 * assemblePressureEntityForStorageAndUploading copies the three text fields, the date held by the
 * AlroRexDialogManager and the note into pressureEntity. That entity is written to the local
 * database for the current profile and then appended to the upload file. Back and home compare
 * pressureEntity with the snapshot and ask before discarding changes; every exit path finishes
 * this activity after starting the main or history screen.
 */
package app.AlroRex.BloodPressure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.Configuration.InputFilterMinMax;
import app.AlroRex.LocalDataDAO.Entities.BloodPressureEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.PressureXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the note dialog's listener interface so AlroRexNoteTakingDialogFragment can hand
 * its text back into notes.
 */
public class
        AlroRexBloodPressureRecordActivity
        extends
        Activity
        implements
        AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {
    private TextView title, dateButton;

    private EditText sysEdit, diaEdit, pulseEditText;
    /**
     * Note text that is written into pressureEntity on save; it starts empty, is replaced by the
     * stored note when editing, and is replaced again by the note dialog's callback.
     */
    private String dateText, notes = "";
    private AlroRexPreference preference;
    private PressureXMLManager pressureXMLManager;

    /**
     * Sent as the "LastSelected" extra when returning to AlroRexMainActivity after adding a
     * record.
     */
    private int parentMainActivityTabIndex = 1;

    private AlroRexDialogManager warningDialogManager;

    /**
     * True when the intent asked to edit an existing record; it selects the title, the menu, the
     * database call used on save and where exit() goes.
     */
    private boolean mUpdatingPressure = false;
    /**
     * Database ID of the record being edited, read from the "UpdatingPressureID" extra; it is 0
     * when the extra is absent.
     */
    private int mUpdatingPressureID;

    /**
     * Filled from the form just before saving or comparing; in edit mode it starts as the loaded
     * record, so its pressureID and UUID are kept.
     */
    private BloodPressureEntity pressureEntity = null;
    /**
     * Baseline for askToSaveChanges; it stays null when edit mode could not load the record, which
     * makes every back press show the save prompt.
     */
    private BloodPressureEntity initialPressureEntity = null;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.gg_bp_input);
        preference = new AlroRexPreference(this);
        warningDialogManager = new AlroRexDialogManager(this, null);

        // Default date text comes from the dialog manager's current selection and is replaced
        // below when an existing record is loaded.
        dateText = AlroRexConfiguration.dateDF
                .format(warningDialogManager.selectedRecordDateTime);

        pressureXMLManager = new PressureXMLManager(this);

        // Bundle.getBoolean and getInt return false and 0 for missing keys, so an intent without
        // extras opens the screen in add mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUpdatingPressure = extras.getBoolean("UpdatingPressure");
            mUpdatingPressureID= extras.getInt("UpdatingPressureID");
        }

        dateButton = (TextView) findViewById(R.id.bgTimeButton);
        dateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                warningDialogManager.generateDateTimePickerDialog(
                                "Blood Pressure Testing Time",
                                "Blood Pressure Testing Date");
            }
        });

        sysEdit = (EditText) findViewById(R.id.sysEditText);
        sysEdit.setFilters(new InputFilter[] {
                new InputFilterMinMax("0", "400")
        });
        diaEdit = (EditText) findViewById(R.id.diaEditText);
        diaEdit.setFilters(new InputFilter[] {
                new InputFilterMinMax("0", "400")
        });
        pulseEditText = (EditText) findViewById(R.id.pulseEditText);
        pulseEditText.setFilters(new InputFilter[] {
                new InputFilterMinMax("0", "400")
        });

        title = (TextView) findViewById(R.id.bloodPressureTitle);

        // Edit mode fills the form from the stored record; if the record cannot be loaded, the
        // form stays empty and initialPressureEntity stays null.
        if (mUpdatingPressure == true) {
            pressureEntity = obtainSelectedPressureEntity(mUpdatingPressureID);
            if (pressureEntity != null) {
                // Stored values are floats but are shown as whole numbers by casting, which
                // truncates: 120.7 is shown as "120", and saving that form then stores 120.
                String sysValue = String.valueOf((int)(pressureEntity.systolicValue));
                sysEdit.setText(sysValue);

                String diaValue = String.valueOf((int)(pressureEntity.diastolicValue));
                diaEdit.setText(diaValue);

                String pulseValue = String.valueOf((int)(pressureEntity.pulse));
                pulseEditText.setText(pulseValue);

                notes = pressureEntity.note;

                // Moving the stored time into the dialog manager makes both the date picker and
                // the saved record use the record's own time instead of the default.
                if (!(pressureEntity.recordedTime.equals("")) && warningDialogManager!= null) {
                    warningDialogManager.selectedRecordDateTime = pressureEntity.recordedTime;
                    dateText = AlroRexConfiguration.dateDF
                            .format(warningDialogManager.selectedRecordDateTime);
                }

                // Snapshot taken before any edits; askToSaveChanges compares it field by field.
                this.initialPressureEntity = new BloodPressureEntity(pressureEntity);
            }
        } else {
            // The add mode baseline matches what assemble produces from an untouched form: empty
            // fields become 0 and the time is the dialog manager's current selection, so leaving
            // without typing skips the prompt.
            this.initialPressureEntity = new BloodPressureEntity();
            this.initialPressureEntity.recordedTime = warningDialogManager.selectedRecordDateTime;
            this.initialPressureEntity.systolicValue = 0;
            this.initialPressureEntity.diastolicValue = 0;
            this.initialPressureEntity.pulse = 0;
            this.initialPressureEntity.note = notes;
        }
    }

    /**
     * The title is chosen here, before super.onResume, from the same mode flag that picks the
     * menu.
     */
    @Override
    protected void onResume() {
        // set title
        if (mUpdatingPressure == false) {
            title.setText(getString(R.string.bp_add_new_title));
        } else {
            title.setText(getString(R.string.bp_update_title));
        }
        super.onResume();
    }

    /**
     * Add mode and edit mode inflate different menus, so the screen offers action_add in one mode
     * and action_update in the other.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (mUpdatingPressure == false) {
            inflater.inflate(R.menu.menu_blood_pressure_record, menu);
        } else {
            inflater.inflate(R.menu.menu_blood_pressure_update, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;
        switch (item.getItemId()) {
            // The up button goes through the same change check as the back key.
            case android.R.id.home:
                askToSaveChanges();
                break;
            case R.id.action_note:
                showNoteDialog();
                break;
            // Saving is followed by exit(), so this activity finishes after every add or update
            // made from the menu.
            case R.id.action_add: {
                savePressureToDB();
                exit();
            }
                break;
            case R.id.action_update:
                updatePressureInDB();
                exit();
                break;
            case R.id.bloodpressure_history:
                toPressureHistoryActivity(true);
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
                break;
        }

        return rtn;
    }

    /**
     * Opens the note dialog pre-filled with the current notes; the edited text arrives later in
     * OnNoteTakingFragmentInteractionListener.
     */
    private void showNoteDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        String tag = "TAG";
        // Create and show the dialog.
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment
                .newInstance(notes);
        newFragment.show(ft, tag);
    }

    /**
     * Add mode returns to AlroRexMainActivity with the leave animation. Edit mode returns to
     * the history list, also with the leave animation, because toPressureHistoryActivity(false)
     * picks that one.
     */
    private void exit() {
        if (mUpdatingPressure == false) {
            Intent intent = new Intent(this,
                    AlroRexMainActivity.class);
            intent.putExtra("LastSelected", parentMainActivityTabIndex);
            startActivity(intent);
            AlroRexConfiguration.activityAnimationLeave(this);
            finish();
        } else {
            toPressureHistoryActivity(false);
        }
    }

    /**
     * Starts the history list and finishes this screen. animDirection true plays the enter
     * animation, used when history is opened from the menu; false plays the leave animation, used
     * when returning after an edit.
     */
    private void toPressureHistoryActivity(boolean animDirection) {

        Intent intent = new Intent(
                this, AlroRexBloodPressureHistoryListActivity.class);
        startActivity(intent);

        if (animDirection)
            AlroRexConfiguration.activityAnimationEnter(this);
        else
            AlroRexConfiguration.activityAnimationLeave(this);

        finish();
    }

    /**
     * The back key never leaves directly; askToSaveChanges decides whether to prompt first.
     */
    @Override
    public void onBackPressed() {
        askToSaveChanges();
    }
    /**
     * Overwrites every stored field of pressureEntity from the current UI state, creating the
     * entity when none was loaded. Empty text fields become 0: sys "130", dia "" and pulse "72"
     * give 130.0, 0.0 and 72.0.
     */
    private void assemblePressureEntityForStorageAndUploading(){
        if (pressureEntity == null)
            pressureEntity = new BloodPressureEntity();

        pressureEntity.recordedTime = warningDialogManager.selectedRecordDateTime;

        if (!(sysEdit.getText().toString().equals("")))
            pressureEntity.systolicValue = Float.valueOf(sysEdit.getText().toString());
        else
            pressureEntity.systolicValue = 0;
        if (!(diaEdit.getText().toString().equals("")))
            pressureEntity.diastolicValue = Float.valueOf(diaEdit.getText().toString());
        else
            pressureEntity.diastolicValue = 0;
        if (!(pulseEditText.getText().toString().equals("")))
            pressureEntity.pulse = Float.valueOf(pulseEditText.getText().toString());
        else
            pressureEntity.pulse = 0;

        // A UUID is generated only when the entity has none. An edited record keeps its stored
        // UUID, and a new record gets a random one on the first call; the later call from save
        // after askToSaveChanges keeps that same value.
        if(pressureEntity.UUID.equals("")) {
            UUID id = UUID.randomUUID();
            pressureEntity.UUID = id.toString();
        }
        pressureEntity.note = notes;
    }
    /**
     * Inserts the assembled entity into the profile's database, then appends it to the upload
     * file; the database is opened and closed on each call. IO and XML parser exceptions are
     * printed and reported to the user, and the method then returns false.
     */
    private Boolean savePressureToDB() {
        try {
            assemblePressureEntityForStorageAndUploading();
            AlroRexDBManager dbManager = new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            dbManager.insertBloodPressureRecord(pressureEntity);
            dbManager.close();

            // After local updating finishes, save to the uploading document
            pressureXMLManager.appendGlucoseNodeToUploadingFile(pressureEntity);

        } catch (IOException e) {
            e.printStackTrace();
            return reportUploadQueueFailure();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return reportUploadQueueFailure();
        } catch (SAXException e) {
            e.printStackTrace();
            return reportUploadQueueFailure();
        }
        return true;
    }

    /**
     * Same flow as savePressureToDB, but it writes over the row with mUpdatingPressureID; the
     * edited entity is appended to the upload file in the same way as a new one.
     */
    public void updatePressureInDB() {

        try {
            assemblePressureEntityForStorageAndUploading();
            AlroRexDBManager dbManager = new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            dbManager.updateBloodPressureRecord(mUpdatingPressureID, pressureEntity);
            dbManager.close();

            // After local updating finishes, save to the uploading document
            pressureXMLManager.appendGlucoseNodeToUploadingFile(pressureEntity);

        } catch (IOException e) {
            e.printStackTrace();
            reportUploadQueueFailure();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            reportUploadQueueFailure();
        } catch (SAXException e) {
            e.printStackTrace();
            reportUploadQueueFailure();
        }
    }

    private boolean reportUploadQueueFailure() {
        Toast.makeText(getApplicationContext(),
                "Reading saved on this device but could not be queued for upload.",
                Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Fills pressureEntity from the form and compares it with the snapshot. An unchanged record
     * exits at once; otherwise a dialog offers to save or discard before exit().
     */
    private void askToSaveChanges() {
        assemblePressureEntityForStorageAndUploading();

        boolean pressureNotChanged = false;

        // Edit mode also compares pressureID and UUID, and a missing entity or snapshot counts as
        // changed.
        if (mUpdatingPressure){
            if (pressureEntity == null || initialPressureEntity == null)
                pressureNotChanged = false;
            else {
                pressureNotChanged = (
                        pressureEntity.pressureID == initialPressureEntity.pressureID &&
                                pressureEntity.recordedTime.equals(initialPressureEntity.recordedTime) &&
                                pressureEntity.systolicValue == initialPressureEntity.systolicValue &&
                                pressureEntity.diastolicValue == initialPressureEntity.diastolicValue &&
                                pressureEntity.pulse == initialPressureEntity.pulse &&
                                pressureEntity.UUID.equals(initialPressureEntity.UUID) );

                // Note rule: two non-null notes must be equal, exactly one null counts as changed,
                // and two nulls leave the result computed from the other fields.
                if (pressureEntity.note != null && initialPressureEntity.note != null){
                    pressureNotChanged = pressureNotChanged && pressureEntity.note.equals(initialPressureEntity.note);
                }
                else if((pressureEntity.note == null && initialPressureEntity.note != null)
                        || pressureEntity.note != null)
                    pressureNotChanged = false;
            }
        }
        else{
            // Add mode leaves out pressureID and UUID, because assemble has just given
            // pressureEntity a random UUID that the baseline lacks. Floats are compared with ==,
            // so the 0 from an empty field matches the baseline's 0.
            pressureNotChanged = (
                    pressureEntity.recordedTime.equals(initialPressureEntity.recordedTime) &&
                            pressureEntity.systolicValue == initialPressureEntity.systolicValue &&
                            pressureEntity.diastolicValue == initialPressureEntity.diastolicValue &&
                            pressureEntity.pulse == initialPressureEntity.pulse );

            if (pressureEntity.note != null && initialPressureEntity.note != null){
                pressureNotChanged = pressureNotChanged && pressureEntity.note.equals(initialPressureEntity.note);
            }
            else if((pressureEntity.note == null && initialPressureEntity.note != null)
                    || pressureEntity.note != null)
                pressureNotChanged = false;
        }


        if (pressureNotChanged) {
            // The record has not been changed, no need for warning the user
            exit();
        } else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

            View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);

            ((TextView)(view.findViewById(R.id.textViewTitleDialog))).setText(R.string.changeWarningTitle);
            ((TextView)(view.findViewById(R.id.textViewContentDialog))).setText(R.string.changeWarningMsg);

            dlgBuilder.setView(view);

            // Save uses the mode flag to choose insert or update, then leaves the screen the same
            // way as the unchanged path.
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mUpdatingPressure) {
                                updatePressureInDB();
                            } else {
                                savePressureToDB();
                            }
                            exit();
                        }
                    });

            // Discard leaves without writing; pressureEntity was already filled from the form, but
            // nothing is stored.
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    });

            dlgBuilder.show();
        }
    }

    /**
     * Loads one record by ID for the current profile and returns null unless the cursor holds
     * exactly one row.
     */
    private BloodPressureEntity obtainSelectedPressureEntity(int updatingPressureID) {
        BloodPressureEntity bloodPressureEntity = null;
        AlroRexDBManager dbManager = new AlroRexDBManager(this);
        dbManager.open(preference.getProfileID());
        Cursor csrPressureRecords = dbManager
                .getBloodPressureRecordByID(updatingPressureID);

        if (csrPressureRecords != null
                && csrPressureRecords.getCount() == 1) {
            try {
                bloodPressureEntity = new BloodPressureEntity();
                bloodPressureEntity.pressureID = updatingPressureID;
                bloodPressureEntity.systolicValue = csrPressureRecords.getFloat(csrPressureRecords
                        .getColumnIndexOrThrow("systolicValue"));
                bloodPressureEntity.diastolicValue = csrPressureRecords.getFloat(csrPressureRecords
                        .getColumnIndexOrThrow("diastolicValue"));
                bloodPressureEntity.pulse = csrPressureRecords.getFloat(csrPressureRecords
                        .getColumnIndexOrThrow("pulse"));

                // recordedTime is read as a string and parsed by parseUTCStringWithoutTimeZone. If
                // parsing throws, uuid and note are not read, and the entity is returned with only
                // the fields set before the time.
                bloodPressureEntity.recordedTime = AlroRexConfiguration
                        .parseUTCStringWithoutTimeZone(
                                csrPressureRecords.getString(csrPressureRecords
                                        .getColumnIndexOrThrow("recordedTime")));


                bloodPressureEntity.UUID = csrPressureRecords.getString(
                        csrPressureRecords.getColumnIndexOrThrow("uuid"));
                bloodPressureEntity.note = csrPressureRecords.getString(
                        csrPressureRecords.getColumnIndexOrThrow("note"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The cursor and the database are closed whether or not a row was found.
        if (csrPressureRecords != null)
            csrPressureRecords.close();
        dbManager.close();
        return bloodPressureEntity;
    }

    /**
     * Called by the note dialog; only notes changes here, and the text reaches the record at the
     * next assemble.
     */
    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        notes = note;
    }
}
