/*
 * Collects statistic entries passed to report() and uploads them as one concatenated string
 * through a native call. Signing in starts a timer that commits right away and then every minute.
 * Signing out cancels the timer and commits once more, and terminate() takes that same sign-out
 * path before changing the service state. report() and sendToServer() lock the same instance, so
 * an entry added during an upload waits until that batch is sent or kept.
 */
package com.meldevo.oblafen.statistics;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;

import oblafen.diagnostics.DiagnosticReporter;

public class StatisticsServiceImpl extends InternalService
                               implements DiagnosticReporter
{
    /**
     * 6 * 10 * 1000 = 60000 milliseconds, so there is one commit per minute while signed in.
     */
    private static final long TIMER_PERIOD = 6 * 10 * 1000;

    private long peer;
    private java.util.Timer timer = null;
    private final LinkedList entries;

    // Native methods
    private native void create(Object clientImpl);
    private synchronized native void free();
    private static native void initIDs();
    private native boolean nativeUploadStatsString(String stats);


    static {
        // Runs once when the class loads, before any instance can reach the native methods.
        initIDs();
    }

    public StatisticsServiceImpl(OblafenClientImpl clientImpl) {
        super(clientImpl);
        this.create(clientImpl);
        entries = new LinkedList();
        setServiceState(4);
    }

	/**
	 * Releases the native side set up by create() in the constructor when the object is collected.
	 */
	protected void finalize() {
        this.free();
    }

    public void onProvisioned() {
    }

    public void onSignIn() {
        startMyTimerTask();
    }

    public void onSignOut() {
        stopMyTimerTask();
        commit();
    }

	public void terminate() {
        onSignOut();
        setServiceState(0);
	}

	public String getName() {
		return "statistics";
	}

    public void report(int type, String s) {
        GlobalStat gs = new GlobalStat(type, s);
        synchronized (this) {
            entries.add(gs);
        }
    }

    public void commit()
    {
        sendToServer();
    }

    private void startMyTimerTask() {

        timer = new java.util.Timer();
        // A zero initial delay makes the first commit run at once on the timer thread.
        timer.schedule(new java.util.TimerTask() {
                public void run() {
                    commit();
                }
        }, 0, TIMER_PERIOD);
    }

    private void stopMyTimerTask() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    synchronized final void sendToServer() {
        // An empty queue skips the native call entirely.
        if (entries.size() == 0)
            return;

        boolean ok;
        String full = "";
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            GlobalStat stat = (GlobalStat) iterator.next();
            full += stat.toString();

        }
        ok = nativeUploadStatsString(full);
        // Entries are cleared only after a successful upload, so a failed batch is resent whole,
        // along with newer entries, on the next commit.
        if (ok)
            entries.clear();
    }

}
