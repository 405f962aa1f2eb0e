package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/**
 * A contact's capabilities change on the network while one of its screens is in front: the app
 * asks again (as its contact list does) and the screen in front shows the change.
 */
@RunWith(RobolectricTestRunner.class)
public class CapsUpdateTest {

    /** Capability bits: IM session, file transfer, RCS client; video call. */
    private static final int CHAT = 64 | 32 | 2048;
    private static final int VIDEO = 24576;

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
    public void theScreenInFrontShowsTheContactsNewCapabilities() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = CHAT;
        Contact contact = ContactHelper.getContactById(book.resolver,
                book.contactIdOf(book.addContact("Bob Smith", "+33611111111")));
        ContactHelper.discoverCapabilities(book.resolver, contact);
        assertTrue(running.waitFor(() -> ContactHelper.getUrisForContact(book.resolver, contact).get(0).serviceCaps == CHAT));

        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                ContactCardActivity.createIntent(RuntimeEnvironment.getApplication(), contact.uid)).setup().get();
        running.waitFor(() -> videoStatus(card) == ContactStatus.disabled);
        assertEquals(ContactStatus.disabled, videoStatus(card));

        bob.caps = CHAT | VIDEO;
        ContactHelper.refreshServiceCaps(new Uri(bob.uri));
        assertTrue(ChatTestSupport.waitFor(running, () -> videoStatus(card) == ContactStatus.online));

        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_video_call_button).getVisibility());

        bob.caps = CHAT;
        ContactHelper.refreshServiceCaps(new Uri(bob.uri));
        assertTrue(ChatTestSupport.waitFor(running,
                () -> chat.findViewById(R.id.chat_video_call_button).getVisibility() == View.GONE));
    }

    /** The state of the card's video call button, as its click would act on it. */
    private static ContactStatus videoStatus(ContactCardActivity card) {
        View button = card.findViewById(R.id.video_call_btn);
        View.OnClickListener listener = button == null ? null : shadowOf(button).getOnClickListener();
        return listener instanceof ContactRowClickListener ? ((ContactRowClickListener) listener).action.status : null;
    }
}
