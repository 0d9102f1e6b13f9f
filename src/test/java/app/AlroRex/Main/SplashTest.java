package app.AlroRex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ExerciseEntitiesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.GoalsXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ExerciseGoalEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordExerciseEntity;
import app.AlroRex.LocalDataDAO.Entities.WeightGoalEntity;
import app.AlroRex.Login.AlroRexLoginActivity;
import app.AlroRex.Registration.Introduction.IntroductionActivity;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher (splash) sets up the file tree, counts the start and routes the user:
 * first run to the introduction, later runs without a user to the sign-in screen, a known user (after
 * pulling the metadata) to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void firstStartGoesToIntroductionAndLaterStartsToSignIn() {
        AlroRexSplashActivity splash = app.launch();
        assertTrue(app.xml("gg_profile.xml").exists());
        assertEquals(1, new AlroRexPreference(splash).getAccessTimes());
        assertTrue(splash.isFinishing());
        Activity introduction = app.next(splash);
        assertTrue(introduction instanceof IntroductionActivity);

        // no one signed in: the next start asks for the account
        splash = app.launch();
        assertEquals(2, new AlroRexPreference(splash).getAccessTimes());
        assertTrue(app.next(splash) instanceof AlroRexLoginActivity);
    }

    @Test
    public void introductionPagesLeadToSignIn() {
        IntroductionActivity introduction = (IntroductionActivity) app.next(app.launch());
        ViewPager pager = (ViewPager) introduction.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        // a swipe moves the dots along; a dot moves the pages back
        RadioGroup dots = (RadioGroup) introduction.findViewById(R.id.radiogroup);
        pager.setCurrentItem(1);
        assertEquals(R.id.lastRadioButton, dots.getCheckedRadioButtonId());
        introduction.findViewById(R.id.firstRadioButton).performClick();
        assertEquals(0, pager.getCurrentItem());

        // the sign-in page's button opens the sign-in screen
        pager.setCurrentItem(1);
        introduction.findViewById(R.id.loginButton).performClick();
        assertTrue(introduction.isFinishing());
        assertTrue(app.next(introduction) instanceof AlroRexLoginActivity);
    }

    @Test
    public void knownUserStartPullsMetadataAndOpensMain() throws Exception {
        // goals and an hour of exercise reach the stand-in in the records upload of a main screen start
        AlroRexMainActivity main = app.signedInUser();
        WeightGoalEntity weightGoal = new WeightGoalEntity();
        weightGoal.setUUID("wg-1");
        weightGoal.setGoalRate(-0.5f);
        weightGoal.setGoalEntryDate(new Date());
        ExerciseGoalEntity stepGoal = new ExerciseGoalEntity();
        stepGoal.setUUID("eg-1");
        stepGoal.setType(2);
        stepGoal.setTarget(8000);
        stepGoal.setRecordedTime(new Date());
        GoalsXMLManager goalsXMLManager = new GoalsXMLManager(main);
        goalsXMLManager.appendWeightGoalNodeToUploadingFile(weightGoal);
        goalsXMLManager.appendExerciseGoalNodeToUploadingFile(stepGoal);
        RecordExerciseEntity walk = new RecordExerciseEntity(60, 250, "Moderate", 0, new Date());
        walk.UUID = "ex-1";
        walk.startedTime = new Date();
        new ExerciseEntitiesXMLManager(main).appendOrUpdateExerciseNodeToUploadingFile(walk);
        app.next(app.launch());

        AlroRexPreference preference = new AlroRexPreference(app.context());
        int logins = preference.getLogInTime();
        AlroRexSplashActivity splash = app.launch();
        assertTrue(app.next(splash) instanceof AlroRexMainActivity);
        assertEquals(logins + 1, preference.getLogInTime());

        // what the metadata pull landed: goals in SQLite, the activity level, the macro ratios for losing weight
        AlroRexDBManager db = new AlroRexDBManager(app.context());
        db.open(preference.getProfileID());
        Cursor weight = db.getWeightGoalRecordByUUID("wg-1");
        Cursor steps = db.getExerciseGoalRecordByUUID("eg-1");
        assertEquals(1, weight.getCount());
        assertEquals(1, steps.getCount());
        weight.close();
        steps.close();
        db.close();
        assertEquals("1.375", preference.getActivityLevel());
        String macros = new String(Files.readAllBytes(new File(app.context().getString(R.string.Config_XML_filepath),
                "macronutrientestimation.xml").toPath()), "UTF-8");
        assertTrue(macros.matches("(?s).*<Nutrition[^>]*name=\"Carbs\"[^>]*subTargetRatio=\"0.45\".*"));
    }

    @Test
    public void knownUserStartsOfflineStraightToMain() throws Exception {
        app.signedInUser();
        AlroRexPreference preference = new AlroRexPreference(app.context());
        int logins = preference.getLogInTime();
        ConnectivityManager connectivity = (ConnectivityManager) app.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // no metadata pull, yet the splash goes on to the main screen and counts the sign-in
        assertTrue(app.next(app.launch()) instanceof AlroRexMainActivity);
        assertEquals(logins + 1, preference.getLogInTime());
    }
}
