package com.oblafen.service.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.oblafen.service.RunningService;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.oblafen.service.remote.RemoteServiceInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A settings screen binds the settings action and, through the marshalled interface, stores a
 * setting the service keeps and reads the signed-in service's state.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceBinderTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    /** What a caller in another process holds: a binder that only forwards transactions. */
    private static IBinder remote(final IBinder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void boundCallerStoresSettingAndReadsServiceInfo() throws Exception {
        running = RunningService.signedIn();
        final IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent("com.oblafen.service.settings"), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(running.waitFor(() -> bound[0] != null));
        RemoteServiceInterface settings = RemoteServiceInterface.Stub.asInterface(remote(bound[0]));

        settings.setSetting("ALLOW_RCS_IN_ROAMING", "true");
        assertEquals("true", settings.getSetting("ALLOW_RCS_IN_ROAMING"));
        assertEquals("true", SettingsController.getInstance().getSetting("ALLOW_RCS_IN_ROAMING"));

        assertEquals(4, settings.getServiceState());
        Map info = settings.getServiceInfo();
        assertEquals("4", info.get("state"));
        assertEquals(OblafenController.getClientImpl().getLocalUserUri(), info.get("uri"));
    }
}
