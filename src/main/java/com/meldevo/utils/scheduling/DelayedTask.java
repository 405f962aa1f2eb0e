/*
 * A timer task that, when fired, passes its Runnable to the running ThreadManager's chosen queue
 * instead of running the Runnable itself.
 */
package com.meldevo.utils.scheduling;

import java.util.TimerTask;

class DelayedTask extends TimerTask
{
    private final Runnable task;
    private final int queue;

    DelayedTask(Runnable task, int queue)
    {
        this.task = task;
        this.queue = queue;
    }

    @Override
    public void run()
    {
        try {
            // The instance is null after shutdown, so a late firing drops the task.
            if(ThreadManager.instance != null)
                ThreadManager.instance.enqueue(task, queue);
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }
}
