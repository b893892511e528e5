/*
 * Opens the settings dialog by long-pressing the settings image, fills in the password, server IP
 * and device code, and presses OK or Cancel. It then checks sp_config, the toasts and the running
 * activity. Only the OK case starts the stub server, because it waits for the name poll to show
 * the new device code.
 */
package com.rendara.airworkcallno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @After
    public void stopServer() throws InterruptedException {
        Kiosk.stopServer();
    }

    @Test
    public void okSavesTheSettingsAndTheAppUsesThem() throws Exception {
        Kiosk.startServer("3");
        AirWorkQueueActivity activity = Kiosk.start();
        AlertDialog dialog = open(activity);
        // Before any edit, the fields show Kiosk's IP, device code 029 while sp_config holds no
        // strDeviceCode, and the Android id upper-cased behind a G.
        assertEquals("127.0.0.1", field(dialog, R.id.txt_ServerIP).getText().toString());
        assertEquals("029", field(dialog, R.id.txt_DeviceCode).getText().toString());
        assertEquals("G0123456789ABCDEF", field(dialog, R.id.txt_MacAddress).getText().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE, "20110101", "localhost", "777");
        assertEquals("localhost", config(activity).getString("strServerIP", null));
        assertEquals("777", config(activity).getString("strDeviceCode", null));
        // "localhost" reaches the stub, whose name reply echoes the saved device code 777; this
        // shows that the reloaded settings are in use.
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Queue 777"));
    }

    @Test
    public void badInputAndCancelSaveNothing() {
        AirWorkQueueActivity activity = Kiosk.start();
        // Each row holds the password, IP, device code and expected toast, with one field changed
        // from the accepted set.
        String[][] cases = {
            {"", "127.0.0.9", "777", "請輸入密碼(Please type the password)"},
            {"20110102", "127.0.0.9", "777", "密碼錯誤(The password error)"},
            {"20110101", "127.0.0.9", "", "請輸入設備編號(Please type the device code)"},
            {"20110101", "", "777", "請輸入服務器IP(Please type the server IP)"},
        };
        for (String[] c : cases) {
            press(open(activity), AlertDialog.BUTTON_POSITIVE, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = open(activity);
        press(dialog, AlertDialog.BUTTON_NEGATIVE, "20110101", "127.0.0.9", "777");
        // Cancel closes the dialog and saves nothing, even with acceptable values; none of the
        // earlier rows saved anything either.
        assertFalse(dialog.isShowing());
        assertEquals("127.0.0.1", config(activity).getString("strServerIP", null));
        assertNull(config(activity).getString("strDeviceCode", null));
        assertEquals("029", activity.deviceCode);
    }

    static AlertDialog open(AirWorkQueueActivity activity) {
        activity.settingsImage.performLongClick();
        // The shadow returns the most recently shown dialog, which the long press has just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    static void press(AlertDialog dialog, int button, String password, String serverIp, String deviceCode) {
        field(dialog, R.id.txt_Password).setText(password);
        field(dialog, R.id.txt_ServerIP).setText(serverIp);
        field(dialog, R.id.txt_DeviceCode).setText(deviceCode);
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences config(Context context) {
        return context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }
}
