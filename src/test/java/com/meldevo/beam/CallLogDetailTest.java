package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A call-log row's details list its calls under a header for each day.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogDetailTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        new AddressBookSupport();
        rig.party("+33644444444", "Carol");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The party calls, the user answers, the party hangs up. */
    private void callFrom(String number) throws Exception {
        String id = ImsEngine.network().incomingCall(number, false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        VoiceCallHandler.getInstance().acceptInvitation(false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null));
        ImsEngine.network().remoteHangsUp(id);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
    }

    @Test
    public void callsOfTwoDaysShowUnderTwoHeaders() throws Exception {
        callFrom("+33644444444");
        callFrom("+33644444444");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS);
        callFrom("+33644444444");
        rig.running.waitFor(() -> false, 500);

        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        CallLogDetailActivity detail = rig.open(CallLogDetailActivity.class, shadowOf(log).getNextStartedActivity());
        ListAdapter calls = ((ListView) detail.findViewById(android.R.id.list)).getAdapter();
        assertEquals(5, calls.getCount());
        boolean[] headers = new boolean[5];
        for (int i = 0; i < 5; i++) {
            headers[i] = ((CallLogHistoryEntry) calls.getItem(i)).isGrouped();
        }
        assertTrue(headers[0] && !headers[1] && headers[2] && !headers[3] && !headers[4]);
    }

    /** The details' call, video call, chat and file buttons each show their own picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonsCanBeToldApart() throws Exception {
        callFrom("+33644444444");
        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        assertTrue(rig.waitFor(() -> log.getListView().getAdapter().getCount() == 1));
        shadowOf(log.getListView()).performItemClick(0);
        CallLogDetailActivity detail = rig.open(CallLogDetailActivity.class, shadowOf(log).getNextStartedActivity());
        int[] buttons = { R.id.chat_voice_call_button, R.id.chat_video_call_button, R.id.chat_top_bar_chat_btn,
                R.id.chat_top_bar_file_transefer_btn };
        Bitmap[] shown = new Bitmap[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            ImageView icon = (ImageView) detail.findViewById(buttons[i]).findViewById(R.id.icon);
            shown[i] = ((BitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
            for (int j = 0; j < i; j++) {
                assertFalse(shown[i].sameAs(shown[j]));
            }
        }
    }
}
