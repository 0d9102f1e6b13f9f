/*
 * Runs one scenario through the app under Robolectric, with the AppFixture rule handling accounts,
 * sign-in and the hand-off from one screen to the next. It writes a week's exercise to the backend
 * before signing in, then recomputes the expected daily target from the profile left after
 * sign-in. It stores today's meal and exercises straight into the profile's database and sets a
 * weight goal through the goal screen's dialog. Last, it reads the calorie balance graph's private
 * entry lists by reflection. The balance expected at the end is the sign-in target plus the goal
 * offset, so each step rests on the ones before it.
 */
package app.AlroRex.CalorieBalance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import app.AlroRex.CalorieBalance.History.AlroRexCalorieBalanceHistoryActivity;
import app.AlroRex.CalorieBalance.History.ExerciseDietEntry;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The daily calorie target from bmr.xml and the profile, the balance for a weight goal,
 * and the balance history graph from the Progress tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CalorieBalanceJobTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void targetFromBmrAndProfileBalanceForAWeightGoalAndItsHistoryGraph() throws Exception {
        // an account whose 200 moderate minutes this week (logged on another phone) give activity level 1.55
        String email = "walker@example.org";
        String userId = app.registeredAccount(email, AppFixture.PASSWORD);
        // The record is written to the backend before sign-in so that signing in can pick it up.
        // Its RecordedTime is now, which places its minutes in the current week.
        String written = new AlroRexServerCommunication(app.context()).communicationRequestPost("Write", "userRecord",
                "<User_Record><UserID>" + userId + "</UserID><Exercise_Records><Exercise_Record><Minutes>200</Minutes><Uuid>"
                        + UUID.randomUUID() + "</Uuid><Type>Moderate</Type><ExerciseRecordType>0</ExerciseRecordType><RecordedTime>"
                        + AlroRexConfiguration.formateUTCDate(new Date()) + "</RecordedTime></Exercise_Record></Exercise_Records></User_Record>");
        assertEquals("success", written);
        AlroRexMainActivity main = app.signIn(email, AppFixture.PASSWORD);

        // signing in sets the daily target: activity level x BMR of the downloaded profile (bmr.xml, Mifflin-St Jeor)
        AlroRexPreference preference = new AlroRexPreference(app.context());
        // The profile is read after signIn, from the XML file the sign-in left, so this line
        // cannot move above it.
        ProfileEntity profile = new ProfileXMLManager().generateProfileFromXMLFile();
        // Age counts whole calendar years from DOBYear. For example, a profile 30 years old with
        // height 170, weight 65 and gender "1" gives -150 + 1062.5 + 650 - 161 = 1401.5, and the
        // target below is 1401.5 × 1.55 ≈ 2172.3.
        float bmr = -5f * (Calendar.getInstance().get(Calendar.YEAR) - profile.DOBYear) + 6.25f * profile.height
                + 10f * profile.weight + (profile.gender.equals("1") ? -161f : 5f);
        float target = 1.55f * bmr;
        assertEquals(target, preference.getTargetCalories(), 0.5f);

        // today: a 700 kcal lunch, 30 moderate minutes (150 kcal) and an hour of light walking (not counted)
        meal(700f);
        exercise("Moderate", 30, 150f);
        exercise("Light", 60, 100f);

        // a goal of losing 0.5 kg a week, set from the exercise dashboard's goal screen
        main.findViewById(R.id.exercise_floating_button).performClick();
        // app.next returns the activity that the given one started, so every screen is reached in
        // click order.
        Activity dashboard = app.next(main);
        dashboard.findViewById(R.id.goalSettingLinearLayout).performClick();
        Activity goals = app.next(dashboard);
        AbsListView goalList = (AbsListView) goals.findViewById(android.R.id.list);
        // The row is built straight from the adapter because the list is not laid out; row 0 is
        // expected to hold the weight goal.
        View weightRow = goalList.getAdapter().getView(0, null, goalList);
        weightRow.findViewById(R.id.currentWeightGoalLayout).performClick();
        AlertDialog rates = ShadowAlertDialog.getLatestAlertDialog();
        rates.getListView().performItemClick(null, 6, 6);                      // Lose 0.5 kg per week
        // Choosing a rate alone is not enough: the positive button confirms it, and settle lets
        // that work finish before the add action.
        rates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The add action saves the goal and leaves the screen; the main activity is later taken
        // from app.next(goals).
        shadowOf(goals).clickMenuItem(R.id.action_add);
        // -0.5 kg is about -1.1023 lb, × 3500 ≈ -3858.1 kcal a week, ÷ 7 ≈ -551.2 kcal a day.
        float offset = -0.5f / 0.45359237f * 3500f / 7f;                       // 3500 kcal per lb, over a week
        assertEquals(offset, preference.getTargetCaloriesOffset(), 0.5f);
        // The balance is the target lowered by about 551 kcal for this goal.
        assertEquals(target + offset, preference.getDailyCalorieBalance(), 0.5f);

        // Progress tab: the calorie balance card opens its history graph
        main = (AlroRexMainActivity) app.next(goals);
        main.getActionBar().setSelectedNavigationItem(2);
        app.settle();
        // Pager item 2 is the Progress fragment just selected; its view exists only after settle.
        Fragment progress = main.mainPagerAdapter.getItem(2);
        AbsListView cards = (AbsListView) progress.getView().findViewById(android.R.id.list);
        int card = -1;
        // Cards are found by graph type, not by a fixed position; a later match overwrites an
        // earlier one.
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            if (((GraphEntity) cards.getAdapter().getItem(i)).graphType == GraphEntity.GraphType.CALORIE_BALANCE) {
                card = i;
            }
        }
        cards.performItemClick(null, card, card);
        AlroRexCalorieBalanceHistoryActivity history = (AlroRexCalorieBalanceHistoryActivity) app.next(main);
        View graph = history.findViewById(R.id.calorie_balance_history_graph);
        // The graph's data is read from its private field by reflection.
        ArrayList<ExerciseDietEntry> days = ReflectionHelpers.getField(graph, "mExerciseDietEntryList");
        // The week view holds 7 days, oldest first, so index 6 is today and index 5 is yesterday.
        assertEquals(7, days.size());
        assertEquals(700f, days.get(6).dietCals, 0.01f);
        assertEquals(150f, days.get(6).exerciseCals, 0.01f);
        // The difference is diet minus exercise: 700 - 150 = 550. The 100 kcal light walk is left
        // out.
        assertEquals(550f, days.get(6).calsDiff, 0.01f);
        // Yesterday has no meal or exercise, so its difference is zero.
        assertEquals(0f, days.get(5).calsDiff, 0.01f);
        assertEquals(target + offset, (Float) ReflectionHelpers.getField(graph, "mDailyCalorieBalance"), 0.5f);

        // The month view refills the same view's list, so the field has to be read again.
        shadowOf(history).clickMenuItem(R.id.month_graph);
        app.settle();
        days = ReflectionHelpers.getField(graph, "mExerciseDietEntryList");
        // The month has 31 entries with today last, at index 30, and the same 550 difference.
        assertEquals(31, days.size());
        assertEquals(550f, days.get(30).calsDiff, 0.01f);
    }

    /**
     * Gives today at the given hour with minutes and seconds zeroed; milliseconds stay those of
     * the current instant.
     */
    private static Date todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    /**
     * Opens the database of the profile now signed in; each caller closes it after its one insert.
     */
    private AlroRexDBManager openDb() {
        return new AlroRexDBManager(app.context()).open(new AlroRexPreference(app.context()).getProfileID());
    }

    /** A lunch the user logged today. */
    private void meal(float calories) {
        RecordMealEntity meal = new RecordMealEntity();
        meal.setMealName("Lunch");
        meal.setMealType(2);
        meal.setCalories(calories);
        // The meal time is today at noon, formatted without a time zone.
        meal.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(todayAt(12)));
        meal.setUUID(UUID.randomUUID().toString());
        AlroRexDBManager db = openDb();
        db.insertMealRecord(meal);
        db.close();
    }

    /** An exercise the user logged today. */
    private void exercise(String type, float minutes, float calories) {
        // Record type 0 is passed as given, with a start of today at 10:00.
        RecordExerciseEntity e = new RecordExerciseEntity(minutes, calories, type, 0, todayAt(10));
        e.UUID = UUID.randomUUID().toString();
        AlroRexDBManager db = openDb();
        db.insertExerciseRecord(e);
        db.close();
    }
}
