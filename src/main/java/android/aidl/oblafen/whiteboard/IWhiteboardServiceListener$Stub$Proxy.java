package android.aidl.oblafen.whiteboard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IWhiteboardServiceListener for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class IWhiteboardServiceListener$Stub$Proxy implements IWhiteboardServiceListener
{
    private IBinder mRemote;

    IWhiteboardServiceListener$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.whiteboard.IWhiteboardServiceListener";
    }

    @Override
    public void onWhiteboardSessionReceived(final IWhiteboardSession session) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.whiteboard.IWhiteboardServiceListener");
            data.writeStrongBinder(session != null ? session.asBinder() : null);
            mRemote.transact(IWhiteboardServiceListener$Stub.TRANSACTION_onWhiteboardSessionReceived, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
