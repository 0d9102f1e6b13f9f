package app.AlroRex.UploadingManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Registration.Profile.ProfileUploadingAsyncTask;
import app.AlroRex.testing.BackendStubRule;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts over HTTPS (HttpsURLConnection): verifyaction creates an account and logs in, regaction
 * registers the profile, with the bodies the app's XML managers build and the replies parsed as the
 * login task parses them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExchangeTest {
    @Rule
    public BackendStubRule backend = new BackendStubRule();
    @Rule
    public TemporaryFolder externalStorage = new TemporaryFolder();

    private Context context;
    private AlroRexServerCommunication communication;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        communication = new AlroRexServerCommunication(context);
    }

    private String loginInfo(int loginType, String email, String password) throws Exception {
        return ServerAccounts.loginInfo(context, loginType, email, password);
    }

    private ProfileEntity profileOf(String reply) throws Exception {
        return ServerAccounts.profileOf(reply);
    }

    @Test
    public void newAccountRegistersItsProfileAndLogsInAgain() throws Exception {
        String created = communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(0, "ann@example.org", "s3cret"));
        assertTrue(created, created.contains("<Profile>") && created.contains("</Profile>"));
        assertFalse(created.contains("<RegistrationTime>"));       // a new account
        ProfileEntity profile = profileOf(created);
        assertNotNull(profile.userID);

        // the profile screen's upload: regaction with gg_profile.xml
        profile.weight = 72.5f;
        profile.height = 168f;
        profile.DOBYear = 1961;
        profile.registrationDate = new Date(1714570000000L);
        profile.medicationConditions.add(2);
        ProfileUploadingAsyncTask upload = new ProfileUploadingAsyncTask(context, profile, ServerAccounts.profileBody(profile));
        upload.execute();
        upload.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Registration Success", ShadowToast.getTextOfLatestToast());

        String login = communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(1, "ann@example.org", "s3cret"));
        assertTrue(login, login.contains("<RegistrationTime>"));   // an existing user
        ProfileEntity downloaded = profileOf(login);
        assertEquals(profile.userID, downloaded.userID);
        assertEquals(72.5f, downloaded.weight, 0.001f);
        assertEquals(1961, downloaded.DOBYear);
        assertEquals(1714570000000L, downloaded.registrationDate.getTime());
        assertTrue(downloaded.medicationConditions.contains(2));
    }

    @Test
    public void takenEmailAndWrongPasswordGetTheErrorLiterals() throws Exception {
        communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(0, "bob@example.org", "pw1"));
        assertEquals("Account already exists",
                communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(0, "bob@example.org", "pw2")));
        assertEquals("Email and password do not match",
                communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(1, "bob@example.org", "pw2")));
        assertEquals("Email and password do not match",
                communication.communicationRequestPost("verifyaction", "LoginInfo", loginInfo(1, "nobody@example.org", "pw1")));
    }
}
