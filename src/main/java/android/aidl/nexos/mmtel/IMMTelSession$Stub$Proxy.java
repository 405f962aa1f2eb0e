package android.aidl.nexos.mmtel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMMTelSession for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class IMMTelSession$Stub$Proxy implements IMMTelSession
{
    private IBinder mRemote;

    IMMTelSession$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.mmtel.IMMTelSession";
    }

    @Override
    public String getSessionId() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_getSessionId, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getRemoteURI() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_getRemoteURI, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getLocalURI() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_getLocalURI, data, reply, 0);
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isIncoming() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_isIncoming, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getState() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_getState, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isRemoteOnHold() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_isRemoteOnHold, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isVideoActive() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.IMMTelSession");
            mRemote.transact(IMMTelSession$Stub.TRANSACTION_isVideoActive, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
