/*
 * Marker interface that a host activity must implement for VideoPlayerFragment; it declares no
 * methods.
 */
package com.meldevo.beam;

public interface VideoPlayerFragmentListener {
}
