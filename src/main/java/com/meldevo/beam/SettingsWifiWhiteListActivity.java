/*
 * Edits a Wi-Fi white list that is kept as one preference string of bracketed SSIDs such as
 * "[Home][Office]", plus a separate on/off flag. onCreate reads both preferences and fills
 * wifiEntries from the stored list, then from current scan results, then from configured networks,
 * before binding the list view. Clicks on the screen toggle the flag, clear the stored list at
 * once, or save the flag and list and then push the Wi-Fi calling setting to the controller.
 * addToWhiteList only changes the in-memory string, so additions reach preferences only through
 * the save button.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SettingsWifiWhiteListActivity extends OblafenActivity implements View.OnClickListener {

	Context context;
	/**
	 * In-memory copy of the bracketed list; it starts from the stored preference and is written
	 * back only by save or clear.
	 */
	String whiteList = "";
	/**
	 * Raw list of WifiEntry objects in the order stored, scanned, then configured, so stored names
	 * always come first.
	 */
	ArrayList wifiEntries;
	private TextView cancelButton, saveButton, clearButton, activationDesc;
	private ListView listView;
	private WifiListAdapter adapter;
	private boolean enabled = false;

	public static void start(Context context) {
		Intent i = new Intent(context, SettingsWifiWhiteListActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log(SettingsWifiWhiteListActivity.class.getSimpleName(),
				": onCreate ");
		setContentView(R.layout.wifi_white_list);

		enabled = PreferencesController.getBooleanPreference(this,
				"USER_PREF_WIFI_WHITE_LIST_ENABLE", false);

		whiteList = PreferencesController.getPreference(this,
				"USER_PREF_WIFI_WHITE_LIST", "");

		context = this;
		wifiEntries = new ArrayList();

		cancelButton = (TextView) findViewById(R.id.wifi_white_list_cancel_btn);
		saveButton = (TextView) findViewById(R.id.wifi_white_list_save_btn);
		clearButton = (TextView) findViewById(R.id.wifi_white_list_clear_btn);
		activationDesc = (TextView) findViewById(R.id.wifi_white_list_activation_desc);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		findViewById(R.id.wifi_white_list_activation_area).setOnClickListener(
				this);

		addScannedNetworks();

		listView = (ListView) findViewById(R.id.wifi_white_list);
		adapter = new WifiListAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();

		listView.setOnItemClickListener(new WifiListItemClickListener(this));
		applyActivationState(enabled);
	}

	/**
	 * Turns the stored string into enabled entries and returns the same names rebuilt in bracket
	 * form, which addScannedNetworks uses for duplicate checks.
	 */
	private String parseStoredList() {

		// Java's split drops trailing empty strings, so "[Home][Office]" gives "[Home" and
		// "[Office", and each loses its "[" below; an empty list gives one empty piece, which is
		// skipped, and the result is "".
		String[] wifis = whiteList.split("]");
		String parsedList = "";

		for (int i = 0; i < wifis.length; i++) {

			String wifiName = wifis[i];
			if (TextUtils.isEmpty(wifiName) == false) {
				wifiName = wifiName.replace("[", "");

				WifiEntry wifiEntry = new WifiEntry(this);
				wifiEntry.ssid = wifiName;
				wifiEntry.enabled = true;

				wifiEntries.add(wifiEntry);
				parsedList += "[";
				parsedList += wifiName;
				parsedList += "]";
			}
		}

		return parsedList;
	}

	/**
	 * Adds the network, as "[ssid]", to the white list being edited; saved with the list.
	 */
	void addToWhiteList(String entry) {
		// A substring test, so an entry already present anywhere in the string is not appended a
		// second time.
		if (!whiteList.contains(entry)) {
			whiteList = whiteList + entry;
		}
	}

	private void addScannedNetworks() {

		try {
			// Seeding with the stored names means that a scanned or configured network with the
			// same name is not listed twice.
			String currentList = parseStoredList();

			//Get the Wi-Fi Manager
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			
			// With Wi-Fi off, only the stored entries appear.
			if (wifiManager.isWifiEnabled() == true) {
				//Get the list of scan results
				List<ScanResult> scanResults = wifiManager.getScanResults();
				//Get the list of stored networks
				List<WifiConfiguration> configuredNetworksList = wifiManager.getConfiguredNetworks();
				
				// Add both the scan results and the stored networks to the list
				for (ScanResult scanResult : scanResults) {

					if (TextUtils.isEmpty(scanResult.SSID) == false) {

						// Quotes are stripped before the duplicate check, so a quoted name such as
						// "\"Home\"" matches the stored "[Home]".
						scanResult.SSID = scanResult.SSID.replaceAll("\"", "");
						if (currentList.contains("[" + scanResult.SSID + "]") == false) {
							WifiEntry wifiEntry = new WifiEntry(this);
							wifiEntry.ssid = scanResult.SSID;
							wifiEntry.enabled = true;

							wifiEntries.add(wifiEntry);
							currentList += "[";
							currentList += scanResult.SSID;
							currentList += "]";
						}
					}
				}
				
				// Configured networks are added after all scan results and start unticked, while
				// scanned networks start ticked.
				for (WifiConfiguration config: configuredNetworksList) {
					
					if (TextUtils.isEmpty(config.SSID) == false) {
						
						if (wifiEntries.indexOf(config.SSID) == -1) {
							
							config.SSID = config.SSID.replaceAll("\"", "");
							if (currentList.contains("[" + config.SSID + "]") == false) {
								
								WifiEntry wifiEntry = new WifiEntry(this);
								wifiEntry.ssid = config.SSID;
								wifiEntry.enabled = false;

								wifiEntries.add(wifiEntry);
								currentList += "[";
								currentList += config.SSID;
								currentList += "]";
							}
						}
					}
				}
			}
		} catch (Exception err) {
			// Any exception, such as a null result list, stops the scan, and wifiEntries keeps
			// whatever was added before it.
			err.printStackTrace();
		}
	}

	/**
	 * When off, the list is drawn at 25% opacity and ignores touches, and the checkbox and
	 * description follow the same flag.
	 */
	private void applyActivationState(boolean state) {
		findViewById(R.id.wifi_white_list_activation_check).setEnabled(state);

		listView.setAlpha(state ? 1: 0.25f);
		listView.setEnabled(state);
		
		activationDesc.setText(state ? 
				getString(R.string.beam_settings_wifi_white_list_on_desc) :
					getString(R.string.beam_settings_wifi_white_list_off_desc));
	}

	/**
	 * Cancel leaves without writing anything, but a clear done earlier has already been saved and
	 * is not undone.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.wifi_white_list_cancel_btn:
			super.onBackPressed();
			
			break;
			
		case R.id.wifi_white_list_save_btn:
			
			PreferencesController.setPreference(this,
					"USER_PREF_WIFI_WHITE_LIST_ENABLE", enabled);
			
			// An empty list forces the flag back to false, overriding the value written just
			// above.
			if (TextUtils.isEmpty(whiteList)) {
				PreferencesController
				.setPreference(
						this,
						"USER_PREF_WIFI_WHITE_LIST_ENABLE",
						false);
				
				PreferencesController.setPreference(this,
						"USER_PREF_WIFI_WHITE_LIST",
						whiteList);
				
				Log.log(SettingsWifiWhiteListActivity.class.getSimpleName(), ": " +
						"wifi_white_list_save_btn = ", whiteList);

			} else {
				
				// A non-empty list is stored only while enabled; when disabled, only the false
				// flag is saved and the old stored list stays.
				if (enabled) {
					PreferencesController.setPreference(this,
							"USER_PREF_WIFI_WHITE_LIST",
							whiteList);
					
					Log.log(SettingsWifiWhiteListActivity.class.getSimpleName(), ": " +
							"wifi_white_list_save_btn = ", whiteList);
					
				}
			}
			
			// Runs after the preferences are written, so the value it pushes follows this save.
			updateWifiCalling();
			super.onBackPressed();
			break;
			
		case R.id.wifi_white_list_clear_btn:
			// Clear is written immediately, without waiting for save, and leaves the enable flag
			// as it is.
			whiteList = "";
			PreferencesController.setPreference(this,
					"USER_PREF_WIFI_WHITE_LIST",
					whiteList);
			listView.invalidateViews();
			
			Toast.makeText(this, getString(R.string.dialog_finish),
					Toast.LENGTH_LONG).show();
			break;
			
		case R.id.wifi_white_list_activation_area:
			// The toggle lives only in memory until save writes it.
			enabled = !enabled;
			applyActivationState(enabled);
			break;
		}
	}

	/**
	 * Does nothing while the controller is offline; the local enabled shadows the field of the
	 * same name.
	 */
	private void updateWifiCalling() {
		
		if (OblafenController.isOnline()) {
			boolean enabled = PreferencesController.isWifiCallingEnabled(this);
			OblafenController.getInstance().setWiFiCallingEnabled(enabled);
		}
	}
}
