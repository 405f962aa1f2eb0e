/*
 * Receives each scroll offset that PullToRefreshBase applies through setHeaderScroll, during drags
 * and animations.
 */
package com.meldevo.beam.pulling;

public interface ScrollListener
{
    public void onScroll(int y);
}
