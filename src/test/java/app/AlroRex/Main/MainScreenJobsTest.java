/*
 * Drives the main screen of a signed-in user under Robolectric and checks where each control
 * leads. Helpers write readings, weights and feature choices straight into the SQLite database and
 * XML files, so the screen started next by restart() shows them as if they had been entered on the
 * record screens. Each test therefore stores data first, then restarts, then finds a list in a tab
 * or the drawer, clicks rows and reads the intent the main activity started next. The backend stub
 * answers the uploads. Two tests reach other branches: one makes activity lookups strict and the
 * other stops the stub.
 */
package app.AlroRex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.AlroRex.testing.UserActions.tab;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.AlroRex.A1c.AlroRexA1CActivity;
import app.AlroRex.BloodGlucose.AlroRexBloodGlucoseRecordActivity;
import app.AlroRex.BloodGlucose.History.AlroRexBloodGlucoseGraphicHistoryActivity;
import app.AlroRex.BloodPressure.AlroRexBloodPressureRecordActivity;
import app.AlroRex.CalorieBalance.History.AlroRexCalorieBalanceHistoryActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.Exercise.AlroRexExerciseMainActivity;
import app.AlroRex.Exercise.History.AlroRexExerciseEntriesHistoryActivity;
import app.AlroRex.FeatureInput.AlroRexFeatureInputActivity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GlucoseXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputUploadingXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset.FeatureInputsXMLManager;
import app.AlroRex.LocalDataDAO.Entities.RecommendationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordGlucoseEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightEntity;
import app.AlroRex.Main.Goal.AlroRexGoalSettingActivity;
import app.AlroRex.Main.Home.AlroRexHomeFragment;
import app.AlroRex.Main.Input.AlroRexInputFragment;
import app.AlroRex.Main.Input.AlroRexInputListAdapter;
import app.AlroRex.Main.Progress.AlroRexProgressFragment;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.MealRecord.AlroRexDietMainActivity;
import app.AlroRex.MealRecord.AlroRexMealRecordMainActivity;
import app.AlroRex.MealRecord.History.AlroRexDietHistoryActivity;
import app.AlroRex.Medication.AlroRexMedicineSelectionActivity;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.Sleep.AlroRexSleepActivity;
import app.AlroRex.Weight.AlroRexWeightInputActivity;
import app.AlroRex.Weight.History.AlroRexWeightHistoryActivity;
import app.AlroRex.UploadingManager.RawDataUploadingAsyncTask;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen of a signed-in user: the Home feed, the Input tab, the quick-input buttons, the
 * Progress tab, the drawer and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * The fixture rule holds the app state that every test and helper below goes through.
     */
    @Rule
    public AppFixture app = new AppFixture();

    /** A glucose reading as the glucose screen keeps it: a SQLite row and an entry of the records upload. */
    static void logGlucose(AlroRexMainActivity main, String level, String type) throws Exception {
        // One Date serves both stores, so the database row and the upload entry carry the same
        // moment in two formats.
        Date now = new Date();
        RecordGlucoseEntity glucose = new RecordGlucoseEntity();
        glucose.glucoseLevel = level;
        glucose.glucoseType = type;
        // A fresh random UUID on each call, so two readings never share a key.
        glucose.UUID = UUID.randomUUID().toString();
        glucose.note = "";
        glucose.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(now);
        AlroRexDBManager db = new AlroRexDBManager(main);
        // The database is opened per profile ID, so the row lands under the signed-in user's data.
        db.open(new AlroRexPreference(main).getProfileID());
        db.insertGlucoseRecord(glucose);
        db.close();
        // The same entity is reused with the upload file's UTC format, so this must follow
        // insertGlucoseRecord or the database would get this format instead.
        glucose.measurementTime = AlroRexConfiguration.formateUTCDate(now);
        new GlucoseXMLManager(main).appendGlucoseNodeToUploadingFile(glucose);
    }

    /** A weight as the weight screens keep it: a SQLite row. */
    static void logWeight(AlroRexMainActivity main, String kg) {
        WeightEntity weight = new WeightEntity();
        weight.weightValue = kg;
        weight.UUID = UUID.randomUUID().toString();
        weight.measurementTime = AlroRexConfiguration.formatUTCDateWithoutTimeZone(new Date());
        AlroRexDBManager db = new AlroRexDBManager(main);
        db.open(new AlroRexPreference(main).getProfileID());
        db.insertWeightRecord(weight);
        db.close();
    }

    /** Switches features on or off as the feature choice screen does (features_input.xml order). */
    static void chooseFeatures(AlroRexMainActivity main, Boolean... selected) {
        // Position i of the varargs sets the i-th feature in the file's order, so a call needs one
        // value per feature.
        new FeatureInputsXMLManager(main).updateFeatureInputSelectionConfigXML(new ArrayList<>(Arrays.asList(selected)));
    }

    /** The app started again by the signed-in user: the main screen. */
    AlroRexMainActivity restart() {
        return (AlroRexMainActivity) app.next(app.launch());
    }

    /** A row of a fragment's list, as the list builds it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so rows that are off screen can
        // be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void homeFeedShowsStandInAdviceNewestFirstWithImagesAndOpensLocalLinks() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // a low reading: the stand-in answers it with a piece of advice; the next start uploads it, then the
        // Home tab asks for new advice (recaction)
        logGlucose(main, "3.2", "0");
        main = restart();
        ListView feed = (ListView) tab(main, AlroRexHomeFragment.class).getView().findViewById(android.R.id.list);
        // Only the low reading's advice has arrived yet, so the feed has one row.
        assertEquals(1, feed.getAdapter().getCount());
        // a high reading uploaded at once, within the second of that delivery: its advice comes too
        logGlucose(main, "13.5", "1");
        // Uploads at once rather than at the next start; settle lets the task and its callback
        // finish before the restart.
        new RawDataUploadingAsyncTask(main).execute();
        app.settle();
        main = restart();
        feed = (ListView) tab(main, AlroRexHomeFragment.class).getView().findViewById(android.R.id.list);
        assertEquals(2, feed.getAdapter().getCount());

        View newest = row(feed, 0);
        // Settled after the row is built, so the image request the row starts has finished before
        // the image view is read.
        app.settle();       // the image download
        assertTrue(((TextView) newest.findViewById(R.id.contentFeedContent)).getText().toString().contains("13.5"));
        assertEquals(main.getString(R.string.content_feed_date_today),
                ((TextView) newest.findViewById(R.id.contentDateText)).getText().toString());
        LinearLayout images = (LinearLayout) newest.findViewById(R.id.contentImageLayout);
        assertEquals(1, images.getChildCount());
        // the stand-in's 64 px picture, no longer the loading image
        assertEquals(64, ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertTrue(((TextView) row(feed, 1).findViewById(R.id.contentFeedContent)).getText().toString().contains("3.2"));

        // the high reading's advice opens the exercise log, the low one's the meal record
        feed.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intents in order, so each click is checked against its
        // own intent.
        assertEquals(AlroRexExerciseMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        feed.performItemClick(null, 1, 1);
        assertEquals(AlroRexMealRecordMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening a record screen from the feed also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeWebLinksOpenTheBrowser() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexDBManager db = new AlroRexDBManager(main);
        db.open(new AlroRexPreference(main).getProfileID());
        RecommendationEntity advice = new RecommendationEntity();
        // Advice is written straight to the database with a web detailsURL and no image; after the
        // restart it is the feed's only row, at position 0.
        advice.recommendationContent = "Read https://www.example.org/tips";
        advice.expertSignature = "";
        advice.imageURL = "";
        advice.detailsURL = "https://www.example.org/tips";
        advice.recommendationDate = new Date();
        db.insertRecommendationRecord(advice);
        db.close();

        main = restart();
        ListView feed = (ListView) tab(main, AlroRexHomeFragment.class).getView().findViewById(android.R.id.list);
        feed.performItemClick(null, 0, 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        // A web link leaves the app as an ACTION_VIEW intent carrying the URL, unlike the local
        // links above.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/tips", browser.getDataString());
    }

    @Test
    public void inputTabRanksChosenFeaturesShowsLastValuesAndOpensRecordScreens() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        logGlucose(main, "6.2", "0");
        logWeight(main, "70.4");
        chooseFeatures(main, true, true, true, false, true, true, true, true);     // no Medication

        main = restart();
        ListView tiles = (ListView) tab(main, AlroRexInputFragment.class).getView().findViewById(android.R.id.list);
        AlroRexInputListAdapter adapter = (AlroRexInputListAdapter) tiles.getAdapter();
        String[] names = {"Diet", "Exercise", "Blood Glucose", "Blood Pressure", "A1c", "Weight", "Sleep", "Medication"};
        Class<?>[] screens = {AlroRexDietMainActivity.class, AlroRexExerciseMainActivity.class, AlroRexBloodGlucoseRecordActivity.class,
                AlroRexBloodPressureRecordActivity.class, AlroRexA1CActivity.class, AlroRexWeightInputActivity.class,
                AlroRexSleepActivity.class, AlroRexMedicineSelectionActivity.class};
        // The adapter's count is checked against all eight names.
        assertEquals(names.length, adapter.getCount());
        // each tile takes the adapter's height (six a screen): the Diet graph does not fill the list
        assertTrue(tiles.getChildCount() >= 4);
        // The first tile is shorter than a quarter of the list, so tiles take the adapter's height
        // and the Diet graph does not stretch them.
        assertTrue(tiles.getChildAt(0).getHeight() < tiles.getHeight() / 4);
        // Row 2 is the glucose tile: the last reading, 6.2, is shown with its unit.
        assertEquals("6.2 mmol/L", ((TextView) row(tiles, 2).findViewById(R.id.gg_main_item_textValue)).getText().toString());
        // Row 5 is the weight tile: 70.4 is shown as whole kilograms, 70.
        assertEquals("70 kgs", ((TextView) row(tiles, 5).findViewById(R.id.gg_main_item_textValue)).getText().toString());
        // Index i ties a name, an adapter feature and the screen opened; names[i] as the message
        // tells which tile failed.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], adapter.features.get(i).featureName);
            tiles.performItemClick(null, i, i);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(names[i], screens[i].getName(), opened.getComponent().getClassName());
        }
        // Opening a record screen from the Input tab finishes the main screen too.
        assertTrue(main.isFinishing());
    }

    @Test
    public void floatingButtonsOpenRecordScreensAndAFeatureNotChosenHasNone() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        chooseFeatures(main, true, true, true, true, true, true, true, false);     // no Sleep

        main = restart();
        // A feature switched off gets no button at all, so findViewById returns null.
        assertNull(main.findViewById(R.id.sleep_floating_button));
        // Button i must open screens[i], so the two arrays have to stay in the same order; the
        // diet button opens the meal record screen, not the diet screen the Input tab opens.
        int[] buttons = {R.id.diet_floating_button, R.id.exercise_floating_button, R.id.bg_floating_button, R.id.medication_floating_button,
                R.id.bp_floating_button, R.id.a1c_floating_button, R.id.weight_floating_button};
        Class<?>[] screens = {AlroRexMealRecordMainActivity.class, AlroRexExerciseMainActivity.class, AlroRexBloodGlucoseRecordActivity.class,
                AlroRexMedicineSelectionActivity.class, AlroRexBloodPressureRecordActivity.class, AlroRexA1CActivity.class,
                AlroRexWeightInputActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void progressTabGraphsTheWeekAndOpensEachHistoryWithItsData() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        logGlucose(main, "6.2", "0");
        logWeight(main, "70.4");
        Date now = new Date();
        RecordMealEntity lunch = new RecordMealEntity();
        lunch.setMealName("Lunch");
        lunch.setMealType(2);
        lunch.setCalories(650);
        lunch.setCarbs(80);
        lunch.setPros(30);
        lunch.setFats(20);
        lunch.setMealScore(82);
        lunch.setUUID(UUID.randomUUID().toString());
        lunch.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(now));
        RecordExerciseEntity walk = new RecordExerciseEntity(45, 180, "Moderate", 0, now);
        walk.startedTime = now;
        walk.UUID = UUID.randomUUID().toString();
        AlroRexDBManager db = new AlroRexDBManager(main);
        db.open(new AlroRexPreference(main).getProfileID());
        // Meal and exercise rows go in through one connection, closed before the restart reads
        // them.
        db.insertMealRecord(lunch);
        db.insertExerciseRecord(walk);
        db.close();
        new AlroRexPreference(main).setDailyCalorieBalance(1850);     // a calorie target, as the goal and weight screens set it

        main = restart();
        // Tab index 2 is the Progress tab; settle lets it load its graphs before the list is read.
        main.getActionBar().getTabAt(2).select();
        app.settle();
        ListView graphs = (ListView) tab(main, AlroRexProgressFragment.class).getView().findViewById(android.R.id.list);
        GraphEntity.GraphType[] types = {GraphEntity.GraphType.CALORIE_BALANCE, GraphEntity.GraphType.DIET, GraphEntity.GraphType.EXERCISE,
                GraphEntity.GraphType.GLUCOSE, GraphEntity.GraphType.WEIGHT};
        Class<?>[] histories = {AlroRexCalorieBalanceHistoryActivity.class, AlroRexDietHistoryActivity.class,
                AlroRexExerciseEntriesHistoryActivity.class, AlroRexBloodGlucoseGraphicHistoryActivity.class, AlroRexWeightHistoryActivity.class};
        String[] extras = {"ExerciseDietEntryList", "DietEntryList", "ExerciseEntryList", "BloodGlucoseEntryList", "WeightEntryList"};
        // Five graphs, in the order of types, which matches the histories and extras arrays.
        assertEquals(types.length, graphs.getAdapter().getCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((GraphEntity) graphs.getAdapter().getItem(i)).graphType);
            // Building each row must not fail even though the graph data is read only when the row
            // is clicked.
            assertNotNull(row(graphs, i));
            graphs.performItemClick(null, i, i);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(histories[i].getName(), opened.getComponent().getClassName());
            // Each history gets its entries as a parcelable list under its own extra key; a
            // missing or empty list fails, naming the key.
            List<Parcelable> data = opened.getParcelableArrayListExtra(extras[i]);
            assertTrue(extras[i], data != null && !data.isEmpty());
        }
    }

    @Test
    public void drawerItemsLeadWhereTheirCodeSays() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Eight drawer entries, positions 0 to 7.
        assertEquals(8, drawer.getAdapter().getCount());

        drawer.performItemClick(null, 0, 0);        // no sponsor brand: no homepage to open
        assertNull(shadowOf(main).getNextStartedActivity());
        Class<?>[] screens = {ProfileSettingActivity.class, AlroRexFeatureInputActivity.class, AlroRexGoalSettingActivity.class};
        // Positions 1 to 3 map to screens[i - 1].
        for (int i = 1; i <= 3; i++) {
            drawer.performItemClick(null, i, i);
            assertEquals(screens[i - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        drawer.performItemClick(null, 4, 4);        // the online logbook link, in a dialog
        // The logbook item opens a dialog, not an activity, so the latest alert dialog is read
        // instead of a started intent.
        AlertDialog logbook = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Online Logbook", ((TextView) logbook.findViewById(R.id.textViewTitleDialog)).getText().toString());
        assertEquals(main.getString(R.string.onlineLogbookExplanationURL),
                ((TextView) logbook.findViewById(R.id.textViewURL)).getText().toString());

        drawer.performItemClick(null, 5, 5);
        // The guide item opens its web page directly.
        assertEquals("https://vendor.example/guide_En.html", shadowOf(main).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 6, 6);
        // The support item wraps a send intent in a chooser; the mail itself is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        drawer.performItemClick(null, 7, 7);
        // The last item signs out and goes back to the splash screen.
        assertEquals(AlroRexSplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen of the tenth login, with its rating prompt. */
    AlertDialog ratingPromptOfTenthLogin() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexPreference preference = new AlroRexPreference(main);
        // Nine logins are stored before the restart; over the restart the count rises to 11, the
        // value at which the test expects the prompt.
        preference.setLogInTime(9);
        restart();
        assertEquals(11, preference.getLogInTime());
        // The prompt is found as the latest dialog and cast to AlertDialog to reach its buttons.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return (AlertDialog) prompt;
    }

    @Test
    public void ratingPromptOnTheTenthLoginOpensTheStore() throws Exception {
        AlertDialog prompt = ratingPromptOfTenthLogin();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The store intent is read from the application's started activities, not from the main
        // activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.context().getString(R.string.play_store_native_link), store.getDataString());
        // The positive button also dismisses the prompt.
        assertTrue(!prompt.isShowing());
    }

    @Test
    public void ratingOpensTheStoreWebPageWhenNoStoreAppIsThere() throws Exception {
        AlertDialog prompt = ratingPromptOfTenthLogin();
        // only a browser on this device
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        String web = app.context().getString(R.string.play_store_web_link);
        shadowOf(app.context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With strict activity checks, startActivity fails for an intent that no registered
        // activity resolves, so the store app link cannot open and only the web link, resolved to
        // the browser above, can.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The web page link is what gets started after the first attempt fails.
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The feature choice screen, from the drawer (item 2), with one feature switched off and saved. */
    AlroRexFeatureInputActivity switchOffInFeatureChoice(AlroRexMainActivity main, int feature) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // Follows the feature choice screen that drawer item 2 started.
        AlroRexFeatureInputActivity choice = (AlroRexFeatureInputActivity) app.next(main);
        ListView features = (ListView) choice.findViewById(R.id.featureInputSelectionListView);
        ((CheckBox) row(features, feature).findViewById(R.id.checkBox)).performClick();
        // The save menu item stores the choice and finishes the screen.
        shadowOf(choice).clickMenuItem(R.id.action_add);
        assertTrue(choice.isFinishing());
        return choice;
    }

    /** The feature choice waiting to be sent, as the main screen reads it. */
    String pendingSelection() {
        // The pending upload file as text; a <Uuid> element in it marks a selection not yet sent.
        return new FeatureInputUploadingXMLManager(app.context()).rootToString();
    }

    @Test
    public void featureChoiceIsSavedAndTheMainScreenUploadsItOnce() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        String userId = new AlroRexPreference(main).getProfileID();
        AlroRexFeatureInputActivity choice = switchOffInFeatureChoice(main, 7);     // Sleep
        // Saved but not yet sent: the pending file holds a selection.
        assertTrue(pendingSelection().contains("<Uuid>"));

        // the main screen it returns to sends the choice (inputSelection) and, on the stand-in's answer,
        // clears it, so later starts send nothing
        main = (AlroRexMainActivity) app.next(choice);
        // The stub records what it received for this user, so the sent choice can be read back.
        String uploaded = BackendStubRule.inputSelection(userId);
        // The chosen features are sent and the one switched off is absent.
        assertTrue(uploaded, uploaded.contains("<Selection>Diet</Selection>") && !uploaded.contains("Sleep"));
        assertFalse(pendingSelection().contains("<Uuid>"));
        // The new choice already applies: the Sleep button is gone.
        assertNull(main.findViewById(R.id.sleep_floating_button));
    }

    @Test
    public void featureChoiceTheStandInDidNotGetIsKeptForTheNextStart() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexFeatureInputActivity choice = switchOffInFeatureChoice(main, 7);
        // With the stub stopped the upload fails, so the pending selection must survive for the
        // next start.
        BackendStubRule.stop();
        try {
            app.next(choice);
            assertTrue(pendingSelection().contains("<Uuid>"));
        } finally {
            // Restarted in finally so later tests find the stub running even when an assertion
            // fails.
            BackendStubRule.start();
        }
    }
}
