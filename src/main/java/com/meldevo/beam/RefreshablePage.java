/*
 * Contract for a page that reports loading and ready state, can be reloaded, and releases itself.
 */
package com.meldevo.beam;

public interface RefreshablePage {
    boolean isLoading();

    boolean isReady();

    void release();

    void reload();
}
