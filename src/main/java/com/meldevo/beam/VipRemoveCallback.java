/*
 * Handles the remove-VIP confirmation. On the positive button it records the URI in the fragment's
 * removedUris, removes presence sharing for the contact and deletes the row from the adapter. The
 * negative button does nothing.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.OblafenController;

import java.util.ArrayList;

class VipRemoveCallback implements BeamDialog.MessageCallBack {
    final VipContact item;
    final VipContactsFragment fragment;

    VipRemoveCallback(VipContactsFragment fragment, VipContact item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onPositive() {
        try {
            if (fragment.removedUris == null) {
                // Created on the first removal with room for three; onResume clears it.
                fragment.removedUris = new ArrayList(3);
            }
            // Recorded before the service call, so the URI stays recorded even if removePresence
            // throws.
            fragment.removedUris.add(item.uri);
            OblafenController.getInstance().getContactService().removePresence(item.contact.uid, item.uri);
            fragment.adapter.remove(item);
            fragment.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNegative() {
    }
}
