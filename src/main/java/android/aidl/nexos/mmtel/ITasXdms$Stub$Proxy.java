package android.aidl.nexos.mmtel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ITasXdms for a binder in another process: each call writes the token and the
 * arguments in the order the Stub reads them, transacts, then reads the exception header first.
 */
class ITasXdms$Stub$Proxy implements ITasXdms
{
    private IBinder mRemote;

    ITasXdms$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.mmtel.ITasXdms";
    }

    @Override
    public boolean fetchDoc() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            mRemote.transact(ITasXdms$Stub.TRANSACTION_fetchDoc, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getOIR() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIR, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureOIR(final int activate) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            data.writeInt(activate);
            mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIR, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getOIP() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIP, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureOIP(final int activate) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            data.writeInt(activate);
            mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIP, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getTIR() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIR, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureTIR(final int activate) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            data.writeInt(activate);
            mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIR, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getTIP() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIP, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureTIP(final int activate) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.mmtel.ITasXdms");
            data.writeInt(activate);
            mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIP, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
