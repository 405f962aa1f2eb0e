package com.meldevo.emoji;

/**
 * The sound played once the controllers are set up at start: an index into the sound effects, or
 * -1 for none.
 */
public class Bubble {
    public static int defaultSoundId = -1;
}
