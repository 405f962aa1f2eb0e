/*
 * Runnable that restarts registration. When the owner has both a client provider and a client, and
 * the connection state is 2 or 6, it triggers unregistration, waits half a second and triggers
 * registration again. In every case it clears the owner's wifiCallingGuard at the end.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SignOutSignInTask extends SafeRunnable
{
  /**
   * Must be set before the task runs, because doRun and its finally block dereference it without a
   * check.
   */
  OblafenController owner;



  public void doRun()
  {
    try {
      if (null != owner.oblafenClientProvider && null != owner.oblafenClient) {
        int connectionState = owner.oblafenClient.getConnectionState();
        Log.logDebug("OblafenController: TriggerSignOutSignInTask: connState=",
                Integer.valueOf(connectionState));
        if (connectionState == 2 || connectionState == 6) {
          Log.logDebug("OblafenController: TriggerSignOutSignInTask: signOut");
          owner.oblafenClientProvider.triggerUnregistration();
          // Blocks the running thread for 500 ms between sign-out and sign-in.
          Thread.sleep(500L);
          Log.logDebug("OblafenController: TriggerSignOutSignInTask: signIn");
          owner.oblafenClientProvider.triggerRegistration();
        }
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    finally
    {
      // Runs even when nothing was triggered or an error was caught, so the guard is always
      // released.
      owner.wifiCallingGuard = null;
    }
  }
}
