/*
 * Host activity callback; VipContactsFragment calls close when its close button is tapped.
 */
package com.meldevo.beam;

public interface VipContactsListener {
    void close();
}
