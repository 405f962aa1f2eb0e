package com.meldevo.beam;

import android.os.RemoteException;
import android.preference.Preference;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/*
 * Stores the RCS enabled setting on the service, then triggers enabling or
 * disabling RCS and re-enables the preference when done.
 */
class ToggleRcsTask extends SafeRunnable {
	private final boolean enabled;
	final BeamSettingsActivity activity;
	final Preference preference;

	public ToggleRcsTask(BeamSettingsActivity activity, Preference preference, boolean enabled) {
		this.activity = activity;
		this.preference = preference;
		this.enabled = enabled;
	}

	@Override
	public void doRun() {
		try {
			// The setting is stored before the trigger, so the chosen value stays saved even if
			// the trigger reports failure.
			activity.service.setSetting("RCS_SERVICE_ENABLED", enabled ? "true" : "false");
			boolean triggerSuccess = enabled ? activity.service.enableRcs() : activity.service.disableRcs();
			Log.logDebug("BeamSettingsActivity: toggleRcsEnabled: triggerSuccess=", triggerSuccess);
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// Posted in finally so the preference is re-enabled even after a RemoteException.
			activity.handler.post(new ToggleRcsCompleteTask(this));
		}
	}
}
