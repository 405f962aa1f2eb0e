/*
 * Button handler for a dialog about one contact. For any button index, it cancels the dialog first
 * and then has the owner fragment delete the captured contact.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.Contact;

class DialogConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    final Contact contact;
    final ContactsFragment owner;

    DialogConfirmListener(ContactsFragment contactsfragment, Contact contact1)
    {
        owner = contactsfragment;
        contact = contact1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.cancel();
        owner.deleteContact(contact);
    }
}
