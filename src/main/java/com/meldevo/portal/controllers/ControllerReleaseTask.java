/*
 * Timer task that, when it fires, clears the owner's client reference, calls the static controller
 * shutdown, and logs the release.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class ControllerReleaseTask extends TimerTask
{
  final OblafenController owner;

  ControllerReleaseTask(OblafenController owner)
  {
    this.owner = owner;
  }


  public void run()
  {
    // The client reference is cleared before shutdown runs.
    owner.oblafenClient = null;
    OblafenController.shutdown();
    Log.log("OblafenController: instance released!");
  }
}
