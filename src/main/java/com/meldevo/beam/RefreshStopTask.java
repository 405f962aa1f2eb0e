/*
 * When run, refreshes the whole owner fragment by calling refreshAll with false.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshStopTask extends SafeRunnable
{
    final ContactsFragment owner;

RefreshStopTask(ContactsFragment owner)
{
    super();
    this.owner = owner;
}

@Override
public void doRun()
{
    owner.refreshAll(false);
}
}
