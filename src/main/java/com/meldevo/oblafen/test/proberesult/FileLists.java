/*
 * Keeps one shared registry that maps a test UUID to its own map of File records, keyed by message
 * id and stamped with the test case calendar time. addList must run for a UUID before addToList or
 * removeOfList, since both use the inner map directly. clearList drops every UUID at once.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class FileLists {
    
    /**
     * Built when the class loads, so every caller shares one outer map.
     */
    public static final FileLists instance = new FileLists();
    
    @SuppressWarnings("rawtypes")
    private HashMap fileList;
    
    @SuppressWarnings("rawtypes")
    private FileLists() {
        fileList = new HashMap();
    }
    
    public static FileLists getInstance() { 
        return instance;        
    }
    
    @SuppressWarnings("unchecked")
    public void addList(UUID id) {
        @SuppressWarnings("rawtypes")
        HashMap fileHash = new HashMap();
        fileList.put(id, fileHash);
        Log.log("FileLists: addList: new File list associated with key: " + id.toString());

    }
    
    @SuppressWarnings("unchecked")
    public void addToList(UUID id, String msgId) {
        // If addList was never called for this id, or clearList ran since, get returns null and
        // the put below throws NullPointerException.
        HashMap<String, File> fileHash = (HashMap<String, File>) fileList.get(id);
        Date currentTime = TestCase.getInstance().getCalendar().getTime();
        Timestamp startTimestamp = new Timestamp(currentTime.getTime());
        File currentFile = new File(msgId, startTimestamp);
        // A repeated message id replaces the earlier record and its timestamp, so the logged size
        // does not grow.
        fileHash.put(currentFile.getMsgId(), currentFile);
        fileList.put(id, fileHash);
        Log.log("FileLists: addToList: key: " + id.toString() + " fileListSize: " + fileHash.size());

    }
    
    @SuppressWarnings("unchecked")
    public void removeOfList(UUID id, String messageID) {
        HashMap<String, File> fileHash = (HashMap<String, File>) fileList.get(id);
        // An unknown message id is a no-op, but an unknown UUID fails as in addToList.
        fileHash.remove(messageID);
        fileList.put(id, fileHash);
        Log.log("FileLists: removeOfList: key: " + id.toString() + " fileListSize: " + fileHash.size());

    }
    
    @SuppressWarnings("rawtypes")
    public void clearList() {
        // Assigns a new map instead of clearing, so a map returned earlier by getList keeps its
        // old entries.
        fileList = new HashMap();
        Log.log("FileLists: clearList");

    }
    
    @SuppressWarnings("rawtypes")
    public HashMap getList() {
        return fileList;
    }

}
