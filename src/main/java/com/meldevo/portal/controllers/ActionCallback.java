/*
 * Single-method callback that is invoked once an action has finished.
 */
package com.meldevo.portal.controllers;

public interface ActionCallback
{
  public abstract void onComplete();
}
