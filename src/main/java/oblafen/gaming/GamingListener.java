package oblafen.gaming;

/**
 * Listener for Gaming events
 */
public interface GamingListener {

	public void onGameInvitation(GameInvitation invitation);
	
	/**
	 * Called with the name of the room that closed.
	 */
	public void onGameRoomClosed(String name);
}
