package app.common.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.rendara.airworkcallno.AirWorkQueueActivity;
import com.rendara.airworkcallno.R;

/**
 * OK of the settings dialog: saves the dialog's values through saveSettings, then reloads the
 * settings so the running app uses what was saved.
 */
public class SettingsOkListener implements DialogInterface.OnClickListener {
    public AirWorkQueueActivity context;
    public View layout;

    public SettingsOkListener(AirWorkQueueActivity context, View layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each field goes on exactly as typed, with no trimming; the refusal toasts come after
        // this call.
        String password = ((EditText) layout.findViewById(R.id.txt_Password)).getText().toString();
        String serverIp = ((EditText) layout.findViewById(R.id.txt_ServerIP)).getText().toString();
        String deviceCode = ((EditText) layout.findViewById(R.id.txt_DeviceCode)).getText().toString();
        AirWorkQueueActivity.saveSettings(context, password, serverIp, deviceCode);
        // Runs even when saveSettings refused the input; the stored values then come back
        // unchanged, so deviceCode stays as before.
        context.loadSettings();
    }
}
