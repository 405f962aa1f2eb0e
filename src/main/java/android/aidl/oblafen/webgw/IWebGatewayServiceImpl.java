/*
 * Client-side ServiceListener that wraps an IWebGatewayService and forwards connect, disconnect
 * and getConnectionState to it. A RemoteException from any of these calls is printed and rethrown
 * as an unchecked RuntimeException, so callers never have to handle a checked exception. None of
 * the other methods reach the remote service: getState returns the constant 4, and terminate and
 * the listener methods do nothing.
 */
package android.aidl.oblafen.webgw;

import android.os.RemoteException;

import oblafen.v.ServiceListener;
import oblafen.v.ServiceStateListener;

public class IWebGatewayServiceImpl implements ServiceListener {

    private final IWebGatewayService iService;

    public IWebGatewayServiceImpl(IWebGatewayService iService){
        this.iService = iService;
    }

    public String getName() {
        return "webgw";
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
        // NOP
    }

    @Override
    public boolean connect(String instance) {
        try {
            return iService.connect(instance);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void disconnect() {
        try {
            iService.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int getConnectionState() {
        try {
            return iService.getConnectionState();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public void addListener(ServiceStateListener listener) {
        // NOP
    }

    public void removeListener(ServiceStateListener listener) {
        // NOP
    }
}
