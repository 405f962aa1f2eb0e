/*
 * Callback that receives a single int value.
 */
package com.meldevo.portal.controllers;

public interface IntCallback
{
  public abstract void accept(int v);
}
