/*
 * When run, puts one string into the owner fragment's taskQueue. If put is interrupted, the stack
 * trace is printed and the item is not queued.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class QueueEnqueueTask extends SafeRunnable
{
final String item;
final ContactsFragment owner;

QueueEnqueueTask(ContactsFragment owner, String item)
{
    super();
    this.owner = owner;
    this.item = item;
}

@Override
public void doRun()
{
    try
    {
        owner.taskQueue.put(item);
    }
    catch (InterruptedException e)
    {
        e.printStackTrace();
    }
}
}
