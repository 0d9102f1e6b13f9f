/*
 * Screen for entering one A1C reading with a date and an optional note. onCreate builds a
 * two-wheel picker preset from the stored profile A1C, then snapshots the starting value, note and
 * date into initialA1cEntity. Menu actions, the Back key and the note dialog callback then act on
 * that state. assembleA1cEntityForStorageAndUploading copies the current picker value, note and
 * date into selectedA1cEntity and the profile, and both the save path and the unsaved-changes
 * check rely on it running first. Saving writes the record to the profile's database, appends it
 * to an upload XML file, rewrites the profile XML and returns to the main activity.
 */
package app.AlroRex.A1c;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.Entities.ProfileA1CEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.A1CXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;
import app.AlroRex.ProfileSettings.ProfileUpdatingManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexA1CActivity extends Activity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {
    private TextView dateButton;
    private final String TAG = "GAA";
    private String dateText;
    /**
     * Profile held by profileUpdating; its A1C presets the picker and is overwritten on each
     * assemble, so the profile XML receives the latest value.
     */
    private ProfileEntity profile;
    /**
     * Rebuilt from the current inputs each time assemble runs; it keeps the same UUID across
     * repeated assembles.
     */
    private ProfileA1CEntity selectedA1cEntity;
    /**
     * Snapshot of the picker value, note and date taken at the end of onCreate, used only as the
     * baseline for askToSaveChanges.
     */
    private ProfileA1CEntity initialA1cEntity;
    /**
     * Sent to AlroRexMainActivity under the LastSelected extra so it opens on tab index 1.
     */
    private static final int parentMainActivityTabIndex = 1;

    /**
     * Replaces the action bar's icon and title with a custom view whose back text calls exit
     * directly, so it leaves without the unsaved-changes prompt that Back and Up go through.
     */
    public void initialActionBar() {
        final ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.action_actionbar_custom, null);
        TextView backText = (TextView) mCustomView.findViewById(R.id.back_text);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

    }

    private ProfileUpdatingManager profileUpdating;

    private AlroRexDialogManager warningDialogManager;
    private AlroRexA1CValuePicker alroRexA1CValuePicker;
