// Stand-in for libBeamMeTo's contact management behind
// com.meldevo.oblafen.contacts.ContactManagementServiceImpl's native methods (see ImsEngine):
// periodic capability discovery of the buddies and of the address book's numbers while signed in.
package com.meldevo.standin.engine;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.contacts.ContactManagementServiceImpl", isInAndroidSdk = false)
public class ShadowContactManagementServiceImpl {

    @RealObject
    Object real;

    @Implementation
    protected void nativeInitService(@ClassName("com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl") Object nativeHandler,
            @ClassName("com.meldevo.oblafen.OblafenClientImpl") Object owner) {
        ImsEngine.get().attach("ContactManagementService", real);
    }

    @Implementation
    protected void onContactListUpdated(@ClassName("com.meldevo.oblafen.OblafenClientImpl") Object owner) {
        discoverBuddies();
    }

    @Implementation
    protected void startPeriodicDiscovery(@ClassName("com.meldevo.oblafen.OblafenClientImpl") Object owner) {
        discoverBuddies();
    }

    @Implementation
    protected void stopPeriodicDiscovery(@ClassName("com.meldevo.oblafen.OblafenClientImpl") Object owner) {
    }

    /** Asks the capabilities of every buddy (one discovery round). */
    private void discoverBuddies() {
        Object buddyList = ImsEngine.get().peer("buddylist");
        if (buddyList == null) {
            return;
        }
        Object list = ImsEngine.invoke(buddyList, "getBuddyList");
        Object[] buddies = (Object[]) ImsEngine.invoke(list, "getBuddies");
        for (Object b : buddies) {
            String uri = (String) ImsEngine.invoke(b, "getUri");
            if (uri != null) {
                ImsEngine.invoke(buddyList, "discoverServiceCapsForMMTelCall", uri);
            }
        }
        // the engine reads the device address book's numbers too
        android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String number = c.getString(0);
                if (number != null) {
                    ImsEngine.invoke(buddyList, "discoverServiceCapsForMMTelCall", Uris.toSip(number, ImsEngine.network().getLocal().domain));
                }
            }
        } finally {
            c.close();
        }
    }
}
