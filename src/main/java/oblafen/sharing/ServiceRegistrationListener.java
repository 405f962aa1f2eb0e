/*
 * Callback interface receiving a SharingService once it becomes available.
 */
package oblafen.sharing;

import oblafen.OblafenSession;

public interface ServiceRegistrationListener extends OblafenSession {
    public void onSharingServiceAvailable(SharingService service);
}
