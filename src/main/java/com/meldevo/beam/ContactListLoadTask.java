/*
 * Background load of the current group's members into group.items, fetched by group.type. It
 * derives activity.contacts from those members, then hands the group to a ContactAdapterUpdater on
 * the UI thread. activity.contacts ends up holding Uri objects, at most one per contact, and
 * contacts with no qualifying URI are dropped.
 */
package com.meldevo.beam;

import android.content.ContentResolver;
import android.util.DisplayMetrics;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;

import java.util.ArrayList;
import java.util.TimerTask;

import oblafen.Uri;

class ContactListLoadTask extends TimerTask {
    final ContactGroupCardActivity activity;

    public ContactListLoadTask(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final ItemRecord group = activity.group;

        activity.reloadGroupAsync();

        final DisplayMetrics metrics = new DisplayMetrics();
        group.items = ContactHelper.getGroupMembers(activity.getContentResolver(), group.type);
        // Must come after the fetch, because the filter walks the group.items just assigned.
        activity.contacts = filterRcsContacts(group.items);

        activity.runOnUiThread(new ContactAdapterUpdater(this, group, metrics));
    }

    // Collects, per contact, the first URI having service capability 64 or 2048
    private ArrayList filterRcsContacts(ArrayList list) {
        ArrayList newList = new ArrayList();
        ContentResolver resolver = activity.getContentResolver();

        for (Object obj : list) {
            Contact contact = (Contact) obj;
            ArrayList uris = ContactHelper.getUrisForContact(resolver, contact);

            for (Object uriObj : uris) {
                Uri uri = (Uri) uriObj;
                ContactHelper.loadServiceCaps(uri);

                // Example: URIs A (no caps), B (cap 64) and C (cap 2048) yield only B, because the
                // break stops at the first match.
                if (!uri.hasServiceCap(64) && !uri.hasServiceCap(2048)) {
                    continue;
                }

                newList.add(uri);
                break;
            }
        }

        return newList;
    }
}
