/*
 * Runs submitted Runnables on a fixed pool of five worker threads fed from two FIFO queues,
 * regular and IM, both guarded by the manager's monitor. Producers add work through enqueue,
 * directly or via execute, post and the delayed schedule methods; workers block in takeTask until
 * enqueue or shutdown calls notifyAll. IM tasks go first, but at most one runs at a time. The
 * single instance lives from initialize to shutdown.
 */
package com.meldevo.utils.scheduling;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.Vector;

public class ThreadManager
{
    // static member
    
    static ThreadManager instance;
    
    // members

    private final WorkerThread[] workers = new WorkerThread[5];
    private final Vector tasks = new Vector();
    private final Vector imTasks = new Vector();
    /**
     * Index of the worker running an IM task, or -1; it is cleared only when that worker calls
     * takeTask again after finishing the task.
     */
    private int imTaskOwner = -1;
    private boolean shutdown = false;
    
    // constructor
    
    private ThreadManager()
    {
        Log.logDebug("ThreadManager: ThreadManager <constructor> starting");
        
        for(int i=0; i < workers.length; i++)
        {
            workers[i] = new WorkerThread(i, this);
            workers[i].start();
        }
        
        Log.logDebug("ThreadManager: ThreadManager <constructor> ended");
    }
    
    /**
     * Consumes the next task in the queue
     * 
     * @return Runnable on success, null when thread is shutting down
     */
    public synchronized Runnable takeTask(int workerIndex)
    {
        // the worker that ran the last IM task is back,
        // so the next IM task may be taken by any worker
        
        if(workerIndex == imTaskOwner)
            imTaskOwner = -1;

        // A wake-up may bring no usable task, for example when another worker took it or an IM
        // task is still running, so each pass re-checks everything.
        for(;;)
        {
            if(shutdown)
                return null;
            
            // only one IM task runs at a time
            
            if(imTaskOwner == -1 && imTasks.size() != 0)
            {
                Runnable task = (Runnable)imTasks.firstElement();
                imTasks.removeElementAt(0);
                imTaskOwner = workerIndex;
                Log.logDebug("ThreadManager: IM Task consumed, count = " + imTasks.size());
                return task;
            }
            else if(tasks.size() == 0)
            {
                try
                {
                   wait();
                }
                catch (InterruptedException ie) {}
            }
            else
            {
                Runnable task = (Runnable)tasks.firstElement();
                tasks.removeElementAt(0);
                Log.logDebug("ThreadManager: Task consumed, count = " + tasks.size());
                return task;
            }
        }
    }
    
    public synchronized void enqueue(Runnable task, int where)
    {
        switch(where) {
        case 0: // regular queue
            tasks.addElement(task);
            Log.logDebug("ThreadManager: Task produced, count = " + tasks.size());
            break;
        case 1: // IM queue
            imTasks.addElement(task);
            Log.logDebug("ThreadManager: IM Task produced, count = " + imTasks.size());
            break;
        default:
            break;
        }

        // Wakes all workers even when where is neither 0 nor 1 and the task was dropped.
        notifyAll();
    }
    
    public static void execute(Runnable task)
    {
        // Requires initialize to have run and shutdown not to have cleared instance.
        instance.enqueue(task, 0);
    }
    
    public static void post(Runnable task, int where)
    {
        instance.enqueue(task, where);
    }
    
    public static boolean schedule2(Runnable task, int where, int delay)
    {
        boolean success = false;
        
        try
        {
            // The DelayedTask enqueues into queue where only when it fires, so true means
            // scheduling succeeded, not that the task ran; an Exception gives false.
            TaskScheduler.getInstance().schedule(new DelayedTask(task, where), delay);
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Same as schedule2.
     */
    public static boolean schedule(Runnable task, int where, int delay)
    {
        return schedule2(task, where, delay);
    }

    public static boolean isRunning()
    {
        return instance != null;
    }

    public static synchronized void initialize()
    {
        if (instance == null)
            instance = new ThreadManager();
    }

    public static void shutdown()
    {
        if (instance != null)
        {
            synchronized (instance)
            {
                instance.shutdown = true;
                instance.notifyAll();
                // Workers see shutdown and get null from takeTask, which ends their loops and
                // leaves any queued tasks unrun; a later initialize builds a new pool.
                instance = null;
            }
        }
    }
}
