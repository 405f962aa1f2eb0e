package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.mmtel.MMtelSupplementaryServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Call forwarding and caller-ID settings are written to the network's service settings and read
 * back from them.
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

    @Test
    public void forwardingIsWrittenAndReadBack() throws Exception {
        SettingsCallForwardingActivity screen = rig.open(SettingsCallForwardingActivity.class,
                new Intent(rig.app, SettingsCallForwardingActivity.class));
        Preference busy = screen.findPreference(SettingsCallForwardingActivity.SETTING_CALL_FORWARDING_FORWARD_BUSY_KEY);
        assertEquals(screen.getString(R.string.settings_call_forwarding_disabled), busy.getSummary());

        busy.getOnPreferenceChangeListener().onPreferenceChange(busy, "+33677777777");
        assertTrue(services().getCDIVRuleByType(8) != null);
        assertEquals("677777777", busy.getSummary().toString().replaceAll("^\\+?33", ""));
        assertEquals(null, services().getCDIVRuleByType(1));
    }

    @Test
    public void callerIdChoiceReachesTheService() throws Exception {
        SettingsCallerIDActivity screen = rig.open(SettingsCallerIDActivity.class,
                new Intent(rig.app, SettingsCallerIDActivity.class));
        ListPreference oir = (ListPreference) screen.findPreference(
                SettingsCallerIDActivity.TITLE_PREFERENCE_CALLER_ID_ORIG_RESTRICTION_KEY);
        oir.getOnPreferenceChangeListener().onPreferenceChange(oir, screen.getString(R.string.settings_caller_id_orig_hide));
        assertEquals(0, services().getOIR());
        oir.getOnPreferenceChangeListener().onPreferenceChange(oir, screen.getString(R.string.settings_caller_id_orig_show));
        assertEquals(1, services().getOIR());
    }
}
