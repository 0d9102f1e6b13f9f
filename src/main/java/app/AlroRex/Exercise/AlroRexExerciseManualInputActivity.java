/*
 * Records one manual exercise session of a type chosen on the previous screen: the user picks a
 * duration and start time, may add a note, and then saves or leaves. Every save or leave path
 * first runs assembleExerciseEntityForStorageAndUploading. That method copies the picker,
 * date-time and note values into selectedExerciseEntity and computes calories from the profile
 * weight. updateAlert then sets the duration alert flags from that entity. A snapshot taken in
 * onCreate is compared with the assembled entity to decide whether leaving needs a save prompt,
 * and saving writes to the database and then to the upload XML file.
 */
package app.AlroRex.Exercise;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ExerciseEntitiesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class AlroRexExerciseManualInputActivity extends Activity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {

    //VIEW DECLRATIONS
    private ListView exerciseExamplesListView;
    /**
     * Owns selectedRecordDateTime, which is read both when the starting snapshot is taken and on
     * every assembly of the record.
     */
    private AlroRexDialogManager dialogManager;
    /**
     * Holds the duration as the string selectedMinutes, which is parsed with Integer.parseInt, so
     * it must stay a plain integer string.
     */
    private ExerciseMinutesPicker exerciseMinutesPicker;

    //ENTITY DECLARATIONS
    private ExerciseTypeEntity selectedExerciseType;
    /**
     * Reused by every assembly, so once it has a UUID, repeated save attempts keep that same id.
     */
    private RecordExerciseEntity selectedExerciseEntity;
    /**
     * Note, minutes and time captured at creation; askToSaveChanges compares the assembled entity
     * against it to tell whether the user changed anything.
     */
    private RecordExerciseEntity initialExerciseEntity;
    private ProfileEntity profileEntity;
    /**
     * Set only by the note dialog callback and null until the user submits a note.
     */
    private String notes;
    private ProfileXMLManager profileXMLManager;

    //DAO DECLRATIONS
    private ExerciseEntitiesXMLManager exerciseEntitiesXMLManager;

    //LOCAL DECLARATIONS
    private ExerciseExamplesAdapter exerciseExampleAdapter;
    /**
     * Reset and recomputed by updateAlert on every save attempt, so a flag never carries over from
     * an earlier attempt.
     */
    private boolean vigorosExerciseAlertShown = false, moderateExerciseAlertShown = false;



    /**
     * On create method used for setting up the exercise examples, the minutes picker and the time button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the views and layout
        setContentView(R.layout.gg_exercise_manual_input);


        //Get the passed values from previous activity
        selectedExerciseType = getIntent().getParcelableExtra("SelectedExercise");

        //Initialize the xml manager
        profileXMLManager = new ProfileXMLManager();

        //initialize passed from preview activity and current activity entity for weight and exercise type information
        selectedExerciseEntity = new RecordExerciseEntity();
        // Created once here and reused by save to append or update the record in the upload file.
        exerciseEntitiesXMLManager = new ExerciseEntitiesXMLManager(this);

        //get resource id and initialize ExerciseExamplesAdapter to display examples
        exerciseExamplesListView = (ListView) findViewById(R.id.exerciseExamplesListView);
        // The adapter receives the chosen type so it can list examples for it;
        // selectedExerciseType must have arrived through the intent extra, because it is
        // dereferenced here and in the titles below.
        exerciseExampleAdapter = new ExerciseExamplesAdapter(this, selectedExerciseType);
        exerciseExamplesListView.setAdapter(exerciseExampleAdapter);


        TextView exerciseTypeText = (TextView) findViewById(R.id.exerciseTypeText);
        TextView exerciseMinuteTitleText = (TextView) findViewById(R.id.exerciseMinutesTitle);
        exerciseTypeText.setText("Examples of " + selectedExerciseType.exerciseType + " exercise ");
        exerciseMinuteTitleText.setText("Enter the duration of " + selectedExerciseType.exerciseType + " exercise ");

        //display minute picker
        exerciseMinutesPicker = new ExerciseMinutesPicker(getWindow().getDecorView().findViewById(android.R.id.content));
        // The picker is handed the root content view to find its widgets, so this must follow
        // setContentView; the snapshot below parses selectedMinutes right after this build.
        exerciseMinutesPicker.buildMinutesHoursPicker();

        final TextView timeDisplayButton = (TextView) findViewById(R.id.exerciseTimeButton);
        // The starting selectedRecordDateTime held here becomes both the snapshot's time and the
        // default record time if the user never opens the picker.
        dialogManager = new AlroRexDialogManager(this, null);
        AlroRexConfiguration.dateDF.format(dialogManager.selectedRecordDateTime);
        timeDisplayButton.setText(getString(R.string.datetime_button_msg));
        timeDisplayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked time is not read here; it is pulled from
                // dialogManager.selectedRecordDateTime when the entity is assembled.
                dialogManager.generateDateTimePickerDialog("Exercise starting time", "Exercise starting date");
            }
        });

        //initial entity, used to detect changes when leaving
        initialExerciseEntity = new RecordExerciseEntity();
        // notes is still null at this point, so the snapshot always starts without a note, and any
        // note set later counts as a change in askToSaveChanges.
        initialExerciseEntity.note = notes;
        // Taken after the picker is built, so the comparison made on leaving uses the picker's
        // starting duration.
        initialExerciseEntity.exerciseMinutes = Integer.parseInt(exerciseMinutesPicker.selectedMinutes);
        initialExerciseEntity.recordedTime = dialogManager.selectedRecordDateTime;
    }

    /**
     * initialActionBar method used for setting up action bar.
     */
    public void initialActionBar() {
        // Replaces the title bar with a custom layout whose back text calls exit directly,
        // skipping the save prompt that onBackPressed and the home item show.
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);


        View mCustomView = mInflater.inflate(R.layout.action_actionbar_custom, null);
        TextView backText = (TextView) mCustomView
                .findViewById(R.id.back_text);

        backText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                exit();

            }

        });
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * onCreateOptionsMenu() method using for creating menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * onOptionsItemSelected() method using for selecting menu item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home asks about unsaved changes instead of leaving at once.
                askToSaveChanges();
                break;
            case R.id.action_note:
                showNoteDialog();
                break;
            case R.id.action_add:
                // updateAlert also assembles the entity, so exerciseMinutes and both alert flags
                // are current for the checks below.
                updateAlert();
                // The duration is compared as a string, so only the exact value "0" takes the
                // leave-without-saving branch; any other value goes on to the alert check.
                if (!exerciseMinutesPicker.selectedMinutes.equals("0")) {
                    if (moderateExerciseAlertShown == true || vigorosExerciseAlertShown ==true) {
                        // Over the limit for its intensity, the record is neither saved nor exited
                        // here; for example, 30 moderate minutes passes moderateExerciseAlertShown
                        // as true along with 30.
                        dialogManager.exerciseAlertDialog(getString(R.string.exercise_time_msg), moderateExerciseAlertShown,  vigorosExerciseAlertShown, (int)selectedExerciseEntity.exerciseMinutes);
                    } else {
                        // Save runs before exit because exit finishes the activity.
                        save();
                        exit();
                    }
                }else{
                    exit();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }


        return handled;
    }

    /**
     * showNoteDialog() shows the note-taking dialog.
     */
    private void showNoteDialog() {
        // Create the fragment and show it as a dialog.
        android.app.FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.addToBackStack(null);

        // Create and show the dialog.
        String tag = "TAG";
        // The current note is passed in so the dialog opens with it; the edited note comes back
        // through OnNoteTakingFragmentInteractionListener.
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment
                .newInstance(notes);
        newFragment.show(ft, tag);
    }

    /**
     * exit() is using to return to the exercise main page
     */
    public void exit() {
        // Starts a fresh main exercise screen and finishes this one, so this activity is not left
        // on the back stack.
        Intent intent = new Intent(this, AlroRexExerciseMainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the database for the current profile ID, inserts the record and closes it, then
     * appends or updates the record in the upload XML file. It expects
     * assembleExerciseEntityForStorageAndUploading to have run first; failures are only printed,
     * and every caller exits afterwards either way.
     */
    public void save() {

        // save to database
        try {
            AlroRexPreference preference = new AlroRexPreference(this);
            AlroRexDBManager dbManager = new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            dbManager.insertExerciseRecord(selectedExerciseEntity);
            dbManager.close();
            //save to the XML file
            exerciseEntitiesXMLManager.appendOrUpdateExerciseNodeToUploadingFile(selectedExerciseEntity);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The exercise could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(this, "The exercise could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(this, "The exercise could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Limits are strict: moderate alerts above 25 minutes and vigorous above 10. For example, 25
     * moderate minutes sets no flag, while 11 vigorous minutes sets vigorosExerciseAlertShown;
     * other types never alert.
     */
    public void updateAlert(){
        assembleExerciseEntityForStorageAndUploading();
        moderateExerciseAlertShown = false;
        vigorosExerciseAlertShown = false;
        if (selectedExerciseEntity.exerciseType.equals("Moderate")) {
            if (selectedExerciseEntity.exerciseMinutes > 25) {
                moderateExerciseAlertShown = true;
            }
        } else if (selectedExerciseEntity.exerciseType.equals("Vigorous")) {
            if (selectedExerciseEntity.exerciseMinutes > 10) {
                vigorosExerciseAlertShown = true;
        }

        }
    }

    /**
     * Each call overwrites the same fields of selectedExerciseEntity from the current screen state
     * and keeps any UUID it already has, so callers may run it more than once before saving.
     */
    public void assembleExerciseEntityForStorageAndUploading() {

        try {
            // The profile is reread on every call so the weight used for calories matches the
            // stored profile; read errors are only printed.
            profileEntity = profileXMLManager.generateProfileFromXMLFile();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        selectedExerciseEntity.note = notes;
        // Record time and start time both come from the one picked date and time.
        selectedExerciseEntity.recordedTime = dialogManager.selectedRecordDateTime;
        selectedExerciseEntity.exerciseType = selectedExerciseType.exerciseType;
        selectedExerciseEntity.exerciseMinutes = Integer.parseInt(exerciseMinutesPicker.selectedMinutes);
        selectedExerciseEntity.recordType = 0;
        selectedExerciseEntity.stepValue  = 0;
        // Calories are weight times calsPerUnit times hours: weight 70, calsPerUnit 4 and
        // selectedMinutes "45" give 70 × 4 × 0.75 = 210.
        if (profileEntity != null) {
            selectedExerciseEntity.exerciseCals = profileEntity.weight* selectedExerciseType.calsPerUnit *(Float.parseFloat(exerciseMinutesPicker.selectedMinutes)/60);
        }
        selectedExerciseEntity.startedTime = dialogManager.selectedRecordDateTime;

        // A random UUID is assigned only when getUUID returns an empty string; after that,
        // repeated assembly keeps the same id for the database row and the upload node.
        if (selectedExerciseEntity.getUUID().equals("")) {
            selectedExerciseEntity.setUUID(UUID.randomUUID().toString());
        }
    }

    //pop up a dialog if user has any input, asking if they want to save changes
    private void askToSaveChanges() {

        // Assembled first so the comparison uses the current picker, time and note values.
        assembleExerciseEntityForStorageAndUploading();

        boolean ExerciseNotChange = false;
        if (selectedExerciseEntity != null && initialExerciseEntity!= null) {

            // The entity counts as unchanged only with equal minutes and an equal record time; the
            // note checks below can only turn this to false.
            ExerciseNotChange = (selectedExerciseEntity.exerciseMinutes == initialExerciseEntity.exerciseMinutes && selectedExerciseEntity.recordedTime.equals(initialExerciseEntity.recordedTime)) ? true : false;

            // When both notes are present, they must also match as strings.
            if (selectedExerciseEntity.note != null && initialExerciseEntity.note != null) {
                ExerciseNotChange = ExerciseNotChange && selectedExerciseEntity.note.equals(initialExerciseEntity.note) ? true : false;
            } else if ((selectedExerciseEntity.note == null && initialExerciseEntity.note!= null) || (selectedExerciseEntity.note!= null )) {
                ExerciseNotChange = false;
            }
        }

        // Nothing changed, so leave without prompting.
        if(ExerciseNotChange){
            exit();
        }else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.gg_dialog_general, null);
            TextView title = (TextView) dialogView.findViewById(R.id.textViewTitleDialog);
            title.setText(R.string.changeWarningTitle);
            TextView msg = (TextView) dialogView.findViewById(R.id.textViewContentDialog);
            msg.setText(R.string.changeWarningMsg);
            dlgBuilder.setView(dialogView);
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same path as the add menu item, including the duration alert; when
                    // selectedMinutes is "0", neither save nor exit runs here.
                    updateAlert();
                    if (!exerciseMinutesPicker.selectedMinutes.equals("0")) {
                        if (moderateExerciseAlertShown == true || vigorosExerciseAlertShown ==true) {
                            dialogManager.exerciseAlertDialog(getString(R.string.exercise_time_msg), moderateExerciseAlertShown,  vigorosExerciseAlertShown, (int)selectedExerciseEntity.exerciseMinutes);
                        } else {
                            save();
                            exit();
                        }
                    }
                }
            });
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Discards the input and leaves without saving.
                    exit();
                }
            });
            dlgBuilder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same change check as the home item.
        askToSaveChanges();
    }

    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        // Only stores the note; it reaches the entity at the next assembly.
        notes = note;
    }

}
