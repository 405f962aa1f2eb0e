package com.meldevo.beam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.Uri;

/**
 * How a chat chooses between RCS and SMS: a user who is not signed in sends SMS, even to a
 * contact whose RCS session is up.
 */
@RunWith(RobolectricTestRunner.class)
public class SendModeControllerTest {

    @Test
    public void aUserWhoIsNotSignedInSendsSms() {
        SendModeController mode = new SendModeController();
        mode.remoteUri = new Uri("sip:+4930123456@example.net");
        assertEquals(1, mode.recommendSendMode(true));
    }
}
