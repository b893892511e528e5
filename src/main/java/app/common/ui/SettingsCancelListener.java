package app.common.ui;

import android.content.DialogInterface;

import com.rendara.airworkcallno.AirWorkQueueActivity;

/**
 * Cancel of the settings dialog: closes it and saves nothing.
 */
public class SettingsCancelListener implements DialogInterface.OnClickListener {

    public SettingsCancelListener(AirWorkQueueActivity context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog: nothing is saved and the settings are not reloaded.
        dialog.dismiss();
    }
}
