package com.rendara.airworkcallno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirWorkQueueActivityTest {

    @Test
    public void startShowsTheFourGroupsAndSetsUpSpeech() {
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
}
