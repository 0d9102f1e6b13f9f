package app.AlroRex.InAppBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.testing.AppFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * In-app billing: no screen of the app calls InAppBillingManager, so its purchase flow is run here
 * through its public calls, from the main screen of a signed-in user, against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
    @Rule
    public AppFixture app = new AppFixture();

    @After
    public void tearDown() {
        InAppBillingManager.getInstance().cleanup();
        Config.human_support_subscribed = false;
    }

    @Test
    public void aHumanSupportPurchaseEndsUnpaid() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        InAppBillingManager billing = InAppBillingManager.getInstance();
        int toasts = ShadowToast.shownToastCount();

        billing.startup(main);
        billing.launchPurchaseFlow(main, Config.SKU_DEBUG_ITEM, Config.HUMAN_SUPPORT_PURCHASE_REQCODE, "human support");
        app.settle();

        // the store shows no screen of its own, so the activity's result is not the purchase's
        assertFalse(billing.handleActivityResult(Config.HUMAN_SUPPORT_PURCHASE_REQCODE, Activity.RESULT_OK, new Intent()));
        assertFalse(Config.human_support_subscribed);
        assertEquals(toasts, ShadowToast.shownToastCount());     // no "Order processed successfully"
    }
}
