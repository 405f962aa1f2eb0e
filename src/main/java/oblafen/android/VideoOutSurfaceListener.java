package oblafen.android;

/**
 * Events of the remote video view.
 */
public interface VideoOutSurfaceListener
{
    /**
     * The surface of the view can show the remote video.
     */
    void onVideoOutSurfaceReady(VideoOutView view);

    /**
     * The first remote frame was drawn.
     */
    void onVideoPlaybackReady();
}
