package oblafen.location;

import android.location.Location;

import oblafen.OblafenSession;

/**
 * Defines the Location Service API
 */
public interface LocationService extends OblafenSession {

	/**
	 * Gets the last updated user position
	 * 
	 * @return position (Android's specific)
	 */
	public Location getLastLocation();
}
