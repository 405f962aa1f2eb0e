package com.oblafen.service.flootingwindow;

/**
 * Bits returned by {@link StandOutWindow#getFlags(int)}; they tell how the window of an id is laid
 * out, focused and moved.
 */
public final class StandOutFlags {

    /** The window may be dragged by the drag handler of its own window class. */
    public static final int FLAG_DECORATION_SYSTEM = 1 << 0;

    /** Touches on the body of the window go to the drag handler. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;

    /** The window never takes input focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;

    /** A decorated window may be moved by the default drag handler. */
    public static final int FLAG_DECORATION = 1 << 3;

    /** The back key closes the focused window. */
    public static final int FLAG_CLOSE = 1 << 4;

    /** The window may be laid out beyond the screen edges. */
    public static final int FLAG_COMPATIBILITY = 1 << 5;

    /** Touches on the body of the window move it (default drag handler). */
    public static final int FLAG_MOVE = 1 << 6;

    /** A pinch keeps the width to height ratio of the window. */
    public static final int FLAG_ASPECT_RATIO = 1 << 7;

    /** The window takes focus when a touch goes down in it. */
    public static final int FLAG_FOCUS = 1 << 8;

    /** A touch brings the window in front of the other windows of the service. */
    public static final int FLAG_BRING_TO_FRONT = 1 << 9;

    /** The window lets every touch pass through to what lies below. */
    public static final int FLAG_BODY_TOUCHABLE_FALSE = 1 << 10;

    /** Touches on the decoration, i.e. the whole window, move it. */
    public static final int FLAG_DECORATION_MOVE = 1 << 11;

    /** The window asks for focus as soon as it is shown. */
    public static final int FLAG_REQUEST_FOCUS = 1 << 12;

    private StandOutFlags() {
    }
}
