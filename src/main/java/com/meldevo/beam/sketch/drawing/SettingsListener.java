package com.meldevo.beam.sketch.drawing;

/**
 * Interface for notification of setting change;
 *
 */
public interface SettingsListener {

    /**
     * Called on change of previously registered settings.
     * 
     * @param key key of the setting that changed.
     */
    public void onSettingChanged(SettingKey key);

}
