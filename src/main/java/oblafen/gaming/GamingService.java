package oblafen.gaming;

import oblafen.OblafenSession;

/**
 * The interface of the Gaming service
 */
public interface GamingService extends OblafenSession {

	/**
	 * Sets the listener for gaming events
	 * 
	 * @param observer the observer
	 */
	public void setGamingListener(GamingListener observer);
}
