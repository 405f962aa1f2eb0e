/*
 * Told by PullToRefreshBase when a pull released past the threshold starts a refresh.
 */
package com.meldevo.beam.pulling;

public interface RefreshListener
{
    public void onRefresh();
}
