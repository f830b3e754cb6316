package apiserver;

import android.os.Looper;
import android.provider.Settings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: one API replacement for the whole run (one per Robolectric sandbox:
 * StartApp's graphics mode has its own), with the app's settings pointed at it, and the main
 * looper run until a condition holds, with or without its clock.
 * Robolectric gives each test a new application but keeps the app's classes, and drops what the
 * main looper holds when a test ends. As its plugin (META-INF/services), Host starts each test as
 * the app's process starts: nothing left that an earlier test's threads posted (Robolectric may
 * already have run some of it in this setup, so a test waits for its last network answer), IM
 * not connected, no model or network client of an earlier test (whose
 * screens would still hear payment notices), and no picture load of one in Glide (its answer was
 * dropped, and a later load of the same picture would wait on it for ever).
 */
public class Host implements TestEnvironmentLifecyclePlugin {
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

    @Override
    public void onSetupApplicationState() {
        if (server != null) server.pointSettings(); // a test in another sandbox pointed them at its own
        if (Looper.getMainLooper() != null) { // not the sandbox's first test
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
            RongIMClient.setConnectionStatusListener(null);
            RongIMClient.getInstance().logout();
        }
        // A device has a default notification sound for RingtoneManager to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()), new ShadowMediaPlayer.MediaInfo(500, 0));
        try {
            for (Class<?> type : new Class<?>[]{UserModel.class, MessageModel.class, PayModel.class, HttpUtils.class}) {
                field(type, "mInstance").set(null, null);
            }
            Object glide = field(Glide.class, "glide").get(null);
            if (glide != null) ((Map<?, ?>) field(Engine.class, "jobs").get(field(Glide.class, "engine").get(glide))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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

    /** Lets the main looper run for ms of its clock, with time for the network answers. */
    public static void run(int ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Runs the main looper, its clock going on, until done answers true, for at most 15 seconds. */
    public static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            run(100);
        }
    }

    /** How many lines of the API replacement's log hold part. */
    public static int logged(String part) {
        int n = 0;
        for (String line : server().log) if (line.contains(part)) n++;
        return n;
    }

    /** The last SMS code that the API replacement sent to phone after its first from log lines. */
    public static String smsCode(String phone, int from) {
        String code = null;
        for (String line : server().log.subList(from, server().log.size())) {
            if (line.startsWith("sms code ") && line.endsWith(" to " + phone)) code = line.split(" ")[2];
        }
        return code;
    }
}
