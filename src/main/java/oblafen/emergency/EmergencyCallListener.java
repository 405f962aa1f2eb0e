package oblafen.emergency;

/**
 * Interface to watch the events of the emergency call service.
 */
public interface EmergencyCallListener {
    /**
     * Failures arrive as text, not as a numeric code.
     */
    public void onEmergencyService();
    public void onError(String error);
}
