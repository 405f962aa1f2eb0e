package com.meldevo.beam.serviceui;

/**
 * One row of the service settings list: a setting key with its value, an optional label shown
 * instead of the key, and choiceFlag 1 for a setting edited with a 0/1 picker.
 */
public class SettingItem {

    public int kind;
    public String key;
    public String value;
    public String label;
    public int choiceFlag;

    /**
     * The label when there is one, else the key.
     */
    public String getDisplayName() {
        return label != null ? label : key;
    }

    @Override
    public String toString() {
        return getDisplayName() + "=" + value;
    }
}
