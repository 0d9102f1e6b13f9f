/*
 * Drives a signed-in user's meal screens under Robolectric and checks what each one stores. A
 * shadowed back camera answers every capture with a one-colour JPEG. Each test walks the screens
 * through helper steps such as throughCamera, newMeal, addManualFood, scan and save, and hands
 * each child screen's result back to its parent with returnResult. The tests then read the
 * per-user SQLite file directly (lastRow), the last Meal_Record queued in recordings_uploading.xml
 * (lastQueuedMeal), and the files that BackendStubRule's server received. The fields main, meal,
 * add and photo are shared between steps, so addManualFood, scan, clickAddMoreFood and save only
 * work after throughCamera, or after a saved meal has been opened, has set them.
 */
package app.AlroRex.MealRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMealEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Input.AlroRexInputFragment;
import app.AlroRex.Main.Progress.AlroRexProgressFragment;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodItemAddActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.FoodItemAutoEstimateUpdateActivity;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsAutoEstimate.MealAutoEstimateActivity;
import app.AlroRex.MealRecord.History.AlroRexDietHistoryActivity;
import app.AlroRex.MealRecord.History.DietEntry;
import app.AlroRex.MealRecord.History.DietHistoryGraphView;
import app.AlroRex.UploadingManager.UploadingImageForRecognitionAsyncTask;
import app.AlroRex.testing.AppFixture;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The meal jobs of a signed-in user, from the Input tab's Diet tile or the diet floating button, against
 * the backend stand-in: the meal log, a new meal (camera step, then recognition, photo only, skip, text
 * search, UPC scan, manual entry), changing its foods, editing, relogging and deleting saved meals, and
 * the diet history graph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MealJobsTest.ShadowJpegCamera.class)
public class MealJobsTest {
    /**
     * Every test reaches the app through this rule: its context, launched screens, the screen a
     * given one started (next), and settle calls between steps.
     */
    @Rule
    public AppFixture app = new AppFixture();

    /** The back camera: a picture taken hands the app a real 800x600 JPEG of one colour, as the hardware does. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /** The colour of the plate in front of the camera; each test starts with a green one. */
        static int colour;

        /**
         * The Camera this shadow belongs to, handed back in each callback so the app sees its own
         * camera object.
         */
        @RealObject
        private Camera camera;

