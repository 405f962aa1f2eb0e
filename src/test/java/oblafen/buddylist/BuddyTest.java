package oblafen.buddylist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuddyTest
{
    @Test
    public void onlyAllowedAndVipPermissionsSharePresence()
    {
        assertTrue(Buddy.hasPresence(0));
        assertTrue(Buddy.hasPresence(2));
        assertFalse(Buddy.hasPresence(1));
        assertFalse(Buddy.hasPresence(3));
    }

    @Test
    public void subscriptionStateTellsActiveFromPending()
    {
        Buddy buddy = new Buddy("uid-1");
        buddy.setUri("sip:bob@localhost");
        buddy.rlmiState = "pending";
        assertTrue(buddy.isInvitationPending());
        assertFalse(buddy.isPresenceActive());
        buddy.rlmiState = "active";
        assertTrue(buddy.isPresenceActive());
    }

    @Test
    public void validUrisAreSipWithAHostOrTel()
    {
        assertTrue(Buddy.isValidUri("sip:bob@localhost"));
        assertTrue(Buddy.isValidUri("tel:+15550002"));
        assertFalse(Buddy.isValidUri("sip:bob"));
        assertFalse(Buddy.isValidUri(null));
    }
}
