package app.AlroRex.testing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in (stubs.backend.BackendStub, see stubs/server) once per test JVM, on the
 * port and with the key store the build passes as system properties (stub.port, stub.keystore), and
 * empties its state before each test:
 * <pre>
 *     &#64;Rule public BackendStubRule backend = new BackendStubRule();
 * </pre>
 * The server class is loaded by the system class loader, not by Robolectric's sandbox, so one server
 * and one state serve every sandbox of the JVM.
 */
public class BackendStubRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        start();
        reset();
    }

    /** Starts the stand-in unless it already runs in this JVM. */
    public static void start() {
        call("startShared", new Class<?>[0]);
    }

    /** Stops the stand-in (the backend is down) until the next start(), e.g. the next test's. */
    public static void stop() {
        call("stopShared", new Class<?>[0]);
    }

    /** Takes the stand-in down (false) or brings it back (true), keeping its accounts and records. */
    public static void switchOver(boolean up) {
        call("switchShared", new Class<?>[]{boolean.class}, up);
    }

    /** Forgets every account, record, upload and order the stand-in holds. */
    public static void reset() {
        call("resetShared", new Class<?>[0]);
    }

    /** The XML of the record the stand-in stores for that user, tag (e.g. Glucose_Record) and Uuid, or null. */
    public static String record(String userId, String tag, String uuid) {
        return (String) call("sharedRecord", new Class<?>[]{String.class, String.class, String.class}, userId, tag, uuid);
    }

    /** The file the stand-in stored for an upload ("images" or "audio"), or null. */
    public static Path upload(String folder, String userId, String fileName) {
        return (Path) call("sharedUpload", new Class<?>[]{String.class, String.class, String.class}, folder, userId, fileName);
    }

    /** The feature selection (InputSelection XML) the stand-in holds for that user, or null. */
    public static String inputSelection(String userId) {
        return (String) call("sharedInputSelection", new Class<?>[]{String.class}, userId);
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> stub = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.BackendStub");
            Method method = stub.getMethod(name, types);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("backend stand-in: " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("backend stand-in not on the class path", e);
        }
    }
}
