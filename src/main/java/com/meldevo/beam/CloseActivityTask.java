/*
 * When run, finishes the activity held by the given AlertDismissListener.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CloseActivityTask extends SafeRunnable
{
    final AlertDismissListener owner;

CloseActivityTask(AlertDismissListener alertdismisslistener)
{
    super();
    owner = alertdismisslistener;
}

@Override
public void doRun()
{
    owner.activity.finish();
}
}
