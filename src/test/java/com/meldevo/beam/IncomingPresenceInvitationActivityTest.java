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

/** A contact asks to see the user's presence; the notification opens the invitation, which is accepted. */
@RunWith(RobolectricTestRunner.class)
public class IncomingPresenceInvitationActivityTest {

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
    public void anIncomingInvitationIsAccepted() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Carol White", "+33622222222");
        ImsEngine.network().addParty("+33622222222", "Carol");
        ImsEngine.network().incomingPresenceInvitation("+33622222222");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] invitation = new Notification[1];
        assertTrue(running.waitFor(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                Intent target = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                if (target != null && target.getComponent() != null && target.getComponent().getClassName()
                        .equals(IncomingPresenceInvitationActivity.class.getName())) {
                    invitation[0] = n;
                }
            }
            return invitation[0] != null;
        }));
        Intent open = shadowOf(invitation[0].contentIntent).getSavedIntent();
        IncomingPresenceInvitationActivity screen =
                Robolectric.buildActivity(IncomingPresenceInvitationActivity.class, open).setup().get();
        assertEquals("Carol White", ((TextView) screen.findViewById(R.id.contact_name)).getText().toString());

        screen.findViewById(R.id.internal_text_accept).performClick();
        String uri = OblafenController.getInstance().getBuddyListService().getWatcherList()[0].uri;
        assertTrue(running.waitFor(() -> screen.isFinishing()));
        assertTrue(ContactHelper.isPresenceVisible(uri));
    }
    /** The user leaves the invitation and comes back: it is still the one invitation, shown once. */
    @Test
    public void comingBackShowsTheSameSingleInvitation() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Carol White", "+33622222222");
        ImsEngine.network().addParty("+33622222222", "Carol");
        ImsEngine.network().incomingPresenceInvitation("+33622222222");
        assertTrue(running.waitFor(() ->
                OblafenController.getInstance().getBuddyListService().getWatcherList().length == 1));

        org.robolectric.android.controller.ActivityController<IncomingPresenceInvitationActivity> controller =
                Robolectric.buildActivity(IncomingPresenceInvitationActivity.class).setup();
        IncomingPresenceInvitationActivity screen = controller.get();
        assertEquals("1", ((TextView) screen.findViewById(R.id.invitation_count_num2)).getText().toString());

        controller.pause().stop().restart().start().resume();

        assertEquals("1", ((TextView) screen.findViewById(R.id.invitation_count_num2)).getText().toString());
        assertEquals("Carol White", ((TextView) screen.findViewById(R.id.contact_name)).getText().toString());
    }
}
