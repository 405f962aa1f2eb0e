package oblafen.android;

/**
 * Events of the local video view.
 */
public interface VideoInSurfaceListener
{
    /**
     * The surface of the view can show the camera.
     */
    void onVideoInSurfaceReady(VideoInSurfaceView view);

    /**
     * The camera started delivering frames to the view.
     */
    void onCameraReady();

    void onVideoInError(int error);
}
