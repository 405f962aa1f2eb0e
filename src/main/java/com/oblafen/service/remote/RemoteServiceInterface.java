package com.oblafen.service.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The remote interface of the service's settings and control binder (bound with the action
 * "com.oblafen.service.settings"): settings, roaming, service state and accounts, end user
 * messages, sign-in and shutdown. Stub is the binder side, Stub.asInterface gives callers in
 * other processes a proxy that marshals each call.
 */
public interface RemoteServiceInterface extends IInterface {

    String getSetting(String key) throws RemoteException;

    void setSetting(String key, String value) throws RemoteException;

    void refreshSetting(String key) throws RemoteException;

    java.util.Map getSettingsMap() throws RemoteException;

    java.util.Map getAllSettings() throws RemoteException;

    String getDescription(String key) throws RemoteException;

    String getConfigValue(String key) throws RemoteException;

    void setRoamingAllowed(boolean allowed, boolean always) throws RemoteException;

    void setRcsEnabled(boolean enabled, String reason) throws RemoteException;

    boolean enableRcs() throws RemoteException;

    boolean disableRcs() throws RemoteException;

    int getServiceState() throws RemoteException;

    int getErrorCode() throws RemoteException;

    String getErrorMessage() throws RemoteException;

    boolean isRegistering() throws RemoteException;

    java.util.Map getServiceInfo() throws RemoteException;

    java.util.List getAccounts() throws RemoteException;

    String getCurrentAccount() throws RemoteException;

    java.util.List getAccountNames() throws RemoteException;

    int getSelectedAccountIndex() throws RemoteException;

    void acceptEndUserMessage(String id, String extra) throws RemoteException;

    void declineEndUserMessage(String id) throws RemoteException;

    void respondToEndUserConfirmation(String id, int response, String extra) throws RemoteException;

    void connect(boolean signIn, boolean force) throws RemoteException;

    void restartServices() throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class Stub extends Binder implements RemoteServiceInterface {

        static final String DESCRIPTOR = "com.oblafen.service.remote.RemoteServiceInterface";
        static final int TRANSACTION_getSetting = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setSetting = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_refreshSetting = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSettingsMap = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAllSettings = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getDescription = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getConfigValue = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setRoamingAllowed = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setRcsEnabled = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_enableRcs = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_disableRcs = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getServiceState = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getErrorCode = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getErrorMessage = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_isRegistering = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getServiceInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getCurrentAccount = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getAccountNames = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getSelectedAccountIndex = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_acceptEndUserMessage = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_declineEndUserMessage = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_respondToEndUserConfirmation = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_restartServices = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_shutdown = IBinder.FIRST_CALL_TRANSACTION + 25;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind binder: the binder itself in this process, a proxy otherwise. */
        public static RemoteServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteServiceInterface) {
                return (RemoteServiceInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String result = getSetting(key);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    setSetting(key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    refreshSetting(key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSettingsMap: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map result = getSettingsMap();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getAllSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map result = getAllSettings();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String result = getDescription(key);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getConfigValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String result = getConfigValue(key);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setRoamingAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean allowed = (data.readInt() != 0);
                    boolean always = (data.readInt() != 0);
                    setRoamingAllowed(allowed, always);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRcsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = (data.readInt() != 0);
                    String reason = data.readString();
                    setRcsEnabled(enabled, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableRcs: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = enableRcs();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_disableRcs: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = disableRcs();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getServiceState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getServiceState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getErrorCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getErrorCode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getErrorMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getErrorMessage();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isRegistering: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRegistering();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getServiceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map result = getServiceInfo();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List result = getAccounts();
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;
                }
                case TRANSACTION_getCurrentAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentAccount();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAccountNames: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List result = getAccountNames();
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;
                }
                case TRANSACTION_getSelectedAccountIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSelectedAccountIndex();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_acceptEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = data.readString();
                    String extra = data.readString();
                    acceptEndUserMessage(id, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_declineEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = data.readString();
                    declineEndUserMessage(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_respondToEndUserConfirmation: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = data.readString();
                    int response = data.readInt();
                    String extra = data.readString();
                    respondToEndUserConfirmation(id, response, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean signIn = (data.readInt() != 0);
                    boolean force = (data.readInt() != 0);
                    connect(signIn, force);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartServices: {
                    data.enforceInterface(DESCRIPTOR);
                    restartServices();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    shutdown();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteServiceInterface {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSetting(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    remote.transact(TRANSACTION_getSetting, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSetting(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(TRANSACTION_setSetting, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshSetting(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    remote.transact(TRANSACTION_refreshSetting, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.util.Map getSettingsMap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSettingsMap, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.util.Map getAllSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAllSettings, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDescription(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    remote.transact(TRANSACTION_getDescription, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getConfigValue(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    remote.transact(TRANSACTION_getConfigValue, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRoamingAllowed(boolean allowed, boolean always) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(allowed ? 1 : 0);
                    data.writeInt(always ? 1 : 0);
                    remote.transact(TRANSACTION_setRoamingAllowed, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRcsEnabled(boolean enabled, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeString(reason);
                    remote.transact(TRANSACTION_setRcsEnabled, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean enableRcs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_enableRcs, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean disableRcs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_disableRcs, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getErrorCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getErrorCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getErrorMessage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getErrorMessage, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRegistering() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRegistering, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.util.Map getServiceInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceInfo, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.util.List getAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    return reply.readArrayList(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentAccount, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.util.List getAccountNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAccountNames, data, reply, 0);
                    reply.readException();
                    return reply.readArrayList(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSelectedAccountIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSelectedAccountIndex, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acceptEndUserMessage(String id, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeString(extra);
                    remote.transact(TRANSACTION_acceptEndUserMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void declineEndUserMessage(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    remote.transact(TRANSACTION_declineEndUserMessage, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void respondToEndUserConfirmation(String id, int response, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeInt(response);
                    data.writeString(extra);
                    remote.transact(TRANSACTION_respondToEndUserConfirmation, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connect(boolean signIn, boolean force) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(signIn ? 1 : 0);
                    data.writeInt(force ? 1 : 0);
                    remote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restartServices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_restartServices, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_shutdown, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
