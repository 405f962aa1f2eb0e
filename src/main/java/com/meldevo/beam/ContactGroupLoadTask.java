/*
 * Timer task that removes one contact from the activity's group, matched by group.type and the
 * contact's contactId. It then reloads the member list by running a ContactListLoadTask directly
 * on the same thread, so the reload sees the removal.
 */
package com.meldevo.beam;

import java.util.TimerTask;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;

class ContactGroupLoadTask extends TimerTask {
    private final ContactGroupCardActivity activity;
    private final Contact contact;

    public ContactGroupLoadTask(ContactGroupCardActivity activity, Contact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        activity.reloadGroupAsync();
        ContactHelper.removeContactFromGroup(activity.getContentResolver(), activity.group.type, contact.contactId);
        new ContactListLoadTask(activity).run();
    }
}
