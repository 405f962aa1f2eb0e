package com.oblafen.service.controller;

/**
 * Told about every change of a service setting.
 */
public interface SettingsChangeListener {

    void onSettingChanged(String key, String value);
}
