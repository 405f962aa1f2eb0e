package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.aidl.nexos.mmtel.IMMTelSession$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IBroadworksSca for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class IBroadworksSca$Stub$Proxy implements IBroadworksSca
{
    private IBinder mRemote;

    IBroadworksSca$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.telephony.IBroadworksSca";
    }

    @Override
    public int getScaLineIndex(final String aor) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.IBroadworksSca");
            data.writeString(aor);
            mRemote.transact(IBroadworksSca$Stub.TRANSACTION_getScaLineIndex, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IMMTelSession bargeOrRetrieveCall(final String aor, final int type) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.IBroadworksSca");
            data.writeString(aor);
            data.writeInt(type);
            mRemote.transact(IBroadworksSca$Stub.TRANSACTION_bargeOrRetrieveCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
