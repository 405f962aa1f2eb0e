/*
 * Loads one contact's avatar off the UI thread, then shows it in a list row. The constructor
 * captures the row holder, contact and buddy. doInBackground fetches the avatar through
 * UIController on a worker thread. onPostExecute then applies the result on the UI thread, where a
 * missing avatar falls back to the default profile icon.
 */
package com.meldevo.beam;

import android.os.AsyncTask;

import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UIController;

import oblafen.buddylist.Buddy;

class AvatarLoadTask extends AsyncTask
{
    Contact contact;
    Buddy buddy;
    RowHolder holder;

    final ContactsFragment owner;

    @Override
    protected Object doInBackground(Object aobj[])
    {
       return loadAvatar(aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        applyAvatar((AvatarWrapper)obj);
    }

    public AvatarLoadTask(ContactsFragment contactsfragment, RowHolder rowholder, Contact contact, Buddy buddy)
    {
        super();
        owner = contactsfragment;
        this.contact = contact;
        holder = rowholder;
        this.buddy = buddy;
    }

    protected AvatarWrapper loadAvatar(Object aobj[])
    {
        return UIController.getAvatarWrapper(contact, buddy, 0);
    }

    protected void applyAvatar(AvatarWrapper avatar)
    {
        // A wrapper that has no bitmap is treated the same as no wrapper at all.
        if(avatar != null && avatar.bitmap != null ) {
            holder.avatar.setImageBitmap(avatar.bitmap);
        } else {
            holder.avatar.setImageResource(R.drawable.contacts_icon_profile_black);
        }
    }
}
