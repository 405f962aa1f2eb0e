package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * When run, passes the fragment's activity and the fragment itself to syncContacts.
 */
class ContactsSyncTask extends SafeRunnable
{
    final ContactsFragment owner;

    ContactsSyncTask(ContactsFragment contactsfragment)
    {
        super();
        owner = contactsfragment;
    }

    @Override
    public void doRun()
    {
        TimeFormatter.syncContacts(owner.getActivity(), this.owner);
    }
}
