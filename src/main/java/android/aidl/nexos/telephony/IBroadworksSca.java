package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Shared call appearance lines of the telephony service across the binder.
 */
public interface IBroadworksSca extends IInterface
{
    int getScaLineIndex(String aor) throws RemoteException;

    IMMTelSession bargeOrRetrieveCall(String aor, int type) throws RemoteException;
}
