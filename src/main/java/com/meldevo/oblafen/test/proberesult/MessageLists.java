/*
 * Tracks sent messages per test: a shared outer map goes from a test UUID to an inner map of
 * Message records keyed by send id. Each record holds the conversation id, the sender and the test
 * case calendar time at insertion. addList has to create the inner map for a UUID before addToList
 * or removeOfList touch it. clearList starts over for all tests.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class MessageLists {    

    /**
     * Initialised at class load, and getInstance returns the same object on every call.
     */
    public static MessageLists instance = new MessageLists();
    
    @SuppressWarnings("rawtypes")
    private HashMap messagesHash;
    
    @SuppressWarnings("rawtypes")
    private MessageLists() {
        messagesHash = new HashMap();
    }
    
    public static MessageLists getInstance() { 
        return instance;        
    }

    @SuppressWarnings("unchecked")
    public void addList(UUID id) {
        @SuppressWarnings("rawtypes")
        HashMap messageHash = new HashMap();
        messagesHash.put(id, messageHash);
        Log.log("MessageLists: addList: new Message Hash associated with key: " + id.toString());
    }
    
    @SuppressWarnings("unchecked")
    public void addToList(UUID id, String messageSendID, String conversationID, String from) {
        // Returns null for a UUID with no addList call, which makes the put below throw
        // NullPointerException.
        HashMap<String, Message> messageHash = (HashMap<String, Message>) messagesHash.get(id);
        Date currentTime = TestCase.getInstance().getCalendar().getTime();
        Timestamp startTimestamp = new Timestamp(currentTime.getTime());
        Message currentMessage = new Message(messageSendID, conversationID, startTimestamp, from);
        // Keyed by messageSendID, so sending the same id twice keeps only the newer timestamp.
        messageHash.put(messageSendID, currentMessage);
        messagesHash.put(id, messageHash);
        Log.log("MessageLists: addToList: key: " + id.toString() + " messageListSize: " + messageHash.size());
    }
    
    @SuppressWarnings("unchecked")
    public void removeOfList(UUID id, String messageID) {
        HashMap<String, Message> messageHash = (HashMap<String, Message>) messagesHash.get(id);
        // Removing an id that is absent leaves the inner map and its size unchanged.
        messageHash.remove(messageID);
        messagesHash.put(id, messageHash);
        Log.log("MessageLists: removeOfList: key: " + id.toString() + " messageListSize: " + messageHash.size());
    }
    
    @SuppressWarnings("rawtypes")
    public void clearList() {
        // A fresh map is assigned, so references obtained from getList before this call still see
        // the old data.
        messagesHash = new HashMap();
        Log.log("MessageLists: clearList");
    }
    
    @SuppressWarnings("rawtypes")
    public HashMap getList() {
        return messagesHash;
    }
}
