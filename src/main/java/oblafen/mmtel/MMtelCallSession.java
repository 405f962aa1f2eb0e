/*
 * A call-specific MMtelSession type that adds no members of its own.
 */
package oblafen.mmtel;

public interface MMtelCallSession extends MMtelSession {
	
	
}
