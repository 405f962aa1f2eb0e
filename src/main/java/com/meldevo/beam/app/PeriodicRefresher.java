package com.meldevo.beam.app;

/**
 * Listener of QuickServiceInit: hears about the service connection as it comes up, goes through
 * sign-in, fails or shuts down. The application implements it.
 */
public interface PeriodicRefresher {

    /** The client of the service could be obtained. */
    void onOblafenClientReady();

    /** The service state changed while connecting, a step of the sign-in. */
    void onOblafenClientError();

    /** The service finished its initialisation. */
    void onServiceInitComplete();

    /** The service is not ready yet: the connection is taking longer than usual. */
    void onServiceInitDelayed();

    /** The service signed in. */
    void performSignInActions();

    /** The service reported a failure. */
    void onServiceFailed(int imsFeature, int faultId, String message);

    /** A failure reported before has cleared. */
    void onServiceFaultCleared();

    /** The service shut down: the app lets go of it in the background. */
    void startBackgroundWork();
}
