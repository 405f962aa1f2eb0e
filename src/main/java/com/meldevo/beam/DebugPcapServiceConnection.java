package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.oblafen.service.remote.RemoteServiceInterface;

class DebugPcapServiceConnection implements ServiceConnection
{
	final SettingsDebugActivity activity;

	DebugPcapServiceConnection(SettingsDebugActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// This is called when the connection with the service has been
		// established, giving us the object we can use to
		// interact with the service.
		activity.settingsService = RemoteServiceInterface.Stub.asInterface(service);

		// The checkbox is set from the service's capture setting each time the service connects.
		CheckBoxPreference captureEnabled = (CheckBoxPreference) activity.findPreference("USER_PREF_TOGGLE_PCAP_KEY");
		try
		{
			String pcapTraceSetting = activity.settingsService.getConfigValue("oblafen_record_pcap_trace");
			// Only the text "true", in any letter case, checks the box. Null or any other value
			// unchecks it.
			if ((pcapTraceSetting != null) && (pcapTraceSetting.equalsIgnoreCase("true")))
			{
				captureEnabled.setChecked(true);
			}
			else
			{
				captureEnabled.setChecked(false);
			}
		}
		catch (RemoteException e)
		{
			// On a remote failure the checkbox keeps whatever state it had before.
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// This is called when the connection with the service has been
		// unexpectedly disconnected.
		activity.settingsService = null;
		// Both fields are cleared, so code that reads them afterwards must handle null.
		activity.conn = null;
	}
}