        /**
         * Only the shutter and jpeg callbacks are invoked, synchronously and in that order; raw
         * and postview are never called. The JPEG is built at capture time from the static colour,
         * so a test must set colour before the capture button is clicked.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            // 800x600 is not square; the photo-only test checks that the stored upload comes out
            // with equal width and height.
            jpeg.onPictureTaken(jpeg(800, 600, colour), camera);
        }

        /** A camera focusing by itself starts focusing as soon as the app listens for it. */
        @Implementation
        protected void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback moving) {
            // Passing null clears the listener, so nothing is sent then. A non-null listener gets
            // exactly one moving=true call and never a stop.
            if (moving != null) {
                moving.onAutoFocusMoving(true, camera);
            }
        }
    }

    /**
     * Replaced in the diet history test once the diet list is left with back, because the main
     * screen reached after that is a new instance.
     */
    private AlroRexMainActivity main;
    private String userId;
    /**
     * Set by throughCamera, or by opening a saved meal from the list. save(), clickAddMoreFood and
     * the returnResult calls to the meal all act on whichever screen this holds.
     */
    private AlroRexMealRecordMainActivity meal;
    /**
     * Set by throughCamera and clickAddMoreFood. addManualFood and scan click options on this
     * screen, so they fail with a null field if neither ran first.
     */
    private AlroRexFoodItemAddActivity add;
    /**
     * The file name the estimate screen chose for the capture, or a name set directly when no
     * camera runs. It keys the upload lookups and the MealPhoto comparisons.
     */
    private String photo;

    @Before
    public void signIn() throws Exception {
        // The camera feature and a back-facing camera at index 0 are registered before any screen
        // starts; Camera.open(0) in the focus test relies on that index.
        shadowOf(app.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // colour is static and outlives each test instance, so without this reset the grey or red
        // of an earlier test would reach the next one.
        ShadowJpegCamera.colour = 0x3A7D44;
        main = app.signedInUser();
        // The profile ID names the database file ggrecord_<id>.db read by lastRow, and keys the
        // uploads held by BackendStubRule.
        userId = new AlroRexPreference(main).getProfileID();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void mealLogShowsMealsByDayWithScoreCaloriesAndPhoto() throws Exception {
        // No camera runs here, so the name is set by hand and uploaded first; the yesterday meal
        // below refers to it.
        photo = "food_20240501_120000.jpg";
        upload(photo, 0x2E5FA8);
        // Meal type 2 is shown as Lunch and type 1 as Breakfast. Today's calories are the foods'
        // sum, 166 + 105 = 271, read back as "271.0 kcal".
        savedMeal(2, 86, photo, daysAgo(1), food("Salmon, Atlantic", "1013", 4, 206));
        savedMeal(1, 45, "", daysAgo(0), food("Oatmeal", "1010", 4, 166), food("Banana", "1002", 4, 105));

        // The list puts the newest day first, which is why row 0 is today's meal and row 1
        // yesterday's.
        Activity diet = dietList();
        ListView meals = (ListView) diet.findViewById(R.id.mealsListView);
        assertEquals(2, meals.getAdapter().getCount());
        View today = row(meals, 0);
        View yesterday = row(meals, 1);
        // settle runs after the rows are built, so whatever building them queued has finished
        // before the text and photo checks.
        app.settle();
        assertEquals("Breakfast, 2 item(s). 271.0 kcal", text(today, R.id.mealType));
        assertEquals("Today", text(today, R.id.contentDateText));
        assertEquals("45", text(today, R.id.mealScore));
        // The score picks the colour: 45 shows in progressBarRed and 86 in progressBarGreen.
        assertEquals(color(R.color.progressBarRed), ((TextView) today.findViewById(R.id.mealScore)).getCurrentTextColor());
        assertEquals("Lunch, 1 item(s). 206.0 kcal", text(yesterday, R.id.mealType));
        assertEquals("Yesterday", text(yesterday, R.id.contentDateText));
        assertEquals(color(R.color.progressBarGreen), ((TextView) yesterday.findViewById(R.id.mealScore)).getCurrentTextColor());
        // the photos come from the stand-in: the meal's own, or the default meal photo
        assertColour(0x2E5FA8, yesterday);
        // Today's meal was saved with an empty photo name, so its row shows a different image from
        // the uploaded one.
        assertColour(0xE8A33D, today);
    }

    @Test
    public void unrecognisedPhotoLetsTheUserAddFoodAnotherWayAndStaysWithTheMeal() throws Exception {
        ShadowJpegCamera.colour = 0x808080;                               // a grey plate: no food of the stand-in's table
        newMeal(R.id.btn_photo_analyze_autoestimate);

        // Recognition found nothing: a toast says so and the add screen stays open with its manual
        // option.
        assertEquals(app.context().getString(R.string.food_recog_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNotNull(add.findViewById(R.id.search_option_manual));
        // the square photo went to the stand-in for recognition
        assertNotNull(BackendStubRule.upload("images", userId, photo));

        // A food is still added by hand, and the meal keeps the photo taken for recognition both
        // in the queue and in the meal_photo_url column.
        addManualFood("Chicken stir fry", "420", "35", "30", "15");
        save();
        Element queued = lastQueuedMeal();
        assertEquals(photo, field(queued, "MealPhoto"));
        assertEquals(photo, mealRow("meal_photo_url"));
    }

    @Test
    public void recognisedPhotoAddsTheTickedFoodWhoseServingIsThenChanged() throws Exception {
        ShadowJpegCamera.colour = 0xB3282D;                               // an apple's red
        // throughCamera stops before the estimate's result goes to the add screen, so the label
        // dialog on the estimate screen can still be inspected.
        MealAutoEstimateActivity estimate = throughCamera(R.id.btn_photo_analyze_autoestimate);

        // the stand-in's labels, best first: Apple ticked (Prob >= 0.9), Strawberries offered; "Done" takes the ticked
        DialogFragment labels = (DialogFragment) estimate.getFragmentManager()
                .findFragmentByTag(app.context().getString(R.string.food_estimation));
        // The dialog fragment is looked up by the text of R.string.food_estimation, used as its
        // tag.
        ListView names = (ListView) labels.getDialog().findViewById(R.id.mealLabelsListView);
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Apple", names.getAdapter().getItem(0));
        assertEquals("Strawberries", names.getAdapter().getItem(1));
        assertTrue(names.isItemChecked(0));
        assertFalse(names.isItemChecked(1));
        // Closing takes only the ticked labels. The results then travel estimate to add to meal,
        // in that order, since each parent acts on its child's result.
        labels.getDialog().findViewById(R.id.closeButton).performClick();
        app.settle();
        returnResult(estimate, add);
        returnResult(add, meal);

        // the meal lists the apple in its first serving; opening it shows its calories, another serving is picked
        ListView foods = (ListView) meal.findViewById(R.id.selectedFoodItemsListView);
        assertEquals(2, foods.getAdapter().getCount());                   // the apple and "add food"
        assertEquals("Apple", text(row(foods, 0), R.id.foodName));
        assertEquals("1 ( 1 medium (182 g) )", text(row(foods, 0), R.id.foodSize));
        // Tapping a chosen food opens the update screen for it rather than the add screen.
        click(foods, 0);
        Activity change = app.next(meal);
        assertTrue(change instanceof FoodItemAutoEstimateUpdateActivity);
        assertEquals("95 kcal", text(change, R.id.calsAmount));
        // Index 1 of the serving wheel is the cup serving: 95 kcal for 182 g becomes 57 kcal for
        // 110 g. The queued ServingSizeID 2 and the stored cals of 57 confirm it.
        scroll((NumberPicker) change.findViewById(R.id.servingTypeWheel), 1);
        assertEquals("57 kcal", text(change, R.id.calsAmount));
        shadowOf(change).clickMenuItem(R.id.updateFoodItem);
        returnResult(change, meal);
        assertEquals("1 ( 1 cup, sliced (110 g) )", text(row(foods, 0), R.id.foodSize));
        save();

        // the meal with the photo it was recognised from is queued, the photo is on the stand-in
        Element queued = lastQueuedMeal();
        Element food = (Element) queued.getElementsByTagName("Food_Record").item(0);
        // FoodItemID and ServingSizeID come from the recognised apple and the serving picked on
        // the update screen.
        assertEquals("1001", field(food, "FoodItemID"));
        assertEquals("2", field(food, "ServingSizeID"));
        // Log types seen in these tests: 0 recognised from a photo, 1 local database, 2 UPC scan,
        // 3 manual entry, 4 text search.
        assertEquals("0", field(food, "FoodItemLogType"));
        assertEquals(photo, field(queued, "MealPhoto"));
        // mealRow reads the row with the highest mealID, that is the meal just saved.
        assertEquals(57f, Float.parseFloat(mealRow("cals")), 0.01f);
        assertNotNull(BackendStubRule.upload("images", userId, photo));
        // the next start of the app uploads the meal to the stand-in
        app.next(app.launch());
        assertTrue(BackendStubRule.record(userId, "Meal_Record", mealRow("meal_uuid")).contains("<FoodItemID>1001</FoodItemID>"));
    }

    @Test
    public void photoOnlyMealIsSavedWithItsPhoto() throws Exception {
        // Photo-only goes straight back through the add screen; the meal screen then saves by
        // itself and finishes.
        newMeal(R.id.btn_photo_save_autoestimate);
        returnResult(add, meal);

        assertTrue(meal.isFinishing());
        // After saving, the meal screen opens the diet screen as its next activity.
        assertEquals(AlroRexDietMainActivity.class.getName(), shadowOf(meal).getNextStartedActivity().getComponent().getClassName());
        // The stored upload is square, although the camera delivered 800x600.
        Bitmap stored = BitmapFactory.decodeFile(BackendStubRule.upload("images", userId, photo).toString());
        assertEquals(stored.getWidth(), stored.getHeight());
        assertEquals(photo, mealRow("meal_photo_url"));
        // With no foods the meal is saved with a score of "0" and no Food_Record nodes.
        assertEquals("0", mealRow("meal_score"));
        Element queued = lastQueuedMeal();
        assertEquals(photo, field(queued, "MealPhoto"));
        assertEquals(0, queued.getElementsByTagName("Food_Record").getLength());
    }

    /** On a back camera that focuses continuously, the camera starts focusing and the photo is still taken and saved with the meal. */
    @Test
    public void continuouslyFocusingCameraStillTakesThePhoto() throws Exception {
        // The test relies on the focus modes set here still applying when the app opens the same
        // camera later, which is why it releases the camera right away.
        Camera back = Camera.open(0);
        shadowOf(back.getParameters()).setSupportedFocusModes(
                Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        back.release();

        // With continuous focus supported, the app's focus-move listener gets the immediate
        // moving=true from the shadow, and the capture must still go through.
        newMeal(R.id.btn_photo_save_autoestimate);
        returnResult(add, meal);

        assertTrue(meal.isFinishing());
        assertEquals(photo, mealRow("meal_photo_url"));
    }

    @Test
    public void skippingThePhotoOffersSearchScanAndManualEntry() throws Exception {
        // Skip does not press the capture button (see throughCamera), so no photo file should
        // exist.
        newMeal(R.id.btn_photo_skip_autoestimate);

        assertFalse(new File(app.externalStorage(), "AlroRex/static/user_photo/" + userId + "/" + photo).exists());
        assertFalse(add.isFinishing());
        for (int option : new int[]{R.id.search_option_text, R.id.search_option_barcode, R.id.search_option_manual}) {
            assertTrue(add.findViewById(option).isShown());
        }
    }

    @Test
    public void textSearchOnTheStandInWithSuggestionsAndAServing() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        add.findViewById(R.id.search_option_text).performClick();
        // The SearchView is the action view of an item in the add screen's options menu, taken
        // from the shadow's record of that menu.
        SearchView search = (SearchView) shadowOf(add).getOptionsMenu().findItem(R.id.foodSeachView).getActionView();
        // submit=false only asks for suggestions; the three suggestions come from
        // BackendStubRule's server.
        search.setQuery("ap", false);
        app.settle();
        assertEquals(3, search.getSuggestionsAdapter().getCount());
        // The SearchView's inner text field is found through the framework id search_src_text in
        // the android package.
        AutoCompleteTextView typed = (AutoCompleteTextView) search.findViewById(
                Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        // The listener is called directly because no popup is shown; parent and view are null and
        // position 0 is the first suggestion.
        typed.getOnItemClickListener().onItemClick(null, null, 0, 0);    // the first suggestion, "Apple"
        app.settle();

        ListView foods = (ListView) add.findViewById(R.id.foodItemsListView);
        assertEquals("Apple", text(row(foods, 0), R.id.foodName));
        click(foods, 0);                                                  // foods/item/ on the stand-in
        Activity serving = app.next(add);
        assertEquals("95 kcal", text(serving, R.id.calsAmount));
        scroll((NumberPicker) serving.findViewById(R.id.servingTypeWheel), 1);
        assertEquals("57 kcal", text(serving, R.id.calsAmount));
        // addFoodItem adds a new food from a search result, while updateFoodItem changes a food
        // already in the meal.
        shadowOf(serving).clickMenuItem(R.id.addFoodItem);
        returnResult(serving, add);
        returnResult(add, meal);
        save();

        Element food = (Element) lastQueuedMeal().getElementsByTagName("Food_Record").item(0);
        assertEquals("1001", field(food, "FoodItemID"));
        assertEquals("2", field(food, "ServingSizeID"));
        // Log type 4 marks a food taken from the text search.
        assertEquals("4", field(food, "FoodItemLogType"));
        assertEquals(57f, Float.parseFloat(mealRow("cals")), 0.01f);
    }

    @Test
    public void withTheStandInDownTheSearchUsesTheLocalFoodDatabaseAndItsMeasures() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        // The server stops only after newMeal, so the camera step before it still ran against it;
        // the search afterwards has no server to reach.
        BackendStubRule.stop();
        add.findViewById(R.id.search_option_text).performClick();
        SearchView search = (SearchView) shadowOf(add).getOptionsMenu().findItem(R.id.foodSeachView).getActionView();
        // submit=true runs the full search instead of suggestions, and the local food database
        // answers it.
        search.setQuery("apple", true);
        app.settle();

        ListView foods = (ListView) add.findViewById(R.id.foodItemsListView);
        assertEquals(1, foods.getAdapter().getCount());
        assertEquals("Apple, raw, with skin", text(row(foods, 0), R.id.foodName));
        click(foods, 0);
        Activity serving = app.next(add);
        assertEquals("52 kcal", text(serving, R.id.calsAmount));         // 100 g
        scroll((NumberPicker) serving.findViewById(R.id.servingTypeWheel), 1);
        assertEquals("94 kcal", text(serving, R.id.calsAmount));         // 1 medium = 1.82 x 100 g

        // The measurement table opens as a dialog fragment tagged "MeasurementConversion": three
        // groups, and group 0's child 6 reads "1 cup".
        shadowOf(serving).clickMenuItem(R.id.measurementTable);
        app.settle();
        DialogFragment table = (DialogFragment) serving.getFragmentManager().findFragmentByTag("MeasurementConversion");
        ExpandableListView groups = (ExpandableListView) table.getDialog().findViewById(R.id.measurementTableListView);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("1 cup", ((TextView) groups.getExpandableListAdapter().getChildView(0, 6, false, null, groups)
                .findViewById(R.id.imperialMeasurement)).getText().toString());

        shadowOf(serving).clickMenuItem(R.id.addFoodItem);
        returnResult(serving, add);
        returnResult(add, meal);
        save();
        Element food = (Element) lastQueuedMeal().getElementsByTagName("Food_Record").item(0);
        assertEquals("1001", field(food, "FoodItemID"));
        // The same FoodItemID 1001 as the searched apple, but log type 1 marks it as coming from
        // the local database.
        assertEquals("1", field(food, "FoodItemLogType"));
    }

    @Test
    public void scannedUpcAddsTheStandInsProductWithTheChosenServing() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        Activity upc = scan("062700001039");

        assertEquals("Whole grain oat cereal", text(upc, R.id.foodName));
        // The first serving reads 100 kcal and the second 150, which becomes the meal's stored
        // calories.
        assertEquals("100 kcal", text(upc, R.id.calsAmount));
        scroll((NumberPicker) upc.findViewById(R.id.servingTypeWheel), 1);
        assertEquals("150 kcal", text(upc, R.id.calsAmount));
        shadowOf(upc).clickMenuItem(R.id.addFoodItem);
        returnResult(upc, add);
        returnResult(add, meal);
        save();

        Element food = (Element) lastQueuedMeal().getElementsByTagName("Food_Record").item(0);
        assertEquals("2003", field(food, "FoodItemID"));
        assertEquals("2", field(food, "FoodItemLogType"));
        assertEquals(150f, Float.parseFloat(mealRow("cals")), 0.01f);
    }

    @Test
    public void unknownUpcShowsTheFailure() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        // This code is unknown to the server, so the failure toast is expected.
        Activity upc = scan("062700009999");

        assertEquals("Unable to recognize your food.\nPlease estimate manually or use SEARCH", ShadowToast.getTextOfLatestToast());
        // With no product loaded, pressing add leaves RESULT_CANCELED and nothing goes back to the
        // add screen.
        shadowOf(upc).clickMenuItem(R.id.addFoodItem);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upc).getResultCode());
    }

    /** The user picks the second serving, then scans a product again: the serving wheel starts over at the first serving. */
    @Test
    public void scanningAgainAfterPickingAServingStartsAtTheFirstServing() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        Activity upc = scan("062700001039");
        NumberPicker servings = (NumberPicker) upc.findViewById(R.id.servingTypeWheel);
        scroll(servings, 1);
        // Tapping the UPC image starts the scanner again, and its intent is answered with the same
        // code as before.
        upc.findViewById(R.id.mealUPCImageView).performClick();
        shadowOf(upc).receiveResult(shadowOf(upc).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "062700001039").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
        app.settle();

        // After the second scan the wheel is back at index 0 and the calories are the first
        // serving's 100 kcal.
        assertEquals(0, servings.getValue());
        assertEquals("100 kcal", text(upc, R.id.calsAmount));
    }

    @Test
    public void manualFoodIsCreatedOnTheStandInAndTheMealIsSavedAndQueued() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        addManualFood("Grandma's lentil soup", "180", "24", "9", "4");
        // The score is read before saving, because saving finishes the meal screen.
        String score = text(meal, R.id.currentMealScoreTextView);
        save();

        // The ID the server gave the new food is stored in MyFoodRecord and becomes the queued
        // FoodItemID.
        assertEquals("900001", myFoodRow("myFoodID"));                  // the stand-in's new ID
        assertEquals(180f, Float.parseFloat(mealRow("cals")), 0.01f);
        Element queued = lastQueuedMeal();
        Element food = (Element) queued.getElementsByTagName("Food_Record").item(0);
        assertEquals("900001", field(food, "FoodItemID"));
        assertEquals("3", field(food, "FoodItemLogType"));
        assertEquals("24.0", field(queued, "Carb"));
        // The shown score is the queued MealScore cut to an int. For example, a queued 72.6 would
        // have to appear as "Score: 72,".
        assertTrue(score, score.startsWith("Score: " + (int) Float.parseFloat(field(queued, "MealScore")) + ","));
    }

    /** The user enters a lone "." as a manual food's calories and adds it: a toast asks for a number and the screen stays open. */
    @Test
    public void manualFoodWithALoneDotForCaloriesIsRefused() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        add.findViewById(R.id.search_option_manual).performClick();
        Activity manual = app.next(add);
        type(manual, R.id.foodNameEditText, "Lentil soup");
        // A lone "." has no digits, so the entry is refused before anything is added.
        type(manual, R.id.foodCalEditText, ".");
        shadowOf(manual).clickMenuItem(R.id.action_add);
        app.settle();

        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        assertFalse(manual.isFinishing());
    }

    @Test
    public void foodsOfTheOpenMealAreChangedAndRemoved() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        addManualFood("Pasta salad", "300", "40", "8", "10");
        clickAddMoreFood();
        addManualFood("Apple juice", "100", "25", "0", "0");
        ListView foods = (ListView) meal.findViewById(R.id.selectedFoodItemsListView);
        // Three rows: Pasta salad at 0, Apple juice at 1, and the add-food row last.
        assertEquals(3, foods.getAdapter().getCount());                   // two foods and "add food"

        click(foods, 0);
        Activity change = app.next(meal);
        // Two servings of the 300 kcal salad make 600 kcal. With the juice removed, that is the
        // whole meal: FoodItemServingSize 2.0, Cals 600.0.
        scroll((NumberPicker) change.findViewById(R.id.serveringIntegerWheel), 2);
        shadowOf(change).clickMenuItem(R.id.updateFoodItem);
        returnResult(change, meal);
        // After the update the order is unchanged, so row 1 is still the juice.
        click(foods, 1);
        Activity remove = app.next(meal);
        shadowOf(remove).clickMenuItem(R.id.removeFoodItem);
        returnResult(remove, meal);

        assertEquals(2, foods.getAdapter().getCount());
        assertEquals("Pasta salad", text(row(foods, 0), R.id.foodName));
        save();
        Element queued = lastQueuedMeal();
        assertEquals(1, queued.getElementsByTagName("Food_Record").getLength());
        assertEquals("2.0", field(queued, "FoodItemServingSize"));
        assertEquals("600.0", field(queued, "Cals"));
    }

    @Test
    public void savedMealIsEdited() throws Exception {
        // One 95 kcal apple; three servings on the wheel give 95 × 3 = 285 kcal.
        savedMeal(2, 70, "", daysAgo(0), food("Apple", "1001", 4, 95));
        String uuid = mealRow("meal_uuid");
        Activity diet = dietList();
        click((ListView) diet.findViewById(R.id.mealsListView), 0);
        meal = (AlroRexMealRecordMainActivity) app.next(diet);

        ListView foods = (ListView) meal.findViewById(R.id.selectedFoodItemsListView);
        click(foods, 0);
        Activity change = app.next(meal);
        scroll((NumberPicker) change.findViewById(R.id.serveringIntegerWheel), 3);
        shadowOf(change).clickMenuItem(R.id.updateFoodItem);
        returnResult(change, meal);
        shadowOf(meal).clickMenuItem(R.id.action_update_meal);

        // Updating rewrites the same MealRecord row instead of adding a second one.
        assertEquals(1, count("MealRecord"));
        assertEquals(285f, Float.parseFloat(mealRow("cals")), 0.01f);
        Element queued = lastQueuedMeal();
        // The queued update keeps the meal's own UUID as DeviceMealID.
        assertEquals(uuid, field(queued, "DeviceMealID"));
        assertEquals("3.0", field(queued, "FoodItemServingSize"));
    }

    /** The user adds a note to a saved meal of 0 kcal and presses update: the note is stored with the meal. */
    @Test
    public void noteOfASavedMealWithoutCaloriesIsUpdated() throws Exception {
        savedMeal(2, 0, "", daysAgo(0), food("Black coffee", "1030", 4, 0));
        Activity diet = dietList();
        click((ListView) diet.findViewById(R.id.mealsListView), 0);
        meal = (AlroRexMealRecordMainActivity) app.next(diet);

        shadowOf(meal).clickMenuItem(R.id.action_note);
        app.settle();
        // The note dialog fragment is registered under the tag "TAG".
        DialogFragment note = (DialogFragment) meal.getFragmentManager().findFragmentByTag("TAG");
        ((EditText) note.getDialog().findViewById(R.id.noteTakingEditText)).setText("No sugar");
        note.getDialog().findViewById(R.id.noteSaveButton).performClick();
        app.settle();
        shadowOf(meal).clickMenuItem(R.id.action_update_meal);
        app.settle();

        assertTrue(meal.isFinishing());
        assertEquals("No sugar", mealRow("note"));
    }

    @Test
    public void mealIsRelogedAndDeletedFromTheList() throws Exception {
        // A 216 kcal meal two days old, so a relog is told apart by its date.
        savedMeal(3, 75, "", daysAgo(2), food("Rice, brown", "1008", 4, 216));
        String uuid = mealRow("meal_uuid");
        Activity diet = dietList();
        ListView meals = (ListView) diet.findViewById(R.id.mealsListView);

        // A long press starts the list's action mode; actionModeItem then reaches it through the
        // screen's mActionMode field.
        longClick(meals, 0);
        actionModeItem(diet, R.id.action_relog);
        // A relog adds a copy dated today at the top, with a new UUID and the original's 216
        // calories.
        assertEquals(2, meals.getAdapter().getCount());
        assertEquals("Today", text(row(meals, 0), R.id.contentDateText));
        Element queued = lastQueuedMeal();
        assertFalse(uuid.equals(field(queued, "DeviceMealID")));
        assertEquals("216.0", field(queued, "Cals"));

        // Row 1 is now the original, older meal; the delete confirmation dialog is accepted.
        longClick(meals, 1);
        actionModeItem(diet, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(1, meals.getAdapter().getCount());
        // Only the relogged copy and its single food remain in the database.
        assertEquals(1, count("MealRecord"));
        assertEquals(1, count("FoodItem"));
    }

    @Test
    public void dietHistoryGraphFromTheProgressTabIsShared() throws Exception {
        // Calories over the week are 78 + 296 = 374, and the highest daily average score is 90.
        savedMeal(1, 90, "", daysAgo(1), food("Egg", "1011", 4, 78));
        savedMeal(2, 50, "", daysAgo(0), food("Apple pie", "1023", 4, 296));
        Activity diet = dietList();
        // Back from the diet list leads to the main screen again, reached as a new activity.
        diet.onBackPressed();                                             // back to the main screen
        main = (AlroRexMainActivity) app.next(diet);
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(2);
        app.settle();
        AbsListView graphs = (AbsListView) fragment(AlroRexProgressFragment.class).getView().findViewById(android.R.id.list);
        click(graphs, graphRow(graphs));
        AlroRexDietHistoryActivity history = (AlroRexDietHistoryActivity) app.next(main);

        // The week graph keeps seven day entries, including days without meals.
        shadowOf(history).clickMenuItem(R.id.week_graph);
        app.settle();
        View graph = history.findViewById(R.id.diet_history_graph);
        assertEquals(7, ((List<?>) value(graph, "mDietEntryList")).size());
        assertEquals(374f, (Float) value(graph, "mTotalCalories"), 0.01f);
        assertEquals(90f, (Float) value(graph, "mMaxAvgMealScore"), 0.01f);

        // share: the chooser lists the apps that take an image; picking one writes the graph and sends it
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.exported = true;
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(app.context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
        // PopupMenu is only a way to get a real Menu to pass to the screen's onCreateOptionsMenu.
        Menu menu = new PopupMenu(history, graph).getMenu();                // the screen's action bar menu
        history.onCreateOptionsMenu(menu);
        ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        // The share provider fills a submenu with its targets; performing the first target's
        // action sends the intent.
        SubMenu targets = menu.addSubMenu("Share");
        share.onPrepareSubMenu(targets);
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        app.settle();

        Intent sent = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        // The graph is written to this PNG before sending. The sent stream is its file URI, and
        // the picture is as wide as the view.
        File png = new File(app.externalStorage(), "AlroRex/static/user_photo/diet_history_graph.png");
        assertEquals(Uri.fromFile(png), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap drawn = BitmapFactory.decodeFile(png.getPath());
        assertEquals(graph.getWidth(), drawn.getWidth());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void mealScoreLineGraphPlotsTheScoresOnTheScoreScale() {
        ArrayList<DietEntry> days = new ArrayList<>();
        // Each pair is {average meal score, calories} for one day.
        for (float[] day : new float[][] {{50f, 2000f}, {80f, 3000f}}) {
            DietEntry entry = new DietEntry();
            entry.avgMealScore = day[0];
            entry.calories = day[1];
            entry.recordedTime = new Date();
            days.add(entry);
        }
        DietHistoryGraphView graph = new DietHistoryGraphView(app.context(), null);
        graph.chartType = DietHistoryGraphView.Chart_Type.LINE;
        graph.setGraphViewStats(days);
        // EXACTLY 500 in both directions, so the drawing size does not depend on any layout.
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        graph.measure(size, size);
        List<Float> points = new ArrayList<>();
        // The Canvas subclass records the y of every circle drawn, one per plotted point.
        graph.onDraw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                points.add(y);
            }
        });
        // a score of 100 spans the grid's 300 pixels above its bottom line at 400
        assertEquals(2, points.size());
        // y = 400 − score / 100 × 300: a score of 50 gives 250 and a score of 80 gives 160.
        assertEquals(250f, points.get(0), 0.01f);
        assertEquals(160f, points.get(1), 0.01f);
    }

    @Test
    public void leavingALaterAddFoodScreenKeepsTheUnsavedMeal() throws Exception {
        newMeal(R.id.btn_photo_skip_autoestimate);
        addManualFood("Toast with jam", "160", "30", "4", "2");
        clickAddMoreFood();
        // Backing out of a second add screen hands its result to the meal, which must keep the
        // food already added.
        add.onBackPressed();
        returnResult(add, meal);

        assertFalse(meal.isFinishing());
        // Accepting the save prompt stores the meal with the toast's 160 kcal.
        meal.onBackPressed();                                             // asks whether to save
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(160f, Float.parseFloat(mealRow("cals")), 0.01f);
    }

    @Test
    public void portionSetToZeroRemovesTheFood() throws Exception {
        // Four foods with types 1 to 4. With the add-food row the list starts at five rows.
        savedMeal(2, 60, "", daysAgo(0), food("Apple, raw, with skin", "1001", 1, 52), food("Whole grain oat cereal", "2003", 2, 100),
                food("Lentil soup", "900001", 3, 180), food("Banana", "1002", 4, 105));
        Activity diet = dietList();
        click((ListView) diet.findViewById(R.id.mealsListView), 0);
        meal = (AlroRexMealRecordMainActivity) app.next(diet);
        ListView foods = (ListView) meal.findViewById(R.id.selectedFoodItemsListView);

        for (int left = 4; left > 0; left--) {                            // local database, UPC, manual and web foods
            click(foods, 0);
            Activity change = app.next(meal);
            // A portion of 0 on the integer wheel removes the food when it is updated.
            scroll((NumberPicker) change.findViewById(R.id.serveringIntegerWheel), 0);
            shadowOf(change).clickMenuItem(R.id.updateFoodItem);
            returnResult(change, meal);
            // Each pass removes one food: 5 rows become 4, 3, 2, then 1. The message names the
            // update screen's class, so a failing food type shows which screen it was.
            assertEquals(change.getClass().getSimpleName(), left, foods.getAdapter().getCount());
        }
    }

    // ------------------------------------------------------------------ the steps a user takes

    /** A new meal from the diet floating button through the camera: a photo is taken unless skipped, then `button`. */
    private void newMeal(int button) {
        // The estimate's result goes to the add screen, which is then the screen the test works
        // on.
        returnResult(throughCamera(button), add);
    }

    /** {@link #newMeal} up to the estimate screen that has the camera's result (and its recognition, if asked). */
    private MealAutoEstimateActivity throughCamera(int button) {
        // The floating button opens the meal screen, which opens the add screen, which opens the
        // estimate screen, which opens the camera; each is taken in that order.
        main.findViewById(R.id.diet_floating_button).performClick();
        meal = (AlroRexMealRecordMainActivity) app.next(main);
        add = (AlroRexFoodItemAddActivity) app.next(meal);
        MealAutoEstimateActivity estimate = (MealAutoEstimateActivity) app.next(add);
        // The file name is read from the estimate screen before the camera runs.
        photo = estimate.imageFileName;
        AlroRexCameraActivity camera = (AlroRexCameraActivity) app.next(estimate);
        // Capture is pressed for every button except skip, so that only skip leaves no photo.
        if (button != R.id.btn_photo_skip_autoestimate) {
            camera.findViewById(R.id.btn_photo_capture_autoestimate).performClick();
        }
        camera.findViewById(button).performClick();
        // The camera's result goes back to the estimate, which then holds the photo and any
        // recognition.
        returnResult(camera, estimate);
        return estimate;
    }

    /** From the add-food options: manual entry filled in and added, back on the meal screen. */
    private void addManualFood(String name, String kcal, String carbs, String protein, String fat) {
        // The manual entry screen is the next one the add screen starts.
        add.findViewById(R.id.search_option_manual).performClick();
        Activity manual = app.next(add);
        type(manual, R.id.foodNameEditText, name);
        type(manual, R.id.foodCalEditText, kcal);
        type(manual, R.id.foodCarbsEditText, carbs);
        type(manual, R.id.foodProteinEditText, protein);
        type(manual, R.id.foodFatEditText, fat);
        shadowOf(manual).clickMenuItem(R.id.action_add);
        // settle after adding lets the creation of the food on BackendStubRule's server finish
        // before the results go back.
        app.settle();
        // Both results go back in turn: manual to add, then add to meal.
        returnResult(manual, add);
        returnResult(add, meal);
    }

    /** The meal screen's last row: the add-food screen with its options. */
    private void clickAddMoreFood() {
        ListView foods = (ListView) meal.findViewById(R.id.selectedFoodItemsListView);
        // The last row of the meal's list is the add-food entry.
        click(foods, foods.getAdapter().getCount() - 1);
        add = (AlroRexFoodItemAddActivity) app.next(meal);
    }

    /** The barcode option, and the scanner handing back a UPC-A code as zxing's IntentIntegrator reads it. */
    private Activity scan(String code) {
        add.findViewById(R.id.search_option_barcode).performClick();
        Activity upc = app.next(add);
        // Choosing the barcode option must start an intent with the SCAN action. It is answered
        // with RESULT_OK and the extras SCAN_RESULT and SCAN_RESULT_FORMAT.
        Intent scanner = shadowOf(upc).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(upc).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
        app.settle();
        return upc;
    }

    private void save() {
        // Every caller thereby also checks that saving closed the meal screen.
        shadowOf(meal).clickMenuItem(R.id.addMeal);
        app.settle();
        assertTrue(meal.isFinishing());
    }

    /** The Input tab's Diet tile: the meal log. */
    private Activity dietList() {
        // The Diet tile is found by its featureName, not by position; an AssertionError is raised
        // if it is missing.
        AbsListView tiles = (AbsListView) fragment(AlroRexInputFragment.class).getView().findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (((AlroRexFeatureEntity) tiles.getAdapter().getItem(i)).featureName.equals("Diet")) {
                click(tiles, i);
                return app.next(main);
            }
        }
        throw new AssertionError("no Diet tile");
    }

    private <T> T fragment(Class<T> type) {
        // Returns the first fragment of that type among the support fragment manager's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private int graphRow(AbsListView graphs) {
        for (int i = 0; i < graphs.getAdapter().getCount(); i++) {
            Object graph = graphs.getAdapter().getItem(i);
            // The row whose item is a GraphEntity of type DIET; an AssertionError is raised if
            // none exists.
            if (graph instanceof GraphEntity
                    && ((GraphEntity) graph).graphType == GraphEntity.GraphType.DIET) {
                return i;
            }
        }
        throw new AssertionError("no diet graph");
    }

    /** What a screen started for a result hands back, delivered as Android delivers it. */
    private void returnResult(Activity child, Activity parent) {
        // The child's own intent stands for the request, and the result code and data are whatever
        // the child set before this call.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        app.settle();
    }

    private void click(AdapterView<?> list, int position) {
        // The clicked view is a freshly built row, not one laid out on screen.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        app.settle();
    }

    private void longClick(AdapterView<?> list, int position) {
        // The listener is called directly, with the position also passed as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        app.settle();
    }

    /** An item of the action mode a long press started, tapped. */
    private void actionModeItem(Activity screen, int id) throws Exception {
        // getDeclaredField only looks at the screen's own class, so a field declared in a
        // superclass is not found here.
        Field mode = screen.getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(screen)).getMenu().performIdentifierAction(id, 0);
        app.settle();
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a new row each time, so the checks see what
        // the adapter produces for that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** A wheel turned by the user to value (NumberPicker's own path, which tells the listener). */
    private void scroll(NumberPicker wheel, int value) throws Exception {
        // setValueInternal with notify=true calls the value-change listener as a user's scroll
        // does; the public setValue passes false and would not.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(wheel, value, true);
        app.settle();
    }

    /** A field of a view the screen draws (the graph keeps its figures to itself). */
    private static Object value(Object owner, String name) throws Exception {
        // Walks from the object's class up through its superclasses. The first class that declares
        // the name wins, and NoSuchFieldException is thrown if none does.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // a superclass's
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return app.context().getResources().getColor(id);
    }

    // ------------------------------------------------------------------ what the app stored

    /** A meal saved earlier, through the app's database manager. */
    private void savedMeal(int type, int score, String photoName, Date time, FoodItemEntity... foods) {
        // The meal's calories are the sum of its foods' Cals, and every meal gets a fresh random
        // UUID.
        RecordMealEntity saved = new RecordMealEntity();
        ArrayList<FoodItemEntity> items = new ArrayList<>();
        float cals = 0;
        for (FoodItemEntity f : foods) {
            items.add(f);
            cals += f.Cals;
        }
        saved.setFoodItemsInMeal(items);
        saved.setMealType(type);
        saved.setMealScore(score);
        saved.setCalories(cals);
        saved.setMealPhotoURL(photoName);
        // Enter type 1 is used for every meal these tests save beforehand.
        saved.setMealEnterType(1);
        saved.setUUID(UUID.randomUUID().toString());
        saved.setMealTime(AlroRexConfiguration.formatUTCDateWithoutTimeZone(time));
        // Saved through the app's database manager opened for this user, so the rows land in the
        // same file that lastRow reads.
        AlroRexDBManager db = new AlroRexDBManager(app.context()).open(userId);
        db.insertMealRecord(saved);
        db.close();
    }

    /** A food of the stand-in's table as the web search gives it, one serving. */
    private static FoodItemEntity food(String name, String id, int type, float kcal) {
        FoodItemEntity f = new FoodItemEntity();
        f.name = name;
        f.ID = id;
        f.foodItemType = type;
        f.Cals = kcal;
        f.servingSize = "1 serving";
        // Each food has a single serving with msrID 1, named "1 serving".
        f.msrID = 1;
        return f;
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Going back whole days keeps the current time of day.
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    private String mealRow(String column) {
        // Ordered by mealID, so the last row is the meal inserted most recently.
        return lastRow("SELECT * FROM MealRecord ORDER BY mealID", column);
    }

    private String myFoodRow(String column) {
        return lastRow("SELECT * FROM MyFoodRecord", column);
    }

    private int count(String table) {
        // The count is aliased to n so lastRow can fetch it by column name.
        return Integer.parseInt(lastRow("SELECT count(*) AS n FROM " + table, "n"));
    }

    private String lastRow(String sql, String column) {
        // Opens the user's database file read-only by path, outside the app's own manager.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.context().getDatabasePath("ggrecord_" + userId + ".db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            // Fails with the SQL as its message when the query returns no rows.
            assertTrue(sql, c.moveToLast());
            return c.getString(c.getColumnIndexOrThrow(column));
        } finally {
            // The cursor is closed by try-with-resources before this finally block closes the
            // database.
            db.close();
        }
    }

    private Element lastQueuedMeal() throws Exception {
        // Parses the queue file and takes every Meal_Record element in document order.
        NodeList meals = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(app.xml("recordings_uploading.xml")).getElementsByTagName("Meal_Record");
        assertTrue(meals.getLength() > 0);
        // The last element is taken as the most recently queued meal.
        return (Element) meals.item(meals.getLength() - 1);
    }

    private static String field(Element e, String tag) {
        // Returns the text of the first element with that tag among all descendants, nested ones
        // included; it throws if there is none.
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** A photo of that colour on the stand-in, sent the way the app stores meal photos. */
    private void upload(String name, int rgb) throws Exception {
        File file = new File(app.externalStorage(), name);
        // A 64x64 JPEG of the colour, written at the root of external storage.
        Files.write(file.toPath(), jpeg(64, 64, rgb));
        MealImageEntity image = new MealImageEntity();
        image.mealPhotoName = file.getAbsolutePath();
        image.mealPhotoUserID = userId;
        // The date part matches the one in the file names these tests use.
        image.mealPhotoDate = "20240501_120000";
        // Sent through the app's own upload task, so the photo is stored on the server as meal
        // photos are.
        new UploadingImageForRecognitionAsyncTask(main, false).execute(image);
        app.settle();
        assertNotNull(BackendStubRule.upload("images", userId, name));
    }

    /** The row's photo has that colour (give or take the JPEG's rounding). */
    private static void assertColour(int rgb, View row) {
        ImageView image = (ImageView) row.findViewById(R.id.mealImageView);
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Only the centre pixel is checked, so edges affected by compression do not matter.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 pick blue, green and red. For example, 0x2E5FA8 >> 8 & 0xFF gives
        // 0x5F, and each channel may differ by up to 4.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (rgb >> shift) & 0xFF, (pixel >> shift) & 0xFF, 4);
        }
    }

    /**
     * Package-private and static so the camera shadow can call it. Every pixel gets the same RGB
     * with no alpha, and ImageIO's IOException is rethrown unchecked.
     */
    static byte[] jpeg(int width, int height, int rgb) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
