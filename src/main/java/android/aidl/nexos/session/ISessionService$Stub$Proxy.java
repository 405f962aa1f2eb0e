package android.aidl.nexos.session;

import oblafen.session.SessionInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISessionService for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class ISessionService$Stub$Proxy implements ISessionService
{
    private IBinder mRemote;

    ISessionService$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.session.ISessionService";
    }

    @Override
    public String createSession(final String[] participants, final String featureTag) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeStringArray(participants);
            data.writeString(featureTag);
            mRemote.transact(ISessionService$Stub.TRANSACTION_createSession, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void acceptSession(final String sessionId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeString(sessionId);
            mRemote.transact(ISessionService$Stub.TRANSACTION_acceptSession, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectSession(final String sessionId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeString(sessionId);
            mRemote.transact(ISessionService$Stub.TRANSACTION_rejectSession, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void leaveSession(final String sessionId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeString(sessionId);
            mRemote.transact(ISessionService$Stub.TRANSACTION_leaveSession, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendData(final String sessionId, final String featureTag, final byte[] payload) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeString(sessionId);
            data.writeString(featureTag);
            data.writeByteArray(payload);
            mRemote.transact(ISessionService$Stub.TRANSACTION_sendData, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public SessionInfo getSessionInfo(final String sessionId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeString(sessionId);
            mRemote.transact(ISessionService$Stub.TRANSACTION_getSessionInfo, data, reply, 0);
            reply.readException();
            return (reply.readInt() != 0) ? (SessionInfo) SessionInfo.CREATOR.createFromParcel(reply) : null;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String[] getOngoingSession() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            mRemote.transact(ISessionService$Stub.TRANSACTION_getOngoingSession, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getMySelfUri() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            mRemote.transact(ISessionService$Stub.TRANSACTION_getMySelfUri, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void addListener(final ISessionServiceListener listener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            mRemote.transact(ISessionService$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(final ISessionServiceListener listener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.session.ISessionService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            mRemote.transact(ISessionService$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
