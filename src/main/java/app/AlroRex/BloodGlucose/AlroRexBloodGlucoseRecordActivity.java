/*
 * Lets the user record a new blood glucose reading or edit an existing one. The user picks a
 * value, a test type, a date-time and a note, and the activity stores the reading in the profile's
 * database and appends it to an XML upload file. onCreate builds the value wheel for the preferred
 * unit and the type wheel, loads the record when the intent asks for an update, and keeps the
 * starting values in initialGlucoseEntity. Menu actions, back and home all go through
 * assembleGlucoseEntityForStorageAndUploading, which copies the widgets' current values into
 * glucoseEntity; saving then checks the level against a range and leaves to either the main screen
 * or the history list. The chosen date-time lives in warningDialogManager.selectedRecordDateTime,
 * and every save path reads it from there.
 */
package app.AlroRex.BloodGlucose;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Configuration.AlroRexDialogManager;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Note.AlroRexNoteTakingDialogFragment;

import com.AlroRex.GlucoGuideplus.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexBloodGlucoseRecordActivity extends Activity implements AlroRexNoteTakingDialogFragment.OnNoteTakingFragmentInteractionListener {
    /**
     * Tab index passed as "LastSelected" when returning to the main activity after adding a new
     * reading.
     */
    private  static final int parentMainActivityTabIndex = 1;
    /**
     * True when the launching intent carried "UpdatingGlucose"; it selects the menu, the title,
     * the save method and the exit target for the whole activity.
     */
    private boolean mUpdatingGlucose = false;
    /**
     * Primary key of the row being edited; it is read only in update mode.
     */
    private int mUpdatingGlucoseID;

    private LinearLayout bgInputLinearLayout;
    private TextView dateButton;

    private TextView recordOperationTitle;

    /**
     * Owns the date-time picker dialog; its selectedRecordDateTime is the measurement time that
     * every save path reads.
     */
    private AlroRexDialogManager warningDialogManager;
    private String dateText;
    private GlucoseTypePicker glucoseType;
    private GlucoseXMLManager uploadingXMLManager;
    private AlroRexPreference preference;

    /**
     * Only one of the two pickers is created, depending on the preferred unit, so the other stays
     * null; every access checks the unit string "mmol/L" before choosing which one to use.
     */
    private GlucoseValueMMOLPicker mmolPicker;
    private GlucoseValueMGDLPicker mgDLPicker;

    /**
     * Created by assembleGlucoseEntityForStorageAndUploading in add mode, or loaded from the
     * database in update mode so that its glucoseID and UUID are kept.
     */
    private RecordGlucoseEntity glucoseEntity = null;

    /**
     * Note text from the note dialog; it starts empty and is replaced by the stored note in update
     * mode.
     */
    private String notes = "";
    /**
     * Snapshot of the starting values, compared field by field in askToSaveChanges to decide
     * whether leaving needs a save prompt. It stays null if an update target can't be loaded.
     */
    private RecordGlucoseEntity initialGlucoseEntity = null;

    @Override
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);
        setContentView(R.layout.gg_bg_input);

        // Without extras the activity runs in add mode and mUpdatingGlucoseID is never used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUpdatingGlucose = extras.getBoolean("UpdatingGlucose");
            mUpdatingGlucoseID = extras.getInt("UpdatingGlucoseID");
        }

        preference = new AlroRexPreference(this);


        bgInputLinearLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);

        // Keeps the keyboard hidden, because all input comes through wheels and dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        glucoseType = new GlucoseTypePicker(getWindow().getDecorView().findViewById(android.R.id.content), this);





        uploadingXMLManager = new GlucoseXMLManager(this);

        warningDialogManager = new AlroRexDialogManager(this, null);
        dateText= AlroRexConfiguration.dateDF.format(warningDialogManager.selectedRecordDateTime);

        dateButton = (TextView) findViewById(R.id.bgTimeButton);

        recordOperationTitle = (TextView) findViewById(R.id.bloodGlucoseTitle);
        dateButton.setText(getString(R.string.datetime_button_msg));
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                warningDialogManager.generateDateTimePickerDialog("Blood Glucose Testing Time","Blood Glucose Testing Date");

            }
        });



        // Must run before the update branch below, which reads mmolPicker or mgDLPicker;
        // buildBGTypePicker must likewise run before setLastBGType, which moves its wheel.
        generateBGInputView();
        glucoseType.buildBGTypePicker();

        if(mUpdatingGlucose){
            glucoseEntity = obtainSelectedGlucoseEntity(mUpdatingGlucoseID);
            if(glucoseEntity != null){
                glucoseType.setLastBGType(glucoseEntity);
                notes = glucoseEntity.note;

                // The stored level is pushed into whichever picker exists for the current unit.
                if(preference.getBGUnit().equals("mmol/L")){
                    mmolPicker.setLastBG(glucoseEntity);
                }else{
                    mgDLPicker.setLastBG(glucoseEntity);
                }

                try{
                    // An empty stored time keeps the dialog manager's default date-time; a parse
                    // failure is only logged and also keeps the default.
                    if((!glucoseEntity.measurementTime.equals("")) && (warningDialogManager!=null)){
                        warningDialogManager.selectedRecordDateTime = AlroRexConfiguration.parseUTCStringWithoutTimeZone(glucoseEntity.measurementTime);
                        dateText= AlroRexConfiguration.dateDF.format(warningDialogManager.selectedRecordDateTime);
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // The copy is taken after loading, so later edits to glucoseEntity don't change
                // the snapshot. The stored measurementTime string is kept as read, so it matches
                // the reassembled value only when re-formatting the parsed date gives the same
                // text.
                initialGlucoseEntity = new RecordGlucoseEntity(glucoseEntity);
            }
        }else{
            // In add mode the snapshot holds the wheels' defaults and the current selected time,
            // so leaving without touching anything skips the save prompt. glucoseID and UUID keep
            // the entity's defaults and are not compared in this mode.
            initialGlucoseEntity = new RecordGlucoseEntity();
            initialGlucoseEntity.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(warningDialogManager.selectedRecordDateTime);
            if(preference.getBGUnit().equals("mmol/L")){
                initialGlucoseEntity.glucoseLevel = mmolPicker.selectedBG;
            }else{
                initialGlucoseEntity.glucoseLevel = mgDLPicker.selectedBG;
            }
            initialGlucoseEntity.glucoseType = "" + glucoseType.bgType;
            initialGlucoseEntity.note = notes;
        }
    }

    @Override
    protected void onResume(){
        // The title is set from the mode flag on every resume.
        if(mUpdatingGlucose){
            recordOperationTitle.setText(getString(R.string.bg_update_title));
        }else{
            recordOperationTitle.setText(getString(R.string.bg_add_new_title));
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Add mode offers action_add and update mode offers action_update; onOptionsItemSelected
        // sends each to its own save method.
        if (!mUpdatingGlucose){
            inflater.inflate(R.menu.menu_bg_record, menu);
        }
        else{
            inflater.inflate(R.menu.menu_bg_update, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home: {
                // Home behaves like back and prompts only if the values changed.
                askToSaveChanges();
            }
            break;

            case R.id.action_note: {
                showNoteDialog();
            }
            break;

            case R.id.action_add: {
                // save glucose to database
                saveGlucoseToDB();
            }
            break;

            case R.id.glucose_history: {
                // true selects the enter animation, while exit uses the leave animation.
                toGlucoseHistoryActivity(true);
            }

            break;

            case R.id.action_update: {
                updateGlucoseInDB();
            }
            break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * dialog for taking notes.
     * **/
    private void showNoteDialog(){
         // Added to the back stack so that back dismisses the dialog first. The current notes are
         // passed in, and the edited text comes back through
         // OnNoteTakingFragmentInteractionListener.
         FragmentTransaction ft = getFragmentManager().beginTransaction();
         ft.addToBackStack(null);

         String tag = "TAG";
         AlroRexNoteTakingDialogFragment newFragment = AlroRexNoteTakingDialogFragment.newInstance(notes);
         newFragment.show(ft, tag);
    }



    /**
     * initiate action bar.
     */
    private void initialActionBar(){
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater.from(this);
        mActionBar.setDisplayShowCustomEnabled(true);

    }


    /**
     *  generates blood glucose input view based on preferred unit
     */

    private void generateBGInputView(){
        // The wheel view is added to the layout before the picker is created from the root view,
        // so anything the picker looks up under that root already includes the new wheel.
        if(preference.getBGUnit().equals("mmol/L")){
            BloodGlucoseInputMMOLWheelView bgWheelMMOL = new BloodGlucoseInputMMOLWheelView(this);
            bgInputLinearLayout.addView(bgWheelMMOL);
            mmolPicker = new GlucoseValueMMOLPicker(findViewById(android.R.id.content).getRootView());
            mmolPicker.buildBGValuePicker();

        }else{
            BloodGlucoseMDGLWheelView bgMGDLWheelView = new BloodGlucoseMDGLWheelView(this);
            bgInputLinearLayout.addView(bgMGDLWheelView);
            mgDLPicker = new GlucoseValueMGDLPicker(findViewById(android.R.id.content).getRootView());
            mgDLPicker.buildBGValuePicker();
        }
    }


    /**
     * go back to Main Activity, blood glucose tab, or to the history list when updating
     */

    private void exit(){
        // Add mode returns to the main activity's glucose tab with the leave animation, and update
        // mode returns to the history list. finish() removes this screen from the back stack
        // either way.
        if(!mUpdatingGlucose){
            Intent intent = new Intent(this, AlroRexMainActivity.class);
            intent.putExtra("LastSelected", parentMainActivityTabIndex);
            startActivity(intent);
            AlroRexConfiguration.activityAnimationLeave(this);
            finish();
        }else{
            toGlucoseHistoryActivity(false);
        }
    }

    /**
     * intent to blood glucose list activity
     */

    private void toGlucoseHistoryActivity(boolean animDirection){
        // This activity finishes after starting the list, so back from the list doesn't return
        // here.
        Intent intent = new Intent(this, AlroRexBloodGlucoseHistoryListActivity.class);
        startActivity(intent);
        if(animDirection){
            AlroRexConfiguration.activityAnimationEnter(this);
        }else{
            AlroRexConfiguration.activityAnimationLeave(this);
        }

        finish();
    }



    /**
     * popup low or high blood glucose warning window, otherwise exit
     */
    private void checkBloodGlucoseRange(float BG){

        String bgWarningTitle = null;
        String bgWarningContent = null;

        // The 4.0 and 10.0 thresholds are applied to the parsed level as it is, whichever unit is
        // set; only the warning text depends on the unit. For example, 5.6 exits at once, 3.5
        // shows the low warning and 10.0 shows the high one.
        if((BG>=4.0F)&&(BG<10.0F)){
            // normal blood glucose range
            exit();
        }else{
            // low or high blood glucose, pop-up warning window with links
            if(BG<4.0F){
                bgWarningTitle = getResources().getString(R.string.low_bg_title);
                if(preference.getBGUnit().equals("mmol/L")){
                    bgWarningContent = AlroRexConfiguration.lowBGWarningInfoMetric;
                }else{
                    bgWarningContent = AlroRexConfiguration.lowBGWarningInfoMGDL;
                }
            }

            if(BG>=10.0F){
                bgWarningTitle = getResources().getString(R.string.high_bg_title);
                if(preference.getBGUnit().equals("mmol/L")){
                    bgWarningContent = AlroRexConfiguration.highBGWarningInfoMetric;
                }else{
                    bgWarningContent = AlroRexConfiguration.highBGWarningInfoMGDL;
                }
            }

            // Exit waits until OK is tapped, so the warning can be read before leaving.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    exit();
                }
            });

            // An empty message is set so that the dialog has a message TextView. That view is
            // looked up after show() has created the views, then filled with HTML, and
            // LinkMovementMethod makes the links in it tappable.
            builder.setMessage("").setTitle(bgWarningTitle);

            AlertDialog dialog = builder.create();

            dialog.show();

            ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)dialog.findViewById(android.R.id.message)).setText(Html.fromHtml(bgWarningContent));

        }
    }


    @Override
    public void onBackPressed(){
        // Back never leaves directly; askToSaveChanges chooses between exiting and showing a save
        // prompt.
        askToSaveChanges();
    }

    /**
     * Copies the current widget values into glucoseEntity, creating it in add mode. It runs before
     * every save and also from askToSaveChanges, so repeated calls are harmless: an existing UUID
     * is kept, and a random one is made only when it is empty. measurementTime is written in the
     * no-time-zone form that the database and the snapshot use.
     */
    private void assembleGlucoseEntityForStorageAndUploading(){
        if(glucoseEntity == null){
            glucoseEntity = new RecordGlucoseEntity();
        }
        glucoseEntity.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(warningDialogManager.selectedRecordDateTime);
        if(preference.getBGUnit().equals("mmol/L")){
            glucoseEntity.glucoseLevel =  mmolPicker.selectedBG;
        }else{
            glucoseEntity.glucoseLevel =  mgDLPicker.selectedBG;
        }
        glucoseEntity.glucoseType = "" + glucoseType.bgType;
        if(glucoseEntity.UUID.equals("")){
            glucoseEntity.UUID = UUID.randomUUID().toString();
        }
        glucoseEntity.note = notes;
    }
    /**
     * save blood glucose to database and uploading xml file
    */

    public boolean saveGlucoseToDB(){
        try{

            assembleGlucoseEntityForStorageAndUploading();
            // write glucoseEntity to Database

            AlroRexDBManager dbManager = new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            // Type "0" keeps at most one row per date. Existing type 0 rows are scanned, and if
            // one has the same longDateFormat text as the chosen time, that row is updated and its
            // uuid is reused so the upload refers to the same record. For example, a second type 0
            // reading on the same day replaces the first instead of adding a row.
            if(glucoseEntity.glucoseType.equals("0")){
                // type 0: replace an existing record of the same type on the same date
                boolean foundExisting = false;
                int existingPK = -1;
                Cursor csr = dbManager.getAllGlucoseRecordsByType("0");
                if ((csr != null) && (csr.getCount() > 0)){
                    while (!csr.isAfterLast()){
                        Date existingEntryDate = new Date();
                        try{
                            // If a stored time fails to parse, existingEntryDate stays at the
                            // current time, so that row matches only when the chosen time formats
                            // the same as now.
                            existingEntryDate = AlroRexConfiguration.parseUTCStringWithoutTimeZone(csr.getString(csr.getColumnIndexOrThrow("recordedTime")));
                        }catch(ParseException pe){
                            pe.printStackTrace();
                        }
                        if(AlroRexConfiguration.longDateFormat.format(warningDialogManager.selectedRecordDateTime).equals(AlroRexConfiguration.longDateFormat.format(existingEntryDate))){
                            existingPK = csr.getInt(csr.getColumnIndexOrThrow("_id"));
                            glucoseEntity.UUID = csr.getString(csr.getColumnIndexOrThrow("uuid"));
                            foundExisting = true;
                            break;
                        }
                        csr.moveToNext();
                    }
                    if(foundExisting){
                        dbManager.updateGlucoseRecord(existingPK, glucoseEntity);
                    }else{
                        dbManager.insertGlucoseRecord(glucoseEntity);
                    }
                }else{
                    dbManager.insertGlucoseRecord(glucoseEntity);
                }
                if(csr!=null){
                    csr.close();
                }
            }else{
                dbManager.insertGlucoseRecord(glucoseEntity);
            }

            dbManager.close();

            // write glucoseEntity to uploading XML file
            glucoseEntity.measurementTime = AlroRexConfiguration.formateUTCDate(warningDialogManager.selectedRecordDateTime);
            uploadingXMLManager.appendGlucoseNodeToUploadingFile(glucoseEntity);

        }catch (IOException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }catch (ParserConfigurationException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }catch (SAXException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }
        // Runs even if the upload step failed, so the range warning and exit still happen.
        try {
            checkBloodGlucoseRange(AlroRexConfiguration.parseLocacleFloat(this, glucoseEntity.glucoseLevel));
        }catch (ParseException e){
            e.printStackTrace();
        }
        return true;

    }


    /**
     * update glucose record in database, with same id
     * **/
    public void updateGlucoseInDB(){

        try{
            // In update mode glucoseEntity was loaded in onCreate, so glucoseID is the edited
            // row's key and the update targets that row directly. The XML node is appended just as
            // for a new record.
            assembleGlucoseEntityForStorageAndUploading();
            AlroRexDBManager dbManager = new AlroRexDBManager(this);
            dbManager.open(preference.getProfileID());
            dbManager.updateGlucoseRecord(glucoseEntity.glucoseID, glucoseEntity);
            dbManager.close();

            glucoseEntity.measurementTime = AlroRexConfiguration.formateUTCDate(warningDialogManager.selectedRecordDateTime);
            uploadingXMLManager.appendGlucoseNodeToUploadingFile(glucoseEntity);
        }catch (IOException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }catch (ParserConfigurationException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }catch (SAXException e){
            e.printStackTrace();
            Toast.makeText(this, "The blood glucose could not be prepared for uploading.", Toast.LENGTH_LONG).show();
        }
        try {
            checkBloodGlucoseRange(AlroRexConfiguration.parseLocacleFloat(this, glucoseEntity.glucoseLevel));
        }catch (ParseException e){
            e.printStackTrace();
        }

    }

    /**
     * Decides whether leaving needs a prompt. It first rebuilds glucoseEntity from the widgets and
     * then compares it with initialGlucoseEntity. Update mode also compares glucoseID and UUID,
     * which the rebuild leaves as loaded; add mode compares only time, level and type.
     */
    private void askToSaveChanges(){
        assembleGlucoseEntityForStorageAndUploading();
        boolean glucoseNotChanged = false;

        if(mUpdatingGlucose){
            if(glucoseEntity!=null && initialGlucoseEntity!=null){
                if( (glucoseEntity.glucoseID == initialGlucoseEntity.glucoseID) &&
                    (glucoseEntity.measurementTime.equals(initialGlucoseEntity.measurementTime)) &&
                    (glucoseEntity.glucoseLevel.equals(initialGlucoseEntity.glucoseLevel)) &&
                    (glucoseEntity.glucoseType.equals(initialGlucoseEntity.glucoseType)) &&
                    (glucoseEntity.UUID.equals(initialGlucoseEntity.UUID)) )

                {
                    glucoseNotChanged = true;
                }else{
                    glucoseNotChanged = false;
                }

                // When both notes are non-null they must be equal. When exactly one is null, the
                // record counts as changed, and when both are null the earlier result stands.
                if(glucoseEntity.note!=null && initialGlucoseEntity.note!=null){
                    if(glucoseNotChanged && glucoseEntity.note.equals(initialGlucoseEntity.note)){
                        glucoseNotChanged = true;
                    }else{
                        glucoseNotChanged = false;
                    }
                }else if((glucoseEntity.note == null && initialGlucoseEntity.note != null) || (glucoseEntity.note != null)){
                    glucoseNotChanged = false;
                }
            }
        }else{
            if( glucoseEntity.measurementTime.equals(initialGlucoseEntity.measurementTime) &&
                glucoseEntity.glucoseLevel.equals(initialGlucoseEntity.glucoseLevel) &&
                glucoseEntity.glucoseType.equals(initialGlucoseEntity.glucoseType) )
            {
                glucoseNotChanged = true;
            }else{
                glucoseNotChanged = false;
            }
            if(glucoseEntity.note!=null && initialGlucoseEntity.note!=null){
                if(glucoseNotChanged && glucoseEntity.note.equals(initialGlucoseEntity.note)){
                    glucoseNotChanged = true;
                }else{
                    glucoseNotChanged = false;
                }
            }else if(((glucoseEntity.note == null && initialGlucoseEntity.note != null) || (glucoseEntity.note != null))){
                glucoseNotChanged = false;
            }
        }


        // If nothing changed, the activity leaves without asking. Otherwise a custom-layout dialog
        // offers save, which updates or inserts by mode and then exits, or discard, which only
        // exits.
        if(glucoseNotChanged){
            exit();
        }else{
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.gg_dialog_general,null);
            TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitleDialog);
            textViewTitle.setText(R.string.changeWarningTitle);

            TextView textViewContent = (TextView)view.findViewById(R.id.textViewContentDialog);
            textViewContent.setText(R.string.changeWarningMsg);

            dlgBuilder.setView(view);
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mUpdatingGlucose){
                        updateGlucoseInDB();
                    }else{
                        saveGlucoseToDB();
                    }

                }
            });

            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit();
                }
            });

            dlgBuilder.show();

        }
    }


    /* load glucose entity */
    private RecordGlucoseEntity obtainSelectedGlucoseEntity(int updatingGlucoseID){
        RecordGlucoseEntity recordGlucoseEntity = null;
        AlroRexDBManager dbManager = new AlroRexDBManager(this);
        dbManager.open(preference.getProfileID());

        Cursor csrGlucoseRecords = dbManager.getGlucoseRecordByID(updatingGlucoseID);
        if((csrGlucoseRecords != null) && (csrGlucoseRecords.getCount() == 1)){
            recordGlucoseEntity = new RecordGlucoseEntity();
            recordGlucoseEntity.glucoseID = updatingGlucoseID;
            recordGlucoseEntity.measurementTime = csrGlucoseRecords.getString(csrGlucoseRecords.getColumnIndexOrThrow("recordedTime"));
            recordGlucoseEntity.glucoseLevel = csrGlucoseRecords.getString(csrGlucoseRecords.getColumnIndexOrThrow("level"));
            recordGlucoseEntity.glucoseType = csrGlucoseRecords.getString(csrGlucoseRecords.getColumnIndexOrThrow("type"));
            recordGlucoseEntity.UUID = csrGlucoseRecords.getString(csrGlucoseRecords.getColumnIndexOrThrow("uuid"));
            recordGlucoseEntity.note = csrGlucoseRecords.getString(csrGlucoseRecords.getColumnIndexOrThrow("note"));
        }
        if(csrGlucoseRecords != null){
            csrGlucoseRecords.close();
        }
        dbManager.close();
        return recordGlucoseEntity;
    }

    @Override
    public void OnNoteTakingFragmentInteractionListener(String note) {
        notes = note;
    }
}
