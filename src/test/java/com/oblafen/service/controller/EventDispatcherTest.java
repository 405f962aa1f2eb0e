package com.oblafen.service.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The dispatcher hands each event to every listener of its kind, once each, past listeners that
 * fail, and no longer after they are removed.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    static class Recorder implements SettingsChangeListener {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onSettingChanged(String key, String value) {
            seen.add(key + "=" + value);
        }
    }

    @Test
    public void eventsReachEachListenerDespiteFailures() {
        EventDispatcher dispatcher = new EventDispatcher();
        Recorder recorder = new Recorder();
        dispatcher.addListener(new SettingsChangeListener() {
            @Override
            public void onSettingChanged(String key, String value) {
                throw new IllegalStateException("failing listener");
            }
        });
        dispatcher.addListener(recorder);
        dispatcher.register(recorder);

        dispatcher.onSettingChanged("SHOW_SERVICE_NOTIFICATION_STATUS", "true");
        assertEquals(1, recorder.seen.size());

        dispatcher.unregister(recorder);
        dispatcher.onSettingChanged("SHOW_SERVICE_NOTIFICATION_STATUS", "false");
        assertEquals(1, recorder.seen.size());
    }
}
