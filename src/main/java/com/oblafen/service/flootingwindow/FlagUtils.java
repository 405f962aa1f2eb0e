package com.oblafen.service.flootingwindow;

/**
 * Bit helpers for the window flags.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    /** True when every bit of flag is set in flags. */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
