package app.AlroRex.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;
import app.AlroRex.ProfileSettings.ProfileSettingNewUsrActivity;
import app.AlroRex.Registration.RegistrationActivitySimple;
import app.AlroRex.Registration.RegistrationOnFinish;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;
import app.AlroRex.testing.AppFixture;

import com.AlroRex.GlucoGuideplus.R;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating an account (sign-in screen, create-account screen, new-user profile, feature choice, main
 * screen) and signing in to one, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public AppFixture app = new AppFixture();

    /**
     * Starts from the sign-in screen and returns the activity that its create-account button
     * started; the cast fails if any other activity was started.
     */
    private AlroRexRegisterActivity registerScreen() {
        AlroRexLoginActivity login = app.signInScreen();
        login.findViewById(R.id.loginCreateAccountButton).performClick();
        return (AlroRexRegisterActivity) app.next(login);
    }

    private void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Both password fields get the same value, so the form check passes and the request is sent.
     * settle lets the request and its reply complete before the next started activity is read. The
     * result is null when no activity was started.
     */
    private Activity createAccount(AlroRexRegisterActivity register, String email) {
        fill(register, R.id.registerEmail, email);
        fill(register, R.id.registerPassword, "pw1");
        fill(register, R.id.registerPasswordConfirm, "pw1");
        register.findViewById(R.id.registerCreateAccountButton).performClick();
        app.settle();
        return app.next(register);
    }

    @Test
    public void newAccountGoesThroughProfileAndFeatureChoiceToMain() throws Exception {
        Activity profile = createAccount(registerScreen(), "new@example.org");
        assertTrue(profile instanceof ProfileSettingNewUsrActivity);
        assertEquals("Account created successfully", ShadowToast.getTextOfLatestToast());
        String userID = new AlroRexPreference(app.context()).getProfileID();
        assertFalse(userID.equals("0"));

        // The new-user profile screen moves on through its next menu item rather than a button.
        shadowOf(profile).clickMenuItem(R.id.next);
        Activity features = app.next(profile);
        assertTrue(features instanceof RegistrationActivitySimple);
        features.findViewById(R.id.done_button).performClick();
        app.settle();
        // The main screen appears only once the work started by the done button has settled.
        assertTrue(app.next(features) instanceof AlroRexMainActivity);

        // regaction registered the new user's default profile on the stand-in
        AlroRexPreference preference = new AlroRexPreference(app.context());
        assertEquals(1, preference.getLogInTime());
        String stored = app.serverProfile("new@example.org", "pw1");
        assertTrue(stored, stored.contains("<UserID>" + userID + "</UserID>") && stored.contains("<RegistrationTime>"));
        assertTrue(stored, stored.contains("<Weight>65.0</Weight>"));
    }

    @Test
    public void mismatchedPasswordsAndTakenEmailStayOnCreateAccount() throws Exception {
        app.registeredAccount("taken@example.org", "other");
        AlroRexRegisterActivity register = registerScreen();
        // the form refuses a confirmation that differs, without asking the server
        fill(register, R.id.registerEmail, "taken@example.org");
        fill(register, R.id.registerPassword, "pw1");
        fill(register, R.id.registerPasswordConfirm, "pw2");
        register.findViewById(R.id.registerCreateAccountButton).performClick();
        app.settle();
        // An error on the confirm field together with no toast shows that the form stopped the
        // click before any request was made.
        assertNotNull(((EditText) register.findViewById(R.id.registerPasswordConfirm)).getError());
        assertNull(ShadowToast.getLatestToast());

        // The same screen is reused with matching passwords; null means no activity was started
        // after the refusal.
        assertNull(createAccount(register, "taken@example.org"));
        assertEquals("Account already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void signInStoresTheProfileAndPullsTheMetadata() throws Exception {
        String userID = app.registeredAccount("ann@example.org", "s3cret");
        // the account belongs to a sponsor's program: its stored profile carries the access code
        String stored = app.serverProfile("ann@example.org", "s3cret").replace("</Profile>", "<AccessCode>LAKESIDE</AccessCode></Profile>");
        assertEquals("Initial Registration Success",
                new AlroRexServerCommunication(app.context()).communicationRequestPost("regaction", "Profile", stored));
        app.signIn("ann@example.org", "s3cret");
        assertEquals("Login successfully, profile downloaded", ShadowToast.getTextOfLatestToast());

        ProfileEntity profile = new ProfileXMLManager().generateProfileFromXMLFile();
        assertEquals(userID, profile.userID);
        assertEquals(65f, profile.weight, 0.001f);
        AlroRexPreference preference = new AlroRexPreference(app.context());
        assertEquals(userID, preference.getProfileID());
        assertEquals("ann@example.org", preference.getEmail());
        assertEquals("mmol/L", preference.getBGUnit());
        assertEquals("Metric", preference.getGlobalUnit());
        assertEquals(1, preference.getLogInTime());
        // the metadata pull of a sign-in fetched the sponsor's brand for the drawer
        String brand = new String(Files.readAllBytes(app.xml("brandlogo.xml").toPath()), "UTF-8");
        // The file content is passed as the assertion message, so a failure shows what was
        // fetched.
        assertTrue(brand, brand.contains("<BrandID>1</BrandID>") && brand.contains("Lakeside Diabetes Clinic"));
        // and prepared the recommendation request prepared the recommendation request of this user and app version
        String request = new String(Files.readAllBytes(app.xml("recommendationRequestXML.xml").toPath()), "UTF-8");
        // UserID and VersionNumber must be adjacent elements in the request, in that order.
        assertTrue(request, request.contains("<UserID>" + userID + "</UserID><VersionNumber>1.0</VersionNumber>"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldStayOnSignIn() throws Exception {
        app.registeredAccount("bob@example.org", "right");
        AlroRexLoginActivity login = app.signInScreen();
        fill(login, R.id.loginEmail, "bob@example.org");
        fill(login, R.id.loginPassword, "wrong");
        login.findViewById(R.id.loginSignInButton).performClick();
        app.settle();
        assertEquals("Email and password do not match", ShadowToast.getTextOfLatestToast());
        // No next started activity and a screen that is not finishing together mean the user stays
        // on sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // an empty password is refused by the form itself: no request, an error on the field
        ShadowToast.reset();
        // Toasts were reset just before this, so the null latest toast below refers only to the
        // second click.
        fill(login, R.id.loginPassword, "");
        login.findViewById(R.id.loginSignInButton).performClick();
        app.settle();
        assertNotNull(((EditText) login.findViewById(R.id.loginPassword)).getError());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void finishingARegistrationUploadsTheStoredProfile() throws Exception {
        AlroRexMainActivity main = app.signedInUser();
        // Called directly on a signed-in user's main screen; after settle, the latest toast
        // reports the upload's result.
        new RegistrationOnFinish(main).uploadingProfile();
        app.settle();
        assertEquals("Registration Success", ShadowToast.getTextOfLatestToast());
    }
}
