package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Telephony;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldevo.mms.ui.MessagingPreferenceActivity;
import com.oblafen.service.RunningService;
import com.st.android.mms.common.pdu.PduComposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The settings' text message entries, as the profile tab's settings button opens the screen: while
 * another app handles text messages, one asks the phone to make this app the text messaging app;
 * while this app does, the picture message entry opens the picture message settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsTest {

    @Test
    public void smsEntryAsksToBecomeTheSmsApp() throws Exception {
        RunningService running = RunningService.signedIn();
        try {
            PreferenceActivity settings = settings(running);
            assertFalse("the entry for texts already in this app shows", rows(settings).contains("pref_key_sms_enabled"));

            touchRow(settings, "pref_key_sms_disabled");
            Intent asked = shadowOf(settings).getNextStartedActivity();
            assertNotNull(asked);
            assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
            assertEquals(settings.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        } finally {
            running.destroy();
        }
    }

    /** With the app as the SMS app, the picture message entry opens its settings, which the composer reads. */
    @Test
    public void mmsEntryOpensTheSizeTheComposerReads() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        RunningService running = RunningService.signedIn();
        try {
            PreferenceActivity settings = settings(running);
            touchRow(settings, "SETTING_MMS");
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertNotNull("the screen is not in the manifest",
                    settings.getPackageManager().resolveActivity(opened, 0));
            PreferenceActivity mms = Robolectric.buildActivity(MessagingPreferenceActivity.class, opened).setup().get();

            touchRow(mms, MessagingPreferenceActivity.MMS_MAX_SIZE);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(100 * 1024, MessagingPreferenceActivity.getMmsSettings(mms).getInt(PduComposer.KEY_MAX_MESSAGE_SIZE));
        } finally {
            running.destroy();
        }
    }

    /** The settings screen, opened from the profile tab's settings button. */
    static PreferenceActivity settings(RunningService running) throws Exception {
        HomeSupport home = new HomeSupport(running);
        home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_settings_area).performClick();
        return HomeSupport.next(running, BeamSettingsActivity.class);
    }

    static java.util.List<String> rows(PreferenceActivity screen) {
        java.util.List<String> keys = new java.util.ArrayList<String>();
        ListAdapter adapter = screen.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(((Preference) adapter.getItem(i)).getKey());
        }
        return keys;
    }

    static void touchRow(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        int i = rows(screen).indexOf(key);
        assertTrue("no row for " + key, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
