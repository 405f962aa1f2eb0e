/*
 * Callbacks for an MMtelSession's events: state changes, video being offered, rejected, accepted
 * or removed, and call health changes; every callback but the properties one receives the session.
 */
package oblafen.mmtel;

/**
 * Listener for MMTel session events
 */
public interface MMtelSessionListener {
	public void onSessionStateChanged(MMtelSession rcsSession, int state);

	public void onVideoOffered(MMtelSession rcsSession, int mode);

	public void onVideoRejected(MMtelSession rcsSession);

	public void onVideoAccepted(MMtelSession rcsSession);
	
	public void onVideoRemoved(MMtelSession rcsSession, int reason);
	
	public void onCallHealthChanged(MMtelSession rcsSession, int state);
	
	public void onCallPropertiesChanged();
	
}
