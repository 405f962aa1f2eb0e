/*
 * Callbacks from LoadingLayout as it enters its release, refreshing and reset states.
 */
package com.meldevo.beam.pulling;

public interface LoadingListener {
    public void onRefreshing();

    public void onReleaseToRefresh();

    public void onReset();
}
