package com.meldevo.mms.config;

import com.meldevo.beam.app.BeamApp;

import oblafen.config.AppSettings;

/**
 * What the app's configuration allows for MMS.
 */
public class MmsCapabilities {
    private static final MmsCapabilities instance = new MmsCapabilities();

    public static MmsCapabilities getInstance() {
        return instance;
    }

    /** MMS is supported when the configuration enables it. */
    public boolean isSupported() {
        AppSettings settings = BeamApp.getConfig();
        return settings != null && settings.mmsEnabled;
    }

    /** Received MMS content is fetched at once only where MMS is supported. */
    public boolean isAutoDownloadEnabled() {
        return isSupported();
    }
}
