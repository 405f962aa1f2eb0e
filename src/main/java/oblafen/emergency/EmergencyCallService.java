/*
 * Emergency call session that takes a listener for service events, takes caller details through
 * prepare, and creates an MMtelSession for the number to call.
 */
package oblafen.emergency;

import oblafen.OblafenSession;
import oblafen.mmtel.MMtelSession;

public interface EmergencyCallService extends OblafenSession {

    public void setListener(EmergencyCallListener myListener);

    public MMtelSession createEmergencyCall(String phoneNumber);

    public void prepare(String name, String address, String phoneNumber, String homeUri, String badgeScreenUri);

}
