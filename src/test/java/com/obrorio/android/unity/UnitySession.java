package com.obrorio.android.unity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrorio.android.Obrorio;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.backend.VendorBackend;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: the backend stand-in on a free port, and a fresh session with a Robolectric
 * activity and the delegate "Game". What reaches Unity and the backend is read from standard output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnitySession {
    static final String APP = "tellevo-baseball";
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    static {
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + VendorBackend.start(0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setOut(new PrintStream(output, true));
    }

    Activity activity;

    @Before
    public void startSession() throws Exception {
        Obrorio.reset(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityObrorio.staticRegisterUnityDelegate("Game");
        drain();
        output.reset();
    }

    static void initApp() throws InterruptedException {
        UnityObrorio.staticInitApp(APP, "s1");
        drain();
    }

    /** Waits for the SDK thread's work so far, then runs what the main looper was handed. */
    static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ObrorioThread.getInstance().post(latch::countDown);
        assertTrue(latch.await(10, SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String sent() {
        return output.toString();
    }

    /** Whether Unity's delegate got a message to method holding every key, value pair given. */
    static boolean got(String method, String... keysAndValues) {
        String start = "UnitySendMessage Game " + method + " ";
        return Arrays.stream(sent().split("\n")).filter(line -> line.startsWith(start))
                .anyMatch(line -> holds(UnityObrorio.parseDictionary(line.substring(start.length())), keysAndValues));
    }

    /** Whether the backend got an event report holding every key, value pair given. */
    static boolean reported(String... keysAndValues) {
        return Arrays.stream(sent().split("\n")).filter(line -> line.startsWith("Backend event {")).anyMatch(line -> {
            Map<String, Object> values = new HashMap<>();
            for (String pair : line.substring(15, line.length() - 1).split(", ")) {
                values.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            }
            return holds(values, keysAndValues);
        });
    }

    private static boolean holds(Map<String, Object> values, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!keysAndValues[i + 1].equals(values.get(keysAndValues[i]))) {
                return false;
            }
        }
        return true;
    }
}
