/*
 * Empty interface with no methods; BackToCallHandler implements it.
 */
package com.oblafen.service.flootingwindow;

public interface FloatingWindowMarker
{
}
