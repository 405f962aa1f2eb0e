package com.meldevo.oblafen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.config.PreferenceContract;
import oblafen.config.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void settingIsStoredUpdatedAndReadBack() {
		ContentValues values = new ContentValues();
		values.put("name", "IMDN_ENABLED");
		values.put("value", "1");
		resolver.insert(PreferenceContract.CONTENT_URI, values);

		assertTrue(SettingsStore.isSettingEqual(resolver, "IMDN_ENABLED", "1"));

		assertEquals(1, SettingsStore.updateSetting(resolver, "IMDN_ENABLED", "0"));

		assertEquals("0", SettingsStore.getSettingValue(resolver, "IMDN_ENABLED"));
	}

	@Test
	public void missingSettingHasNoValue() {
		assertFalse(SettingsStore.hasSetting(resolver, "NO_SUCH_SETTING"));
		assertNull(SettingsStore.getSettingValue(resolver, "NO_SUCH_SETTING"));
	}
}
