package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IWhiteboardService for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class IWhiteboardService$Stub$Proxy implements IWhiteboardService
{
    private IBinder mRemote;

    IWhiteboardService$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.whiteboard.IWhiteboardService";
    }

    @Override
    public IWhiteboardSession createSession(final String sessionUri) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            data.writeString(sessionUri);
            mRemote.transact(IWhiteboardService$Stub.TRANSACTION_createSession, data, reply, 0);
            reply.readException();
            return IWhiteboardSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IWhiteboardSession getSession(final String sessionUri) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            data.writeString(sessionUri);
            mRemote.transact(IWhiteboardService$Stub.TRANSACTION_getSession, data, reply, 0);
            reply.readException();
            return IWhiteboardSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setListener(final IWhiteboardServiceListener iListener) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardService");
            data.writeStrongBinder(iListener != null ? iListener.asBinder() : null);
            mRemote.transact(IWhiteboardService$Stub.TRANSACTION_setListener, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
