package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A declined invitation leaves the next one on screen and shares nothing with its sender. */
@RunWith(RobolectricTestRunner.class)
public class PresenceInvitationDeclineTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void aDeclinedInvitationMovesToTheNext() throws Exception {
        new AddressBookSupport();
        ImsEngine.network().incomingPresenceInvitation("+33622222222");
        ImsEngine.network().incomingPresenceInvitation("+33633333333");
        oblafen.buddylist.BuddyListService buddies = OblafenController.getInstance().getBuddyListService();
        assertTrue(running.waitFor(() -> buddies.getWatcherList().length == 2));

        IncomingPresenceInvitationActivity screen = Robolectric.buildActivity(IncomingPresenceInvitationActivity.class,
                IncomingPresenceInvitationActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("2", ((TextView) screen.findViewById(R.id.invitation_count_num2)).getText().toString());
        String first = buddies.getWatcherList()[0].uri;
        screen.findViewById(R.id.internal_text_decline).performClick();

        assertEquals("1", ((TextView) screen.findViewById(R.id.invitation_count_num2)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.contact_name)).getText().toString().contains("633333333"));
        assertTrue(!screen.isFinishing());
        assertTrue(!ContactHelper.isPresenceVisible(first));
        assertEquals(1, ContactHelper.getPresenceInvitationCount());
    }
}
