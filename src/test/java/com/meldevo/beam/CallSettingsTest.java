package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.mmtel.MMtelSupplementaryServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the dialer's menu, the settings' call set: call forwarding, barring and caller ID are
 * written to the network's service settings and read back from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private MMtelSupplementaryServices services() throws Exception {
        return OblafenController.getInstance().getTelephonyService().getTasXdms();
    }

    /** Clicks the entry of the screen and opens the screen it starts. */
    private <T extends PreferenceActivity> T follow(PreferenceActivity from, String key, Class<T> screen) throws Exception {
        Preference entry = from.findPreference(key);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        Intent next = rig.awaitScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return rig.open(screen, next);
    }

    @Test
    public void callSetScreensWriteAndReadTheServices() throws Exception {
        HomeActivityPager home = rig.open(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.findViewById(R.id.tab_dialer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (rig.nextScreen() != null) {
            // the first run's introduction
        }
        shadowOf(home).clickMenuItem(2);
        Intent next = rig.awaitScreen();
        assertEquals(BeamSettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsCallSetActivity callSet = follow(rig.open(BeamSettingsActivity.class, next),
                "SETTING_CALL_SET_KEY", SettingsCallSetActivity.class);

        SettingsCallForwardingActivity forwarding = follow(callSet,
                SettingsCallSetActivity.SETTING_CALL_SET_CALL_FORWARDING_KEY, SettingsCallForwardingActivity.class);
        Preference busy = forwarding.findPreference(SettingsCallForwardingActivity.SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY);
        assertEquals(forwarding.getString(R.string.settings_call_forwarding_disabled), busy.getSummary());
        busy.getOnPreferenceChangeListener().onPreferenceChange(busy, "+33677777777");
        assertTrue(services().getCDIVRuleByType(8) != null);
        assertEquals("677777777", busy.getSummary().toString().replaceAll("^\\+?33", ""));
        assertEquals(null, services().getCDIVRuleByType(1));

        SettingsCallBaringActivity barring = follow(callSet,
                SettingsCallSetActivity.SETTING_CALL_SET_CALL_BARING_KEY, SettingsCallBaringActivity.class);
        CheckBoxPreference incoming = (CheckBoxPreference) barring.findPreference(SettingsCallBaringActivity.callBaringAllIncomingKey);
        incoming.getOnPreferenceChangeListener().onPreferenceChange(incoming, true);
        assertEquals(1, services().getBAIC());
        assertTrue(incoming.isChecked());

        SettingsCallerIDActivity callerId = follow(callSet,
                SettingsCallSetActivity.SETTING_CALL_SET_CALLER_ID_KEY, SettingsCallerIDActivity.class);
        ListPreference oir = (ListPreference) callerId.findPreference(
                SettingsCallerIDActivity.TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY);
        oir.getOnPreferenceChangeListener().onPreferenceChange(oir, callerId.getString(R.string.settings_caller_id_orig_hide));
        assertEquals(0, services().getOIR());
        assertEquals(callerId.getString(R.string.settings_caller_id_orig_hide), oir.getSummary());
        oir.getOnPreferenceChangeListener().onPreferenceChange(oir, callerId.getString(R.string.settings_caller_id_orig_show));
        assertEquals(1, services().getOIR());
        assertEquals(callerId.getString(R.string.settings_caller_id_orig_show), oir.getSummary());
    }
}
