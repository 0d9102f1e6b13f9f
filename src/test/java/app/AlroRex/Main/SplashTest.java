package app.AlroRex.Main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import app.AlroRex.Registration.Introduction.IntroductionActivity;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start: the launcher (splash) sets up the file tree and sends a first-time user to the
 * introduction.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    @Before
    public void setUp() {
        // The app's file tree (AlroRex/XMLs, ...) goes to this test's temp folder
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
    }

    @Test
    public void firstStartGoesToIntroduction() {
        AlroRexSplashActivity splash = Robolectric.buildActivity(AlroRexSplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertTrue(new File(externalStorage.getRoot(), "AlroRex/XMLs/gg_profile.xml").exists());
        assertEquals(1, new AlroRexPreference(splash).getAccessTimes());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The introduction opens with its two pages: the welcome page and the way to sign in
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) introduction.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
