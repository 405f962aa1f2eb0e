package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.meldevo.standin.location.ShadowPlaceGeocoder;
import com.meldevo.standin.location.StaticMaps;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * The own location screen shows the user's position, and shares it (or a point picked on the map,
 * or a searched address) with a contact, who receives it; the chat's row of it shows its map.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    private static final String BOB = "sip:+15550002@ims.localhost";

    private RunningService running;
    private Network.Party bob;
    private Application app;

    @Before
    public void setUp() throws Exception {
        bob = ImsEngine.network().addParty(BOB, "Bob");
        running = RunningService.signedIn();
        app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        StaticMaps.start();
    }

    @After
    public void tearDown() {
        StaticMaps.stop();
        if (running != null) {
            running.destroy();
        }
    }

    private MyLocationActivity shareWithBob() throws Exception {
        ArrayList<Uri> to = new ArrayList<Uri>();
        to.add(new Uri(BOB));
        Intent intent = MyLocationActivity.createShareIntent(app, to, null, false, true, false);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        assertTrue("app not connected", running.waitFor(() -> OblafenController.isConnected()));
        return screen;
    }

    private static GoogleMap map(MyLocationActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
    }

    @Test
    public void ownPositionIsShownUnderTheUsersName() throws Exception {
        MyLocationActivity screen = shareWithBob();
        running.waitFor(() -> !map(screen).getMarkers().isEmpty());

        Marker me = map(screen).getMarkers().get(0);
        assertEquals(app.getString(R.string.mylocation_me), me.getTitle());
        assertEquals(48.8566, me.getPosition().latitude, 1e-9);
        assertEquals(48.8566, map(screen).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void pointPickedOnTheMapReachesTheContact() throws Exception {
        MyLocationActivity screen = shareWithBob();
        View mapView = screen.findViewById(R.id.location_map);
        LatLng picked = map(screen).getProjection().fromScreenLocation(new android.graphics.Point(mapView.getWidth() / 4, mapView.getHeight() / 4));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                mapView.getWidth() / 4, mapView.getHeight() / 4, 0));
        mapView.performLongClick();
        running.waitFor(() -> false, 200);

        screen.findViewById(R.id.send_location_btn).performClick();
        assertTrue("not received", running.waitFor(() -> !bob.locations.isEmpty()));
        String[] latLng = bob.locations.get(0).split("[, ]");
        assertEquals(MyLocationActivity.roundDecimal(picked.latitude, 5), Double.parseDouble(latLng[0]), 1e-9);
        assertEquals(MyLocationActivity.roundDecimal(picked.longitude, 5), Double.parseDouble(latLng[1]), 1e-9);
        assertTrue(screen.isFinishing());
        Intent chatIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        // The chat's row of the location shows its map picture.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ListView rows = chat.getChatListView();
        assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        assertEquals(HistoryEntry.TYPE_STATUS, ((HistoryEntry) rows.getAdapter().getItem(0)).type);
        View map = rows.getAdapter().getView(0, null, rows).findViewById(R.id.map);
        assertTrue(map instanceof ImageView);
        assertTrue(ChatTestSupport.waitFor(running, () -> ((ImageView) map).getDrawable() != null && map.getVisibility() == View.VISIBLE));
    }

    @Test
    public void searchedAddressReachesTheContact() throws Exception {
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Notre-Dame");
        place.setAddressLine(1, "Parvis Notre-Dame");
        place.setAddressLine(2, "Paris");
        place.setLatitude(48.853);
        place.setLongitude(2.3499);
        ShadowPlaceGeocoder.addPlace(place);
        MyLocationActivity screen = shareWithBob();

        ((EditText) screen.findViewById(R.id.search_box)).setText("notre-dame");
        screen.findViewById(R.id.search_btn).performClick();
        assertTrue("no suggestion", running.waitFor(() -> suggestions(screen) != null && suggestions(screen).getCount() > 0));
        ListView list = suggestions(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("not selected", running.waitFor(() -> "Notre-Dame".equals(screen.placeName)));

        screen.findViewById(R.id.send_location_btn).performClick();
        assertTrue("not received", running.waitFor(() -> !bob.locations.isEmpty()));
        assertEquals("48.853,2.3499 Notre-Dame\nParvis Notre-Dame", bob.locations.get(0));
    }

    /** A found address of a single line keeps that line as the place's name. */
    @Test
    public void searchedOneLineAddressKeepsItsName() throws Exception {
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Sainte-Chapelle");
        place.setLatitude(48.8554);
        place.setLongitude(2.345);
        ShadowPlaceGeocoder.addPlace(place);
        MyLocationActivity screen = shareWithBob();

        ((EditText) screen.findViewById(R.id.search_box)).setText("sainte-chapelle");
        screen.findViewById(R.id.search_btn).performClick();
        assertTrue("no suggestion", running.waitFor(() -> suggestions(screen) != null && suggestions(screen).getCount() > 0));
        ListView list = suggestions(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("not selected", running.waitFor(() -> "Sainte-Chapelle".equals(screen.placeName)));
    }

    @Test
    public void locationSharedByTheContactIsShownFromItsNotification() throws Exception {
        shareWithBob().finish();
        ImsEngine.network().incomingLocation(BOB, 48.8606, 2.3376, "Louvre");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("not notified", running.waitFor(() -> notification(notifications) != null));

        Intent open = shadowOf(notification(notifications).contentIntent).getSavedIntent();

        // The popup (shown at once while in a call with the sender) names him and leads to the map.
        HistoryEntry entry = open.getParcelableExtra("EXTRA_HISTORY_ENTRY");
        LocationPopupActivity popup = Robolectric.buildActivity(LocationPopupActivity.class,
                LocationPopupActivity.createIntent(app, new Uri(BOB), entry)).setup().get();
        running.waitFor(() -> false, 200);
        TextView sender = (TextView) popup.findViewById(R.id.row_contact);
        assertTrue(sender.getText().toString().replaceAll("[^0-9]", "").endsWith("5550002"));
        popup.findViewById(R.id.btn_view).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, open).setup().get();
        Marker bobsPlace = map(screen).getMarkers().get(0);
        assertEquals("Louvre", bobsPlace.getSnippet());
        assertEquals(48.8606, bobsPlace.getPosition().latitude, 1e-9);
        assertEquals(2.3376, bobsPlace.getPosition().longitude, 1e-9);
    }

    @Test
    public void locationSharedByTheContactShowsInTheOpenChat() throws Exception {
        // the chat with the contact, reached from home through his card
        new AddressBookSupport().addContact("Bob", "+15550002");
        assertTrue("app not connected", running.waitFor(() -> OblafenController.isConnected()));
        Network.Party contact = ChatTestSupport.rcsContact(running, "+15550002", "Bob");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(HomeSupport.waitWithClock(running, () -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        ListView rows = chat.getChatListView();
        assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter() != null));

        ImsEngine.network().incomingLocation(contact.uri, 48.8606, 2.3376, "Louvre");

        assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter().getCount() == 1));
        View map = rows.getAdapter().getView(0, null, rows).findViewById(R.id.map);
        assertTrue(ChatTestSupport.waitFor(running, () -> ((ImageView) map).getDrawable() != null && map.getVisibility() == View.VISIBLE));
    }

    private static android.app.Notification notification(NotificationManager notifications) {
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.contentIntent != null && MyLocationActivity.class.getName().equals(
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void nothingIsSentBeforeTheFirstFix() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        MyLocationActivity screen = shareWithBob();

        screen.findViewById(R.id.send_location_btn).performClick();
        running.waitFor(() -> false, 1000);

        assertTrue(bob.locations.isEmpty());
        assertTrue(!screen.isFinishing());
    }

    /** The drop-down of addresses found for the search. */
    private static ListView suggestions(MyLocationActivity screen) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null
                : (ListView) popup.getContentView().findViewById(android.R.id.list);
    }
}
