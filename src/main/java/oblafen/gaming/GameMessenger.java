/*
 * Sends invitations, text, typed binary data with a MIME type, and state-plus-code updates, each
 * addressed to a given game room.
 */
package oblafen.gaming;

public interface GameMessenger {

	public void sendGameInvitation(GameRoom gameRoom);
	
	public void sendGameText(GameRoom gameRoom, String data);
	
	public void sendGameData(GameRoom gameRoom, String type, String subType, String mimeType, byte[] data);
	
	public void sendGameState(GameRoom gameRoom, int state, int code);
}
