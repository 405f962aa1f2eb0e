/*
 * Passes changes in the telephony threads table on to registered listeners, with a rate limit in
 * between. register attaches one shared content observer to Telephony.Threads.CONTENT_URI and its
 * descendants. Each onChange only counts a request on a Tracker, which later calls back on its own
 * timer thread and notifies a snapshot of the weakly held listeners. Listeners sit in a static
 * list guarded by the class lock, so any thread may add or remove them, and a listener that has
 * been garbage collected is no longer called.
 */
package com.meldevo.tool;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Telephony;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SmartMmsDbObserver {
    private static SmartMmsDbObserver instance;
	
    /**
     * Built with a null Handler, so onChange is delivered without being posted to a Looper.
     */
    private final ContentObserver mContentObserver = new MyContentObserver(null);
	/**
	 * The Tracker starts its timer as soon as the singleton is constructed, which happens on the
	 * first register call.
	 */
	final Tracker mTracker = new Tracker(new Tracker.Callback() {
		
		@Override
		public void execute() {

			ArrayList<WeakReference> snapshot;
			// Copying under the class lock lets listeners add or remove themselves during
			// notification without disturbing this loop.
			synchronized (SmartMmsDbObserver.class) {
				snapshot = new ArrayList<WeakReference>((ArrayList<WeakReference>) mWeakReferences);
			}
			for (WeakReference reference : snapshot) {
	            Callback listener = (Callback) reference.get();
	            if (listener != null) {
	            	// Runs on the Tracker's timer thread, not the main thread.
	            	listener.onMmsDbChanged();
	            }
	 		}
			
		}
	});
	
	/**
	 * Holds WeakReference entries to Callback objects; cleared entries are skipped when notifying
	 * and are dropped only by removeListener(null), whose identity check matches a null referent.
	 */
	static ArrayList mWeakReferences = new ArrayList();
	
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver(Handler handler) {

			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			mTracker.newRequest();
		}
	}
	
	private SmartMmsDbObserver() {}

	public static void register(Context context) {
		
		// The singleton is created lazily and survives unregister, so a later register reuses the
		// same observer and Tracker.
		if (instance == null)
			instance = new SmartMmsDbObserver();
		try {
			// Passing true makes changes to any URI below the threads URI trigger onChange too;
			// any failure is printed and not reported to the caller.
			context.getContentResolver().registerContentObserver(Telephony.Threads.CONTENT_URI, true, instance.mContentObserver);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	public static void unregister(Context context) {
		
		if (instance == null)
			return;
		
        try {
        	context.getContentResolver().unregisterContentObserver(instance.mContentObserver);
        } catch (Throwable th) {
    		th.printStackTrace();
        }
	}

	public static void addLister(Callback listener) {
		synchronized (SmartMmsDbObserver.class) {
		// Compares by identity, so the same listener object is added only once.
		for (WeakReference reference : (ArrayList<WeakReference>) mWeakReferences) {
            Callback l = (Callback) reference.get();
            if (l == listener) {
            	return;
            }
		}
        mWeakReferences.add(new WeakReference(listener));
		}
	}

	

    public static void removeListener(Callback listener) {
        synchronized (SmartMmsDbObserver.class) {
        // Walking backwards keeps the indexes of entries not yet visited valid after a removal.
        for (int i = mWeakReferences.size() -1 ; i >= 0 ; i --) {
            WeakReference reference = (WeakReference) mWeakReferences.get(i);
            Callback l = (Callback) reference.get();
            if (l == listener) {
                mWeakReferences.remove(i);
            }
        }
        }
    }
	
	public interface Callback {
		
		public void onMmsDbChanged();
	}
	
}
