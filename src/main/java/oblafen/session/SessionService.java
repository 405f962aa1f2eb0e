package oblafen.session;

import oblafen.OblafenSession;

/**
 * SessionService is used to create and manage IMS sessions between Android devices
 */
public interface SessionService extends OblafenSession {

	/**
	 * Add a session service listener to the service. Multiple listeners can be added
	 * 
	 * @param listener The session service listener
	 */
	void addSessionServiceListener(SessionServiceListener listener);

	/**
	 * Removes a listener from the session service.
	 * 
	 * @param listener The session service listener to remove
	 */
	void removeSessionServiceListener(SessionServiceListener listener);

	/**
	 * Creates or initiates a new SessionBase with the list of participants according to the feature tag
	 * indicated.
	 * 
	 * @param participants The list of participants
	 * @param feature The feature tag
	 * @return The session identifier for the new SessionBase.
	 * 
	 */
	String createSession(String[] participants, String feature);

	/**
	 * This method is called to request the provisioned user-URI of the local user.
	 * 
	 * @return The URI for the local user used for sessions or null otherwise
	 */
	String getMySelfUri();

	/**
	 * Sends some data to a Collaboration instant messaging or audio SessionBase.
	 *
	 * @param sessionId The session identifier for the SessionBase to send the data.
	 * @param contentType The mime type of the data.
	 * @param data The raw data.
	 */
	void sendData(String sessionId, String contentType, byte[] data);
	
	/**
	 * Sends a large chunk of data to a Collaboration instant messaging or audio SessionBase.
	 *
	 * @param sessionId The session identifier for the SessionBase to send the data.
	 * @param contentType The mime type of the data.
	 * @param data The path of the data.
	 */
	void sendBigData(String sessionId, String contentType, String data);

	/**
	 * Returns the SessionBase informations of the specified SessionBase identifier.
	 *
	 * @param 	sessionId The session identifier for to get information on
	 * @return	SessionInfo object the SessionBase informations 
	 */
	SessionInfo getSessionInfo(String sessionId);

	/**
	 * Returns an array of the session identifiers of all ongoing 
	 * Collaboration related sessions.
	 *
	 * @return The session identifier for the ongoing SessionBase.
	 */
	String[] getOngoingSession();

	/**
	 * Accepts an incoming ongoing SessionBase and marks it as established.
	 *
	 * @param sessionId The session identifier. The SessionBase with the provided id must exists.
	 *
	 */
	void acceptSession(String sessionId);

	/**
	 * Rejects an incoming ongoing SessionBase.
	 *
	 * @param sessionId The session identifier. The SessionBase with the provided id must exists.
	 */
	void rejectSession(String sessionId);

	/**
	 * Leaves an established or pending established SessionBase.
	 *
	 * @param sessionId The session identifier. The SessionBase with the provided id must exists.
	 */
	void leaveSession(String sessionId);

	/**
	 * Get preference for automatic sketch image downloads
	 * @param sessionId Session identifier
	 * @return true to enable download, false otherwise
	 */
	boolean isSketchImageDownloadEnabled(String sessionId);


	/**
	 * Returns whether the background image that is associated to a sketch content file
	 * has been downloaded
	 * @param sessionId Session identifier
	 * @param path Full path for the image file
	 */
	boolean isSketchImageDownloaded(String sessionId, String path);
	
	/**
	 * Download the background image that is associated to a sketch content file
	 * with its file name
	 * @param sessionId Session identifier
	 * @param url URL to the file to download
	 */
	void downloadSketchImage(String sessionId, String url);

	/**	
	 * Return the list of sequences in this sketch
	 * @param sessionId Session identifier
	 * @return Array of sequence ids
	 */
	String[] getSketchFrames(String sessionId);

	/**
	 * Returns whether the last sketch operation can be undone.
	 * @param sessionId Session identifier
	 */
	boolean canSketchUndo(String sessionId);

	/**
	 * Returns the sketch directives of the session.
	 * @param sessionId Session identifier
	 */
	String getSketchDirectives(String sessionId);

	/**
	 * Returns the sketch directives of the session stored in a file.
	 * @param sessionId Session identifier
	 */
	String getSketchDirectivesInFile(String sessionId);

}
