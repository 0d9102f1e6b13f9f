/*
 * Lets the user record a body weight, started from the Input tab and the main screen's weight
 * button. The wheels show kg or lb by the global unit (both pickers keep the value in kg), seeded
 * with the last recorded weight or the profile weight. Saving stores the weight in the profile's
 * database, appends it to the XML upload file, updates the profile's weight, BMI and calorie
 * target, and returns to the main screen. The chosen date-time lives in
 * dateTimeDialogManager.selectedRecordDateTime.
 */
package app.AlroRex.Weight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.WeightXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;
import app.AlroRex.ProfileSettings.WeightSetting.WeightMetricWheelView;
import app.AlroRex.ProfileSettings.WeightSetting.WeightmpericWheelView;
import app.AlroRex.Registration.Weight.WeightValuePickerImperic;
import app.AlroRex.Registration.Weight.WeightValuePickerMetric;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexWeightInputActivity extends Activity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {

    private static final String TAG = "GGWIA";

    /** tab of the main activity to return to (Input) */
    private static final int parentMainActivityTabIndex = 1;

    private LinearLayout weightInputLinearLayout;
    private TextView dateButton;

    /**
     * Only one of the two pickers is created, by the global unit; both keep selectedWeight in kg.
     */
    private WeightValuePickerMetric weightValuePickerMetric;
    private WeightValuePickerImperic weightValuePickerImperic;

    private AlroRexPreference preference;
    private ProfileUpdatingManager profileUpdating;
    private ProfileEntity profile;
    private AlroRexDialogManager dateTimeDialogManager;
    private WeightXMLManager weightXMLManager;

    private WeightEntity weightEntity = null;
    /** Snapshot of the starting values, compared in askToSaveChanges. */
    private WeightEntity initialWeightEntity = null;

    private String notes = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_weight_input);

        // keep the soft input keyboard hidden, all input comes through wheels and dialogs
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        preference = new AlroRexPreference(this);
        profileUpdating = new ProfileUpdatingManager();
        profile = profileUpdating.profile;
        weightXMLManager = new WeightXMLManager(this);

        weightInputLinearLayout = (LinearLayout) findViewById(R.id.weightInputLinearLayout);
        generateWeightView(obtainLastWeight());

        dateButton = (TextView) findViewById(R.id.weightTimeButton);
        dateTimeDialogManager = new AlroRexDialogManager(this, dateButton);
        dateButton.setText(getString(R.string.datetime_button_msg));
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogManager.generateDateTimePickerDialog("Weighing Time", "Weighing Date");
            }
        });

        assembleWeightEntityForStorageAndUploading();
        initialWeightEntity = new WeightEntity();
        initialWeightEntity.weightValue = weightEntity.weightValue;
        initialWeightEntity.measurementTime = weightEntity.measurementTime;
        initialWeightEntity.note = weightEntity.note;
    }

    /**
     * The last recorded weight in kg, or the profile weight when nothing is recorded yet.
     */
    private float obtainLastWeight() {
        float lastWeight = profile.weight;
        AlroRexDBManager dbManager = new AlroRexDBManager(this);
        dbManager.open(preference.getProfileID());
        Cursor curLastWeight = dbManager.getLastWeightRecord();
        if (curLastWeight != null) {
            if (curLastWeight.getCount() == 1) {
                lastWeight = curLastWeight.getFloat(curLastWeight.getColumnIndexOrThrow("value"));
            }
            curLastWeight.close();
        }
        dbManager.close();
        return lastWeight;
    }

    /**
     * Adds the kg or lb wheels by the global unit and sets them to the given weight (kg).
     */
    private void generateWeightView(float weight) {
        if (preference.getGlobalUnit().equals("Metric")) {
            WeightMetricWheelView weightMetricWheelView = new WeightMetricWheelView(this);
            weightInputLinearLayout.addView(weightMetricWheelView);
            weightValuePickerMetric = new WeightValuePickerMetric(findViewById(android.R.id.content).getRootView());
            weightValuePickerMetric.buildWeightPicker();
            if (weight > 0) {
                weightValuePickerMetric.setWeightPickerValue(weight);
            }
        } else {
            WeightmpericWheelView weightWheelView = new WeightmpericWheelView(this);
            weightInputLinearLayout.addView(weightWheelView);
            weightValuePickerImperic = new WeightValuePickerImperic(findViewById(android.R.id.content).getRootView());
            weightValuePickerImperic.buildWeightPicker();
            if (weight > 0) {
                weightValuePickerImperic.setWeightPickerValue(weight);
            }
        }
    }

    /** the selected weight in kg */
    private float getSelectedWeight() {
        if (weightValuePickerMetric != null) {
            return Float.parseFloat(weightValuePickerMetric.selectedWeight);
        } else {
            return Float.parseFloat(weightValuePickerImperic.selectedWeight);
        }
    }

    /**
     * Copies the wheels, the selected time and the note into weightEntity. The time is in the
     * no-time-zone form of the database; an existing UUID is kept.
     */
    private void assembleWeightEntityForStorageAndUploading() {
        if (weightEntity == null) {
            weightEntity = new WeightEntity();
        }
        weightEntity.weightValue = getSelectedWeight() + "";
        weightEntity.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(dateTimeDialogManager.selectedRecordDateTime);
        weightEntity.note = notes;
        if (weightEntity.UUID.equals("")) {
            weightEntity.UUID = UUID.randomUUID().toString();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weight_record, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                askToSaveChanges();
                break;
            case R.id.action_note:
                showNoteDialog();
                break;
            case R.id.action_add:
                saveAndExit();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showNoteDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        String tag = "TAG";
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment.newInstance(notes);
        newFragment.show(ft, tag);
    }

    /**
     * Saves the weight to the local database and the uploading XML file, updates the profile
     * weight, BMI and calorie target, then leaves to the main screen.
     */
    public void saveAndExit() {
        assembleWeightEntityForStorageAndUploading();
        float weight = getSelectedWeight();

        // save the record to the local database
        AlroRexDBManager dbManager = new AlroRexDBManager(this);
        dbManager.open(preference.getProfileID());
        dbManager.insertWeightRecord(weightEntity);
        dbManager.close();

        try {
            // write the record for uploading, with the time zone
            weightEntity.measurementTime = AlroRexConfiguration.formateUTCDate(dateTimeDialogManager.selectedRecordDateTime);
            weightXMLManager.appendWeightNodeToUploadingFile(weightEntity);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "The weight could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "The weight could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "The weight could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }

        // update the profile weight and BMI
        profile.weight = weight;
        float h = profile.height / 100.0f;
        if (h != 0 && profile.weight != 0)
            profile.BMI = profile.weight / (h * h);
        try {
            profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // the calorie target depends on the weight
        AlroRexConfiguration.setTargetCaloriesForUsers(this, preference);
        preference.setDailyCalorieBalance(preference.getTargetCalories() + preference.getTargetCaloriesOffset());
        Log.i(TAG, "weight recorded: " + weightEntity.weightValue + " kg");

        exit();
    }

    public void exit() {
        Intent intent = new Intent(this, AlroRexMainActivity.class);
        intent.putExtra("LastSelected", parentMainActivityTabIndex);
        startActivity(intent);
        AlroRexConfiguration.activityAnimationLeave(this);
        finish();
    }

    private void askToSaveChanges() {
        // check for data changed, if so, ask the user to save the data
        assembleWeightEntityForStorageAndUploading();
        boolean weightNotChanged = weightEntity.weightValue.equals(initialWeightEntity.weightValue)
                && weightEntity.measurementTime.equals(initialWeightEntity.measurementTime)
                && (weightEntity.note == null ? initialWeightEntity.note == null : weightEntity.note.equals(initialWeightEntity.note));

        if (weightNotChanged) {
            exit(); // directly leaving the activity, without saving
        } else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);
            ((TextView) view.findViewById(R.id.textViewTitleDialog)).setText(R.string.changeWarningTitle);
            ((TextView) view.findViewById(R.id.textViewContentDialog)).setText(R.string.changeWarningMsg);
            dlgBuilder.setView(view);
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    AlroRexWeightInputActivity.this.saveAndExit();
                }
            });
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    AlroRexWeightInputActivity.this.exit();
                }
            });
            dlgBuilder.show();
        }
    }

    @Override
    public void onBackPressed() {
        askToSaveChanges();
    }

    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        notes = note;
    }
}
