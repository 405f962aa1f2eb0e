package oblafen.callsetup;

/**
 * A sink that shows the remote video. It follows the orientation of the phone.
 */
public interface VideoOutput extends OrientationListener
{
    void release();
}
