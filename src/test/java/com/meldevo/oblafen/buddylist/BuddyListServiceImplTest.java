package com.meldevo.oblafen.buddylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

@RunWith(RobolectricTestRunner.class)
public class BuddyListServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private BuddyListServiceImpl buddies;

	@Before
	public void setUp() throws Exception {
		rig.signedIn();
		buddies = (BuddyListServiceImpl) rig.client.getService("buddylist");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void capabilitiesAndPresenceOfBob() throws Exception {
		Network.Party bob = rig.network.find(ClientRig.BOB);
		bob.caps = 32 | 8;
		bob.presenceStatus = 2;
		bob.presenceNote = "at the office";

		buddies.discoverServiceCaps(new Uri(ClientRig.BOB));
		Buddy buddy = buddies.addBuddy(0, ClientRig.BOB, "Bob", 0);
		ImsEngine.awaitIdle();

		Uri cached = buddies.getCachedUri(ClientRig.BOB);
		assertEquals(32 | 8, cached.serviceCaps);
		assertEquals(2, buddy.presenceStatus);
		assertEquals("at the office", buddy.tagLine);
	}

	@Test
	public void inCallCapabilitiesLastOnlyWhileSet() throws Exception {
		rig.network.find(ClientRig.BOB).caps = 32;
		buddies.discoverServiceCaps(new Uri(ClientRig.BOB));
		ImsEngine.awaitIdle();

		buddies.setIndividualCaps(ClientRig.BOB, 24, 0);
		assertEquals(32 | 24, buddies.getCachedUri(ClientRig.BOB).serviceCaps);
		buddies.setIndividualCaps(ClientRig.BOB, 0, 0);
		assertEquals(32, buddies.getCachedUri(ClientRig.BOB).serviceCaps);
	}

	@Test
	public void unknownUserHasNoCapabilities() throws Exception {
		assertNull(buddies.getCachedUri(ClientRig.CAROL));
		rig.network.removeParty(ClientRig.CAROL);

		buddies.discoverServiceCaps(new Uri(ClientRig.CAROL));
		ImsEngine.awaitIdle();

		assertEquals(0, buddies.getCachedUri(ClientRig.CAROL).serviceCaps);
	}

	/** Address book contacts are listed by the caps their numbers were discovered with. */
	@Test
	public void addressBookContactsWithTheCapability() throws Exception {
		com.meldevo.beam.AddressBookSupport book = new com.meldevo.beam.AddressBookSupport();
		long bob = book.contactIdOf(book.addContact("Bob Smith", "+15550002"));
		book.addContact("Carol White", "+15550003");
		book.addContact("Dan Brown", "+15550004");
		rig.network.find(ClientRig.BOB).caps = 2048 | 64;
		rig.network.find(ClientRig.CAROL).caps = 64;

		buddies.discoverServiceCaps(new Uri(ClientRig.BOB));
		buddies.discoverServiceCaps(new Uri(ClientRig.CAROL));
		buddies.discoverServiceCaps(new Uri("sip:+15550004@" + ClientRig.DOMAIN));
		ImsEngine.awaitIdle();

		String[] rcs = buddies.getUidsWithCaps(2048);
		assertEquals(1, rcs.length);
		assertEquals(com.meldevo.portal.controllers.ContactHelper.getContactById(book.resolver, bob).uid, rcs[0]);
		assertEquals(2, buddies.getUidsWithCaps(64).length);
	}
}
