package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;
import com.meldevo.portal.controllers.PortalPreferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Each settings screen shows a stored value on its check box; touching the row changes it, the
 * app reads the new value where it uses it, and the screen opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chatFileShareKeepsAudioRecorder() throws Exception {
        // this screen shows what the signed-in service allows
        RunningService running = RunningService.signedIn();
        try {
                toggleAndReadBack(SettingsChatFileShareActivity.class, SettingsChatFileShareActivity.audioRecorderKey,
                    () -> SettingsChatFileShareActivity.isAudioRecorderEnabled(app));
        } finally {
            running.destroy();
        }
    }

    /** Chat and file share settings open while the service is not signed in, and keep their rows. */
    @Test
    public void chatFileShareOpensBeforeSignIn() throws Exception {
        assertFalse(com.meldevo.portal.controllers.OblafenController.hasClient());
        toggleAndReadBack(SettingsChatFileShareActivity.class, SettingsChatFileShareActivity.audioRecorderKey,
                () -> SettingsChatFileShareActivity.isAudioRecorderEnabled(app));
    }

    @Test
    public void customiseKeepsVibration() throws Exception {
        toggleAndReadBack(SettingsCustomiseJoynAppActivity.class, "SETTING_VIBRATION_KEY",
                () -> PreferencesController.getBooleanPreference(app, "USER_PREF_VIBRATION", true));
    }

    @Test
    public void moreKeepsShowAllContacts() throws Exception {
        toggleAndReadBack(SettingsMoreActivity.class, SettingsMoreActivity.showAllContactKey,
                () -> PreferencesController.getBooleanPreference(app, "USER_PREF_SHOW_CALL_CONTACTS", false));
    }

    @Test
    public void mainSettingsKeepAvailabilityAndOpenTheirScreens() throws Exception {
        RunningService running = RunningService.signedIn();
        try {
            toggleAndReadBack(BeamSettingsActivity.class, "SETTING_CONTACT_AVAILABILITY_KEY",
                    () -> "true".equals(PortalPreferences.getInstance().get("SHOW_USER_NA_NOTIFICATION_IN_CHAT")));
            PreferenceActivity settings = Robolectric.buildActivity(BeamSettingsActivity.class).setup().get();
            touchRow(settings, settings.findPreference("SETTING_MORE_KEY"));
            assertEquals(SettingsMoreActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            running.destroy();
        }
    }

    /** The Joyn service turned off and on again in the settings signs the app in again. */
    @Test
    public void joynServiceOffAndOnSignsInAgain() throws Exception {
        RunningService running = RunningService.signedIn();
        try {
            HomeSupport home = new HomeSupport(running);
            home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                    .findViewById(R.id.profile_settings_area).performClick();
            PreferenceActivity settings = HomeSupport.next(running, BeamSettingsActivity.class);
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("SETTING_JOYN_SERVICE_KEY");
            assertTrue("the box does not show the service on", running.waitFor(() -> box.isChecked()));

            touchRow(settings, box);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(running.waitFor(() -> box.isEnabled() && !box.isChecked()
                    && !ImsEngine.network().getLocal().isRegistered()));
            assertFalse(OblafenController.isOnline());

            touchRow(settings, box);
            assertTrue("the app is not online again", running.waitFor(() -> OblafenController.isOnline(), 20000));
            assertTrue(running.waitFor(() -> ImsEngine.network().getLocal().isRegistered()));
        } finally {
            running.destroy();
        }
    }

    /** Customise → Sound notification off: the contact's messages show in the open chat, and no sound plays. */
    @Test
    public void soundNotificationOffMutesMessages() throws Exception {
        RunningService running = ChatTestSupport.signIn();
        try {
            HomeSupport home = new HomeSupport(running);
            home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                    .findViewById(R.id.profile_settings_area).performClick();
            PreferenceActivity settings = HomeSupport.next(running, BeamSettingsActivity.class);
            touchRow(settings, settings.findPreference("SETTING_CUSTOMISE_JOYN_KEY"));
            PreferenceActivity customise = HomeSupport.next(running, SettingsCustomiseJoynAppActivity.class);
            CheckBoxPreference sound = (CheckBoxPreference) customise
                    .findPreference(SettingsCustomiseJoynAppActivity.SETTING_SOUND_NOTIFICATION_KEY);
            assertTrue(sound.isChecked());
            touchRow(customise, sound);
            assertFalse(sound.isChecked());

            int[] players = {0};
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
            Network.Party bob = ChatTestSupport.rcsContact(running, "+33611111111", "Bob");
            ListView rows = ChatTestSupport.openChat(running, bob).getChatListView();
            ImsEngine.network().incomingMessage(bob.uri, "hi there");
            ImsEngine.network().incomingMessage(bob.uri, "are you there?");
            assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
            assertEquals("no sound plays", 0, players[0]);
        } finally {
            running.destroy();
        }
    }

    private void toggleAndReadBack(Class<? extends PreferenceActivity> screenClass, String key,
            Callable<Boolean> appReads) throws Exception {
        PreferenceActivity screen = Robolectric.buildActivity(screenClass).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(key);
        assertNotNull(key, box);
        boolean before = box.isChecked();
        assertEquals(before, appReads.call());

        touchRow(screen, box);
        assertEquals(!before, box.isChecked());
        assertEquals(!before, appReads.call());

        PreferenceActivity again = Robolectric.buildActivity(screenClass).setup().get();
        assertEquals(!before, ((CheckBoxPreference) again.findPreference(key)).isChecked());
    }

    static void touchRow(PreferenceActivity screen, Object preference) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                assertTrue(list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i)));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + preference);
    }
}
