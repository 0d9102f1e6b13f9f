package app.AlroRex.testing;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.AlroRex.LocalDataDAO.AlroRexXMLManager.AccountXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.ProfileXMLManager;
import app.AlroRex.LocalDataDAO.Entities.AccountEntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;
import app.AlroRex.Login.AlroRexLoginActivity;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexSplashActivity;
import app.AlroRex.Registration.Introduction.IntroductionActivity;
import app.AlroRex.UploadingManager.AlroRexServerCommunication;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A fresh app for each test, and a signed-in user brought to the main screen the way the app does it.
 * <pre>
 *     &#64;Rule public AppFixture app = new AppFixture();
 *
 *     AlroRexMainActivity main = app.signedInUser();          // account on the stand-in + sign-in from the launcher
 *     ... perform a click / pick a menu item ...
 *     app.settle();                                           // run the AsyncTasks and posts that started
 *     Activity next = app.next(main);                         // the activity it started, created
 * </pre>
 * Before each test: external storage is a new temp folder; the private XML folder named by
 * R.string.Config_XML_filepath is emptied; the static singletons (DB helper, food DB helper, preferences,
 * HTTP client and cookies) are dropped; the backend stand-in is started and emptied.
 * <p>
 * AsyncTasks do not run by themselves: they wait in a paused executor until {@link #settle()}, which runs
 * them and the main looper until nothing is left. So a test never races the app's background work
 * (and AsyncTask.get() on a task not yet settled would wait forever: settle instead).
 * <p>
 * Other entry points: {@link #launch()} (the launcher), {@link #signInScreen()}, {@link #signIn},
 * {@link #registeredAccount} (an account on the stand-in while this device stays signed out),
 * {@link #serverProfile} (the profile the stand-in holds), {@link #xml} (a file of AlroRex/XMLs).
 */
public class AppFixture extends ExternalResource {
    public static final String PASSWORD = "s3cret";

    private final TemporaryFolder externalStorage = new TemporaryFolder();
    private PausedExecutorService executor;
    private int accounts;

    @Override
    protected void before() throws Throwable {
        externalStorage.create();
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.getRoot().toPath());
        emptyFolder(new File(context().getString(R.string.Config_XML_filepath)));
        resetSingletons();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        BackendStubRule.start();
        BackendStubRule.reset();
    }

    @Override
    protected void after() {
        resetSingletons();
        executor.shutdownNow();
        externalStorage.delete();
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The folder that stands for external storage (the app's files are under AlroRex/). */
    public File externalStorage() {
        return externalStorage.getRoot();
    }

    /** A file of the app's XML folder on external storage, e.g. xml("gg_profile.xml"). */
    public File xml(String name) {
        return new File(externalStorage.getRoot(), "AlroRex/XMLs/" + name);
    }

    /** Runs the AsyncTasks waiting to run and the main looper, until both are empty. */
    public void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** The activity `from` started last, created (setup) from that intent and settled; null if none. */
    public Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return activity;
    }

    /** The launcher as Android starts it, settled. */
    public AlroRexSplashActivity launch() {
        AlroRexSplashActivity splash = Robolectric.buildActivity(AlroRexSplashActivity.class).setup().get();
        settle();
        return splash;
    }

    /**
     * A registered account on the stand-in (verifyaction creates it, regaction registers its profile, with
     * the bodies the app's XML managers build) while this device stays signed out: the files written on
     * the way are removed. Returns the user ID.
     */
    public String registeredAccount(String email, String password) throws Exception {
        Context context = context();
        AlroRexServerCommunication communication = new AlroRexServerCommunication(context);
        String created = communication.communicationRequestPost("verifyaction", "LoginInfo",
                loginInfo(new AccountXMLManager(), 0, email, password));

        ProfileXMLManager profileXMLManager = new ProfileXMLManager();
        profileXMLManager.writeContentStringToXMLFile(created);
        ProfileEntity profile = profileXMLManager.generateProfileFromXMLFile();
        if (profile == null || profile.userID == null) {
            throw new IllegalStateException("verifyaction: " + created);
        }
        profile.weight = 65f;
        profile.registrationDate = new Date();
        profile.medicationConditions.add(0);
        profileXMLManager.updateProfileXMLFile(profile);
        profileXMLManager.obtainRootElement();
        String registered = communication.communicationRequestPost("regaction", "Profile", profileXMLManager.rootToString());
        if (!registered.equals("Initial Registration Success")) {
            throw new IllegalStateException("regaction: " + registered);
        }
        deleteTree(new File(externalStorage.getRoot(), "AlroRex"));
        return profile.userID;
    }

    /**
     * The sign-in screen as a user reaches it from the launcher: the splash, then on a first run the
     * introduction's sign-in page and its button.
     */
    public AlroRexLoginActivity signInScreen() {
        Activity screen = next(launch());
        if (screen instanceof IntroductionActivity) {
            screen.findViewById(R.id.loginButton).performClick();
            screen = next(screen);
        }
        return (AlroRexLoginActivity) screen;
    }

    /**
     * Signs in from the launcher as a user does: {@link #signInScreen()}, the form, the sign-in task and
     * the metadata pull. Returns the main screen.
     */
    public AlroRexMainActivity signIn(String email, String password) {
        AlroRexLoginActivity login = signInScreen();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginSignInButton).performClick();
        settle();
        Activity main = next(login);
        if (!(main instanceof AlroRexMainActivity)) {
            throw new IllegalStateException("sign-in did not reach the main screen but " + main);
        }
        return (AlroRexMainActivity) main;
    }

    /**
     * The profile the stand-in holds for that account: the reply of a sign-in exchange (verifyaction), as
     * the sign-in task would receive it. Leaves no file behind.
     */
    public String serverProfile(String email, String password) throws Exception {
        AccountXMLManager accountXMLManager = new AccountXMLManager();
        String reply = new AlroRexServerCommunication(context()).communicationRequestPost("verifyaction", "LoginInfo",
                loginInfo(accountXMLManager, 1, email, password));
        accountXMLManager.deleteXMLFile();
        return reply;
    }

    private String loginInfo(AccountXMLManager accountXMLManager, int loginType, String email, String password) throws Exception {
        AccountEntity account = new AccountEntity(context());
        account.loginType = loginType;
        account.Email = email;
        account.password = password;
        accountXMLManager.updateAccountXMLFile(account);
        accountXMLManager.obtainRootElement();
        return accountXMLManager.rootToString();
    }

    /** A new registered account (user1@example.org, user2@..., password {@link #PASSWORD}), signed in: the main screen. */
    public AlroRexMainActivity signedInUser() throws Exception {
        String email = "user" + (++accounts) + "@example.org";
        registeredAccount(email, PASSWORD);
        return signIn(email, PASSWORD);
    }

    private void resetSingletons() {
        closeAndDrop("app.AlroRex.LocalDataDAO.AlroRexDBManager$DBHelper", "mInstance");
        closeAndDrop("app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodDataBaseHelper", "instance");
        closeAndDrop("app.AlroRex.Main.AlroRexPreference", "sharedPref");
        closeAndDrop("app.AlroRex.Main.AlroRexPreference", "editor");
        closeAndDrop("app.AlroRex.UploadingManager.AlroRexHttpResourcesFactory", "httpClient");
        closeAndDrop("app.AlroRex.UploadingManager.AlroRexHttpResourcesFactory", "cookieStore");
    }

    /** Sets a static field to null, closing what it held if it can be closed. */
    private static void closeAndDrop(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object held = field.get(null);
            if (held instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) held).close();
                } catch (Exception ignored) {
                    // a stale helper of an earlier test
                }
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + "." + fieldName, e);
        }
    }

    private static void emptyFolder(File folder) {
        folder.mkdirs();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteTree(file);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
