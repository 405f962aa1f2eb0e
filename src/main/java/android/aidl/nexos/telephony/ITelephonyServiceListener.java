package android.aidl.nexos.telephony;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Telephony state callbacks that the service sends to a client listener.
 */
public interface ITelephonyServiceListener extends IInterface
{
    void onTelephonyStateChanged(int state) throws RemoteException;

    void onCallDiverted(String elementName, String identity, String state) throws RemoteException;

    void onCallReplaced() throws RemoteException;

    void onRemoteCallStateChanged() throws RemoteException;
}
