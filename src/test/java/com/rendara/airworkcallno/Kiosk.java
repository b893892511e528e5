package com.rendara.airworkcallno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the kiosk as a tablet would, pointed at this machine, and waits on its worker threads. */
public final class Kiosk {

    public static AirWorkQueueActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putString("strServerIP", "127.0.0.1").commit();
        return Robolectric.buildActivity(AirWorkQueueActivity.class).setup().get();
    }

    /** Runs the main looper, where the worker threads post their replies, until condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
