/*
 * When run, logs that a presence update for the user arrived and redraws the owner fragment's own
 * profile through refreshMyProfile(true).
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SelfPresenceNotifyTask extends SafeRunnable
{
    final ContactsFragment owner;

SelfPresenceNotifyTask(ContactsFragment contactsfragment)
{
    super();
    owner = contactsfragment;
}

@Override
public void doRun()
{
    Log.logDebug("ContactsActivity: presence update received for myself");
    owner.refreshMyProfile(true);
}
}
