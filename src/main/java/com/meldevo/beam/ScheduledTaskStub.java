/*
 * Pairs a ContactCardFragment with an int code in a SafeRunnable whose doRun does no work.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

final class ScheduledTaskStub extends SafeRunnable {
   final ContactCardFragment target;
   private final int code;

   public ScheduledTaskStub(ContactCardFragment target, int code)
   {
      this.target = target;
      this.code = code;
   }

   @Override
   public void doRun()
   {
   }
}