private A1CXMLManager a1CXMLManager;
    public AlroRexA1CActivity() {
        super();

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        profileUpdating = new ProfileUpdatingManager();
        profile = profileUpdating.profile;

        setContentView(R.layout.gg_a1c_input);

        LinearLayout a1cValueLayout = (LinearLayout) findViewById(R.id.a1cInputLinearLayout);
        // The wheel view is added before the picker is built, because buildA1cValuePicker looks up
        // the two NumberPickers among a1cValueLayout's descendants.
        a1cWheelView = new AlroRexA1cValueWheelView(this);
        a1cValueLayout.addView(a1cWheelView);

        alroRexA1CValuePicker = new AlroRexA1CValuePicker(a1cValueLayout);// Create and configure NumberPicker
        alroRexA1CValuePicker.buildA1cValuePicker();
        // Presets the wheels from the stored profile value; NumberPicker.setValue does not fire
        // the change listener, so setA1CPickerValue also sets selectedA1c itself.
        alroRexA1CValuePicker.setA1CPickerValue(profileUpdating.profile.A1C);
        selectedA1cEntity = new ProfileA1CEntity();
        initialA1cEntity=new ProfileA1CEntity();
		a1CXMLManager= new A1CXMLManager(getApplicationContext());

        dateButton = (TextView) findViewById(R.id.a1cRecordDateButton);

       // The dialog manager owns selectedRecordDateTime; the date button opens its date picker,
       // and this activity reads that field whenever it builds an entity.
       warningDialogManager = new AlroRexDialogManager(this, null);


        dateText = AlroRexConfiguration.dateDF.format(warningDialogManager.selectedRecordDateTime);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialogManager.generateDatePickerDialog();
            }
        });



        // The baseline is parsed from the same selectedA1c string that the save path parses, so an
        // untouched picker gives the same number later. On ParseException the field keeps its
        // default.
        try {
            initialA1cEntity.a1cRecord = AlroRexConfiguration.parseLocacleFloat(this, alroRexA1CValuePicker.selectedA1c);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // notes is still the empty string at this point, so the baseline note is "" and any note
        // entered later counts as a change.
        initialA1cEntity.note=notes;
initialA1cEntity.recordedTime=warningDialogManager.selectedRecordDateTime;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_a1c_record, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills selectedA1cEntity and profile.A1C from the picker string, the current notes and the
     * dialog manager's date. A ParseException is only logged, which leaves a1cRecord and
     * profile.A1C at their previous values. This runs both in askToSaveChanges and again in
     * saveAndExit. The UUID is generated only while it is still empty, so the second call reuses
     * it.
     */
    public void assembleA1cEntityForStorageAndUploading(){

        selectedA1cEntity.note=notes;
        try {
            selectedA1cEntity.a1cRecord = AlroRexConfiguration.parseLocacleFloat(this, alroRexA1CValuePicker.selectedA1c);
            profile.A1C = AlroRexConfiguration.parseLocacleFloat(this, alroRexA1CValuePicker.selectedA1c);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        selectedA1cEntity.recordedTime=warningDialogManager.selectedRecordDateTime;
        if (selectedA1cEntity.UUID.equals("")) {
            // generate UUID for the new record
            selectedA1cEntity.UUID = UUID.randomUUID().toString();
        }

    }

    /**
     * Steps run in order: database insert under the current profile ID, then the upload file
     * append, then the profile XML update. If a later step throws, the earlier writes stay in
     * place. A failure only shows a toast, and exit runs either way.
     */
    public void saveAndExit() {
        try {
            assembleA1cEntityForStorageAndUploading();
            AlroRexPreference preference= new AlroRexPreference(this);
            AlroRexDBManager dbManager= new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            dbManager.insertA1CRecord(selectedA1cEntity);
            dbManager.close();
            a1CXMLManager.appendA1cEntityToUploadingFile(selectedA1cEntity);
            profileUpdating.profileXMLManager.updateProfileXMLFile(profile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save the A1C record", Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save the A1C record", Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to save the A1C record", Toast.LENGTH_LONG).show();
        }
        exit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handled items return true; anything else goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_add:
                saveAndExit();


                break;
            case R.id.action_note:
                showNoteDialog();
                break;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                askToSaveChanges();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showNoteDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Create and show the dialog.
        String TAG = "TAG";
        // Adding to the back stack lets Back dismiss the dialog instead of reaching onBackPressed.
        // The current notes are passed in so reopening shows the earlier text, and the fragment
        // reports edits through OnNoteTakingFragmentInteractionListener.
        ft.addToBackStack(null);
        AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment.newInstance(notes);
        newFragment.show(ft, TAG);

    }
    private static final String LastSelected = "LastSelected";
    /**
     * Starts a new AlroRexMainActivity rather than resuming an earlier one, applies the leave
     * animation, then finishes this screen, dropping any unsaved input.
     */
    public void exit() {
        Intent intent = new Intent(this, AlroRexMainActivity.class);
        intent.putExtra(LastSelected, parentMainActivityTabIndex);
        startActivity(intent);
        AlroRexConfiguration.activityAnimationLeave(this);

        finish();
    }

    private AlroRexA1cValueWheelView a1cWheelView;

    private String notes = "";

    /**
     * Called by the note dialog fragment; the stored text is picked up at the next assemble.
     */
    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        notes = note;
    }

    /**
     * Rebuilds selectedA1cEntity and compares it with the onCreate baseline. Value and date must
     * both match. If both notes are non-null they must be equal; a null on only one side counts as
     * a change, and two nulls keep the value-and-date result. Example: picker and date untouched
     * but note changed from "" to "fasting" gives false, so the save dialog appears.
     */
    private void askToSaveChanges() {
        // check whether the setting has been changed.
        assembleA1cEntityForStorageAndUploading();
        boolean A1cNotChanged=false;
if(selectedA1cEntity!=null&&initialA1cEntity!=null) {

    if (selectedA1cEntity.a1cRecord == initialA1cEntity.a1cRecord
            && selectedA1cEntity.recordedTime.equals(initialA1cEntity.recordedTime)) {
      A1cNotChanged=true;
    }else{
        A1cNotChanged=false;
    }
if(selectedA1cEntity.note!=null&&initialA1cEntity.note!=null) {
    if (A1cNotChanged && selectedA1cEntity.note.equals(initialA1cEntity.note)) {
    A1cNotChanged=true;

    } else {
        A1cNotChanged=false;
    }
}else if(selectedA1cEntity.note==null&&initialA1cEntity.note!=null
            ||selectedA1cEntity.note!=null&&initialA1cEntity.note==null){
    A1cNotChanged=false;

}

}
        // With no change the screen exits at once; otherwise the dialog's Save runs saveAndExit
        // and Cancel exits without saving.
        if (A1cNotChanged) {
            exit();
        } else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.gg_dialog_general, null);

            ((TextView) view.findViewById(R.id.textViewTitleDialog)).setText(R.string.changeWarningTitle);
            ((TextView) view.findViewById(R.id.textViewContentDialog)).setText(R.string.changeWarningMsg);
            dlgBuilder.setView(view);
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {


                    saveAndExit();
                }
            });

            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    exit();
                }
            });
            dlgBuilder.show();

        }

    }

    @Override
    public void onBackPressed() {
        askToSaveChanges();
    }
}
