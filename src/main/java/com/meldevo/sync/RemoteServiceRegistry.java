/*
 * Maps each remote uri string to a list of mime strings for one contact and raw contact.
 * addService creates the list on first use and never stores the same mime twice. removeService
 * drops a mime but keeps the uri key even once its list is empty. Because of that, getUris can
 * list uris for which containsUri returns false, and getMimeTypes hands out the live list.
 */
package com.meldevo.sync;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RemoteServiceRegistry
{
    public long contactId;
    public long rawContactId;
    private final HashMap services;

    public RemoteServiceRegistry() {
        // 3 is only the initial capacity; the map grows as needed.
        this.services = new HashMap(3);
    }

    public void addService(String uri, String mime) {
        List mimes = (List)this.services.get(uri);
        if (mimes == null) {
            mimes = new ArrayList();
        }
        Log.logDebug("BeamOldDataEntry: addService contactId: ", contactId, " rawContact id: " , rawContactId, " remoteUri ", uri, "new mime: ", mime);
        if (!mimes.contains(mime)) {
            mimes.add(mime);
        }
        // The put matters only for a newly created list; for an existing one it stores the same
        // list again.
        this.services.put(uri, mimes);

    }

    /**
     * An unknown uri or an absent mime is ignored, and the uri key stays even when its list
     * becomes empty.
     */
    public void removeService(String uri, String mime) {
        Log.logDebug("BeamOldDataEntry: removeService contactId: ", contactId, " rawContact id: " , rawContactId, " remoteUri ", uri, "new mime: ", mime);
        if (this.services.containsKey(uri)) {
            List mimes = (List)this.services.get(uri);
            mimes.remove(mime);
        }
    }

    /**
     * This is a live view of the keys. It still lists uris whose mime list is empty, so check
     * containsUri.
     */
    public Set getUris() {
        return this.services.keySet();
    }

    /**
     * True only for a non-empty list, so a uri whose mimes were all removed gives false.
     */
    public boolean containsUri(String remoteUri) {
        Log.logDebug("BeamOldDataEntry: hasMoreService  remoteUri remoteUri: ", contactId, " rawContact id: " , rawContactId, " remoteUri ", remoteUri);
        List mimes = (List)this.services.get(remoteUri);
        boolean hasMore = false;
        if (mimes != null && mimes.size() > 0) {
            hasMore = true;
        }
        Log.logDebug("BeamOldDataEntry:  hasMoreService remoteUri: ", remoteUri, " has more: ", hasMore);
        return hasMore;
    }

    /**
     * The uri must be present, since the list is iterated without a null check; callers can check
     * containsUri first. Returns the live list.
     */
    public List getMimeTypes(String remoteUri) {
        Log.logDebug("BeamOldDataEntry:  getServicesListremoteUri remoteUri: ", contactId, " rawContact id: " , rawContactId, " remoteUri ", remoteUri);
        List mimes = (List)this.services.get(remoteUri);

        Iterator serviceIterator = mimes.iterator();
        while (serviceIterator.hasNext()) {
            String service = (String) serviceIterator.next();
            Log.logDebug("BeamOldDataEntry:  getServicesListremoteUri reminingServices: ", service);
        }

        return mimes;
    }

    /**
     * remoteUri must be non-null, because its length is read for logging before any lookup.
     */
    public boolean containsService(String remoteUri, String service) {
        List mimes = (List)this.services.get(remoteUri);
        Log.logDebug("BeamOldDataEntry: hasService: contactId", contactId, " rawContact id: " , rawContactId, " remoteUri ", remoteUri, " check mime: ", service, " remoteUri length: ", remoteUri.length());
        if (mimes == null) {
            Log.logDebug("BeamOldDataEntry: hasService: services == null");
            Iterator keyIterator = services.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Log.logDebug("BeamOldDataEntry: current keys: ", key, " key length : ", key.length());
            }
            Log.logDebug("BeamOldDataEntry: hasService: services == null end");
            return false;
        } else {
            Log.logDebug("BeamOldDataEntry: hasService: has service=", mimes.contains(service));
            // A present uri with an empty list gives false, the same result as an absent uri.
            return mimes.contains(service);
        }
    }
}
