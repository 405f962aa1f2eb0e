package oblafen.gaming;

/**
 * Indicates that an action is being related to Gaming feature
 */
public interface GamingMarker {

}
