package apiserver;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: one API replacement for the whole run, with the app's settings
 * pointed at it, and the main looper run until a condition holds.
 */
public class Host {
    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start(0).pointSettings();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
