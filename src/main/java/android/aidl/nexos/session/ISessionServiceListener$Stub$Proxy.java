package android.aidl.nexos.session;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISessionServiceListener for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class ISessionServiceListener$Stub$Proxy implements ISessionServiceListener
{
    private IBinder mRemote;

    ISessionServiceListener$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.session.ISessionServiceListener";
    }

    @Override
    public void onSessionReceived(final String sessionId, final String participant, final String featureTag) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(participant);
            data.writeString(featureTag);
            mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionReceived, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionStateChanged(final String sessionId, final int state) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeInt(state);
            mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionStateChanged, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionDataReceived(final String sessionId, final String featureTag, final byte[] payload) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(featureTag);
            data.writeByteArray(payload);
            mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionDataReceived, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSessionBigDataReceived(final String sessionId, final String featureTag, final String path) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionServiceListener");
            data.writeString(sessionId);
            data.writeString(featureTag);
            data.writeString(path);
            mRemote.transact(ISessionServiceListener$Stub.TRANSACTION_onSessionBigDataReceived, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
