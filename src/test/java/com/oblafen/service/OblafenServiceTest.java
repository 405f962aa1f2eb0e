package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.aidl.nexos.INexosServiceBinder;
import android.aidl.nexos.session.ISessionServiceBinder;
import android.content.Context;
import android.content.Intent;

import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.logger.OblafenLogService;
import com.oblafen.service.settings.SettingsServiceBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service hands out its binder for each action it knows, and binding with the main action
 * starts the service, which signs in over the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenServiceTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void bindsForEachActionAndSignsIn() throws Exception {
        running = new RunningService();
        OblafenService service = running.service;

        assertTrue(service.onBind(new Intent("com.oblafen.service.phone")) instanceof INexosServiceBinder);
        assertTrue(service.onBind(new Intent("com.oblafen.service.settings")) instanceof SettingsServiceBinder);
        assertTrue(service.onBind(new Intent("com.meldevo.logger.START_LOGS")) instanceof OblafenLogService);
        assertTrue(service.onBind(new Intent("com.oblafen.service.gaming")) instanceof ISessionServiceBinder);
        assertNull(service.onBind(new Intent("com.oblafen.service.unknown")));

        assertEquals(4, running.signIn("33", "612345678"));
        assertTrue(running.mainBinder instanceof INexosServiceBinder);
        assertTrue(((INexosServiceBinder) running.mainBinder).isServiceReady());
        assertTrue(OblafenApiController.getInstance().isRegistered());
    }

    @Test
    public void clientKeepsThumbnailsInTheAppsThumbsFolder() throws Exception {
        running = new RunningService();
        assertEquals(4, running.signIn("33", "612345678"));
        String thumbs = running.service.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        assertEquals(thumbs, OblafenController.getClientImpl().getConfig("Avatar.ThumbFolder"));
    }
}
