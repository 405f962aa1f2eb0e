/*
 * Receives a single notification once content has finished loading.
 */
package com.meldevo.beam;

public interface ContentLoadedListener {
    public void onContentLoaded();

}
