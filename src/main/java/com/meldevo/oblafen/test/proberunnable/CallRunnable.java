/*
 * Runs a voice call test as a Test subtype: each repetition clears any call still up, checks for
 * abort, places a call to the target URI, and hangs up. It then sleeps for the interval. A
 * repetition count of -1 repeats until TestCase reports the test aborted. Inside call, the thread
 * waits on this object for up to MAX_WAIT for the call to be set up. If the telephony service then
 * reports call state 1, the call is held for duration seconds. hangUpCallIfActive wraps every
 * call, and its errors are only logged.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import oblafen.telephony.TelephonyService;

public class CallRunnable extends Test {

    private long duration;
    private String uri;
    TelephonyService service;
    CallResults testResults;

    /**
     * Longest wait in milliseconds for a call to become established: 30 seconds.
     */
    private static final long MAX_WAIT = 30000L;

    public CallRunnable(long duration, String uri,int numberOfRepetitions, long interval) {
        // Each instance gets a fresh random UUID, which doRun uses to find its CallResults in
        // Results.
        super(numberOfRepetitions, interval, UUID.randomUUID(), "Call");
        this.duration = duration;
        this.uri = uri;
        this.service = OblafenController.getInstance().getTelephonyService();
        Log.log("CallRunnable: Constructor: test UUID: " + uuid.toString());
    }

    @Override
    public void doRun() { 
        try {
            Log.log("CallRunnable: doRun: Start: test UUID: " + uuid.toString());
            TestCase.getInstance().setCurrentTestRunning(this);
            // Throws ClassCastException, caught below, if the results registered under this UUID
            // are not CallResults.
            testResults = (CallResults)Results.getInstance().getTestResultsByUUID(this.getTestUUID());
            if(numberOfRepetitions == -1) {
                Log.log("CallRunnable: doRun: infinite: test UUID: " + uuid.toString());
                while (true) {
                    // Hanging up first clears a call left from an earlier repetition or test
                    // before the abort check.
                    hangUpCallIfActive();
                    // Abort is checked only at the start of a repetition, so a running call and
                    // the following interval sleep finish first.
                    if (TestCase.getInstance().isTestAborted()) {
                        Log.log("CallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
                        break;
                    }
                    call(uri);
                    hangUpCallIfActive();
                    sleepInterval();
                }
            }
            else {
                Log.log("CallRunnable: doRun: not infinite: test UUID: " + uuid.toString());
                for(int i = 0; i < numberOfRepetitions; i++)
                {
                    hangUpCallIfActive();
                    if (TestCase.getInstance().isTestAborted()) {
                        Log.log("CallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
                        break;
                    }
                    call(uri);
                    hangUpCallIfActive();
                    sleepInterval();
                }
            }
        } catch (Exception e) {
            Log.log("CallRunnable: doRun: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }

    private void call(String uri)
    {
        try {
            Log.log("CallRunnable: call: uri: ", uri, " numberOfRepetitions: ", Integer.valueOf(numberOfRepetitions), " duration: ", Long.valueOf(duration));
            String localUri = OblafenController.getInstance().getLocalUserUri();
            String callToUri = OblafenController.getClientImpl().formatUriFromPhoneNumber(uri);
            // A null, empty or bare "sip:" URI raises ControllerException; the outer catch logs it
            // and the finally still runs the hang-up.
            if(callToUri == null || callToUri.length() == 0 || callToUri.equals("sip:"))
            {
                ControllerException e= new ControllerException();
                throw e;
            }
            if (localUri == null || localUri.length() == 0 || localUri.equals("sip:")) {
                ControllerException e= new ControllerException();
                throw e;
            }
            // When the customer configuration needs a +1 prefix and the URI has no '+',
            // "sip:5551234@host" becomes "sip:+15551234@host".
            final String remoteCallUri = CustomerVariations.requiresPlusOnePrefix(BeamApp.getConfig()) && !callToUri.contains("+")
                    ? callToUri.replaceFirst("sip:","sip:+1") : callToUri;
            final String localCallUri = CustomerVariations.requiresPlusOnePrefix(BeamApp.getConfig()) && !localUri.contains("+")
                    ? localUri.replaceFirst("sip:","sip:+1") : localUri;

            Log.log("CallRunnable: call: Call STARTED: test UUID: " + uuid.toString());
            
            final Timer timer = new Timer();
            // Fires once after 100 ms, logs the two URIs, then cancels the timer so its thread
            // ends.
            timer.schedule(new TimerTask() {
                    @Override
                    public void run () {
                        Log.log("CallRunnable: call: dialing: ", remoteCallUri, " from: ", localCallUri, " test UUID: ", uuid.toString());
                        timer.cancel();
                    }
                }, 100L);
            
           // wait must be called while holding this object's monitor. It returns after MAX_WAIT,
           // or earlier if another thread calls notify on this object.
           synchronized(this){
               try {
                   Log.log("CallRunnable: call: WAIT for call to establish: test UUID: " + uuid.toString());
                   this.wait(MAX_WAIT);
                   Log.log("CallRunnable: call: WAIT NOTIFY or DONE for call to establish: test UUID: " + uuid.toString());
                   // call state 1: a call is connected
                   if (service.getCallState() == 1) {
                       Log.log("CallRunnable: call: Sleep for duration of test: test UUID: " + uuid.toString());
                       sleepDuration();
                       Log.log("CallRunnable: call: Sleep for duration of test DONE: test UUID: " + uuid.toString());
                   }
               } catch (Exception e) {
                   Log.log("CallRunnable: call: INTERRUPTED: test UUID: " + uuid.toString());
               }
           }
           
        } catch (Exception e) {
            Log.log("CallRunnable: call: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        } finally {
            hangUpCallIfActive();
        }
    }

    private void sleepInterval() {
        try {
            // interval is passed straight to Thread.sleep, so it is read as milliseconds.
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            Log.log("CallRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }

    private void sleepDuration() {
        try {
            // duration is in seconds with a minimum of one: 0 sleeps 1000 ms and 5 sleeps 5000 ms.
            if (duration < 1) {
                Thread.sleep(1 * 1000);
            } else {
                Thread.sleep(duration * 1000);
            }
        } catch (InterruptedException e) {
            Log.log("CallRunnable: sleepDuration: INTERRUPTED: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }

    private void hangUpCallIfActive() {
        try {
            // Only state 1, a connected call, is hung up, using the foreground call's session id.
            if (service.getCallState() == 1) {
                service.hangUpCallWithId(service.getForegroundCall().getSessionId());
                Log.log("CallRunnable: hangUpCallIfActive: Call hanged up: test UUID: " + uuid.toString());
            } else {
                Log.log("CallRunnable: hangUpCallIfActive: Call already hanged up: test UUID: " + uuid.toString());
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the calls before and after each repetition
            // cannot stop the loop.
            Log.log("CallRunnable: hangUpCallIfActive: ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
    }
}
