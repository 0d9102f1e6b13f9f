/*
 * Tests the app's exercise features end to end under Robolectric. Each test starts from a
 * signed-in main screen supplied by AppFixture. Exercise records, goals and step records are
 * stored straight into the profile's database through AlroRexDBManager. Screens are reached by
 * clicks, with app.next handing over each activity that was started. Results are checked on views,
 * in the database, in the recordings_uploading.xml queue and at the BackendStubRule backend.
 * Pedometer tests add a shadow accelerometer and feed it synthetic steps. Instead of waiting, they
 * move the stored "startTime" in the "state" preferences back and fire the pending
 * StepAlarmReceiver alarm by hand.
 */
package app.AlroRex.Exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.TimePicker;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexPedometer.AlroRexPedometerActivity;
import app.AlroRex.Exercise.AlroRexPedometer.StepAlarmReceiver;
import app.AlroRex.Exercise.AlroRexPedometer.StepService;
import app.AlroRex.Exercise.History.AlroRexExerciseEntriesHistoryActivity;
import app.AlroRex.Exercise.History.ExerciseEntry;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.StepEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exercise jobs, each from the main screen of a signed-in user: the exercise dashboard, logging a
 * manual exercise, the pedometer, and the exercise histories; then the rules they rest on: the manual
 * input's intensity limits, the pedometer's step rates, and how step records fold into exercises.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void dashboardShowsTodaysMinutesTheWeeksModVigMinutesAndTheStepGoal() throws Exception {
        // signedInUser comes first because every seeding helper opens the database of this user's
        // profile ID.
        AlroRexMainActivity main = app.signedInUser();
        // logged earlier: three sessions today, one five weeks ago; goals of 100 mod/vig minutes a week, 8000 steps a day
        storeExercise(todayAt(12), "Light", 10, 0, 0);
        storeExercise(todayAt(12), "Moderate", 20, 0, 0);
        storeExercise(todayAt(12), "Vigorous", 15, 0, 0);
        // This session is five weeks old, so it must stay out of both today's totals and the
        // week's.
        storeExercise(daysAgo(35), "Moderate", 60, 0, 0);
        storeGoal(1, 100);
        storeGoal(2, 8000);

        main.findViewById(R.id.exercise_floating_button).performClick();
        AlroRexExerciseMainActivity dashboard = (AlroRexExerciseMainActivity) app.next(main);

        // Today's minutes are summed separately for each intensity.
        assertEquals("10 mins", text(dashboard, R.id.totalLightMinutesValue));
        assertEquals("20 mins", text(dashboard, R.id.totalModerateMinutesValue));
        assertEquals("15 mins", text(dashboard, R.id.totalVigorousMinutesValue));
        // Moderate plus vigorous: 20 + 15 = 35. Light minutes are left out, and the 60 minutes
        // from five weeks ago fall outside the week.
        assertEquals("35 mins", text(dashboard, R.id.currentModerateVigorousTargetValue));
        assertEquals("Goal: 100", text(dashboard, R.id.currentModVigMinGoal));
        // 35 minutes of a 100-minute goal gives a progress of 35.
        assertEquals(35, ((ProgressBar) dashboard.findViewById(R.id.moderateVigorousProgressBar)).getProgress());
        // No step records exist, so the count is 0 and the whole 8000 remain.
        assertEquals("0", text(dashboard, R.id.currentStepValue));
        assertEquals("Goal: 8000", text(dashboard, R.id.currentDailyStepsGoal));
        assertEquals("Remaining: 8000 ~105 mins", text(dashboard, R.id.remainStepGoalText));
    }

    @Test
    public void manualExerciseIsStoredQueuedUploadedAndShownOnTheDashboard() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // This reaches the dashboard through the Exercise tile of the input tab instead of the
        // floating button.
        AlroRexExerciseMainActivity dashboard = (AlroRexExerciseMainActivity) fromInputTab(main, "Exercise");

        dashboard.findViewById(R.id.exerciseManualInputLinearLayout).performClick();
        Activity types = app.next(dashboard);
        ListView typeList = (ListView) types.findViewById(R.id.exerciseListView);
        // Position 1 of the type list is expected to be Moderate; clicking it opens the manual
        // input for that type.
        assertEquals("Moderate", ((ExerciseTypeEntity) typeList.getAdapter().getItem(1)).exerciseType);
        typeList.performItemClick(null, 1, 1);
        AlroRexExerciseManualInputActivity input = (AlroRexExerciseManualInputActivity) app.next(types);

        // started at 7:15 today, with a note
        input.findViewById(R.id.exerciseTimeButton).performClick();
        // The time button opens a dialog holding a TimePicker; closing it with closeButton keeps
        // 7:15 as the start.
        AlertDialog when = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) when.findViewById(R.id.timePicker)).setCurrentHour(7);
        ((TimePicker) when.findViewById(R.id.timePicker)).setCurrentMinute(15);
        when.findViewById(R.id.closeButton).performClick();
        shadowOf(input).clickMenuItem(R.id.action_note);
        app.settle();
        // The note action shows a DialogFragment under the tag "TAG". The settle before this line
        // lets the fragment transaction run so that its view exists.
        DialogFragment note = (DialogFragment) input.getFragmentManager().findFragmentByTag("TAG");
        ((EditText) note.getView().findViewById(R.id.noteTakingEditText)).setText("Brisk walk");
        note.getView().findViewById(R.id.noteSaveButton).performClick();
        app.settle();

        // the preset 30 minutes are over the 25-minute moderate limit: the app asks first, the user confirms
        shadowOf(input).clickMenuItem(R.id.action_add);
        // No minutes are set, so the preset 30 reach the limit check and its confirmation dialog;
        // the positive button stores the record.
        AlertDialog overLimit = ShadowAlertDialog.getLatestAlertDialog();
        overLimit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Storing finishes the input screen and returns to the dashboard, which now counts the 30
        // minutes.
        dashboard = (AlroRexExerciseMainActivity) app.next(input);
        assertEquals("30 mins", text(dashboard, R.id.totalModerateMinutesValue));

        String uuid;
        AlroRexDBManager db = openDb();
        Cursor row = db.getAllExerciseRecords();
        try {
            assertEquals(1, row.getCount());
            assertEquals("Moderate", row.getString(row.getColumnIndexOrThrow("type")));
            assertEquals(30f, row.getFloat(row.getColumnIndexOrThrow("minutes")), 0f);
            // The expected calories are 65 × 4.5 × 0.5 = 146.25 for these 30 minutes.
            assertEquals(65f * 4.5f * 0.5f, row.getFloat(row.getColumnIndexOrThrow("calories")), 0.01f);
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("recordType")));
            assertEquals("Brisk walk", row.getString(row.getColumnIndexOrThrow("note")));
            // Only the first 16 characters, the date plus "T07:15", are compared, so seconds and
            // any suffix do not matter.
            assertEquals(AlroRexConfiguration.formatDateOnly(new Date()) + "T07:15",
                    row.getString(row.getColumnIndexOrThrow("startTime")).substring(0, 16));
            uuid = row.getString(row.getColumnIndexOrThrow("uuid"));
        } finally {
            row.close();
            db.close();
        }
        // The stored record is also written to the upload queue file, where it is found by its
        // Uuid and type.
        String queue = new String(Files.readAllBytes(app.xml("recordings_uploading.xml").toPath()), "UTF-8");
        assertTrue(queue, queue.contains("<Uuid>" + uuid + "</Uuid>") && queue.contains("<Type>Moderate</Type>"));

        // back on the main screen the queue goes to the backend
        dashboard.onBackPressed();
        app.next(dashboard);
        // The backend copy is looked up by profile ID, record kind and Uuid, and it must carry the
        // note as well as the type.
        String uploaded = BackendStubRule.record(profileId(), "Exercise_Record", uuid);
        assertNotNull(uploaded);
        assertTrue(uploaded, uploaded.contains("<Type>Moderate</Type>") && uploaded.contains("<Note>Brisk walk</Note>"));
    }

    @Test
    public void pedometerCountsStepsIntoRecordsShowsThemLiveAndStopsFromTheDashboard() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        SensorManager sensors = (SensorManager) app.context().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer until one is added here, and the step
        // counts below come from its events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        main.findViewById(R.id.exercise_floating_button).performClick();
        AlroRexExerciseMainActivity dashboard = (AlroRexExerciseMainActivity) app.next(main);
        // first visit: the app offers the pedometer; Yes starts the step service and the minute alarm
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("Pedometer is running", text(dashboard, R.id.pedometerStatusTextView));
        // Robolectric only records the start request, so the service is built and started by hand
        // from the same intent.
        Intent started = shadowOf((Application) app.context()).getNextStartedService();
        assertEquals(StepService.class.getName(), started.getComponent().getClassName());
        ServiceController<StepService> service = Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);
        // Starting the pedometer also schedules the minute alarm aimed at StepAlarmReceiver.
        assertNotNull(stepAlarm());
        // Binding is tied to this service's binder, so the pedometer screen opened next sees the
        // same counter.
        shadowOf((Application) app.context()).setComponentNameAndServiceForBindService(
                new ComponentName(app.context(), StepService.class), service.get().onBind(started));

        // today's step count opens the live pedometer screen, bound to the running service
        dashboard.findViewById(R.id.currentStepValue).performClick();
        AlroRexPedometerActivity live = (AlroRexPedometerActivity) app.next(dashboard);
        // Each step is two accelerometer events; after settle the live screen shows 100.
        walk(sensors, accelerometer, 100);
        app.settle();
        assertEquals("100", text(live, R.id.step_value));

        // a minute later the alarm fires: the minute's 100 steps are a Moderate step record
        SharedPreferences state = app.context().getSharedPreferences("state", 0);
        // Moving startTime back by 60000 ms makes a full minute seem to have passed since counting
        // began, with no real waiting.
        state.edit().putLong("startTime", state.getLong("startTime", 0) - 60000).commit();
        // Firing the alarm runs the receiver, which is expected to store the minute as one step
        // record.
        shadowOf(alarmManager()).fireAlarm(stepAlarm());
        app.settle();
        AlroRexDBManager db = openDb();
        Cursor steps = db.getAllStepRecords();
        try {
            assertEquals(1, steps.getCount());
            // 100 steps in one minute are classed as Moderate.
            assertEquals(100, steps.getInt(steps.getColumnIndexOrThrow("value")));
            assertEquals("Moderate", steps.getString(steps.getColumnIndexOrThrow("stepExerciseType")));
        } finally {
            steps.close();
            db.close();
        }
        assertNotNull("the receiver re-arms the alarm", stepAlarm());

        // back on the dashboard the step record has become a pedometer exercise record
        live.onBackPressed();
        // Back on the dashboard, the step record has become a type 1 exercise, which shows today's
        // 100 steps and 1 moderate minute.
        dashboard = (AlroRexExerciseMainActivity) app.next(live);
        assertEquals("100", text(dashboard, R.id.currentStepValue));
        assertEquals("1 mins", text(dashboard, R.id.totalModerateMinutesValue));
        db = openDb();
        Cursor pedometer = db.getExerciseRecordByType(1);
        try {
            assertEquals(1, pedometer.getCount());
            assertEquals(100, pedometer.getInt(pedometer.getColumnIndexOrThrow("stepValue")));
        } finally {
            pedometer.close();
            db.close();
        }

        // The pedometer row toggles the service: clicking it now stops the service and cancels the
        // alarm, so stepAlarm returns null.
        dashboard.findViewById(R.id.pedometerLinearLayout).performClick();
        assertEquals("Pedometer is stopped", text(dashboard, R.id.pedometerStatusTextView));
        assertEquals(StepService.class.getName(),
                shadowOf((Application) app.context()).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, stepAlarm());
        // Destroying the service leaves its count in the "state" preferences, where the 100 steps
        // counted earlier are expected.
        service.destroy();
        assertEquals(100, state.getInt("steps", 0));
    }

    @Test
    public void dailySummaryListLeadsToTheDaysDetailedList() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // today's walk and a pedometer stretch, then yesterday's run logged afterwards
        storeExercise(todayAt(10), "Moderate", 30, 0, 0);
        storeExercise(todayAt(8), "Vigorous", 12, 1, 1500);
        storeExercise(daysAgo(1), "Light", 20, 0, 0);

        main.findViewById(R.id.exercise_floating_button).performClick();
        Activity dashboard = app.next(main);
        shadowOf(dashboard).clickMenuItem(R.id.exerciseHistory);
        Activity summary = app.next(dashboard);
        ListView days = (ListView) summary.findViewById(R.id.exercisesDailySummaryListView);
        // Two days have records, so the summary has two rows, today first and then yesterday.
        assertEquals(2, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("Today", text(today, R.id.contentDateText));
        // Pedometer and manual records fill separate columns of a day's row.
        assertEquals("1500 steps", text(today, R.id.currentStepValuePedometer));
        assertEquals("12 mins", text(today, R.id.totalVigorousMinutesValuePedometer));
        assertEquals("30 mins", text(today, R.id.totalModerateMinutesValueManual));
        View yesterday = days.getAdapter().getView(1, null, days);
        assertEquals("Yesterday", text(yesterday, R.id.contentDateText));
        assertEquals("20 mins", text(yesterday, R.id.totalLightMinutesValueManul));

        // Clicking today's row opens only that day's two records, the pedometer one listed first.
        days.performItemClick(today, 0, 0);
        Activity detail = app.next(summary);
        ListView records = (ListView) detail.findViewById(R.id.exercisesListView);
        assertEquals(2, records.getAdapter().getCount());
        View pedometer = records.getAdapter().getView(0, null, records);
        assertEquals("Pedometer", text(pedometer, R.id.exercise_record_type_title));
        assertEquals("1500 steps", text(pedometer, R.id.exercise_history_steps));
        // Detail rows write "Min" where the summary writes "mins".
        assertEquals("12 Min", text(pedometer, R.id.exercise_history_minutes));
        View manual = records.getAdapter().getView(1, null, records);
        assertEquals("Manual Input", text(manual, R.id.exercise_record_type_title));
        assertEquals("30 Min", text(manual, R.id.exercise_history_minutes));
    }

    @Test
    public void historyGraphSumsModerateAndVigorousMinutesPerDayAndIsShared() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        storeExercise(todayAt(10), "Moderate", 30, 0, 0);
        storeExercise(todayAt(8), "Vigorous", 12, 1, 1500);
        // Light minutes are logged too, so the test can show that the graph leaves them out.
        storeExercise(todayAt(7), "Light", 40, 0, 0);
        storeExercise(daysAgo(2), "Moderate", 25, 0, 0);
        // an app that takes shared images
        PackageManager packages = app.context().getPackageManager();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sharesImages = new IntentFilter(Intent.ACTION_SEND);
        sharesImages.addDataType("image/*");
        shadowOf(packages).addActivityIfNotPresent(mail);
        ActivityInfo mailInfo = packages.getActivityInfo(mail, 0);
        mailInfo.exported = true;
        shadowOf(packages).addOrUpdateActivity(mailInfo);
        shadowOf(packages).addIntentFilterForActivity(mail, sharesImages);

        AlroRexExerciseEntriesHistoryActivity graph = (AlroRexExerciseEntriesHistoryActivity) fromProgressTab(main, GraphEntity.GraphType.EXERCISE);
        // There are seven daily entries, oldest first: today at index 6 is 30 + 12 = 42, yesterday
        // is 0, and two days ago is 25. The 40 light minutes are excluded.
        ArrayList<ExerciseEntry> days = ReflectionHelpers.getField(graph.findViewById(R.id.exercise_history_graph), "mExerciseEntryList");
        assertEquals(7, days.size());
        assertEquals(42f, days.get(6).exerciseMinutes, 0f);
        assertEquals(0f, days.get(5).exerciseMinutes, 0f);
        assertEquals(25f, days.get(4).exerciseMinutes, 0f);

        // Share: the menu lists the apps that take an image; picking one writes the graph as a PNG and sends it
        ShareActionProvider share = ReflectionHelpers.getField(graph, "mShareActionProvider");
        // A PopupMenu supplies a real SubMenu for the share provider to fill; item 0 is the one
        // registered target.
        SubMenu targets = new PopupMenu(graph, graph.findViewById(R.id.exercise_history_graph)).getMenu().addSubMenu("Share");
        share.onPrepareSubMenu(targets);
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        app.settle();
        // The provider starts the send itself, aimed at the chosen component, with the PNG's Uri
        // as EXTRA_STREAM.
        Intent shared = shadowOf(graph).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(mail, shared.getComponent());
        File png = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("exercise_history_graph.png", png.getName());
        byte[] bytes = Files.readAllBytes(png.toPath());
        // The bytes 0x89 and 'P' open the PNG file signature, which shows that the graph was
        // written as a PNG.
        assertEquals((byte) 0x89, bytes[0]);
        assertEquals('P', bytes[1]);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void manualInputAsksAboveTheIntensityLimitsAndLeavesOnZeroMinutes() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        main.findViewById(R.id.exercise_floating_button).performClick();
        Activity dashboard = app.next(main);

        // 11 vigorous minutes: the app asks first; No keeps the screen and stores nothing
        AlroRexExerciseManualInputActivity input = manualInput(dashboard, 2);
        // 11 vigorous minutes is one more than the 10 that are accepted without a question.
        setMinutes(input, 0, 11);
        shadowOf(input).clickMenuItem(R.id.action_add);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You entered 11 minutes of vigorous exercise. Is that correct?",
                ((TextView) alert.findViewById(R.id.textViewContentDialog)).getText().toString());
        // No only closes the dialog: the input screen stays open and no row is stored.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(input.isFinishing());
        assertEquals(0, exerciseRows());
        // 10 vigorous, 25 moderate, 1 h 30 light minutes: stored at once
        setMinutes(input, 0, 10);
        shadowOf(input).clickMenuItem(R.id.action_add);
        // Under the limits no dialog appears, and storing returns to the dashboard at once.
        dashboard = app.next(input);
        input = manualInput(dashboard, 1);
        setMinutes(input, 0, 25);
        shadowOf(input).clickMenuItem(R.id.action_add);
        dashboard = app.next(input);
        input = manualInput(dashboard, 0);
        // 1 h 30 of light exercise is 90 minutes, and it is still stored without a question.
        setMinutes(input, 1, 30);
        shadowOf(input).clickMenuItem(R.id.action_add);
        dashboard = app.next(input);
        // 0 minutes: leaves without storing
        input = manualInput(dashboard, 1);
        // With zero minutes, add returns to the dashboard without storing a row, so the count
        // stays at 3.
        setMinutes(input, 0, 0);
        shadowOf(input).clickMenuItem(R.id.action_add);
        dashboard = app.next(input);

        assertEquals(3, exerciseRows());
        assertEquals("90 mins", text(dashboard, R.id.totalLightMinutesValue));
        assertEquals("25 mins", text(dashboard, R.id.totalModerateMinutesValue));
        assertEquals("10 mins", text(dashboard, R.id.totalVigorousMinutesValue));
    }

    @Test
    public void stepAlarmStoresEachMinuteByItsRateAndTheServiceStoresTheLastPartOnStop() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        SensorManager sensors = (SensorManager) app.context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        main.findViewById(R.id.exercise_floating_button).performClick();
        AlroRexExerciseMainActivity dashboard = (AlroRexExerciseMainActivity) app.next(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent started = shadowOf((Application) app.context()).getNextStartedService();
        ServiceController<StepService> service = Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);

        SharedPreferences state = app.context().getSharedPreferences("state", 0);
        for (int steps : new int[]{20, 60, 140}) {                   // 20, 60 and 140 steps a minute
            walk(sensors, accelerometer, steps);
            // Each pass moves startTime back one minute and fires the alarm, so each batch of
            // steps becomes its own one-minute interval.
            state.edit().putLong("startTime", state.getLong("startTime", 0) - 60000).commit();
            shadowOf(alarmManager()).fireAlarm(stepAlarm());
            app.settle();
        }
        // 30 steps in the 20 s before the pedometer is stopped: 1.5 steps a second
        walk(sensors, accelerometer, 30);
        // Only 20 s are added for the last batch, so its 30 steps give a rate of 1.5 steps a
        // second.
        state.edit().putLong("startTime", state.getLong("startTime", 0) - 20000).commit();
        // Stopping the pedometer and then destroying the service stores the unfinished part as a
        // record.
        dashboard.findViewById(R.id.pedometerLinearLayout).performClick();
        service.destroy();

        AlroRexDBManager db = openDb();
        Cursor steps = db.getAllStepRecords();
        StringBuilder stored = new StringBuilder();
        for (steps.moveToFirst(); !steps.isAfterLast(); steps.moveToNext()) {
            stored.append(steps.getString(steps.getColumnIndexOrThrow("stepExerciseType"))).append(' ')
                    .append(steps.getInt(steps.getColumnIndexOrThrow("value"))).append(';');
        }
        steps.close();
        db.close();
        // 20 steps a minute store nothing. 60 a minute (1 a second) is Light, 140 a minute (about
        // 2.33 a second) is Vigorous, and the last 30 steps at 1.5 a second are Moderate.
        assertEquals("Light 60;Vigorous 140;Moderate 30;", stored.toString());
    }

    @Test
    public void stepRecordsFoldIntoPedometerExercisesByTypeAndGapAndTheQueuedRecordFollows() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // what the pedometer stored this morning: two light minutes 30 s apart, then a moderate one
        storeSteps(todayAt(9, 0, 0), todayAt(9, 1, 0), 60, "Light");
        storeSteps(todayAt(9, 1, 30), todayAt(9, 2, 30), 60, "Light");
        // This minute starts exactly when the second light one ends, yet it opens its own exercise
        // because its type differs.
        storeSteps(todayAt(9, 2, 30), todayAt(9, 3, 30), 100, "Moderate");

        main.findViewById(R.id.exercise_floating_button).performClick();
        Activity dashboard = app.next(main);
        // Today's count sums every step record: 60 + 60 + 100 = 220.
        assertEquals("220", text(dashboard, R.id.currentStepValue));
        // The two light minutes join into one exercise from 9:00 to 9:02:30, which is 2.5 minutes
        // and 120 steps; the moderate minute is its own 1.0-minute exercise.
        assertEquals("Light 2.5 120;Moderate 1.0 100;", pedometerExercises());

        // another moderate minute 30 s later joins the moderate exercise, in the database and in the upload queue
        storeSteps(todayAt(9, 4, 0), todayAt(9, 5, 0), 100, "Moderate");
        // Leaving the dashboard for the history and coming back makes it read the step records
        // again, now including the new one.
        shadowOf(dashboard).clickMenuItem(R.id.exerciseHistory);
        Activity summary = app.next(dashboard);
        summary.onBackPressed();
        dashboard = app.next(summary);
        assertEquals("320", text(dashboard, R.id.currentStepValue));
        // The minute from 9:04 to 9:05 extends the moderate exercise begun at 9:02:30 to 2.5
        // minutes and 200 steps.
        assertEquals("Light 2.5 120;Moderate 2.5 200;", pedometerExercises());
        AlroRexDBManager db = openDb();
        Cursor pedometer = db.getExerciseRecordByType(1);
        // The last pedometer row is the moderate exercise that was just extended.
        pedometer.moveToLast();
        String uuid = pedometer.getString(pedometer.getColumnIndexOrThrow("uuid"));
        pedometer.close();
        db.close();
        // queuedExercise fails if two queue entries share this Uuid, so the extended exercise must
        // update its queued copy rather than add a second one.
        Element queued = queuedExercise(uuid);
        assertEquals("200", queued.getElementsByTagName("StepCount").item(0).getTextContent());
        assertEquals("2.5", queued.getElementsByTagName("Minutes").item(0).getTextContent());
    }

    // ---------------------------------------------------------------- helpers

    private Activity fromInputTab(AlroRexMainActivity main, String feature) {
        // Pager item 1 is the input tab, and its feature list is searched by feature name.
        Fragment input = main.mainPagerAdapter.getItem(1);
        AbsListView list = (AbsListView) input.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AlroRexFeatureEntity) list.getAdapter().getItem(i)).featureName.equals(feature)) {
                list.performItemClick(null, i, i);
                // This returns the activity the clicked tile started; if no tile has that name,
                // the test fails below.
                return app.next(main);
            }
        }
        throw new AssertionError("no " + feature + " tile");
    }

    private Activity fromProgressTab(AlroRexMainActivity main, GraphEntity.GraphType type) {
        // Selecting action bar tab 2 and then settling creates the Progress fragment's view before
        // it is read.
        main.getActionBar().setSelectedNavigationItem(2);
        app.settle();
        Fragment progress = main.mainPagerAdapter.getItem(2);
        AbsListView list = (AbsListView) progress.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first card of the requested graph type is clicked, and the history activity it
            // starts is returned.
            if (((GraphEntity) list.getAdapter().getItem(i)).graphType == type) {
                list.performItemClick(null, i, i);
                return app.next(main);
            }
        }
        throw new AssertionError("no " + type + " card");
    }

    private static String text(Activity activity, int id) {
        // Both overloads cast to TextView, so the id must name a text view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String profileId() {
        return new AlroRexPreference(app.context()).getProfileID();
    }

    private AlroRexDBManager openDb() {
        // Opens the database of the signed-in profile; each caller closes it.
        return new AlroRexDBManager(app.context()).open(profileId());
    }

    /** An exercise the user logged earlier (manual, recordType 0) or the pedometer recorded (1). */
    private void storeExercise(Date start, String type, float minutes, int recordType, int steps) {
        // Calories are set to four per minute; no test in this class checks them.
        RecordExerciseEntity e = new RecordExerciseEntity(minutes, minutes * 4f, type, recordType, start);
        e.stepValue = steps;
        e.UUID = UUID.randomUUID().toString();
        AlroRexDBManager db = openDb();
        db.insertExerciseRecord(e);
        db.close();
    }

    /** An exercise goal the user set earlier (type 1 mod/vig minutes a week, 2 steps a day, 3 steps a week). */
    private void storeGoal(int type, int target) {
        ExerciseGoalEntity goal = new ExerciseGoalEntity();
        goal.setUUID(UUID.randomUUID().toString());
        goal.setType(type);
        goal.setTarget(target);
        goal.setRecordedTime(new Date());
        AlroRexDBManager db = openDb();
        db.insertExerciseGoalRecord(goal);
        db.close();
    }

    private AlroRexExerciseManualInputActivity manualInput(Activity dashboard, int typePosition) {
        // typePosition is the row in the exercise type list, used here as 0 light, 1 moderate and
        // 2 vigorous.
        dashboard.findViewById(R.id.exerciseManualInputLinearLayout).performClick();
        Activity types = app.next(dashboard);
        ((ListView) types.findViewById(R.id.exerciseListView)).performItemClick(null, typePosition, typePosition);
        return (AlroRexExerciseManualInputActivity) app.next(types);
    }

    /** Turns the duration wheels as the user does (the wheels report the change). */
    private static void setMinutes(Activity input, int hours, int minutes) {
        // setValueInternal is called by reflection, first with the hours on the hours wheel and
        // then with the minutes on the minutes wheel.
        ReflectionHelpers.callInstanceMethod(input.findViewById(R.id.hoursWheel), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, hours), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(input.findViewById(R.id.minutestWheel), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, minutes), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    private int exerciseRows() {
        AlroRexDBManager db = openDb();
        Cursor rows = db.getAllExerciseRecords();
        // Counts every exercise record of the profile, whatever its type.
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    /** The pedometer exercise records as "type minutes steps;". */
    private String pedometerExercises() {
        AlroRexDBManager db = openDb();
        // Record type 1 selects pedometer exercises; the minutes print as float text such as "2.5"
        // or "1.0".
        Cursor rows = db.getExerciseRecordByType(1);
        StringBuilder sb = new StringBuilder();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            sb.append(rows.getString(rows.getColumnIndexOrThrow("type"))).append(' ')
                    .append(rows.getFloat(rows.getColumnIndexOrThrow("minutes"))).append(' ')
                    .append(rows.getInt(rows.getColumnIndexOrThrow("stepValue"))).append(';');
        }
        rows.close();
        db.close();
        return sb.toString();
    }

    /** A step record as StepAlarmReceiver stores it. */
    private void storeSteps(Date start, Date end, int value, String type) {
        // Start and end bound the interval, value is its step count, and exerciseType is its
        // intensity.
        StepEntity steps = new StepEntity();
        steps.startTime = start;
        steps.endTime = end;
        steps.value = value;
        steps.exerciseType = type;
        AlroRexDBManager db = openDb();
        db.insertStepRecord(steps);
        db.close();
    }

    /** The Exercise_Record of the upload queue with that Uuid. */
    private Element queuedExercise(String uuid) throws Exception {
        // The queue file is parsed as XML and scanned for the Exercise_Record elements whose Uuid
        // matches.
        Document queue = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(app.xml("recordings_uploading.xml"));
        NodeList records = queue.getElementsByTagName("Exercise_Record");
        Element found = null;
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            if (record.getElementsByTagName("Uuid").item(0).getTextContent().equals(uuid)) {
                // A second match fails the test, so a duplicate in the queue is caught.
                assertEquals("one queued record per exercise", null, found);
                found = record;
            }
        }
        // Having no match fails the test as well.
        assertNotNull(found);
        return found;
    }

    /**
     * Gives today at an exact clock time; milliseconds stay those of the current instant.
     */
    private static Date todayAt(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c.getTime();
    }

    private static Date todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Counting from noon today keeps the result at midday on the target calendar day.
        c.setTime(todayAt(12));
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    /** Steps as the accelerometer sees them: each one a dip below and a rise above gravity. */
    private static void walk(SensorManager sensors, Sensor accelerometer, int steps) {
        for (int i = 0; i < steps; i++) {
            // Each step is a z reading 3 below gravity and then 3 above it, with x and y at 0.
            for (float z : new float[]{SensorManager.GRAVITY_EARTH - 3f, SensorManager.GRAVITY_EARTH + 3f}) {
                // The timestamp is the step index, so both events of one step share it.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).setTimestamp(i).build());
            }
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.context().getSystemService(Context.ALARM_SERVICE);
    }

    /** The pending minute alarm of the pedometer, or null. */
    private ShadowAlarmManager.ScheduledAlarm stepAlarm() {
        // An alarm matches when the saved intent of its PendingIntent targets StepAlarmReceiver;
        // other alarms are passed over.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(StepAlarmReceiver.class.getName())) {
                return alarm;
            }
        }
        // A null result means no pedometer alarm is pending, which the tests use to check that
        // stopping cancelled it.
        return null;
    }
}
