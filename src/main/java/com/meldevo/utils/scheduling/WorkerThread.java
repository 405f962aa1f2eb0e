/*
 * One pool thread: start runs this object on a new Thread, and doRun repeatedly takes a task from
 * the manager under this worker's index and runs it, until takeTask returns null at shutdown.
 */
package com.meldevo.utils.scheduling;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class WorkerThread extends SafeRunnable
{
    private final int index;
    private Thread thread = null;
    private final ThreadManager manager;
    
    public WorkerThread(int index, ThreadManager m)
    {
        this.index = index;
        this.manager = m;
    }
    
    public void start()
    {
        thread = new Thread(this);
        thread.start();
    }
    
    @Override
    public void doRun()
    {
        for(;;)
        {
            // Passing index lets the manager release this worker's IM ownership.
            Runnable task = manager.takeTask(index);
            
            // null means the manager is shutting down
            if(task == null)
                break;

            try
            {
                Log.logDebug("WorkerThread: start: " + task.getClass().getName() + " in thread ", index);
                task.run();
                Log.logDebug("WorkerThread: end: " + task.getClass().getName() + " in thread ", index);
            }
            catch(Throwable t)
            {
                // Catching Throwable keeps a failing task from ending the thread, so the pool does
                // not shrink; the error is only logged.
                Log.logException(t, "WorkerThread: While executing task ", task.getClass().getName(), " in thread " + index );
            }
        }
        
        Log.logDebug("WorkerThread: thread terminated");
    }
}
