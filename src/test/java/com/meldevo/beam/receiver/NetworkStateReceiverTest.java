package com.meldevo.beam.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network receiver, registered by the manifest, tells its listeners when connectivity
 * changes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private final int[] events = new int[1];
    private final CallEventListener listener = new CallEventListener() {
        @Override
        public void onCallEvent() {
            events[0]++;
        }
    };

    @After
    public void tearDown() {
        NetworkStateReceiver.removeListener(listener);
    }

    @Test
    public void connectivityChangeReachesListeners() {
        NetworkStateReceiver.addListener(listener);
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events[0]);

        NetworkStateReceiver.removeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events[0]);
    }
}
