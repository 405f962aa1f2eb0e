package com.meldevo.portal.controllers;

/**
 * Features switched on or off by name in the stack configuration: a flag is on when its
 * configuration value is "1" or "true".
 */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isEnabled(String name) {
        if (!OblafenController.hasClient()) {
            return false;
        }
        String value = OblafenController.getInstance().getConfig(name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
