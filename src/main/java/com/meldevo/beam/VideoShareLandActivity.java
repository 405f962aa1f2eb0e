package com.meldevo.beam;

/**
 * The live video share screen held in landscape, for the devices that VideoShareActivity sends
 * here; it behaves as VideoShareActivity and receives the same extras.
 */
public class VideoShareLandActivity extends VideoShareActivity {
}
