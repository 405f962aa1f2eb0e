/*
 * When run, asks the owner fragment to schedule its delayed search again, passing 1000L as the
 * delay.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DelayedRetryTask extends SafeRunnable
{
    final ContactsFragment owner;

    DelayedRetryTask(ContactsFragment contactsfragment)
    {
        super();
        owner = contactsfragment;
    }

    @Override
    public void doRun()
    {
        owner.scheduleDelayedSearch(1000L);
    }
}
