/*
 * Bound service that hands the platform the binder of a SyncAccountAuthenticator; the
 * authenticator is created in onCreate, which runs before onBind.
 */
package com.meldevo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BeamAccountAuthenticatorService extends Service
{
    SyncAccountAuthenticator authenticator;

    public BeamAccountAuthenticatorService()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        authenticator = new SyncAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return authenticator.getIBinder();
    }
}
