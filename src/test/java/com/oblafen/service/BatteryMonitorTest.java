package com.oblafen.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery counts as too low for signing in only at 5 % or less and while not charging.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    private static Intent battery(int level, int scale, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        return intent;
    }

    @Test
    public void tooLowOnlyWhenLowAndUnplugged() {
        BatteryMonitor monitor = new BatteryMonitor();
        monitor.onReceive(RuntimeEnvironment.getApplication(), battery(10, 200, 0));
        assertTrue(monitor.isBatteryTooLow());

        monitor.onReceive(RuntimeEnvironment.getApplication(), battery(10, 200, BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(monitor.isBatteryTooLow());

        monitor.onReceive(RuntimeEnvironment.getApplication(), battery(12, 200, 0));
        assertFalse(monitor.isBatteryTooLow());

        // An intent without a level says nothing about the battery.
        monitor.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertFalse(monitor.isBatteryTooLow());
    }
}
