package com.meldevo.beam;

import android.content.ContentResolver;

import java.util.TimerTask;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.UIController;

/**
 * Timer task: deletes the group of the record's type off the UI thread. Then it posts a refresh to
 * the UI thread.
 */
class ContactRemoveTask extends TimerTask
{
    private final ItemRecord contact;
    final ContactsFragment owner;

    public ContactRemoveTask(ContactsFragment contactsfragment, ItemRecord itemrecord)
    {
        owner = contactsfragment;
        contact = itemrecord;
    }

    @Override
    public void run()
    {
        ContentResolver contentresolver = owner.getActivity().getContentResolver();
        ContactHelper.deleteContactGroup(contentresolver, contact.type);
        // Posts to the current activity, which is not necessarily the fragment's own.
        UIController.getCurrentActivity().runOnUiThread(new ContactRemoveUiTask(this));
    }
}
