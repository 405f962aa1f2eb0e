package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * When run, refreshes the fragment's own profile row and its presence mode.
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
        owner.refreshAll(false);
    }
}
