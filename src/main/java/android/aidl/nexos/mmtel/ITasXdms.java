package android.aidl.nexos.mmtel;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Supplementary services document on the TAS (XDMS) across the binder: fetch it, read and set each service.
 */
public interface ITasXdms extends IInterface
{
    boolean fetchDoc() throws RemoteException;

    int getOIR() throws RemoteException;

    void configureOIR(int activate) throws RemoteException;

    int getOIP() throws RemoteException;

    void configureOIP(int activate) throws RemoteException;

    int getTIR() throws RemoteException;

    void configureTIR(int activate) throws RemoteException;

    int getTIP() throws RemoteException;

    void configureTIP(int activate) throws RemoteException;
}
