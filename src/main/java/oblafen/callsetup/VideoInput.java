package oblafen.callsetup;

/**
 * A local video source (a camera). It follows the orientation of the phone.
 */
public interface VideoInput
{
    void onPhoneOrientationChanged(int orientation);
}
