/*
 * Describes one action offered on a contact card: its type, the URIs it targets, a label, and a
 * status that decides how a click on it is handled.
 */
package com.meldevo.beam;

import java.util.ArrayList;

public class ContactAction {
    public String label;
    final ContactCardFragment fragment;
    /**
     * The three-argument constructor leaves this at online.
     */
    public ContactStatus status = ContactStatus.online;
    public ArrayList uris;
    public ContactActionType type;

    public ContactAction(ContactCardFragment fragment, ArrayList uris, ContactActionType type, ContactStatus status) {
        this.fragment = fragment;
        this.uris = uris;
        this.type = type;
        this.status = status;
    }

    public ContactAction(ContactCardFragment fragment, ArrayList uris, ContactActionType type) {
        this.fragment = fragment;
        this.uris = uris;
        this.type = type;
    }
}
