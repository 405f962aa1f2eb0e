/*
 * Lets the user search for a place on a Google map and return it to the caller. A search intent
 * delivered to onNewIntent restarts loader 0 against the provider's search URI, a view intent
 * restarts loader 1 against its details URI, and both loaders feed their cursor into
 * showLocations. That method marks the first row on the map, stores its title and coordinates in
 * resultIntent and reveals the save button, which returns that intent with RESULT_OK; the home
 * button and back key return RESULT_CANCELED instead.
 */
package com.meldevo.beam;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.sketch.provider.SketchMapProvider;
import com.meldevo.utils.Log;

public class SearchMapActivity extends ActionBarActivity implements LoaderCallbacks<Cursor>, View.OnClickListener {

    static final String TAG = SearchMapActivity.class.getSimpleName();

    public static LatLng[] latLngs = null;

    /**
     * Filled by showLocations and handed to setResult on save; each new result overwrites the
     * previous extras because the same keys are used.
     */
    private final Intent resultIntent = new Intent();

    GoogleMap map;
	 boolean initialized = true;


	 private View saveButton;

	 private final com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new MyLocationListener(this);

	 private final com.google.android.gms.maps.GoogleMap.OnCameraChangeListener cameraChangeListener = new CameraBoundsListener(this);

    /**
     * Implementation of {@link LoaderCallbacks#onLoadFinished(Loader, Object)} callback
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Both loader ids end here, so search and detail results are drawn the same way.
        handleLoadResult(loader, data);
    }

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.search_map);
	        Log.log(TAG, " onCreate:");

	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setElevation(0);

	        actionBar.setTitle(R.string.whiteboard_menu_marker);

	        saveButton = findViewById(R.id.save_btn);
	        saveButton.setOnClickListener(this);
	        // Hidden until showLocations has a place, so nothing can be saved before a result
	        // exists.
	        saveButton.setVisibility(View.GONE);

	        latLngs = null;
	        SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
	        map = fragment.getMap();
	        UiSettings uiSettings = map.getUiSettings();
	        uiSettings.setZoomControlsEnabled(false);
	        // Any failure here, even an Error, is only printed; setup goes on to enable the
	        // my-location layer and register both listeners.
	        try {
                MapsInitializer.initialize(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            map.setMyLocationEnabled(true);
	        map.setOnMyLocationChangeListener(myLocationChangeListener);
	        map.setOnCameraChangeListener(cameraChangeListener);
	 }
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }

	 @Override
	    protected void onNewIntent(Intent intent) {
	        Log.log(TAG, " onNewIntent: intent = ", intent);
	        // setIntent makes getIntent return this newest search instead of the intent that
	        // started the activity.
	        setIntent(intent);
	        // Searches reach the activity only through this path; onCreate does not handle its
	        // launching intent.
	        handleIntent(intent);
	    }

	 @Override
	 public void onClick(View v) {
	     switch(v.getId()) {
	     case R.id.save_btn:
	         setResult(RESULT_OK, resultIntent);
	         finish();
	         break;
	     }
	 }

	 private void handleIntent(Intent intent) {
        Log.log(TAG, " handleIntent: intent = ", intent);
        Log.logIntent(intent);
        // ACTION_SEARCH carries the typed text in QUERY and goes to the search loader; ACTION_VIEW
        // carries its key in EXTRA_DATA_KEY and goes to the details loader.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            runSearch(query);

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            searchPlace(query);
        }
    }

	 private void searchPlace(String query) {
        Log.log(TAG, " getPlace: query = ", query);

        Bundle bundle = new Bundle();
        bundle.putString("query", query);

        // restartLoader drops any loader already running with id 1 and starts a new one with this
        // bundle, so only the latest lookup delivers a result.
        getSupportLoaderManager().restartLoader(1, bundle, this);
   }

   private void runSearch(String query) {
       Log.log(TAG, " doMySearch: query = ", query);
       Bundle bundle = new Bundle();
       bundle.putString("query", query);
       // Id 0 selects the search URI in onCreateLoader; the ids used here and there must stay in
       // step.
       getSupportLoaderManager().restartLoader(0, bundle, this);
   }

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.search_address_menu, menu);
	        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Ties the search box to this activity's searchable configuration, so submitted
            // queries come back as ACTION_SEARCH intents.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
	        return true;
	    }
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean ret = false;
	        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                setResult(RESULT_CANCELED);
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
	        }
	        return ret;
	    }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if(keyCode == KeyEvent.KEYCODE_BACK) {
	         // Only records the result; super still handles the key, which by default finishes the
	         // activity.
	         setResult(RESULT_CANCELED);
	     }
	     return super.onKeyDown(keyCode, event);
	 }
	 @Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	     Loader<Cursor> loader = null;
	     // The query is the only selection argument; projection, selection and sort order are
	     // null. An id other than 0 or 1 returns a null loader.
	     if(id == 0) {
	         loader = new CursorLoader(getBaseContext(),
	                 SketchMapProvider.SEARCH_URI,
	                 null, null,
	                 new String[] {args.getString("query") },
	                 null);

	     } else if(id == 1) {
	         loader = new CursorLoader(getBaseContext(),
	                 SketchMapProvider.DETAILS_URI,
	                 null, null,
	                 new String[] {args.getString("query") },
	                 null);
	     }
	     return loader;
	 }

	 public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        showLocations(cursor);
  }
  /**
   * Implementation of {@link LoaderCallbacks#onLoaderReset(Loader)} callback
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  /**
   * Only the first row is used: column 0 is the title, columns 1 and 2 are latitude and longitude
   * as strings. A row ("Dock", "52.5", "13.4") puts the marker at 52.5, 13.4 and stores LAT 52.5
   * and LON 13.4. An empty cursor just leaves the map cleared and the save button as it was. A
   * non-numeric coordinate makes parseDouble throw.
   */
  private void showLocations(Cursor data) {
      Log.log(TAG, " showLocations: cursor = ", data == null ? 0 : data.getCount());
      // Clears earlier markers first so the map shows at most one result.
      map.clear();
      LatLng place = null;

      if(data.moveToFirst()) {
          String title = data.getString(0);
          double lat = Double.parseDouble(data.getString(1));
          double lon = Double.parseDouble(data.getString(2));
          MarkerOptions markerOps = new MarkerOptions();
          place = new LatLng(lat, lon);
          markerOps.position(place);
          markerOps.title(title);
          // Uses a marker hue of 60 degrees on the color wheel instead of the default red.
          markerOps.icon(BitmapDescriptorFactory.defaultMarker(60.0F));
          map.addMarker(markerOps).showInfoWindow();
          resultIntent.putExtra("TITLE", title);
          resultIntent.putExtra("SNIPPET", title);
          resultIntent.putExtra("LAT", lat);
          resultIntent.putExtra("LON", lon);
      }

      if(place != null) {
          // Zoom level 15 centered on the place; this runs only when a row was read.
          CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place, 15);
          map.animateCamera(cameraUpdate);
          saveButton.setVisibility(View.VISIBLE);
      }
  }

}
