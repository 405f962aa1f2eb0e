package com.oblafen.service;

import oblafen.presence.ContactManagementListener;

/**
 * Contact-management events are accepted, but none of them is turned into a broadcast.
 */
class ContactEventHandler implements ContactManagementListener {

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
