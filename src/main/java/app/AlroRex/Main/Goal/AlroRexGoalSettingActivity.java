/*
 * Lets the user edit four goals: a weekly weight-change rate, daily steps, weekly steps and weekly
 * moderate/vigorous minutes. The goals are held as entities inside the list adapter. Row taps
 * reach this activity through the adapter's callback interfaces, which open either info dialogs or
 * input dialogs that write new values back into those entities. On leaving, the starting values
 * captured in onCreate are compared with the adapter's current ones. Changed goals are upserted
 * into the profile's database by UUID and appended to an upload XML file, and the activity then
 * hands off to a parent screen chosen by the intent flags.
 */
package app.AlroRex.Main.Goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.AlroRex.CalorieBalance.DailyCalorieBalanceCalculator;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.AlroRexGoalEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GoalsXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements each callback interface of the goal list adapter, so row taps land in the methods
 * below; the adapter is built with this activity as its first argument.
 */
public class AlroRexGoalSettingActivity extends Activity implements
        AlroRexGoalListAdapter.OnInfoClicked, AlroRexGoalListAdapter.OnWeightGoalRateClicked,
        AlroRexGoalListAdapter.OnDailyStepGoalCountClicked, AlroRexGoalListAdapter.OnWeeklyStepGoalCountClicked,
        AlroRexGoalListAdapter.OnModVigMinsClicked {

    private AbsListView mListView;
    private AlroRexGoalListAdapter mGoalListAdapter;
    /**
     * Passed to the adapter so the weight row is edited as a rate of change; the rate picker
     * dialog below is the only weight editor in this class.
     */
    private static final boolean WEIGHT_GOAL_BY_RATE = true;
    private AlroRexDBManager dbManager;
    private AlroRexPreference preference;
    /**
     * These three, with weightGoal, are snapshots taken in onCreate; askToSaveChanges compares
     * them with the adapter's live values to decide whether anything changed.
     */
    private int exerciseGoal;
    private int weeklyStepGoal;
    private int dailyStepGoal;
    /**
     * MOD_VIG, DAILY_STEP and WEEKLY_STEP both route dialog input in updateExerciseGoalData and
     * are stored through setType on the matching entity when saved.
     */
    private static final int LIGHT = 0, MOD_VIG = 1, DAILY_STEP = 2, WEEKLY_STEP = 3;
    private InputMethodManager mIMM;
    // standard values for weight goal rates
    private int lastRateSelectedIdx = 4;
    /**
     * The two arrays are parallel and in the same order as the string arrays shown in the picker;
     * the adapter always receives the metric value, converted when needed.
     */
    private double[] metricRates = { 1.0, 0.75, 0.5, 0.25, 0, -0.25, -0.5, -0.75, -1.0 }; // kg
    private double[] imperialRates = { 2.0, 1.5, 1.0, 0.5, 0, -0.5, -1.0, -1.5, -2.0 };  // lbs
    /**
     * Holds the weight goal's rate, not a weight, as read in onCreate.
     */
    private float weightGoal;
    /**
     * Set by askToSaveChanges; all start false, so a save reached without that check writes all
     * four goals.
     */
    boolean dailyStepGoalNotChange = false,weeklyStepGoalNotChange = false,exerciseGoalNotChange= false,weightGoalNotChange= false;
    boolean isFromMedicalCondition = false; /** The key for checking if the profile settings is invoked from the adding medical condition*/
    /**
     * Only matters when isFromMedicalCondition is set; it picks which profile screen exit returns
     * to.
     */
    boolean isNewUsr = false;

    @Override
    public void onInfoClicked(AlroRexGoalEntity.Goal_Type goalType) {
        // Goal types not listed here open nothing.
        switch (goalType) {
            case WEIGHT:
                showWeightGoalInfoDialog();
                break;
            case EXERCISE_MOD_VIG_MINUTES_PER_WEEK:
                showModVigMinsGoalInfoDialog();
                break;
            case EXERCISE_STEPS_PER_DAY:
                showDailyStepGoalInfoDialog();
                break;
            case EXERCISE_STEPS_PER_WEEK:
                showWeeklyStepGoalInfoDialog();
                break;
        }
    }

    @Override
    public void onWeightGoalRateClicked(float currentRate) {
        showWeightGoalRateOfChangePickerDialog(currentRate);
    }

    @Override
    public void onDailyStepGoalCountClicked(int currentDailyStepCount) {
        // All three count callbacks open the same numeric dialog; the type code tells
        // updateExerciseGoalData which adapter target to set.
        showNumberInputDialog(currentDailyStepCount,"Enter Daily Step Goal", DAILY_STEP);
    }

    @Override
    public void onWeeklyStepGoalCountClicked(int currentWeeklyStepCount) {
        showNumberInputDialog(currentWeeklyStepCount,"Enter Weekly Step Goal", WEEKLY_STEP);
    }

    @Override
    public void onModVigMinsClicked(int currentModVigMins) {
        showNumberInputDialog(currentModVigMins,"Enter Weekly Exercise Minutes", MOD_VIG);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goals_activity);

        mListView = (AbsListView) findViewById(android.R.id.list);

        // The adapter is created before the snapshots below, because they are read from the goal
        // entities it holds.
        mGoalListAdapter = new AlroRexGoalListAdapter(this, WEIGHT_GOAL_BY_RATE);
        mListView.setAdapter(mGoalListAdapter);

        /** Read the caller flags from the intent */
        isFromMedicalCondition= getIntent().getBooleanExtra("isFromMedicalCondition", false);
        isNewUsr= getIntent().getBooleanExtra("isNewUsr", false);

        preference = new AlroRexPreference(this);
        dbManager = new AlroRexDBManager(this);
        mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //Get the default goal target ceil
        //If there hasn't been any goal set, we would set the following value

        if(mGoalListAdapter.exerciseStepsPerDayGoal !=null){
            dailyStepGoal= mGoalListAdapter.exerciseStepsPerDayGoal.getTarget();
        }else{
            // Fallbacks when the adapter has no entity are 7500 steps a day, 37500 a week, 150
            // minutes and a rate of 0. A missing entity is never saved by this class, because
            // every save method checks for null first.
            dailyStepGoal= AlroRexConfiguration.dailyStepGoal;
        }

        if(mGoalListAdapter.exerciseStepsPerWeekGoal !=null){
            weeklyStepGoal= mGoalListAdapter.exerciseStepsPerWeekGoal.getTarget();
        }else{
            weeklyStepGoal= AlroRexConfiguration.weeklyStepGoal;
        }


        if(mGoalListAdapter.exerciseModVigMinutesPerWeekGoal !=null){
            exerciseGoal= mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.getTarget();
        }else{
            exerciseGoal= AlroRexConfiguration.weeklyExerciseGoal;
        }


        if(mGoalListAdapter.weightGoal!=null){
            weightGoal= mGoalListAdapter.weightGoal.getGoalRate();
        }else{
            weightGoal= 0;
        }




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_goal_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items so the event stops here.
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes through the same change check as Back.
                askToSaveChanges();
                break;
            case R.id.action_add:
                // This skips askToSaveChanges, so the NotChange flags keep whatever they last
                // held. On a first save they are all false, meaning each non-null goal is written
                // even if unchanged.
                saveAndExit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; leaving always goes through exit, after the optional save
        // prompt.
        askToSaveChanges();
    }


    public void saveAndExit () {

        // Each save runs only for a goal the last check did not mark unchanged, and each save
        // method also ignores a null entity.
        if (!weightGoalNotChange) {
            saveWeightGoal();
        }

        if (!dailyStepGoalNotChange) {
            saveDailyStepsGoal();
        }

        if (!weeklyStepGoalNotChange) {
            saveWeeklyStepsGoal();
        }

        if (!exerciseGoalNotChange) {
            saveWeeklyModVigMinutesGoal();
        }

        exit();
    }

    public void askToSaveChanges () {
        // A goal counts as unchanged when its entity is missing or its current value equals the
        // onCreate snapshot. For example, a snapshot rate of 0 with the adapter now at 0.5 marks
        // the weight goal changed.
        if(mGoalListAdapter.weightGoal !=null){
            weightGoalNotChange=(weightGoal == mGoalListAdapter.weightGoal.getGoalRate());
        }else{
            weightGoalNotChange=true;
        }

        if(mGoalListAdapter.exerciseStepsPerDayGoal !=null){
            dailyStepGoalNotChange=(dailyStepGoal == mGoalListAdapter.exerciseStepsPerDayGoal.getTarget());
        }else{
            dailyStepGoalNotChange=true;
        }

        if(mGoalListAdapter.exerciseStepsPerWeekGoal !=null){
            weeklyStepGoalNotChange=(weeklyStepGoal == mGoalListAdapter.exerciseStepsPerWeekGoal.getTarget());
        }else{
            weeklyStepGoalNotChange=true;
        }

        if(mGoalListAdapter.exerciseModVigMinutesPerWeekGoal !=null){
            exerciseGoalNotChange=(exerciseGoal == mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.getTarget());
        }else{
            exerciseGoalNotChange=true;
        }

        // Only when all four are unchanged does the screen leave without asking.
        if (dailyStepGoalNotChange && weeklyStepGoalNotChange && exerciseGoalNotChange && weightGoalNotChange) {
            exit();
        } else {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

            LayoutInflater mInflater = getLayoutInflater();
            View view = mInflater.inflate(R.layout.gg_dialog_general, null); // Pass null as the parent view because its going in the dialog layout

            TextView txtTitle = (TextView) view.findViewById(R.id.textViewTitleDialog);
            txtTitle.setText(R.string.changeWarningTitle);
            TextView txtMsg = (TextView) view.findViewById(R.id.textViewContentDialog);
            txtMsg.setText(R.string.changeWarningMsg);

            dlgBuilder.setView(view);
            // Save writes the changed goals and exits. The negative button exits without saving,
            // so the edits made in the adapter are dropped.
            dlgBuilder.setPositiveButton(R.string.changeWarningMsgSave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    saveAndExit();
                }
            });
            dlgBuilder.setNegativeButton(R.string.changeWarningMsgCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    exit();
                }
            });
            dlgBuilder.show();
        }
    }

    /**
     * Does nothing when the adapter has no weight goal.
     */
    public void saveWeightGoal () {
        if (mGoalListAdapter.weightGoal != null) {

            Calendar now = Calendar.getInstance();

            // Both the start and end values become the adapter's start weight, and all three dates
            // become the current time.
            mGoalListAdapter.weightGoal.setGoalStartValue(mGoalListAdapter.startWeight);
            mGoalListAdapter.weightGoal.setGoalEndValue(mGoalListAdapter.startWeight);
            mGoalListAdapter.weightGoal.setGoalStartDate(now.getTime());
            mGoalListAdapter.weightGoal.setGoalEndDate(now.getTime());
            mGoalListAdapter.weightGoal.setGoalEntryDate(now.getTime());

            // An empty UUID marks a goal never stored. Giving it a random one makes the lookup
            // below miss and insert a row, and later saves in this screen update that same row
            // because the entity keeps the UUID.
            if (mGoalListAdapter.weightGoal.getUUID().equals("")) {
                mGoalListAdapter.weightGoal.setUUID(UUID.randomUUID().toString());
            }

            // Opens the database for the current profile; it is closed again before the calorie
            // and XML steps.
            dbManager.open(preference.getProfileID());

            long result =-1;
            boolean updated = false;
            // The upsert is keyed by UUID: a match updates the row by its _id, otherwise a new row
            // is inserted. result stays -1 on the update path and updated stays false on the
            // insert path.
            Cursor curExists = dbManager.getWeightGoalRecordByUUID(mGoalListAdapter.weightGoal.getUUID());
            if (curExists.getCount() > 0) {
                // record exists, so update
                updated = dbManager.updateWeightGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), mGoalListAdapter.weightGoal);
            } else {
                // record didn't exist, create it
                result = dbManager.insertWeightGoalRecord(mGoalListAdapter.weightGoal);
            }
            curExists.close();
            dbManager.close();

            // Only a successful insert or update recomputes the daily calorie balance from the
            // goal rate and queues the goal for upload.
            if (result != -1 || updated) {
                float dailyCalorieBalance = DailyCalorieBalanceCalculator.calculateDailyCalorieBalanceByRate(this, mGoalListAdapter.weightGoal.getGoalRate());
                preference.setDailyCalorieBalance(dailyCalorieBalance);
                GoalsXMLManager goalsXMLManager = new GoalsXMLManager(this);
                // A failure to append to the upload file is printed and swallowed, so the database
                // change and the new calorie balance stay in place.
                try {
                    goalsXMLManager.appendWeightGoalNodeToUploadingFile(mGoalListAdapter.weightGoal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same UUID upsert as the weight goal, but stamps a type code and a recorded time
     * instead of start and end values, and has no calorie step.
     */
    public void saveDailyStepsGoal () {
        if (mGoalListAdapter.exerciseStepsPerDayGoal != null) {
            Calendar now = Calendar.getInstance();

            if (mGoalListAdapter.exerciseStepsPerDayGoal.getUUID().equals("")) {
                mGoalListAdapter.exerciseStepsPerDayGoal.setUUID(UUID.randomUUID().toString());
            }
            // Stores the local code DAILY_STEP as the entity's type.
            mGoalListAdapter.exerciseStepsPerDayGoal.setType(DAILY_STEP);
            mGoalListAdapter.exerciseStepsPerDayGoal.setRecordedTime(now.getTime());

            dbManager.open(preference.getProfileID());


            long result = -1;
            boolean updated = false;
            Cursor curExists = dbManager.getExerciseGoalRecordByUUID(mGoalListAdapter.exerciseStepsPerDayGoal.getUUID());
            if (curExists.getCount() > 0) {
                // record exists, so update
                updated = dbManager.updateExerciseGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), mGoalListAdapter.exerciseStepsPerDayGoal);
            } else {
                // record didn't exist, create it
                result = dbManager.insertExerciseGoalRecord(mGoalListAdapter.exerciseStepsPerDayGoal);
            }
            curExists.close();
            dbManager.close();

            if (result != -1 || updated) {
                GoalsXMLManager goalsXMLManager = new GoalsXMLManager(this);
                try {
                    goalsXMLManager.appendExerciseGoalNodeToUploadingFile(mGoalListAdapter.exerciseStepsPerDayGoal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Same steps as the daily steps save, but for the weekly steps entity and the WEEKLY_STEP type
     * code.
     */
    public void saveWeeklyStepsGoal () {
        if (mGoalListAdapter.exerciseStepsPerWeekGoal != null) {
            Calendar now = Calendar.getInstance();

            if (mGoalListAdapter.exerciseStepsPerWeekGoal.getUUID().equals("")) {
                mGoalListAdapter.exerciseStepsPerWeekGoal.setUUID(UUID.randomUUID().toString());
            }
            mGoalListAdapter.exerciseStepsPerWeekGoal.setType(WEEKLY_STEP);
            mGoalListAdapter.exerciseStepsPerWeekGoal.setRecordedTime(now.getTime());

            dbManager.open(preference.getProfileID());


            long result = -1;
            boolean updated = false;

            Cursor curExists = dbManager.getExerciseGoalRecordByUUID(mGoalListAdapter.exerciseStepsPerWeekGoal.getUUID());
            if (curExists.getCount() > 0) {
                // record exists, so update
                updated = dbManager.updateExerciseGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), mGoalListAdapter.exerciseStepsPerWeekGoal);
            } else {
                // record didn't exist, create it
                result = dbManager.insertExerciseGoalRecord(mGoalListAdapter.exerciseStepsPerWeekGoal);
            }
            curExists.close();
            dbManager.close();

            if (result != -1 || updated) {
                GoalsXMLManager goalsXMLManager = new GoalsXMLManager(this);
                try {
                    goalsXMLManager.appendExerciseGoalNodeToUploadingFile(mGoalListAdapter.exerciseStepsPerWeekGoal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as the daily steps save, but for the weekly minutes entity and the MOD_VIG type
     * code.
     */
    public void saveWeeklyModVigMinutesGoal () {
        if (mGoalListAdapter.exerciseModVigMinutesPerWeekGoal != null) {
            Calendar now = Calendar.getInstance();

            if (mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.getUUID().equals("")) {
                mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.setUUID(UUID.randomUUID().toString());
            }
            mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.setType(MOD_VIG);
            mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.setRecordedTime(now.getTime());

            dbManager.open(preference.getProfileID());

            long result = -1;
            boolean updated = false;
            Cursor curExists = dbManager.getExerciseGoalRecordByUUID(mGoalListAdapter.exerciseModVigMinutesPerWeekGoal.getUUID());
            if (curExists.getCount() > 0) {
                // record exists, so update
                updated = dbManager.updateExerciseGoalRecord(curExists.getInt(curExists.getColumnIndexOrThrow("_id")), mGoalListAdapter.exerciseModVigMinutesPerWeekGoal);
            } else {
                // record didn't exist, create it
                result = dbManager.insertExerciseGoalRecord(mGoalListAdapter.exerciseModVigMinutesPerWeekGoal);
            }
            curExists.close();
            dbManager.close();

            if (result != -1 || updated) {
                GoalsXMLManager goalsXMLManager = new GoalsXMLManager(this);
                try {
                    goalsXMLManager.appendExerciseGoalNodeToUploadingFile(mGoalListAdapter.exerciseModVigMinutesPerWeekGoal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the chosen parent screen anew and finishes this one. It goes to the new-user or
     * existing-user profile screen when opened from a medical condition, and otherwise to the main
     * screen.
     */
    public void exit () {
        Class<?> parentActivity;
        if(isFromMedicalCondition){
            if(isNewUsr){
                parentActivity =  ProfileSettingNewUsrActivity.class;
            } else {
                parentActivity =  ProfileSettingActivity.class;
            }}
        else{
            parentActivity =  AlroRexMainActivity.class;
        }

        Intent intent = new Intent(AlroRexGoalSettingActivity.this, parentActivity);
        startActivity(intent);
        // The fade pair is set right after startActivity so it replaces the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Builds a single-choice list of fixed rates with the current one preselected; the choice only
     * reaches the adapter when OK is pressed.
     */
    private void showWeightGoalRateOfChangePickerDialog (float currentRate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Rate:");
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Set the new rate
                if (preference.getGlobalUnit().equals("Metric")) {
                    // The adapter keeps rates in metric, so an imperial choice is converted first;
                    // for example, metric index 2 sends 0.5.
                    mGoalListAdapter.setWeightGoalRate((float) metricRates[lastRateSelectedIdx]);
                } else {
                    mGoalListAdapter.setWeightGoalRate((float) AlroRexConfiguration.convertWeightImpToMetric(imperialRates[lastRateSelectedIdx]));
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        String[] items;
        if (preference.getGlobalUnit().equals("Metric")) {
            items = getResources().getStringArray(R.array.weight_rates_of_change_metric);
            Double[] values = ArrayUtils.toObject(metricRates);
            // The lookup is by exact value. Every metric entry is exact in float, so a stored 0.5f
            // finds index 2, while a rate such as 0.3 finds nothing.
            lastRateSelectedIdx = Arrays.asList(values).indexOf((double)currentRate);
        } else {
            items = getResources().getStringArray(R.array.weight_rates_of_change_imperial);
            Double[] values = ArrayUtils.toObject(imperialRates);
            // The stored metric rate is converted to pounds and rounded half up to two decimals,
            // so a converted value can equal an entry of the imperial array exactly.
            double searchValue = BigDecimal.valueOf(AlroRexConfiguration.convertWeightMetricToImp(currentRate)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            lastRateSelectedIdx = Arrays.asList(values).indexOf(searchValue);
        }
        // Couldn't find currentRate among the listed rates, so fall back to the middle (maintain) option
        if (lastRateSelectedIdx == -1) {
            lastRateSelectedIdx = 4;
        }
        // Each tap only records the index. Cancelling leaves the adapter untouched, and the next
        // opening recomputes the index from the current rate.
        builder.setSingleChoiceItems(items, lastRateSelectedIdx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                lastRateSelectedIdx = item;
            }
        });
        builder.create().show();
    }

    /**
     * Opens a numeric text dialog prefilled with the current value. The value is applied either by
     * OK or by the keyboard's Done action, and both paths hide the soft keyboard.
     */
    private void showNumberInputDialog(final int currentValue, String title, final int goalType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + currentValue);
        builder.setView(input);
        input.requestFocus();
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Integer.valueOf throws on empty text or a number beyond int range, and the
                    // catch turns that into keeping the old target.
                    updateExerciseGoalData(goalType, Integer.valueOf(input.getText().toString()));
                } catch (NumberFormatException e) {
                    // empty or out-of-range input keeps the previous goal
                }
                mIMM.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIMM.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        final AlertDialog dialog = builder.create();
        // Asks for the keyboard to show as soon as the dialog window appears, since the text field
        // is the dialog's only content.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masks off the option flags so only the action code is compared.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        try {
                            updateExerciseGoalData(goalType, Integer.valueOf(input.getText().toString()));
                        } catch (NumberFormatException e) {
                            // empty or out-of-range input keeps the previous goal
                        }
                        mIMM.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // Dismissed here so that Done closes the dialog just as OK does.
                        dialog.dismiss();
                        break;
                }
                // Returning false lets the editor's default handling also run.
                return false;
            }
        });
        dialog.show();
    }

    private void updateExerciseGoalData (int goalType, int newGoalVal) {
        // Codes other than these three, such as LIGHT, change nothing.
        switch(goalType) {
            case MOD_VIG:
                mGoalListAdapter.setWeeklyModVigMinutesTarget(newGoalVal);
                break;
            case DAILY_STEP:
                mGoalListAdapter.setDailyStepsTarget(newGoalVal);
                break;
            case WEEKLY_STEP:
                mGoalListAdapter.setWeeklyStepsTarget(newGoalVal);
                break;
            default:
                break;
        }
    }

    private void showWeightGoalInfoDialog () {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.weight_goal_title))
                .setMessage(getResources().getString(R.string.weightGoal))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    private void showModVigMinsGoalInfoDialog () {
        String exerciseTargetString = getResources().getString(R.string.weeklyMinutesGoal);
        // Replace the URLs as needed
        exerciseTargetString = exerciseTargetString.replace("ADA", AlroRexConfiguration.ADAWebSite);
        exerciseTargetString = exerciseTargetString.replace("CDA", AlroRexConfiguration.CDAWebSite);
        exerciseTargetString = exerciseTargetString.replace("ACSM", AlroRexConfiguration.ACSMWebSite);

        AlertDialog weeklyMinuteDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(getResources().getString(R.string.mod_vig_mins_per_week_goal_title))
                .setMessage(Html.fromHtml(exerciseTargetString))
                .create();
        // The message view is looked up after show(), when the dialog's content exists; the link
        // movement method makes links in the message respond to taps.
        weeklyMinuteDialog.show();
        ((TextView)weeklyMinuteDialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Show the Daily Step Goal Info Dialog*/
    public void showDailyStepGoalInfoDialog() {
        String stepTargetString = getResources().getString(R.string.dailyStepCountGoal);

        AlertDialog stepsGoalDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle("Daily Step Count Goal")
                .setMessage(stepTargetString)
                .create();
        // Unlike the minutes dialog, the text is used as is, with links made tappable after
        // showing.
        stepsGoalDialog.show();
        ((TextView) stepsGoalDialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Show the Weekly Step Goal Info Dialog*/
    public void showWeeklyStepGoalInfoDialog() {
        String stepTargetString = getResources().getString(R.string.weeklyStepCountGoal);

        AlertDialog stepsGoalDialog = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle("Weekly Step Count Goal")
                .setMessage(stepTargetString)
                .create();
        // Same pattern as the daily dialog, using the weekly text and title.
        stepsGoalDialog.show();
        ((TextView) stepsGoalDialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

}
