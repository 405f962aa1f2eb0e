/*
 * Receives contact-polling, avatar and address-book-sync callbacks from the oblafen client but
 * reacts to none of them; each body is empty and bridge is only stored.
 */
package com.oblafen.service;

import oblafen.contacts.ContactsListener;

class ContactEventHandler implements ContactsListener {

    final IntentNotificationHandler bridge;

    ContactEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onPollingContactsStatusChanged(int status) {

    }

    @Override
    public void onAvatarUpdated(String uri)	{

    }

    @Override
    public void onPerformAddressBookSync() {

    }
}
