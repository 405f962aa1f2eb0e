/*
 * Caches item lists in ten slots indexed by type, each stamped with the time it was stored. Every
 * get first clears the entries that a later contacts database update has made stale, so a list is
 * served only if no update came after it was put. The class also holds a uid-to-URI map copied
 * from the contact service.
 */
package com.meldevo.beam.app;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BeamUiCache {
    /**
     * Types must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException in put and get.
     */
    private final CacheEntry[] entries = new CacheEntry[10];
    private Map uidToUriMap = new HashMap();

    public void put(final ArrayList items, final int type) {
        final CacheEntry entry = new CacheEntry();
        entry.items = items;
        entry.timestamp = System.currentTimeMillis();
        this.entries[type] = entry;
    }

    public ArrayList get(int type) {
        this.evictExpired();
        CacheEntry entry = this.entries[type];
        return entry instanceof CacheEntry ? entry.items : null;
    }

    public void clear() {
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = null;
        }
    }

    private void evictExpired() {
        try {
            long contactsDbModifiedTs = OblafenController.getLastContactDbUpdateTs();
            int idx = 0;
            CacheEntry[] arr = this.entries;
            int len = arr.length;

            for (int i = 0; i < len; ++i) {
                CacheEntry entry = arr[i];
                // A negative update time clears every entry; otherwise an entry stored at 1000 is
                // cleared by an update at 1500 and kept for one at 900.
                if (entry != null && (contactsDbModifiedTs < 0L || contactsDbModifiedTs > entry.timestamp)) {
                    this.entries[idx] = null;
                }

                ++idx;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //region presence uid to uri maps
    public void reloadPresenceUidToUriMap() {
        // Offline the previous map stays, which is empty until the first online reload.
        if (OblafenController.isOnline()) {
            this.uidToUriMap = OblafenController.getInstance().getContactService().getUidToUriMap();
            Log.logDebug("BeamUiCache: reloadPresenceUidToUriMap: size=", this.uidToUriMap.size());
        }
    }

    public Map getUidToUriMap() {
        return this.uidToUriMap;
    }
    //endregion
}
