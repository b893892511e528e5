/*
 * Runs a restaurant-style queue screen that talks to a server over HTTP POST and announces call
 * numbers through text-to-speech. Each of the four buttons A–D starts a one-shot "callno" request
 * with its flag. One repeating thread sends flag "F" every five seconds, and another sends "name"
 * every five seconds. The worker threads never touch views: they post each reply to messageHandler
 * with an arg1 code, and the handler runs handleResponse or showInfo on the main thread. The
 * server IP and device code live in the "sp_config" preferences, and the threads rebuild their
 * requests from the activity's fields on every pass.
 */
package com.rendara.airworkcallno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ui.SettingsCancelListener;
import app.common.ui.SettingsOkListener;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirWorkQueueActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView messageView = null;
    public TextView callNoView = null;
    public TextToSpeech tts = null;
    public CustomButton buttonA = null;
    public CustomButton buttonB = null;
    public CustomButton buttonC = null;
    public CustomButton buttonD = null;
    public ImageView settingsImage = null;

    /**
     * Filled once in onCreate from getMacAddress and sent as the "mac" parameter with every
     * request.
     */
    public String macAddress = "";
    public String serverIp = "";
    /**
     * Replaced by loadSettings in onCreate, so this initial value is never sent.
     */
    public String deviceCode = "028";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the view updates below run on the UI thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on arg1: code 1 is a callno reply, 2 a JSON array for updateButtons, 3 a
            // new server IP, and 4 a "name" reply; any other code is ignored.
            if (msg.arg1 == 1) {
                handleResponse(AirWorkQueueActivity.this, (String) msg.obj);
            } else if (msg.arg1 == 2) {
                updateButtons(AirWorkQueueActivity.this, (String) msg.obj);
            } else if (msg.arg1 == 3) {
                serverIp = (String) msg.obj;
            } else if (msg.arg1 == 4) {
                showInfo(AirWorkQueueActivity.this, (String) msg.obj);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Permits everything on this thread's StrictMode policy, so blocking calls made from the
        // main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Create a TextToSpeech object and listener
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language is set only after the engine reports success; if init fails, no
                    // language is set and no toast appears.
                    int result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(AirWorkQueueActivity.this, "发音失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AirWorkQueueActivity.this, "发音成功", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //get the saved settings from shared preferences
        loadSettings();

        // Computed once, so a later change to the device's network interface is not picked up
        // while the activity lives.
        macAddress = getMacAddress();

        settingsImage = findViewById(R.id.setting_image);

        //set long click listener
        settingsImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final AirWorkQueueActivity context = AirWorkQueueActivity.this;
                // Reloads the stored settings first, so the dialog shows the saved values rather
                // than whatever the fields currently hold.
                context.loadSettings();

                View layout = LayoutInflater.from(context).inflate(R.layout.activity_settings,null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setInverseBackgroundForced(true)
                        .setTitle("參數設置")
                        .setView(layout)
                        .setPositiveButton("OK", new SettingsOkListener(context, layout))
                        .setNegativeButton("Cancel", new SettingsCancelListener(context));

                AlertDialog dialog = builder.create();
                // Because the dialog cannot be cancelled, only the OK or Cancel button closes it.
                dialog.setCancelable(false);
                dialog.show();

                // The fields are filled after show(). The layout view passed to SettingsOkListener
                // is the same one, so it can read what the user edits.
                EditText serverIpText = layout.findViewById(R.id.txt_ServerIP);
                serverIpText.setText(context.serverIp);

                EditText deviceCodeText = layout.findViewById(R.id.txt_DeviceCode);
                deviceCodeText.setText(context.deviceCode);

                EditText macAddressText = layout.findViewById(R.id.txt_MacAddress);
                macAddressText.setText(context.macAddress);

                return true;
            }
        });


        messageView = findViewById(R.id.message_view);

        callNoView = findViewById(R.id.callno_view);
        // Tapping the call number speaks the number currently shown again.
        callNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String callNo = callNoView.getText().toString();
                announceCall(callNo);
            }
        });

        buttonA = findViewById(R.id.buttonA);
        // All four buttons share this activity's onClick, which picks the flag by view id.
        buttonA.setOnClickListener(this);
        buttonA.label = "A";
        buttonA.subtitle = "1-2人";
        // label and subtitle are plain fields, so invalidate is needed for onDraw to paint the new
        // text.
        buttonA.invalidate();

        buttonB = findViewById(R.id.buttonB);
        buttonB.setOnClickListener(this);
        buttonB.label = "B";
        buttonB.subtitle = "3-4人";
        buttonB.invalidate();

        buttonC = findViewById(R.id.buttonC);
        buttonC.setOnClickListener(this);
        buttonC.label = "C";
        buttonC.subtitle = "5-8人";
        buttonC.invalidate();

        buttonD = findViewById(R.id.buttonD);
        buttonD.setOnClickListener(this);
        buttonD.label = "D";
        buttonD.subtitle = "9-12人";
        buttonD.invalidate();

        //start query name thread
        new QueueNameThread().start();

        // keep polling the call state every 5 seconds
        new CallNoThread("F", true).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine. The polling threads stop on their own at their next
        // isDestroyed check.
        tts.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1024) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    /**
     * A missing key falls back to the getString default, and a stored empty string is replaced by
     * that same default, so neither field is left empty afterwards.
     */
    public final void loadSettings() {

        SharedPreferences preferences = getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        Log.d("AirworkCallNo", "获取的全部数据--->: " + preferences.getAll());
        serverIp = preferences.getString("strServerIP", "192.168.1.2");
        deviceCode = preferences.getString("strDeviceCode", "029");
        Log.d("AirworkCallNo", "string--->strServerIP--->: " + serverIp);
        Log.d("AirworkCallNo", "string1--->strDeviceCode--->: " + deviceCode);

        if (serverIp.isEmpty()) {
            serverIp = "192.168.1.2";
        }

        if (deviceCode.isEmpty()) {
            deviceCode = "029";
        }
    }

    /**
     * Runs four checks in order: password present, password matching, device code present, server
     * IP present. The first check that fails shows a toast and returns without writing anything.
     * This method writes only the preferences, not the activity's fields, so the running threads
     * see the new values only after loadSettings runs.
     */
    public static void saveSettings(final AirWorkQueueActivity context, final String password, final String serverIp, final String deviceCode) {
        if (password.isEmpty()) {
            Toast.makeText(context, "請輸入密碼(Please type the password)", Toast.LENGTH_LONG).show();
            return;
        }

        if (!password.equals("20110101")) {
            Toast.makeText(context, "密碼錯誤(The password error)", Toast.LENGTH_LONG).show();
            return;
        }

        if (deviceCode.isEmpty()) {
            Toast.makeText(context, "請輸入設備編號(Please type the device code)", Toast.LENGTH_LONG).show();
            return;
        }

        if (serverIp.isEmpty()) {
            Toast.makeText(context, "請輸入服務器IP(Please type the server IP)", Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        // Each key is written by its own editor and apply(), which commits asynchronously, so the
        // two writes are not one atomic change.
        sp.edit().putString("strServerIP", serverIp).apply();
        sp.edit().putString("strDeviceCode", deviceCode).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonA:
                startCall("A");
                break;

            case R.id.buttonB:
                startCall("B");
                break;

            case R.id.buttonC:
                startCall("C");
                break;

            case R.id.buttonD:
                startCall("D");
                break;

            default:
                break;
        }
    }

    /**
     * repeat is false, so the thread sends a single POST and posts a single reply with arg1 1.
     */
    public final void startCall(String flag) {
        new CallNoThread(flag, false).start();
    }

    /**
     * Checks the reply in this order: any text containing "Error:" shows a fixed connection
     * message, and any text without "Call:" is shown as-is. Only the rest is parsed as JSON, and
     * it must have success equal to 1 and a non-empty info, or a toast reports the failure. If
     * parsing throws before info is read, description stays empty, split yields one field, and
     * nothing else changes.
     */
    public static void handleResponse(AirWorkQueueActivity context, String result) {
        if (result.contains("Error:")) {
            context.messageView.setText("Connect to server error");
            return;
        }

        if (!result.contains("Call:")) {
            context.messageView.setText(result);
            return;
        }

        String description = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            description = jsonObject.getString("info");
            int call = jsonObject.getInt("success");
            if (call != 1 || description.isEmpty()) {
                Toast.makeText(context, "取號失敗，請聯繫服務員(Failed,Please contact the waiter):" + description, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: info "A012#A&a,b#B#C&c#D&d" splits into five fields. "A012" becomes the call
        // number, and "A&a,b" gives buttonA the label "A" with details "a,b". A reply with fewer
        // than five fields updates neither the call number nor the buttons.
        String[] fields = description.split("#");
        // the call number first, then '#'-separated "flag&details" groups
        if (fields.length >= 5) {
            // Replies whose text contains ":F" skip the display and the announcement but still
            // update the buttons.
            if (!result.contains(":F")) {
                context.callNoView.setText(fields[0]);
                context.announceCall(fields[0]);
            }
            for (int i = 1; i < fields.length; i++) {
                String[] group = fields[i].split("&");
                // A group with no '&', such as "B", gets empty details, which CustomButton then
                // draws as a blank line.
                String details = (group.length >=2) ? group[1] : "";
                // The checks use contains and are independent, so a group whose flag holds several
                // letters updates every matching button.
                if (group[0].contains("A")) {
                    context.buttonA.setLabelAndDetails(group[0], details);
                }
                if (group[0].contains("B")) {
                    context.buttonB.setLabelAndDetails(group[0], details);
                }
                if (group[0].contains("C")) {
                    context.buttonC.setLabelAndDetails(group[0], details);
                }
                if (group[0].contains("D")) {
                    context.buttonD.setLabelAndDetails(group[0], details);
                }
            }
        }
    }

    /**
     * Speaks the Chinese line, cutting off any earlier announcement, and queues the English line
     * after it, so the calling thread does not wait.
     */
    public final void announceCall(String message) {
        // Strips the prefix so only the number is spoken. For example, "Call:A012" becomes "A012"
        // in both sentences.
        String callNo = message.replace("Call:", "");

        String chineseLine = "請 " + callNo + " 來就餐";
        tts.speak(chineseLine, TextToSpeech.QUEUE_FLUSH, null);
        String englishLine = "Please " + callNo + " come here";
        tts.speak(englishLine, TextToSpeech.QUEUE_ADD, null);
    }

    private String getMacAddress() {
        String macAddress = "";
        // Compares the API level with 7. Below it, the address comes from the sysfs files, and
        // otherwise it is built from the Android ID.
        if (Build.VERSION.SDK_INT < 7.0) {
            String strMacDefault = "";
            try {
                //先以wlan0网卡查找mac地址
                Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(p.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                String line = "";
                // Keeps only the first line the command prints and stops there. If the command
                // fails, the exception is printed and strMacDefault stays empty.
                while (line != null) {
                    line = input.readLine();
                    if (line != null){
                        strMacDefault = line.trim();
                        break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            //如未找到再以eth0地址为准
            if (strMacDefault == null || "".equals(strMacDefault) ) {
                try {
                    FileReader fstream = new FileReader("/sys/class/net/eth0/address");
                    char[] buffer = new char[4096];
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (count = fstream.read(buffer); count >= 0; count = fstream.read(buffer))
                        sb.append(buffer,0,count);
                    strMacDefault = sb.toString();
                    fstream.close();
                    // Keeps the first 17 characters, the length of a colon-separated address such
                    // as "AA:BB:CC:DD:EE:FF". A shorter file makes substring throw, the exception
                    // is caught, and macAddress stays empty.
                    macAddress = strMacDefault .toUpperCase().substring(0,17);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                macAddress = strMacDefault.toUpperCase();
            }
        } else if (Build.VERSION.SDK_INT >= 7.0) {
            // derive a pseudo MAC address from the Android ID
            String uniqueId = "1234567890ABCDEFG" + Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            // The 17-character prefix makes the string at least 17 long, so substring cannot fail.
            // With a 16-character ID, the result is the prefix's last character followed by the
            // upper-cased ID.
            macAddress  = uniqueId.substring(uniqueId.length() - 17);

        } else {
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }

    /**
     * Expects a JSON array of objects with sFlag and iDaySN. For example, {"sFlag":"B","iDaySN":7}
     * sets buttonB's label to "B7". Flags other than A–D are skipped. A parse error stops the
     * loop, and elements already applied stay applied.
     */
    public static void updateButtons(AirWorkQueueActivity context, String json) {
        Log.d("AirworkCallNo", json);
        if (json.isEmpty()) {
            Toast.makeText(context, "取號失敗，請聯繫服務員(Failed,Please contact the waiter):", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                String sFlag = object.getString("sFlag");
                int iDaySN = object.getInt("iDaySN");
                if (sFlag.equals("A")) {
                    context.buttonA.setInfo(sFlag + iDaySN);
                } else if (sFlag.equals("B")) {
                    context.buttonB.setInfo(sFlag + iDaySN);
                } else if (sFlag.equals("C")) {
                    context.buttonC.setInfo(sFlag + iDaySN);
                } else if (sFlag.equals("D")) {
                    context.buttonD.setInfo(sFlag + iDaySN);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads serverIp, macAddress and deviceCode on every pass, so a repeating thread follows
     * changed settings on its next poll.
     */
    public class CallNoThread extends Thread {
        /**
         * The flag is sent as the "number" parameter: A–D from the buttons, or "F" from the
         * repeating poll.
         */
        public String number;
        public boolean repeat = false;
        public CallNoThread(String number, boolean repeat) {
            super();
            this.number = number;
            this.repeat = repeat;
        }

        public void run() {
            // isDestroyed is the activity's, checked before each request, so a reply already in
            // flight can still reach the handler after the activity is gone.
            while (!isDestroyed()){
                String url = "http://" + serverIp + ":9999/queue";
                HashMap<String, String> params = new HashMap<>();
                params.put("number", number);
                params.put("mac", macAddress);
                params.put("device", deviceCode);
                params.put("cmd", "callno");
                //开始通信
                String reply = HttpUtil.post(url, params, "UTF-8");
                Message msgObject = Message.obtain();
                msgObject.obj = reply;
                msgObject.arg1 = 1;
                // Hands the reply to the main thread; arg1 1 routes it to handleResponse.
                messageHandler.sendMessage(msgObject);

                if (!repeat) {
                    // A one-shot thread ends right after its first reply and never sleeps.
                    return;
                }

                try {
                    // An interrupt is logged and the loop goes on, so a repeating thread cannot be
                    // stopped this way; it ends at its next pass once the activity is destroyed.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polls the server every five seconds with cmd "name" and number "0", and has no one-shot
     * mode. Each reply goes to showInfo through arg1 4.
     */
    public class QueueNameThread extends Thread {

        public QueueNameThread() {
            super();
        }

        public void run() {
            while (!isDestroyed()){
                // Rebuilt on every pass, as in CallNoThread, so a changed serverIp or deviceCode
                // takes effect on the next poll.
                String url = "http://" + serverIp + ":9999/queue";
                HashMap<String, String> params = new HashMap<>();
                params.put("number", "0");
                params.put("mac", macAddress);
                params.put("device", deviceCode);
                params.put("cmd", "name");

                //开始通信
                String reply = HttpUtil.post(url, params, "UTF-8");
                Message msgObject = Message.obtain();
                msgObject.obj = reply;
                // Code 4 sends the reply to showInfo, not handleResponse, so it never changes the
                // call number or the buttons.
                msgObject.arg1 = 4;
                messageHandler.sendMessage(msgObject);

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a fixed message for replies containing "Error:", and otherwise shows the JSON info
     * field. If parsing fails, description stays empty and the message view is cleared.
     */
    public static void showInfo(AirWorkQueueActivity context, String jsonString) {
        String description = "";
        if (jsonString.contains("Error:")) {
            description = "Connect to server error";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                description = jsonObject.getString("info");
                int call = jsonObject.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        context.messageView.setText(description);
    }
}
