/*
 * Disables the whole ContactsFragment layout, passes whether the presence service is polling
 * contacts to updatePollingState, then restores the saved list state, in that order.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;
import com.meldevo.portal.controllers.OblafenController;

import oblafen.presence.PresenceService;

class ContactsPollingTask extends SafeRunnable {

    final ContactsFragment task;

    ContactsPollingTask(ContactsFragment fragment) {
        this.task = fragment;
   }

    @Override
    public void doRun() {
        task.enableAllLayout(false);
		PresenceService service = OblafenController.getInstance().getContactService();
		task.updatePollingState(service.isPollingContacts());
		task.restoreListState();
    }

}
