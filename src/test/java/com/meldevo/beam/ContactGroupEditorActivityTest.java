package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactGroupPickerBuilder;
import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * A group is created with a member picked in the group editor, then renamed on its group card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupEditorActivityTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
        ImsEngine.reset();
    }

    @Test
    public void aGroupIsCreatedGetsAMemberAndIsRenamed() throws Exception {
        ((BeamApp) RuntimeEnvironment.getApplication()).init();
        AddressBookSupport book = new AddressBookSupport();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        ImsEngine.network();
        AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
        NetworkConfig config = NetworkConfigLoader.getConfigAt(settings, 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        OblafenController.getInstance().getListener().addRegistrationListener(states);
        OblafenController.getInstance().signIn(config, ClientRig.ALICE, "alice", "secret");
        assertTrue("not signed in", states.signedIn.await(10, TimeUnit.SECONDS));
        long bobId = book.contactIdOf(book.addContact("Bob Smith", "+15550002"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactGroupEditorActivity.class)
                .putExtra("EXTRA_CONTACT_PICKER_BUILDER", new ContactGroupPickerBuilder());
        final ContactGroupEditorActivity editor =
                Robolectric.buildActivity(ContactGroupEditorActivity.class, intent).setup().get();
        // The contacts load on a worker thread; the list adapter follows on the UI thread.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.adapter != null && editor.adapter.getCount() == 1;
            }
        });
        ((EditText) editor.findViewById(R.id.group_name)).setText("Friends");
        shadowOf(editor.getListView()).performItemClick(0);
        editor.findViewById(R.id.bottom_bar_start_button).performClick();
        final AddressBookSupport addressBook = book;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing()
                        && ContactHelper.getContactsInGroupByTitle(addressBook.resolver, "Friends").size() == 1;
            }
        });

        ItemRecord group = ContactHelper.getContactGroupByTitle(book.resolver, "Friends");
        assertNotNull(group);
        List<Contact> members = ContactHelper.getContactsInGroupByTitle(book.resolver, "Friends");
        assertEquals(1, members.size());
        assertEquals(bobId, members.get(0).contactId);

        Intent card = new Intent(RuntimeEnvironment.getApplication(), ContactGroupCardActivity.class)
                .putExtra("EXTRA_CONTACT_GROUP_ID", group.type);
        ContactGroupCardActivity groupCard =
                Robolectric.buildActivity(ContactGroupCardActivity.class, card).setup().get();
        EditText title = (EditText) groupCard.findViewById(R.id.contact_group_card_topbar_txt);
        title.setText("Family");
        groupCard.onEditorAction(title, EditorInfo.IME_NULL, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ContactHelper.getContactGroupByTitle(addressBook.resolver, "Family") != null;
            }
        });
        assertEquals(1, ContactHelper.getContactsInGroupByTitle(book.resolver, "Family").size());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
