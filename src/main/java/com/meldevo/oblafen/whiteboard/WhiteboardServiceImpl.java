/*
 * Keeps the Java-side record of whiteboard sessions and listeners around native session creation.
 * createSession obtains a session from nativeCreateSession and stores it. An incoming session
 * handed to the private onIncomingWhiteboardingSession is stored the same way and then offered to
 * every registered listener. Both kinds live in existingSessions, where getSession finds them by
 * id until onSessionTerminated or terminate removes them. Every method that touches the two lists
 * is synchronized on the service, so registration, lookup and listener dispatch never interleave.
 */
package com.meldevo.oblafen.whiteboard;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

public class WhiteboardServiceImpl extends InternalService implements WhiteboardService
{
	private long peer;
    /**
     * Listeners in registration order; the contains check in addListener, which compares by
     * equals, keeps each one in the list at most once.
     */
    private final ArrayList listeners = new ArrayList(3);
	/**
	 * Holds sessions created here or received, and is what getSession searches; entries leave
	 * through onSessionTerminated or terminate.
	 */
	private final ArrayList existingSessions = new ArrayList(3);
    //--------------------------------------------------------------------------------------------
    public WhiteboardServiceImpl(OblafenClientImpl client)
    {
        super(client);
        // Field initialisers run right after super(client), so both lists already exist when
        // nativeInit is called.
        nativeInit(client);
        Log.logDebug("WhiteboardServiceImpl: <init>");
    }

	//--------------------------------------------------------------------------------------------
    public String getName()
    {
        return "whiteboard";
    }

    //--------------------------------------------------------------------------------------------
    public void onProvisioned()
    {
    }

    //--------------------------------------------------------------------------------------------
    public void onSignIn()
    {
    }

	//--------------------------------------------------------------------------------------------
    public void onSignOut()
    {
    }

	//--------------------------------------------------------------------------------------------
    public synchronized void terminate()
    {
        // Clears only the Java lists. Afterwards getSession returns null for every id, and an
        // incoming session reaches no listener until listeners are added again.
        listeners.clear();
		existingSessions.clear();
    }

	//--------------------------------------------------------------------------------------------
    public synchronized WhiteboardSession createSession(String to)
    {
        WhiteboardSession session = nativeCreateSession(to);
		// Stored so that getSession finds locally created sessions just like incoming ones.
		existingSessions.add(session);
        return session;
    }

	//--------------------------------------------------------------------------------------------
	public synchronized WhiteboardSession getSession(String sessionId)
	{
		// A null id returns null without a scan. Otherwise the first session whose getSessionId()
		// equals the id is returned, and a session with a null id never matches.
		if (sessionId != null)
			for (Iterator it = existingSessions.iterator(); it.hasNext();)
			{
				WhiteboardSession session = (WhiteboardSession) it.next();
				if (sessionId.equals(session.getSessionId()))
					return session;
			}
		return null;
	}

	//--------------------------------------------------------------------------------------------
	synchronized void onSessionTerminated(WhiteboardSession session)
	{
		// Removal is by equals; a session that is not listed leaves the list unchanged.
		existingSessions.remove(session);
	}

	//--------------------------------------------------------------------------------------------
    public synchronized void addListener(WhiteboardListener listener)
    {
        if (!listeners.contains(listener))
			listeners.add(listener);
    }

	//--------------------------------------------------------------------------------------------
    public synchronized void removeListener(WhiteboardListener listener)
    {
        listeners.remove(listener);
    }

	//--------------------------------------------------------------------------------------------
    private synchronized WhiteboardListener[] getListeners()
    {
		// Returns a copy, so a listener that adds or removes listeners during dispatch changes the
		// list but not the array being walked.
		return (WhiteboardListener[]) listeners.toArray(new WhiteboardListener[listeners.size()]);
    }

	//--------------------------------------------------------------------------------------------
    private synchronized void onIncomingWhiteboardingSession(WhiteboardSession session)
    {
    	try
		{
			// Stored before any listener runs, so a listener calling getSession with this
			// session's id already finds it.
			existingSessions.add(session);
    		Log.logDebug("WhiteboardServiceImpl: onIncomingWhiteboardingSession: from: ", session.getRemoteUri());
		    WhiteboardListener[] ls = getListeners();
		    for (int i = 0; i < ls.length; i++)
		    {
		    	// Each call has its own catch, so a throwing listener is printed and the rest
		    	// still get the session. All of them run under this service's lock, so other
		    	// threads calling its synchronized methods wait until dispatch ends.
		    	try
				{
		            ls[i].onWhiteboardSessionReceived(session);
				}
		    	catch (Throwable e)
				{
		    		e.printStackTrace();
				}
		    }
    	}
    	catch (Throwable e)
		{
    		// Catches failures outside the listener calls, such as one from getRemoteUri, so none
    		// propagate to the caller.
    		Log.logException(e, "WhiteboardServiceImpl: exception in onIncomingWhiteboardingSession");    	
		}
    }

    //--------------------------------------------------------------------------------------------
    private native void nativeInit(OblafenClientImpl client);
	//--------------------------------------------------------------------------------------------
	private native WhiteboardSession nativeCreateSession(String to);
}
