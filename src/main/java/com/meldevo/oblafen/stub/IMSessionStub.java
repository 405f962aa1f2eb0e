/*
 * Stands in for a message session that holds no conversation. state stays 0, participants are
 * never added, and sending, accepting and terminating do nothing. The session id is null until
 * setService stamps it with the current time in milliseconds.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oblafen.Uri;
import oblafen.im.InstantMessageSession;

// <debug>
public class IMSessionStub
        implements InstantMessageSession {

    private final int state;
    private final ArrayList participantUris;
    private final List isComposingList;
    private String sessionId;

    public IMSessionStub() {
        state = 0;
        participantUris = new ArrayList(5);
        isComposingList = new ArrayList(1);
    }

    /**
     * Does nothing, so getParticipants stays empty and isGroupChat returns false even after
     * startGroupIMSession passes URIs here.
     */
    public void addParticipant(String participantUri) {
    }

    public List getParticipants() {
        return participantUris;
    }

    public String getRemoteDisplayName() {
        return null;
    }

    public String getRemoteUri() {
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getState() {
        return state;
    }

    public List getWhoIsComposing() {
        return isComposingList;
    }

    public boolean isGroupChat() {
        return participantUris != null && participantUris.size() > 1;
    }

    public void notifyIsComposing(boolean on) {
    }

    void setService(InstantMessagingServiceStub service) {
        // The service argument is ignored. Two sessions set within the same millisecond get the
        // same id.
        sessionId = String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    public void sendMessage(String msg) {
    }

    public void terminate() {
    }

    public Uri getInitiatorUri() {
        // Built from the remote URI and display name, both of which are null here.
        return new Uri(getRemoteUri(), getRemoteDisplayName());
    }

    public void initGroupChat() {
    }

    public void accept() {
    }

    public String getSubject() {
        return null;
    }

    public boolean isIncoming() {
        return false;
    }

    public String getContributionId() {
        return null;
    }

    public boolean isMostRecent() {
        return true;
    }
}
// </debug>
