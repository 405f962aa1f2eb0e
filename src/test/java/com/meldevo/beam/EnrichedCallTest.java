package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.meldevo.standin.engine.Network;
import com.meldevo.utils.NetworkMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An enriched call is composed: its subject and priority reach the callee before the call.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrichedCallTest {

    private CallRig rig;
    private Network.Party frank;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        frank = rig.party("+33688888888", "Frank");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void composedCallCarriesSubjectAndPriority() throws Exception {
        Intent compose = new Intent(rig.app, EnrichedCallEditProfileActivity.class)
                .putExtra("com.meldevo.beam.EXTRA_MODE", NetworkMode.MODE_PS)
                .putExtra("EXTRA_PHONE", "+33688888888");
        EnrichedCallEditProfileActivity composer = rig.open(EnrichedCallEditProfileActivity.class, compose);
        ((EditText) composer.findViewById(R.id.subject)).setText("Lunch today?");
        composer.findViewById(R.id.importance_raise_btn).performClick();
        composer.findViewById(R.id.done_btn).performClick();

        assertTrue(rig.waitFor(() -> !frank.messages.isEmpty()));
        String sent = frank.messages.get(0);
        assertTrue(sent, sent.contains("subject=Lunch today?") && sent.contains("priority=1"));
        // Then the call itself goes out.
        Intent call = rig.awaitScreen();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("EXTRA_REMOTE_URI").contains("33688888888"));
    }
}
