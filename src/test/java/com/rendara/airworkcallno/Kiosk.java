/*
 * Test helpers. startServer runs stubs/QueueServer.java in a separate JVM and waits until its port
 * accepts a connection. start stores a fixed Android id and the server IP before the activity is
 * created. waitFor pumps the main looper while worker threads answer. server and controller hold
 * the latest process and activity, and stopServer must run after each test so that the next server
 * can bind port 9999.
 */
package com.rendara.airworkcallno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the queue stand-in (stubs/QueueServer.java) and the kiosk as a tablet would, pointed at this
 * machine, and waits on the kiosk's worker threads.
 */
public final class Kiosk {
    public static Process server;
    public static ActivityController<AirWorkQueueActivity> controller;

    public static void startServer(String waiting) throws Exception {
        // The JVM that runs the tests also launches the stub, in single-file source mode.
        String java = System.getProperty("java.home") + "/bin/java";
        server = new ProcessBuilder(java, "stubs/QueueServer.java", waiting)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Allows up to 30 s for the child JVM to compile the stub and bind its port.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 9999)) {
                return;
            } catch (IOException e) {
                assertTrue("queue server did not start", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    public static AirWorkQueueActivity start() {
        return start("127.0.0.1");
    }

    public static AirWorkQueueActivity start(String serverIp) {
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // commit writes synchronously, so onCreate sees the IP.
        app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putString("strServerIP", serverIp).commit();
        controller = Robolectric.buildActivity(AirWorkQueueActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper, where the worker threads post their replies, until condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each turn runs whatever the workers have posted so far, checks the condition, then
            // sleeps 50 ms, for up to 15 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
