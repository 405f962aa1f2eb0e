package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.aidl.nexos.INexosServiceBinder;
import android.aidl.oblafen.webgw.IWebGatewayService$Stub;
import android.aidl.oblafen.webgw.IWebGatewayServiceBinder;
import android.aidl.oblafen.webgw.IWebGatewayServiceImpl;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.meldevo.oblafen.OblafenClientImpl;
import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.v.ServiceListener;

/**
 * The phone binder answers a caller that binds its action, and the web gateway binder over the
 * running client's service answers a caller in another process, through the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBindersTest {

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
    public void bindersAnswerBoundCaller() throws Exception {
        running = RunningService.signedIn();
        OblafenClientImpl client = OblafenController.getClientImpl();

        final IBinder[] phone = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent("com.oblafen.service.phone"), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                phone[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(running.waitFor(() -> phone[0] != null));
        INexosServiceBinder phoneBinder = (INexosServiceBinder) phone[0];
        assertEquals(4, phoneBinder.getServiceState());
        assertTrue(phoneBinder.getOblafenClient() == client);

        ServiceListener gatewayService = (ServiceListener) client.getService("webgw");
        IBinder gatewayBinder = new IWebGatewayServiceBinder(gatewayService);
        ServiceListener gateway = new IWebGatewayServiceImpl(IWebGatewayService$Stub.asInterface(remote(gatewayBinder)));
        assertEquals(gatewayService.getConnectionState(), gateway.getConnectionState());
        gateway.disconnect();
        assertEquals(0, gateway.getConnectionState());
    }
}
