package android.aidl.nexos.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ITelephonyServiceListener for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class ITelephonyServiceListener$Stub$Proxy implements ITelephonyServiceListener
{
    private IBinder mRemote;

    ITelephonyServiceListener$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.telephony.ITelephonyServiceListener";
    }

    @Override
    public void onTelephonyStateChanged(final int state) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyServiceListener");
            data.writeInt(state);
            mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onTelephonyStateChanged, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallDiverted(final String elementName, final String identity, final String state) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyServiceListener");
            data.writeString(elementName);
            data.writeString(identity);
            data.writeString(state);
            mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallDiverted, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallReplaced() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyServiceListener");
            mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallReplaced, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRemoteCallStateChanged() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyServiceListener");
            mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onRemoteCallStateChanged, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
