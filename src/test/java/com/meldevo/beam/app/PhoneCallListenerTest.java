package com.meldevo.beam.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * When the in-call overlay may be laid over the phone app: only while the phone's call screen is
 * in front.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallListenerTest {

    private static RunningAppProcessInfo process(String name, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, new String[] { name });
        info.importance = importance;
        return info;
    }

    @Test
    public void overlayOnlyOverTheCallScreenInFront() {
        Context context = RuntimeEnvironment.getApplication();
        RunningAppProcessInfo callScreen = process("com.android.incallui", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        assertTrue(PhoneCallListener.shouldShowOverlay(context, Arrays.asList(callScreen)));
        assertFalse(PhoneCallListener.shouldShowOverlay(context, Arrays.asList(
                process("com.android.incallui", RunningAppProcessInfo.IMPORTANCE_BACKGROUND))));
        // A game in front at the same time hides it.
        assertFalse(PhoneCallListener.shouldShowOverlay(context, Arrays.asList(callScreen,
                process("com.glTron", RunningAppProcessInfo.IMPORTANCE_FOREGROUND))));
        assertFalse(PhoneCallListener.shouldShowOverlay(context, null));
    }
}
