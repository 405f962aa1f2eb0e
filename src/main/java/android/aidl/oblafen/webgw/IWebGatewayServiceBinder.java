/*
 * Server-side binder that passes each of the three gateway calls unchanged to the ServiceListener
 * given at construction, so transactions decoded by the stub end up in that listener.
 */
package android.aidl.oblafen.webgw;

import oblafen.v.ServiceListener;

public class IWebGatewayServiceBinder extends IWebGatewayService$Stub {
    
    private final ServiceListener service;
    
    public IWebGatewayServiceBinder(ServiceListener service){
        this.service = service;
    }

    @Override
    public boolean connect(String instance) {
        return service.connect(instance);
    }

    @Override
    public void disconnect() {
        service.disconnect();
    }

    @Override
    public int getConnectionState() {
        return service.getConnectionState();
    }

}
