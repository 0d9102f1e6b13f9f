/*
 * Drives the profile settings screens reached from the main screen's drawer under Robolectric,
 * with the AppFixture rule supplying the signed-in user, the stored files and a server-side copy
 * of the profile. The helpers find a list row by comparing its tag with a string resource title,
 * open a field screen by clicking that row, and leave the list with Back, which must upload the
 * profile. Each test edits fields and then checks the stores one after another: gg_profile.xml
 * right after a save, the value the list shows once the field screen returns, and the uploaded
 * profile once the list is left. Preferences, the weight table and brandlogo.xml are checked
 * wherever a screen writes them.
 */
package app.AlroRex.ProfileSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.AlroRex.testing.UserActions.turn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.BrandXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Goal.AlroRexGoalSettingActivity;
import app.AlroRex.ProfileSettings.HeightSetting.ProfileHeightSettingActivity;
import app.AlroRex.ProfileSettings.MedicalConditionsSetting.ProfileMedicalConditionsActivity;
import app.AlroRex.ProfileSettings.WeightSetting.ProfileWeightSettingActivity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile settings from the main screen's drawer: the list, the field screens (text fields, units,
 * wheels, medical conditions, meal calorie shares, access code), gg_profile.xml and the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A fresh fixture per test means every test starts from the same profile, which the first test
     * reads as 65.0 kg, metric with mmol/L, and Type 2 Diabetes.
     */
    @Rule
    public AppFixture app = new AppFixture();

    /** The profile list, from the drawer (item 1). */
    ProfileSettingActivity profileList(AlroRexMainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Position 1 and id 1 pick the drawer's second row; the cast fails if that row ever opens
        // a different screen.
        return (ProfileSettingActivity) app.next(main);
    }

    /** The list row titled by that string (rows are told apart by their tag). */
    static View row(ProfileSettingActivity list, int title) {
        // Each row is built from the adapter and matched on its tag, which must equal the resolved
        // title string; the first match wins.
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (list.getString(title).equals(row.getTag())) {
                return row;
            }
        }
        throw new AssertionError("no profile row " + list.getString(title));
    }

    static String value(ProfileSettingActivity list, int title) {
        // Reads the value text of the matched row, e.g. "65.0 kg" for the weight row.
        return ((TextView) row(list, title).findViewById(R.id.profileSettingValue)).getText().toString();
    }

    /** Taps a row: the field screen it opens. */
    Activity open(ProfileSettingActivity list, int title) {
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (list.getString(title).equals(row.getTag())) {
                // Uses the same lookup as row, then clicks at the matching index, which serves as
                // both the position and the id.
                rows.performItemClick(row, i, i);
                // Returns the screen started by the click; the caller casts it to the field screen
                // it expects.
                return app.next(list);
            }
        }
        throw new AssertionError("no profile row " + list.getString(title));
    }

    /** Leaves the list with Back: the profile is uploaded (regaction) and the main screen opens. */
    AlroRexMainActivity leaveAndUpload(ProfileSettingActivity list) {
        // Back on the list is what sends the profile, and the toast must carry the success text
        // before the main screen is returned.
        list.onBackPressed();
        AlroRexMainActivity main = (AlroRexMainActivity) app.next(list);
        assertEquals("Updating Profile Success", ShadowToast.getTextOfLatestToast());
        return main;
    }

    String storedProfile() throws Exception {
        // Reads the whole stored profile as UTF-8 text so tests can search it for XML elements.
        return new String(Files.readAllBytes(app.xml("gg_profile.xml").toPath()), "UTF-8");
    }

    String uploadedProfile(Activity any) throws Exception {
        // Fetches the profile the fixture's server holds for this account, using the user's stored
        // email and the fixture password.
        return app.serverProfile(new AlroRexPreference(any).getEmail(), AppFixture.PASSWORD);
    }

    @Test
    public void listShowsTheProfileAndATextFieldIsSavedAndUploaded() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileSettingActivity list = profileList(main);
        // The email row shows the preference's email, and the other rows show the fixture user's
        // starting values.
        assertEquals(new AlroRexPreference(main).getEmail(), value(list, R.string.profile_email));
        assertEquals("65.0 kg", value(list, R.string.profile_weight));
        assertEquals("Metric, mmol/L", value(list, R.string.profile_units));
        assertEquals("Type 2 Diabetes", value(list, R.string.profile_condition));

        ProfileNameSettingActivity name = (ProfileNameSettingActivity) open(list, R.string.profile_name);
        ((EditText) name.findViewById(R.id.firstName)).setText("Ann");
        ((EditText) name.findViewById(R.id.lastName)).setText("Lee");
        // Saving the name writes gg_profile.xml at once, before the list is shown again.
        shadowOf(name).clickMenuItem(R.id.action_add);
        assertTrue(storedProfile().contains("<FirstName>Ann</FirstName>"));

        list = (ProfileSettingActivity) app.next(name);
        // Back on the list, the name row shows first and last name joined by one space.
        assertEquals("Ann Lee", value(list, R.string.profile_name));
        leaveAndUpload(list);
        String uploaded = uploadedProfile(list);
        assertTrue(uploaded, uploaded.contains("<FirstName>Ann</FirstName>") && uploaded.contains("<LastName>Lee</LastName>"));
    }

    /** A French user sets 182 cm (weight 65 kg), then saves the name: the stored language stays 1 and the stored and uploaded BMI 19.6. */
    @Test
    @Config(qualifiers = "fr")
    public void theBmiAndTheLanguageSurviveALaterNameSave() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileHeightSettingActivity height = (ProfileHeightSettingActivity) open(profileList(main), R.string.profile_height);
        // The three height wheels are set to the digits 1, 8 and 2, giving 182 cm on the metric
        // wheels.
        turn((NumberPicker) height.findViewById(R.id.heightLeftWheel), 1);
        turn((NumberPicker) height.findViewById(R.id.heightMiddleWheel), 8);
        turn((NumberPicker) height.findViewById(R.id.heightRightWheel), 2);
        shadowOf(height).clickMenuItem(R.id.action_add);
        // BMI is weight over height squared: 65 / (1.82 × 1.82) = 65 / 3.3124 ≈ 19.62, so the
        // stored value starts with 19.6.
        assertTrue(storedProfile(), storedProfile().contains("<BMI>19.6"));

        ProfileNameSettingActivity name = (ProfileNameSettingActivity) open((ProfileSettingActivity) app.next(height), R.string.profile_name);
        ((EditText) name.findViewById(R.id.firstName)).setText("Ann");
        shadowOf(name).clickMenuItem(R.id.action_add);
        // A later name save rewrites the profile, and it must keep both the BMI and the language
        // value 1 set under the French locale of the Config qualifier.
        assertTrue(storedProfile(), storedProfile().contains("<FirstName>Ann</FirstName>") && storedProfile().contains("<BMI>19.6")
                && storedProfile().contains("<Language>1</Language>"));
        ProfileSettingActivity list = (ProfileSettingActivity) app.next(name);
        leaveAndUpload(list);
        String uploaded = uploadedProfile(list);
        assertTrue(uploaded, uploaded.contains("<BMI>19.6"));
    }

    @Test
    public void unitsAndAWheelScreenSaveInTheChosenUnitsAfterTheSavePrompt() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileUnitSettingActivity units = (ProfileUnitSettingActivity) open(profileList(main), R.string.profile_units);
        units.findViewById(R.id.imperialRadioButton).performClick();
        units.findViewById(R.id.mgdlRadioButton).performClick();
        // Saving writes the global unit and the glucose unit to preferences straight away.
        shadowOf(units).clickMenuItem(R.id.action_add);
        AlroRexPreference preference = new AlroRexPreference(units);
        assertEquals("Imperial", preference.getGlobalUnit());
        assertEquals("mg/dL", preference.getBGUnit());

        ProfileSettingActivity list = (ProfileSettingActivity) app.next(units);
        assertEquals("Imperial, mg/dL", value(list, R.string.profile_units));
        // With Imperial chosen, the stored 65 kg is shown in pounds: 65 × 2.2046 ≈ 143.3,
        // displayed as 143 lbs.
        assertEquals("143 lbs", value(list, R.string.profile_weight));

        // 143 lb on the pound wheels turned to 146, kept through the save prompt of Back
        ProfileWeightSettingActivity weight = (ProfileWeightSettingActivity) open(list, R.string.profile_weight);
        // Turning the right wheel to 6 changes only the last digit, so 143 becomes 146 lbs.
        turn((NumberPicker) weight.findViewById(R.id.weightRightWheel), 6);
        // Back with an unsaved change raises a save prompt, and its positive button saves the
        // change.
        weight.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(storedProfile().contains("<MeasureUnit>1</MeasureUnit>"));
        // Weight is stored in kilograms whatever unit is shown: 146 / 2.2046 ≈ 66.2, and after
        // Imperial was picked MeasureUnit reads 1.
        assertTrue(storedProfile().contains("<Weight>66.2"));
        AlroRexDBManager db = new AlroRexDBManager(weight);
        db.open(preference.getProfileID());
        Cursor today = db.getLastWeightRecord();
        // The save also writes the latest weight record in the same kilograms, checked to within
        // 0.05.
        assertEquals(66.2f, today.getFloat(today.getColumnIndexOrThrow("value")), 0.05f);
        today.close();
        db.close();

        list = (ProfileSettingActivity) app.next(weight);
        assertEquals("146 lbs", value(list, R.string.profile_weight));
        leaveAndUpload(list);
        String uploaded = uploadedProfile(list);
        // The upload carries both chosen units as 1 and the weight in kilograms.
        assertTrue(uploaded, uploaded.contains("<MeasureUnit>1</MeasureUnit>") && uploaded.contains("<BGUnit>1</BGUnit>")
                && uploaded.contains("<Weight>66.2"));
    }

    /** The user saves 182 cm on the metric wheels, then picks Imperial: the list and the height wheels show 6 ft 0 in. */
    @Test
    public void aHeightOf182CmShowsAsSixFeetInImperial() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileHeightSettingActivity height = (ProfileHeightSettingActivity) open(profileList(main), R.string.profile_height);
        turn((NumberPicker) height.findViewById(R.id.heightLeftWheel), 1);
        turn((NumberPicker) height.findViewById(R.id.heightMiddleWheel), 8);
        turn((NumberPicker) height.findViewById(R.id.heightRightWheel), 2);
        shadowOf(height).clickMenuItem(R.id.action_add);
        // Height is saved on the metric wheels first; only then is the global unit switched to
        // Imperial, with the glucose unit left as it was.
        ProfileUnitSettingActivity units = (ProfileUnitSettingActivity) open((ProfileSettingActivity) app.next(height), R.string.profile_units);
        units.findViewById(R.id.imperialRadioButton).performClick();
        shadowOf(units).clickMenuItem(R.id.action_add);

        ProfileSettingActivity list = (ProfileSettingActivity) app.next(units);
        // 182 cm is about 71.7 inches, which the list shows as 6 feet 0 inches in its own
        // quote-mark format, trailing space included.
        assertEquals("6 ' 0 '' ", value(list, R.string.profile_height));
        height = (ProfileHeightSettingActivity) open(list, R.string.profile_height);
        assertEquals(6, ((NumberPicker) height.findViewById(R.id.heightLeftWheel)).getValue());
        // The imperial wheels hold feet on the left and inches on the right; the middle wheel is
        // not checked.
        assertEquals(0, ((NumberPicker) height.findViewById(R.id.heightRightWheel)).getValue());
    }

    @Test
    public void medicalConditionsAreSavedAndOverweightLeadsToTheWeightGoal() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileMedicalConditionsActivity conditions =
                (ProfileMedicalConditionsActivity) open(profileList(main), R.string.profile_condition);
        // The Asian button sets the ethnicity that is stored as 2.
        conditions.findViewById(R.id.medicalAsianButton).performClick();
        ((ListView) conditions.findViewById(R.id.medicationConditionListView)).performItemClick(null, 2, 2);   // Overweight
        shadowOf(conditions).clickMenuItem(R.id.action_add);
        assertTrue(storedProfile().contains("<Ethnicity>2</Ethnicity>"));
        // Condition 0 was already set, since the list showed Type 2 Diabetes, and ticking row 2
        // adds condition 2 after it.
        assertTrue(storedProfile().contains("<Conditions><Condition>0</Condition><Condition>2</Condition></Conditions>"));

        // overweight: the weight goal is offered; the goal screen returns to the profile list
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Overweight makes the save raise a dialog, and its positive button opens the goal setting
        // screen.
        app.settle();
        AlroRexGoalSettingActivity goals = (AlroRexGoalSettingActivity) app.next(conditions);
        goals.onBackPressed();
        ProfileSettingActivity list = (ProfileSettingActivity) app.next(goals);
        // The list shows the conditions in stored order, with the ethnicity added to the
        // overweight entry.
        assertEquals("Type 2 Diabetes, Overweight Asian", value(list, R.string.profile_condition));
        leaveAndUpload(list);
        String uploaded = uploadedProfile(list);
        assertTrue(uploaded, uploaded.contains("<Ethnicity>2</Ethnicity>") && uploaded.contains("<Condition>2</Condition>"));
    }

    @Test
    public void mealCalorieSharesAreRefusedUnlessTheyAddUpTo100() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileSettingMealDistributionActivity shares =
                (ProfileSettingMealDistributionActivity) open(profileList(main), R.string.profile_calories);
        ListView meals = (ListView) shares.findViewById(R.id.mealDistributionList);
        // The four share fields are taken from views built by the list's adapter, one for each
        // meal row.
        EditText[] fields = new EditText[4];
        for (int i = 0; i < 4; i++) {
            fields[i] = (EditText) meals.getAdapter().getView(i, null, meals).findViewById(R.id.mealTypePercentage);
        }
        String[] shares120 = {"40", "30", "30", "20"};
        for (int i = 0; i < 4; i++) {
            fields[i].setText(shares120[i]);
        }
        // 40 + 30 + 30 + 20 = 120, which the total label shows as soon as the fields change.
        assertEquals("120%", ((TextView) shares.findViewById(R.id.totalPercentage)).getText().toString());
        fields[3].setText("150");      // over 100 on its own: not taken
        // A single share above 100 puts an error on the field and leaves the total at 120, so the
        // last accepted value, 20, still counts.
        assertNotNull(fields[3].getError());
        assertEquals("120%", ((TextView) shares.findViewById(R.id.totalPercentage)).getText().toString());

        shadowOf(shares).clickMenuItem(R.id.action_add);
        // Saving at 120% shows a refusal dialog with the distribution message, keeps the screen
        // open, and leaves gg_profile.xml without the new shares.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shares.getString(R.string.meal_distribution_dialog_content), shadowOf(refused).getMessage().toString());
        assertFalse(shares.isFinishing());
        assertFalse(storedProfile().contains("40/30/30"));

        // With the last share at 0 the total is 40 + 30 + 30 + 0 = 100, so the same save now goes
        // through and the screen finishes.
        fields[3].setText("0");
        shadowOf(shares).clickMenuItem(R.id.action_add);
        assertTrue(shares.isFinishing());
        ProfileSettingActivity list = (ProfileSettingActivity) app.next(shares);
        // The shares are stored and shown as one slash-joined string in meal order.
        assertEquals("40/30/30/0", value(list, R.string.profile_calories));
        leaveAndUpload(list);
        assertTrue(uploadedProfile(list).contains("<CaloriesDistribution>40/30/30/0</CaloriesDistribution>"));
    }

    @Test
    public void aKnownAccessCodeBringsTheSponsorBrandToTheDrawer() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileAccessCodeSettingActivity code = (ProfileAccessCodeSettingActivity) open(profileList(main), R.string.profile_access);
        ((EditText) code.findViewById(R.id.accessCode)).setText("LAKESIDE");
        shadowOf(code).clickMenuItem(R.id.action_add);
        app.settle();       // the brand exchange; the screen leaves in its answer
        // Once the exchange has answered, the screen has finished and brandlogo.xml holds the
        // sponsor's name.
        assertTrue(code.isFinishing());
        String brand = new String(Files.readAllBytes(app.xml("brandlogo.xml").toPath()), "UTF-8");
        assertTrue(brand, brand.contains("<Name>Lakeside Diabetes Clinic</Name>"));

        ProfileSettingActivity list = (ProfileSettingActivity) app.next(code);
        // The list shows the code as typed, and the upload carries it in AccessCode.
        assertEquals("LAKESIDE", value(list, R.string.profile_access));
        main = leaveAndUpload(list);
        assertTrue(uploadedProfile(list).contains("<AccessCode>LAKESIDE</AccessCode>"));

        // the drawer's first row shows the sponsor's logo and opens its homepage
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer's first row is built first, and the fixture is settled before the logo
        // bitmap's width, 64, is read.
        ImageView logo = (ImageView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigatorIcon);
        app.settle();
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        drawer.performItemClick(null, 0, 0);
        // Tapping that row starts a view intent whose data is the brand's homepage.
        Intent homepage = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        assertEquals("https://www.example.org/lakeside", homepage.getDataString());
    }

    @Test
    public void anUnknownAccessCodeShowsTheFailureAndLeavesTheScreen() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        ProfileAccessCodeSettingActivity code = (ProfileAccessCodeSettingActivity) open(profileList(main), R.string.profile_access);
        ((EditText) code.findViewById(R.id.accessCode)).setText("NOSUCHCODE");
        shadowOf(code).clickMenuItem(R.id.action_add);
        app.settle();
        // A code the exchange does not know gives the failure toast, and the screen still finishes
        // back to the profile list.
        assertEquals("AccessCode not found", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isFinishing());
        assertTrue(app.next(code) instanceof ProfileSettingActivity);
        // A failed code writes no brand, so the brand read back from the file has no homepage set.
        assertEquals("", new BrandXMLManager(code).generateBrandEntityFromXMLFile().homePage);     // no sponsor
    }
}
