/*
 * Bound service that hands the platform the binder of a SyncAdapterImpl; the adapter is created in
 * onCreate with autoInitialize true, before any onBind.
 */
package com.meldevo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BeamContactsSyncAdapterService extends Service
{
    private SyncAdapterImpl syncAdapter;

    public BeamContactsSyncAdapterService()
    {
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        syncAdapter = new SyncAdapterImpl(this, true);

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }
}
