package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.EditText;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import oblafen.Uri;

/** A contact with no RCS client gets the chat's message as an SMS. */
@RunWith(RobolectricTestRunner.class)
public class ChatSmsTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void sendsSmsToContactWithoutRcs() throws Exception {
        // Eve has a phone, no RCS client: the network knows no capabilities of hers.
        Network.Party eve = ImsEngine.network().addParty("+33644444444", "Eve");
        eve.caps = 0;
        ContactHelper.refreshServiceCaps(new Uri(eve.uri));
        ImsEngine.awaitIdle();
        ChatActivity chat = openSmsChat(running, "+33644444444");

        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("are you there?");
        chat.findViewById(R.id.chat_send_button).performClick();
        running.waitFor(() -> false, 300);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("are you there?", sms.getText());
        assertTrue(sms.getDestinationAddress(), sms.getDestinationAddress().endsWith("644444444"));
        assertTrue(eve.messages.isEmpty());
    }
}
