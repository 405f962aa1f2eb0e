package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/** The contact card of an RCS contact shows it, and its buttons start a chat, a call, a video call and a file share. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {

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
    public void theCardShowsTheContactAndStartsItsActions() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = 64 | 32 | 2048 | 36864 | 24576;
        // Bob's client takes no composed calls: a voice call starts at once.
        bob.featureTags = null;
        book.addContact("Bob Smith", "+33611111111");
        // The card asks the contact's capabilities; its buttons follow what they are.
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(HomeSupport.waitWithClock(running, () -> {
            View button = card.findViewById(R.id.video_call_btn);
            Object listener = button == null ? null : shadowOf(button).getOnClickListener();
            return listener instanceof ContactRowClickListener && ((ContactRowClickListener) listener).action.status == ContactStatus.online;
        }));
        android.widget.TextView name = (android.widget.TextView) card.findViewById(R.id.contact_row_name);
        assertEquals("Bob Smith", name.getText().toString());
        // the action's word is drawn in a colour other than the card's white
        assertTrue(((android.widget.TextView) card.findViewById(R.id.video_call_btn_text)).getCurrentTextColor() != 0xFFFFFFFF);

        card.findViewById(R.id.chat_btn).performClick();
        assertStarted(ChatActivity.class);
        card.findViewById(R.id.voice_call_btn).performClick();
        assertStarted(DialerInCallActivity.class);
        card.findViewById(R.id.video_call_btn).performClick();
        assertStarted(VideoCallActivity.class);
        card.findViewById(R.id.ft_btn).performClick();
        assertTrue(running.waitFor(() -> card.getCurrentFragment() instanceof FileTransferLiftFragment));

        android.view.ViewGroup options = (android.view.ViewGroup) card.findViewById(R.id.contact_option_area);
        View callRow = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            Object tag = options.getChildAt(i).getTag();
            if (tag instanceof ContactRowClickListener
                    && ((ContactRowClickListener) tag).action.type == ContactActionType.ACTION_CALL_CS) {
                callRow = options.getChildAt(i);
            }
        }
        assertNotNull("no call row", callRow);
        callRow.findViewById(R.id.container_area).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(call);
        assertTrue(call.toString(), call.getDataString() != null && call.getDataString().contains("611111111"));
    }

    /** The card's share button shares the contact's presence: the contact then watches the user's. */
    @Test
    public void theShareButtonSharesPresence() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        // Bob's client announces chat and presence (128)
        bob.caps = 64 | 128;
        book.addContact("Bob Smith", "+33611111111");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(HomeSupport.waitWithClock(running, () -> card.findViewById(R.id.contact_card_share_presence_btn).getVisibility() == View.VISIBLE));

        card.findViewById(R.id.contact_card_share_presence_btn).performClick();
        SendPresenceInvitationActivity popup = HomeSupport.next(running, SendPresenceInvitationActivity.class);
        popup.findViewById(R.id.share_presence_send_btn).performClick();
        assertTrue("the popup did not close", running.waitFor(() -> popup.isFinishing(), 15000));
        assertTrue(bob.watching);

        // The same button withdraws it.
        card.findViewById(R.id.contact_card_share_presence_btn).performClick();
        SendPresenceInvitationActivity again = HomeSupport.next(running, SendPresenceInvitationActivity.class);
        again.findViewById(R.id.share_presence_send_btn).performClick();
        assertTrue("the popup did not close", running.waitFor(() -> again.isFinishing(), 15000));
        assertFalse(bob.watching);
    }

    /** The card of a contact without the app offers, beside the app's icon, to invite them. */
    @Test
    public void theCardOfAContactWithoutTheAppShowsTheInvitation() throws Exception {
        new AddressBookSupport().addContact("Carol White", "+33622222222");
        android.view.ViewGroup invitation = (android.view.ViewGroup) new HomeSupport(running).contactCard().findViewById(R.id.contact_invitation_area);
        assertTrue(HomeSupport.waitWithClock(running, () -> invitation.getChildCount() == 1));
        android.widget.TextView text = (android.widget.TextView) invitation.findViewById(R.id.sub_title);
        assertEquals("Invite Carol White", text.getText().toString());
        // the text is drawn once its fade-in has run
        assertTrue(HomeSupport.waitWithClock(running, () -> text.getAnimation() == null));
    }

    /** A card asked for a contact the address book no longer has closes at once. */
    @Test
    public void theCardOfARemovedContactCloses() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        long id = book.contactIdOf(book.addContact("Bob Smith", "+33611111111"));
        String uid = ContactHelper.getContactById(book.resolver, id).uid;
        book.resolver.delete(android.content.ContentUris.withAppendedId(
                android.provider.ContactsContract.Contacts.CONTENT_URI, id), null, null);

        // (Android resumes no activity that finished while starting)
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                ContactCardActivity.createIntent(RuntimeEnvironment.getApplication(), uid)).create().start().get();
        assertTrue(card.isFinishing());
    }


    /** The screen the app opened last (other screens it opened on the way are passed by). */
    private void assertStarted(Class<?> screen) throws Exception {
        running.waitFor(() -> false, 300);
        java.util.List<String> seen = new java.util.ArrayList<String>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        assertTrue(seen.toString(), seen.contains(screen.getName()));
    }
}
