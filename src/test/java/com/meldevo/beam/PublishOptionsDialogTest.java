package com.meldevo.beam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * On the own profile's publishing options, checking an import box locks both publish boxes, and
 * unchecking it frees them again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishOptionsDialogTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
        ImsEngine.reset();
    }

    @Test
    public void importAndPublishExcludeEachOther() throws Exception {
        ((BeamApp) RuntimeEnvironment.getApplication()).init();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        ImsEngine.network();
        AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
        NetworkConfig config = NetworkConfigLoader.getConfigAt(settings, 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        OblafenController.getInstance().getListener().addRegistrationListener(states);
        OblafenController.getInstance().signIn(config, ClientRig.ALICE, "alice", "secret");
        assertTrue("not signed in", states.signedIn.await(10, TimeUnit.SECONDS));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.fb_erea).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox importPhoto = (CheckBox) dialog.findViewById(R.id.import_photo_checkbox);
        CheckBox importMessage = (CheckBox) dialog.findViewById(R.id.import_message_checkbox);
        CheckBox publishPhoto = (CheckBox) dialog.findViewById(R.id.publish_photo_checkbox);
        CheckBox publishMessage = (CheckBox) dialog.findViewById(R.id.publish_message_checkbox);

        importPhoto.performClick();
        assertFalse(publishPhoto.isEnabled());
        assertFalse(publishMessage.isEnabled());
        assertTrue(importMessage.isEnabled());

        importPhoto.performClick();
        assertTrue(publishPhoto.isEnabled());
        assertTrue(publishMessage.isEnabled());
    }
}
