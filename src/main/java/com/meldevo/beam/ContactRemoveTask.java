/*
 * Timer task that deletes the contact group given by the ItemRecord's type through the content
 * resolver. It then has the current activity refresh the owner fragment on the UI thread. It uses
 * the fragment's activity, or the current one when the fragment is detached, and stops if neither
 * exists.
 */
package com.meldevo.beam;

import android.app.Activity;

import java.util.TimerTask;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.UIController;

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
        Activity activity = owner.getActivity();
        if (activity == null)
        {
            activity = UIController.getCurrentActivity();
        }
        if (activity == null)
        {
            return;
        }
        ContactHelper.deleteContactGroup(activity.getContentResolver(), contact.type);
        // The refresh is posted to whichever activity is current at that point, and is skipped if
        // there is none.
        Activity current = UIController.getCurrentActivity();
        if (current != null)
        {
            current.runOnUiThread(new ContactRemoveUiTask(this));
        }
    }
}
