package oblafen.service;

import oblafen.OblafenSession;

/**
 * The converged address book service: it keeps the network address book and the phone's
 * contacts in step. notifyAddressBookChanged tells it the phone's contacts changed.
 */
public interface Bubble extends OblafenSession
{
    void notifyAddressBookChanged();
}
