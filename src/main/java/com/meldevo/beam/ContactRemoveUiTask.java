/*
 * Runs on the UI thread after a group deletion and refreshes the whole originating fragment with
 * refreshAll(false).
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ContactRemoveUiTask extends SafeRunnable
{
    final ContactRemoveTask owner;

ContactRemoveUiTask(ContactRemoveTask contactremovetask)
{
    super();
    owner = contactremovetask;
}

@Override
public void doRun()
{
    owner.owner.refreshAll(false);
}
}
