/*
 * Callback that receives a position as latitude and longitude.
 */
package com.meldevo.portal.controllers;

public interface LocationListenerCallback
{
    public abstract void onLocation(double latitude, double longitude);
}
