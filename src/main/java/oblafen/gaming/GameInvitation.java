/*
 * An invitation that exposes its type and game room and can be rejected.
 */
package oblafen.gaming;

public interface GameInvitation {

	public int getType();
	
	public GameRoom getGameRoom();
	
	public void reject();
}
