package com.meldevo.beam.pulling;

/**
 * Told which way a pull past the threshold went.
 */
public interface PullDirectionListener
{
    public void onPullDownRefresh();

    public void onPullUpRefresh();
}
