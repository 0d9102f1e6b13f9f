/*
 * Checks weight entry under both unit settings. After switching the profile to Imperial through
 * the drawer, profile and units screens, the wheels show the profile's weight in pounds. A value
 * entered in pounds is stored in kilograms in the database, the profile XML and the upload queue.
 * In metric, a weight saved in kilograms shows as today's point of the weight graph, opened from
 * the Progress tab in week and month views.
 */
package app.AlroRex.Weight;

import static app.AlroRex.testing.UserActions.read;
import static app.AlroRex.testing.UserActions.tab;
import static app.AlroRex.testing.UserActions.tapInput;
import static app.AlroRex.testing.UserActions.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.Main.Progress.AlroRexProgressFragment;
import app.AlroRex.Main.Progress.GraphEntity;
import app.AlroRex.ProfileSettings.ProfileSettingActivity;
import app.AlroRex.ProfileSettings.ProfileUnitSettingActivity;
import app.AlroRex.Weight.History.AlroRexWeightHistoryActivity;
import app.AlroRex.Weight.History.WeightEntry;
import app.AlroRex.Weight.History.WeightHistoryGraphView;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Weight: record it in kg or lb by the unit setting; the weight graph from the Progress tab. */
@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /**
     * Reads the latest weight row of the signed-in profile; its value column is in kilograms
     * whatever unit the screen used.
     */
    private float storedWeight(Activity screen) {
        AlroRexDBManager db = new AlroRexDBManager(screen);
        db.open(new AlroRexPreference(screen).getProfileID());
        Cursor row = db.getLastWeightRecord();
        float kg = row.getFloat(row.getColumnIndexOrThrow("value"));
        row.close();
        db.close();
        return kg;
    }

    @Test
    public void recordAWeightInPoundsWhenTheUnitIsImperial() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // navigation drawer > Profile > Units > Imperial > save
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        ProfileSettingActivity profile = (ProfileSettingActivity) app.next(main);
        ListAdapter rows = profile.getListView().getAdapter();
        // Finds the profile row whose tag is the units label and clicks it, which starts the units
        // screen.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, profile.getListView());
            if (app.context().getString(R.string.profile_units).equals(row.getTag())) {
                profile.getListView().performItemClick(row, i, i);
            }
        }
        ProfileUnitSettingActivity units = (ProfileUnitSettingActivity) app.next(profile);
        units.findViewById(R.id.imperialRadioButton).performClick();
        shadowOf(units).clickMenuItem(R.id.action_add);
        app.settle();
        // The unit choice is saved in preferences as the string "Imperial".
        assertEquals("Imperial", new AlroRexPreference(units).getGlobalUnit());

        main.findViewById(R.id.weight_floating_button).performClick();
        AlroRexWeightInputActivity screen = (AlroRexWeightInputActivity) app.next(main);
        NumberPicker hundreds = (NumberPicker) screen.findViewById(R.id.weightLeftWheel);
        NumberPicker tens = (NumberPicker) screen.findViewById(R.id.weightMiddleWheel);
        NumberPicker ones = (NumberPicker) screen.findViewById(R.id.weightRightWheel);
        // The three wheels read as hundreds, tens and ones: 65 kg is about 143.3 lb, shown as 1, 4
        // and 3.
        assertEquals(143, hundreds.getValue() * 100 + tens.getValue() * 10 + ones.getValue());   // the profile's 65 kg
        turn(tens, 6);
        // The hundreds wheel stays at 1, so 1, 6 and 0 give 160.
        turn(ones, 0);                                                                         // 160 lb
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();

        // 160 lb × 0.4536 ≈ 72.57 kg, checked to within 0.01.
        assertEquals(72.57f, storedWeight(screen), 0.01f);
        // Saving a weight also updates the weight in the profile XML.
        assertEquals(72.57f, new ProfileXMLManager().generateProfileFromXMLFile().weight, 0.01f);
        String queued = read(app.xml("recordings_uploading.xml"));
        // The upload queue carries the kilogram value as well, not the pounds entered.
        assertTrue(queued, queued.contains("<Weight_Record><WeightValue>72.57"));
    }

    @Test
    public void recordAWeightInKgAndSeeTheWeightGraph() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        tapInput(main, "Weight");
        AlroRexWeightInputActivity screen = (AlroRexWeightInputActivity) app.next(main);
        NumberPicker tens = (NumberPicker) screen.findViewById(R.id.weightMiddleWheel);
        // In metric the tens wheel starts at 6, from the profile's 65 kg.
        assertEquals(6, tens.getValue());                                   // the profile's 65 kg
        turn(tens, 7);
        turn((NumberPicker) screen.findViewById(R.id.weightRightWheel), 1); // 71 kg
        shadowOf(screen).clickMenuItem(R.id.action_add);
        app.settle();
        // A whole kilogram value is stored exactly, so no tolerance is needed.
        assertEquals(71f, storedWeight(screen), 0f);

        main = (AlroRexMainActivity) app.next(screen);
        ListView cards = (ListView) tab(main, AlroRexProgressFragment.class).getView().findViewById(android.R.id.list);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Clicks the Progress card whose graph type is WEIGHT, which starts the weight history
            // screen.
            if (((GraphEntity) cards.getAdapter().getItem(i)).graphType == GraphEntity.GraphType.WEIGHT) {
                cards.performItemClick(null, i, i);
            }
        }
        AlroRexWeightHistoryActivity graph = (AlroRexWeightHistoryActivity) app.next(main);
        WeightHistoryGraphView view = (WeightHistoryGraphView) graph.findViewById(R.id.weight_history_graph);
        // The graph's list of points is private, so it is read by reflection.
        ArrayList<WeightEntry> shown = ReflectionHelpers.getField(view, "mWeightEntryList");
        // The week view holds 7 entries with today last, at index 6.
        assertEquals(7, shown.size());
        assertEquals(71f, shown.get(6).weightValue, 0f);                      // today

        shadowOf(graph).clickMenuItem(R.id.month_graph);
        app.settle();
        shown = ReflectionHelpers.getField(view, "mWeightEntryList");
        // The month view holds 31 entries, with today at index 30.
        assertEquals(31, shown.size());
        assertEquals(71f, shown.get(30).weightValue, 0f);
    }
}
