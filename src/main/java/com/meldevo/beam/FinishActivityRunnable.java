/*
 * Task that calls finish on the stored alias chat activity when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishActivityRunnable extends SafeRunnable
{
    final ChatActivityForAlias activity;


    FinishActivityRunnable(ChatActivityForAlias chatActivityForAlias)
    {
        activity = chatActivityForAlias;
    }


    @Override
    public void doRun()
    {
        activity.finish();
    }
}
