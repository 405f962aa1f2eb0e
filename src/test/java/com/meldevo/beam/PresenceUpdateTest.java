package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/**
 * A buddy who shares presence with the user publishes a new note while the buddy's contact card
 * is in front: the card shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceUpdateTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = ChatTestSupport.signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void theOpenCardShowsTheBuddysNewNote() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = ChatTestSupport.RCS_CHAT;
        bob.presenceStatus = 2;
        bob.presenceNote = "At work";
        Contact contact = ContactHelper.getContactById(book.resolver,
                book.contactIdOf(book.addContact("Bob Smith", "+33611111111")));
        ContactHelper.discoverCapabilities(book.resolver, contact);
        assertTrue(running.waitFor(() -> ContactHelper.getUrisForContact(book.resolver, contact).get(0).serviceCaps != 0));
        // The user shares presence with Bob as a VIP, as the card's sharing dialog does.
        Uri uri = (Uri) ContactHelper.getUrisForContact(book.resolver, contact).get(0);
        OblafenController.getInstance().getContactService().sharePresence(0, contact.uid, uri.getUri(), contact.displayName, 2);

        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                ContactCardActivity.createIntent(RuntimeEnvironment.getApplication(), contact.uid)).setup().get();
        assertTrue(running.waitFor(() -> "At work".equals(tagline(card))));

        ImsEngine.network().remotePublishesPresence(bob.uri, 4, "On holiday");
        assertTrue(ChatTestSupport.waitFor(running, () -> "On holiday".equals(tagline(card))));
        ImageView state = (ImageView) card.findViewById(R.id.contact_row_presence_state);
        assertEquals(R.drawable.pres_away, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void presenceBroadcastCarriesTheBuddysUriAndNote() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = ChatTestSupport.RCS_CHAT;
        Contact contact = ContactHelper.getContactById(book.resolver,
                book.contactIdOf(book.addContact("Bob Smith", "+33611111111")));
        ContactHelper.discoverCapabilities(book.resolver, contact);
        assertTrue(running.waitFor(() -> ContactHelper.getUrisForContact(book.resolver, contact).get(0).serviceCaps != 0));
        Uri uri = (Uri) ContactHelper.getUrisForContact(book.resolver, contact).get(0);
        OblafenController.getInstance().getContactService().sharePresence(0, contact.uid, uri.getUri(), contact.displayName, 2);

        ImsEngine.network().remotePublishesPresence(bob.uri, 4, "On holiday");
        assertTrue(ChatTestSupport.waitFor(running, () -> presenceChanged("On holiday") != null));
        Intent sent = presenceChanged("On holiday");
        assertEquals(uri.getUri(), sent.getStringExtra("uri"));
    }

    /** The last presence change that the service broadcast with this note. */
    private static Intent presenceChanged(String note) {
        Intent found = null;
        for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if ("com.oblafen.service.presence.PRESENCE_CHANGED".equals(sent.getAction())
                    && note.equals(sent.getStringExtra("tagLine"))) {
                found = sent;
            }
        }
        return found;
    }

    private static String tagline(ContactCardActivity card) {
        TextView view = (TextView) card.findViewById(R.id.contact_row_tagline);
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }
}
