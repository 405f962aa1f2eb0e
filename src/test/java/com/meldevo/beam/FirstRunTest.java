package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * First run: the network shows its terms while it provisions the new user, who accepts them; the
 * sign-in completes and the home pager opens the intro, whose first page leads to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void acceptedTermsLeadHomeToTheIntro() throws Exception {
        ImsEngine.network().requireTerms("Terms of use", "Use the service fairly.");
        running = new RunningService();
        SignInServiceActivity signIn = SignInTest.openSignIn(running);
        SignInTest.enterNumberAndCode(running, "0612345678", "0612345678");

        assertTrue(running.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent terms = shadowOf(signIn).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), terms.getComponent().getClassName());
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, terms).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of use", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());

        assertTrue(SignInTest.waitWithClock(running, signIn::isFinishing));
        Intent home = shadowOf(signIn).getNextStartedActivity();
        HomeActivityPager pager = Robolectric.buildActivity(HomeActivityPager.class, home).setup().get();
        assertTrue(running.waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null));
        Intent intro = shadowOf(pager).getNextStartedActivity();
        assertEquals(OutTheBoxActivity.class.getName(), intro.getComponent().getClassName());

        OutTheBoxActivity outTheBox = Robolectric.buildActivity(OutTheBoxActivity.class, intro).setup().get();
        ViewPager pages = (ViewPager) outTheBox.findViewById(R.id.pager);
        assertEquals(0, pages.getCurrentItem());
        outTheBox.findViewById(R.id.otb_intro_next).performClick();
        assertEquals(1, pages.getCurrentItem());
    }

    /** The Wi-Fi calling page, opened from the Profile page, keeps its form when the device turns. */
    @Test
    public void wifiCallingPageKeepsItsFormWhenTurned() throws Exception {
        running = RunningService.signedIn();
        com.meldevo.beam.app.BeamApp.getConfig().wifiCallingInfoEnabled = true;
        new HomeSupport(running).tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_wifi_calling_information_area).performClick();
        ActivityController<OutTheBoxActivity> screen = Robolectric.buildActivity(OutTheBoxActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        screen.recreate();
        assertEquals(View.GONE, screen.get().findViewById(R.id.otb_wifi_specialties_back).getVisibility());
    }

    @Test
    public void introFinishedOnceIsNotShownAgain() throws Exception {
        running = RunningService.signedIn();
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        assertTrue(running.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent intro = shadowOf(home).getNextStartedActivity();
        OutTheBoxActivity outTheBox = Robolectric.buildActivity(OutTheBoxActivity.class, intro).setup().get();
        ViewPager pages = (ViewPager) outTheBox.findViewById(R.id.pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();

        // the last page finishes only once the user accepted what it tells
        View finish = outTheBox.findViewById(R.id.otb_emergencies_specialties_finish);
        assertFalse(finish.isEnabled());
        outTheBox.findViewById(R.id.otb_accept_chk_area).performClick();
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertTrue(outTheBox.isFinishing());

        HomeActivityPager again = Robolectric.buildActivity(HomeActivityPager.class).setup().get();
        running.waitFor(() -> false, 1000);
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
