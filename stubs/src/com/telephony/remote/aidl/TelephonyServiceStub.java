// Stand-in for the AIDL stub of the platform's hidden telephony interface: fromBinder wraps the
// "phone" service binder in a proxy that sends endCall as a binder transaction, the way an AIDL
// proxy does. With no binder there is no phone service to reach, and endCall throws.
package com.telephony.remote.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TelephonyServiceStub {
    static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";
    static final int TRANSACTION_endCall = IBinder.FIRST_CALL_TRANSACTION + 5;

    private TelephonyServiceStub() {
    }

    public static TelephonyService fromBinder(final IBinder binder) {
        return new TelephonyService() {
            @Override
            public boolean endCall() throws RemoteException {
                if (binder == null) throw new RemoteException("no phone service");
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!binder.transact(TRANSACTION_endCall, data, reply, 0)) return false;
                    reply.readException();
                    return reply.dataAvail() > 0 && reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
