package app.AlroRex.Main.Goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Goals: a weight-change rate and step and minute targets, saved to SQLite and queued for upload. */
@RunWith(RobolectricTestRunner.class)
public class GoalJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /** The goal screen, reached from the main screen's drawer (item 3). */
    AlroRexGoalSettingActivity goalScreen(AlroRexMainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // The drawer item click is made with a null view and both position and id set to 3;
        // app.next returns the goal screen that the handler started.
        return (AlroRexGoalSettingActivity) app.next(main);
    }

    /** Picks a weight-change rate (row of the rate dialog) and a daily step target. */
    void setGoals(AlroRexGoalSettingActivity goals, int rateRow, String dailySteps) {
        // Row views are built straight from the adapter with no recycled view, and clicking a
        // layout inside them opens the same dialog the on-screen row would.
        ListView list = (ListView) goals.findViewById(android.R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.currentWeightGoalLayout).performClick();
        // Each dialog is found as the latest one shown, so the rate pick must be confirmed and
        // settled before the step row is clicked.
        AlertDialog rates = ShadowAlertDialog.getLatestAlertDialog();
        rates.getListView().performItemClick(null, rateRow, rateRow);
        rates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        list.getAdapter().getView(1, null, list).findViewById(R.id.currentDailyStepCountGoalLayout).performClick();
        // The step dialog's whole content view is the EditText, so the target is typed into it
        // directly.
        AlertDialog steps = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(steps).getView()).setText(dailySteps);
        steps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** The save-changes prompt shown on leaving, answered. */
    void answerPrompt(int button) {
        // This fails unless leaving raised a showing dialog whose text is the change warning, so a
        // leave with no pending changes cannot pass here.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(prompt.getContext().getString(R.string.changeWarningMsg),
                ((TextView) prompt.findViewById(R.id.textViewContentDialog)).getText().toString());
        prompt.getButton(button).performClick();
        app.settle();
    }

    @Test
    public void goalsSetOnTheGoalScreenAreSavedAndUploadedAfterTheSavePrompt() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexPreference preference = new AlroRexPreference(main);
        AlroRexGoalSettingActivity goals = goalScreen(main);
        setGoals(goals, 6, "9000");     // lose 0.5 kg a week, 9000 steps a day

        // Back is used rather than finish, so the screen's change check runs and raises the
        // prompt.
        goals.onBackPressed();
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        assertTrue(goals.isFinishing());

        AlroRexDBManager db = new AlroRexDBManager(goals);
        db.open(preference.getProfileID());
        // The cursors are read without being moved, so these queries return them already
        // positioned on the newest row; type 2 holds the 9000-step target.
        Cursor weight = db.getLastWeightGoalRecord();
        Cursor steps = db.getLastExerciseGoalRecordByType(2);
        assertEquals(-0.5f, weight.getFloat(weight.getColumnIndexOrThrow("rate")), 0.001f);
        assertEquals(9000, steps.getInt(steps.getColumnIndexOrThrow("target")));
        String weightUuid = weight.getString(weight.getColumnIndexOrThrow("uuid"));
        String stepsUuid = steps.getString(steps.getColumnIndexOrThrow("uuid"));
        weight.close();
        steps.close();
        db.close();
        // Saving the goals also leaves a non-zero daily calorie balance in the preferences.
        assertTrue(preference.getDailyCalorieBalance() != 0);

        // back on the main screen, the queued goals go to the stand-in
        assertTrue(app.next(goals) instanceof AlroRexMainActivity);
        // The UUIDs read from SQLite name the uploaded records, tying each server copy to the row
        // just saved.
        assertTrue(BackendStubRule.record(preference.getProfileID(), "WeightGoal", weightUuid).contains("<Type>0</Type>"));
        assertTrue(BackendStubRule.record(preference.getProfileID(), "ExerciseGoal", stepsUuid).contains("<Target>9000</Target>"));
    }

    @Test
    public void theWeeklyMinutesInfoLinksToTheGuidelines() throws Exception {
        AlroRexGoalSettingActivity goals = goalScreen(app.signedInUser());
        ListView list = (ListView) goals.findViewById(android.R.id.list);
        // Row 3's info icon opens a dialog whose message holds the weekly-minutes text with links.
        list.getAdapter().getView(3, null, list).findViewById(R.id.goal_info).performClick();
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(goals.getString(R.string.weeklyMinutesGoal), message.getText().toString());
        // Spans are collected over the whole message; three links must be present, and the first
        // is checked by its URL.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(3, links.length);
        assertEquals("http://www.diabetes.org", links[0].getURL());
    }

    @Test
    public void leavingUnchangedGoalsAsksNothingAndCancelledChangesAreDropped() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexGoalSettingActivity goals = goalScreen(main);
        // the Up arrow is there and leaves like Back
        assertTrue((goals.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(goals).clickMenuItem(android.R.id.home);
        // No changes were made, so Up finishes the screen at once without a prompt.
        assertTrue(goals.isFinishing());
        assertTrue(app.next(goals) instanceof AlroRexMainActivity);

        // app.launch starts the app again, and app.next yields its main screen, from which a
        // second goal screen is opened.
        goals = goalScreen((AlroRexMainActivity) app.next(app.launch()));
        setGoals(goals, 2, "12000");
        shadowOf(goals).clickMenuItem(android.R.id.home);
        // The negative answer drops the edits but still leaves the screen.
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(goals.isFinishing());
        AlroRexDBManager db = new AlroRexDBManager(goals);
        db.open(new AlroRexPreference(goals).getProfileID());
        Cursor weight = db.getAllWeightGoalRecords();
        Cursor steps = db.getAllExerciseGoalRecords();
        // Zero weight and exercise goal rows show that neither the unchanged first visit nor the
        // cancelled second one saved anything.
        assertEquals(0, weight.getCount());
        assertEquals(0, steps.getCount());
        weight.close();
        steps.close();
        db.close();
        assertNotNull(app.next(goals));
    }
}
