package com.meldevo.beam.views;

/**
 * The network discovery row of the contact card; it is not offered for a blocked contact.
 */
public class ContactCardEntryDiscovery {
    private boolean blocked;

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
