package com.meldevo.beam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        ChatTestSupport.signInThroughTheController();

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
