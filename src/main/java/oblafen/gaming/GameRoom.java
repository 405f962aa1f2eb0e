/*
 * A game room, known to callers only by its game name.
 */
package oblafen.gaming;

public interface GameRoom {

	public String getGameName();
}
