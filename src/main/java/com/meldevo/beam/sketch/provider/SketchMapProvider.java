/*
 * Serves geocoder lookups through this content provider's query method. The URI code from the
 * static matcher picks one of two branches: place search and details, or search suggestions. Both
 * branches take the text to look up from the first selection argument, ask the platform Geocoder
 * for up to ten addresses, and copy each address into a MatrixCursor row. The suggestion branch
 * first limits the lookup to a rectangle read from SearchMapActivity's static latLngs when it
 * holds two corners, and falls back to a worldwide lookup. Insert, update, delete and getType
 * return fixed values.
 */
package com.meldevo.beam.sketch.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.SearchMapActivity;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SketchMapProvider extends ContentProvider {
	private final static String TAG = SketchMapProvider.class.getSimpleName();
	
	/**
	 * Built once at class load; codes 1 (search), 2 (suggestions) and 3 (details) pick the branch
	 * in query, and any other URI reaches the default case and throws.
	 */
	private static final UriMatcher URI_MATCHER = buildUriMatcher();
	
	    /**
	     * Filled on the first query from a string resource and kept for later queries on the same
	     * instance.
	     */
	    private String apiKeyQuery = null;

	    //Map Search Uri
	    public final static Uri SEARCH_URI;
	    //Map Details Uri
	    public final static Uri DETAILS_URI;

	    /**
	     * A path matches only when it equals one of the registered segments under this authority;
	     * the root was created with NO_MATCH, so other URIs yield -1.
	     */
	    private static UriMatcher buildUriMatcher() {
	    	UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        String authority = "com.meldevo.beam.SketchSuggestionsProvider";
	        
            // Sets up a matcher for search results.
	        uriMatcher.addURI(authority, "search", 1);

            // Sets up a matcher for search suggestions.
	        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 2);
            
	        // Sets up a matcher for details.
	        uriMatcher.addURI(authority, "details", 3);
	        
	        return uriMatcher;
	    }

	    @Override
	    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
	            return 0;
	    }

	    @Override
	    public String getType(final Uri uri) {
	            return null;
	    }

	    @Override
	    public Uri insert(final Uri uri, final ContentValues values) {
	            return null;
	    }

	    /**
	     * Reads the resource only while the field is null or empty, so it runs on the first query
	     * only.
	     */
	    private void initApiKey() {
	            if ( TextUtils.isEmpty(apiKeyQuery) ) {
	                apiKeyQuery = "key=" + getContext().getString( R.string.google_api_key );
	            }
	    }
	    
	    @Override
	    public boolean onCreate() {
	            return false;
	    }

	    @Override
	    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
	                    final String sortOrder) {
	            // Runs before the switch, so the key is filled even when the URI is rejected.
	            initApiKey();
	            MatrixCursor cursor = null;

	            Log.log(TAG, " query: uri = ", uri, ", selection = ", selection, ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs) ,", sortOrder = ", sortOrder);
	            // Codes 1 and 3 share one branch, so search and details return the same columns
	            // and rows.
	            switch ( URI_MATCHER.match( uri ) ) {
	                    case 1:
	                    case 3: { //Search,Details

	                    		// All three columns hold strings; coordinates are stored as text,
	                    		// not numbers.
	                    		cursor = new MatrixCursor( new String[] { "description", "lat", "lng" } ); 
	                            try {
	                            	Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
	                                    // selectionArgs must be non-null with at least one
	                                    // element; otherwise the resulting runtime exception is
	                                    // not caught here and leaves query.
	                                    List<Address> addresses = geocoder.getFromLocationName(selectionArgs[0], 10);
	                                    Log.log(TAG, " query: DETAILS,SEARCH :  addresses = ",addresses == null ? 0 :TextUtils.join(", ", addresses));
	                                    for(int iCount=0; addresses != null && iCount < addresses.size(); iCount++){
	                                    	final Address address = addresses.get(iCount);
	                                    	final List<String> addressList = new ArrayList<String>();
	                                            // getMaxAddressLineIndex is -1 when an address has
	                                            // no lines, so the loop adds nothing and the
	                                            // description becomes an empty join.
	                                            final int indexCount = address.getMaxAddressLineIndex();
	                                            for( int i = 0; i <= indexCount; i++ ) {
	                                                    addressList.add( address.getAddressLine( i ) );
	                                            }

	                                    	// Address lines are joined with the platform line
	                                    	// separator; a latitude of 51.5 is stored as "51.5".
	                                    	cursor.addRow( new String[] { TextUtils.join( System.getProperty("line.separator"), addressList ),  Double.toString(address.getLatitude()), Double.toString(address.getLongitude()) } );
	                                    }
	                            } catch (IOException e) {
	                                    // Only IOException from the lookup lands here; the cursor
	                                    // is still returned, with no rows because the exception is
	                                    // thrown before any row is added.
	                                    e.printStackTrace();
	                            }
	                            
	                            break;
	                    }
	                    case 2: {
	                    	// These are the columns the search framework reads for suggestions: a
	                    	// row id, the display text and the extra data put on the launched
	                    	// intent.
	                    	cursor = new MatrixCursor( new String[] {android.provider.BaseColumns._ID, 
	                    			SearchManager.SUGGEST_COLUMN_TEXT_1,
	                    			SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA}
			                    	);

	                          try {
	                    	  Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
		                    // Shared static state from another class; index 0 is passed as the
		                    // lower-left corner and index 1 as the upper-right corner of the
		                    // search rectangle.
		                    LatLng[] latLngs = SearchMapActivity.latLngs; 
	                          List<Address> addresses = null;
		                    // Any array not of exactly two corners, including null, skips the
		                    // area-limited lookup.
		                    boolean inArea = (latLngs != null && latLngs.length == 2) ? true: false;
		                          if (inArea) {
		                                  addresses = geocoder.getFromLocationName(selectionArgs[0],
		                                                  10, latLngs[0].latitude, latLngs[0].longitude, latLngs[1].latitude, latLngs[1].longitude);
		                                  if ((addresses == null) || addresses.isEmpty()) {
		                                          // Try searching globally if everything fails
		                                          addresses = geocoder.getFromLocationName(selectionArgs[0], 10);
		                                  }
		                          }
		                          // Runs the worldwide lookup when no rectangle was available, and
		                          // also when both the in-area lookup and its fallback came back
		                          // empty.
		                          if (!inArea || (addresses == null) || (addresses.size() == 0)) {
		                                  // Try searching globally if nothing in area found
		                                  addresses = geocoder.getFromLocationName(selectionArgs[0], 10);
		                          }
		                          Log.log(TAG, " query: SUGGESTIONS:  addresses = ",addresses == null ? 0 :TextUtils.join(", ", addresses));
		                          for(int iCount=0; addresses != null && iCount < addresses.size(); iCount++){
		                          	final Address address = addresses.get(iCount);
		                          	final List<String> addressList = new ArrayList<String>();
		                          	int indexCount = address.getMaxAddressLineIndex();
		                          	Log.log(TAG, " query: SUGGESTIONS:  indexCount = ",indexCount);
			                        String addressLine;
		                            // Several lines are joined with the platform line separator;
		                            // with index 0 only the first line is used as is.
		                            if (indexCount > 0) {
		                                    for(int i = 0; i <= indexCount; i++) {
		                                    	addressList.add(address.getAddressLine(i));
		                                    }
		                                    addressLine = TextUtils.join(System.getProperty("line.separator"),addressList );
		                            } else {
		                                    addressLine = address.getAddressLine(0);
		                            }
		                          	// The row id is the position in the result list, so the third
		                          	// address gets "2"; the same text is shown and passed on as
		                          	// intent extra data.
		                          	cursor.addRow( new String[] { Integer.toString(iCount), addressLine,  addressLine } );
		                         }
	          
	                          } catch(IOException e) {
	                        	  e.printStackTrace();
	                          }

                            break;
	                    }
	                    default :
	                            // Unmatched URIs are rejected instead of returning an empty
	                            // cursor.
	                            throw new IllegalArgumentException( " error illegal uri : " + uri );
	            }
	            Log.log(TAG, " query: mCursor = ",cursor == null ? 0 :cursor.getCount());
	            // Never null here, because every case that does not throw assigns the cursor.
	            return cursor;
	    }

	    @Override
	    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {

	            return 0;
	    }

	    static {
	          // These parse to the search and details paths that the matcher maps to codes 1 and
	          // 3.
	          SEARCH_URI = Uri.parse("content://com.meldevo.beam.SketchSuggestionsProvider/search");
	          DETAILS_URI = Uri.parse("content://com.meldevo.beam.SketchSuggestionsProvider/details");
	    }
}
