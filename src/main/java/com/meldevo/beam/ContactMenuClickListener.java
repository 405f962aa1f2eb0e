/*
 * Handles a choice from a dialog list: index 0 has the owner fragment add a contact, and index 1
 * opens the group editor on the current activity. Any other index does nothing.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

class ContactMenuClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final ContactsFragment owner;

    ContactMenuClickListener(ContactsFragment contactsfragment)
    {
        owner = contactsfragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        switch (which)
        {
        case 0:
            owner.addContact();
            return;

        case 1:
            ContactGroupEditorActivity.start(UIController.getCurrentActivity());
            return;
        }
    }
}
