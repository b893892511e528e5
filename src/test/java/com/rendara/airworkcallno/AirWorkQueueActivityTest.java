/*
 * Starts AirWorkQueueActivity under Robolectric through Kiosk, with or without the stub queue
 * server. The tests check the four group buttons, the speech setup, and the name and call-state
 * polls that worker threads run and post back to the main looper. They also check group presses
 * that call a ticket, and codes 2 and 3 sent straight to messageHandler.
 */
package com.rendara.airworkcallno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirWorkQueueActivityTest {
    /**
     * Toast prefix for a failed call; the reply's info text is appended to it, as the B test
     * shows, or nothing when the message text is empty.
     */
    static final String FAILED = "取號失敗，請聯繫服務員(Failed,Please contact the waiter):";

    @After
    public void stopServer() throws InterruptedException {
        Kiosk.stopServer();
    }

    @Test
    public void startShowsTheFourGroupsAndSetsUpSpeech() {
        // Marking Traditional Chinese as available is what turns the init toast into success; the
        // next test leaves it out and gets the failure toast.
        ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
        AirWorkQueueActivity activity = Kiosk.start();

        CustomButton[] buttons = {activity.buttonA, activity.buttonB, activity.buttonC, activity.buttonD};
        String[] subtitles = {"1-2人", "3-4人", "5-8人", "9-12人"};
        for (int i = 0; i < 4; i++) {
            assertEquals("ABCD".substring(i, i + 1), buttons[i].label);
            assertEquals(subtitles[i], buttons[i].subtitle);
        }
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("发音成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechWithoutChineseToastsFailure() {
        AirWorkQueueActivity activity = Kiosk.start();
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("发音失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namePollShowsTheQueueName() throws Exception {
        Kiosk.startServer("3");
        AirWorkQueueActivity activity = Kiosk.start();
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Queue 029"));
    }

    @Test
    public void namePollWithoutServerShowsConnectError() throws Exception {
        AirWorkQueueActivity activity = Kiosk.start();
        // Nothing listens on port 9999, so the name poll's post fails and the activity shows this
        // text.
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Connect to server error"));
    }

    @Test
    public void destroyingTheScreenEndsItsPolls() throws Exception {
        AirWorkQueueActivity activity = Kiosk.start();
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Connect to server error"));
        Kiosk.controller.destroy();
        activity.messageView.setText("");
        // An empty view after sleeping past one poll interval and idling the looper means that no
        // poll posted a reply after destroy.
        Thread.sleep(6000); // longer than the 5 s between polls
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.messageView.getText().toString());
    }

    @Test
    public void callStatePollRefreshesButtonsAndSpeaksNothing() throws Exception {
        Kiosk.startServer("3");
        AirWorkQueueActivity activity = Kiosk.start();
        // With three waiting and nothing called, the stub reports each group's label as its letter
        // and its tickets as A1,A2,A3 and so on; with no call, the call view stays empty and
        // nothing is spoken.
        Kiosk.waitFor(() -> activity.buttonD.details.equals("D1,D2,D3"));
        assertEquals("A", activity.buttonA.label);
        assertEquals("A1,A2,A3", activity.buttonA.details);
        assertEquals("", activity.callNoView.getText().toString());
        assertNull(shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void pressingAGroupCallsShowsAndSpeaksItsNextTicket() throws Exception {
        Kiosk.startServer("3");
        AirWorkQueueActivity activity = Kiosk.start();
        activity.buttonA.performClick();
        Kiosk.waitFor(() -> activity.callNoView.getText().toString().equals("Call:A1"));
        assertEquals(Arrays.asList("請 A1 來就餐", "Please A1 come here"), shadowOf(activity.tts).getSpokenTextList());
        // The stub removed A1 from group A and made it A's label, so the next poll shows A1 with
        // A2,A3 still waiting.
        Kiosk.waitFor(() -> activity.buttonA.label.equals("A1") && activity.buttonA.details.equals("A2,A3"));
    }

    @Test
    public void pressingAGroupWithNoneWaitingToastsFailure() throws Exception {
        Kiosk.startServer("0");
        AirWorkQueueActivity activity = Kiosk.start();
        activity.buttonB.performClick();
        // With none waiting, the stub replies success 0 and info "Call:B", which the activity
        // appends to the failure prefix.
        Kiosk.waitFor(() -> (FAILED + "Call:B").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", activity.callNoView.getText().toString());
    }

    @Test
    public void tappingTheCalledNumberSpeaksItAgain() {
        AirWorkQueueActivity activity = Kiosk.start();
        activity.callNoView.setText("Call:C2");
        activity.callNoView.performClick();
        assertEquals(Arrays.asList("請 C2 來就餐", "Please C2 come here"), shadowOf(activity.tts).getSpokenTextList());
    }

    @Test
    public void messageHandlerCode2LabelsButtons() {
        AirWorkQueueActivity activity = Kiosk.start();
        // Code 2 takes a JSON array of sFlag and iDaySN; only the named group B changes, to B7,
        // and A keeps its letter.
        send(activity, 2, "[{\"sFlag\":\"B\",\"iDaySN\":7}]");
        assertEquals("B7", activity.buttonB.label);
        assertEquals("A", activity.buttonA.label);

        send(activity, 2, "");
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageHandlerCode3PointsBothPollsAtTheNewServer() throws Exception {
        Kiosk.startServer("3");
        AirWorkQueueActivity activity = Kiosk.start("127.0.0.2"); // nothing listens there
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Connect to server error"));
        send(activity, 3, "127.0.0.1");
        Kiosk.waitFor(() -> activity.messageView.getText().toString().equals("Queue 029")
                && activity.buttonA.details.equals("A1,A2,A3"));
    }

    static void send(AirWorkQueueActivity activity, int code, String text) {
        // arg1 carries the code and obj the text; idling the main looper delivers the message
        // before send returns, so callers can assert at once.
        Message message = Message.obtain();
        message.arg1 = code;
        message.obj = text;
        activity.messageHandler.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
