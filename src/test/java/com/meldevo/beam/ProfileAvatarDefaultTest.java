package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the profile page, the user picks one of the default avatars; it is saved and published. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAvatarDefaultTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void aDefaultAvatarIsSavedAndPublished() throws Exception {
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        home.findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        ((HomePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.avater_photo_take_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        Intent chosen = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileAvatarDefaultActivity.class.getName(), chosen.getComponent().getClassName());
        ProfileAvatarDefaultActivity chooser = Robolectric.buildActivity(ProfileAvatarDefaultActivity.class, chosen).setup().get();
        ViewGroup examples = (ViewGroup) chooser.findViewById(R.id.examples_container);
        assertTrue(running.waitFor(() -> examples.getChildCount() > 1));
        examples.getChildAt(1).performClick();
        chooser.findViewById(R.id.confirm_select_btn).performClick();

        assertTrue(running.waitFor(() -> ImsEngine.network().getLocal().uploadedAvatar() != null));
        assertNotNull(BeamApp.getInstance().getProfile().getProfile().getAvatar());
    }
}
