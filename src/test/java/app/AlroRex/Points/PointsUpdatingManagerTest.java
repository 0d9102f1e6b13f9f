package app.AlroRex.Points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.testing.AppFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Points: no screen of the app calls PointsUpdatingManager.updatePoint, so it is called here for a
 * signed-in user, after the day's points are set from the points.xml asset (PointRulesXMLManager) as
 * the app does once a day (AlroRexConfiguration.setTargetCaloriesForUsers → resetDailyPointScheme).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsUpdatingManagerTest {
    @Rule
    public AppFixture app = new AppFixture();

    @Test
    public void thePendingPointsOfAnEntryAreStoredAndCleared() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        AlroRexPreference preference = new AlroRexPreference(main);
        preference.resetDailyPointScheme();
        assertEquals(10, preference.getPointValue("Glucose"));

        String message = new PointsUpdatingManager(main).updatePoint(preference, "Glucose");

        assertEquals("You have got 10 points for entering Glucose data.", message);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, preference.getPointValue("Glucose"));
        AlroRexDBManager db = new AlroRexDBManager(main);
        db.open(preference.getProfileID());
        Cursor points = db.getAllPointsRecords();
        assertEquals(1, points.getCount());
        assertEquals(10, points.getInt(points.getColumnIndexOrThrow("point_entry")));
        points.close();
        db.close();

        // nothing left to give for that entry today
        assertNull(new PointsUpdatingManager(main).updatePoint(preference, "Glucose"));
    }
}
