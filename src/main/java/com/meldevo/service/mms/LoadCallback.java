package com.meldevo.service.mms;

/**
 * Told when content asked for by id has been loaded; providerId is the id that was asked for.
 */
public interface LoadCallback {
    void onLoaded(Object providerId, Object content);
}
