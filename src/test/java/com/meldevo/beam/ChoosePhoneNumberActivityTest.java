package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import oblafen.Uri;

/**
 * A phone number of a contact is chosen from the list the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhoneNumberActivityTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
    }

    @Test
    public void aNumberIsChosen() {
        AddressBookSupport book = new AddressBookSupport();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        long contactId = book.contactIdOf(book.addContact("Bob Smith", "+15550002", "+15550099"));
        Contact bob = ContactHelper.getContactById(book.resolver, contactId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePhoneNumberActivity.class)
                .putExtra(ChoosePhoneNumberActivity.EXTRA_REMOTE_UID, bob.uid)
                .putExtra(ChoosePhoneNumberActivity.EXTRA_TITLE, "Call");
        ActivityController<ChoosePhoneNumberActivity> controller =
                Robolectric.buildActivity(ChoosePhoneNumberActivity.class, intent).setup();
        ChoosePhoneNumberActivity screen = controller.get();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());

        Uri second = (Uri) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri chosen = shadow.getResultIntent().getParcelableExtra(ChoosePhoneNumberActivity.EXTRA_SELECT_URI);
        assertEquals(second.getUri(), chosen.getUri());
        assertTrue(screen.isFinishing());
    }
}
