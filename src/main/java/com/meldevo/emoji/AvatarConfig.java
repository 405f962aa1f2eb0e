package com.meldevo.emoji;

import com.meldevo.beam.app.BeamApp;

import oblafen.config.AppSettings;

/**
 * How avatars are shown, read from the app settings by load().
 */
public class AvatarConfig {
    /** Whether avatars the user sets are published to others. */
    public boolean publishEnabled;
    /** Whether avatars are uploaded to the server. */
    public boolean uploadEnabled;

    public void load() {
        AppSettings settings = BeamApp.getConfig();
        if (settings != null) {
            publishEnabled = settings.avatarPublishEnabled;
            uploadEnabled = settings.avatarUploadEnabled;
        }
    }
}
