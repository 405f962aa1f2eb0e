package com.meldevo.beam;

/**
 * A single-method callback for anything that can redraw or reload itself on request.
 */
public interface Refreshable {

    public abstract void refresh();

}
