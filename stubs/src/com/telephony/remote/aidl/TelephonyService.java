// Stand-in for the platform's hidden telephony binder interface (the remote "phone" service the
// app reaches through ServiceManager), called members only.
package com.telephony.remote.aidl;

import android.os.RemoteException;

public interface TelephonyService {
    /** Ends the circuit-switched call in progress; false when there was none to end. */
    boolean endCall() throws RemoteException;
}
