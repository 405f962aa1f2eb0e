package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;

import com.meldevo.media.VideoOutCameraImpl;

/**
 * The remote video view that draws frames as bitmaps, scaled to the view.
 */
public class VideoOutSurfaceView extends VideoOutView
{
    private boolean bitmapFilter;
    private boolean scaleToFill;

    public VideoOutSurfaceView(Context context)
    {
        super(context);
    }

    public VideoOutSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Smooths scaled frames.
     */
    public void forceUsingBitmapFilter(boolean on)
    {
        bitmapFilter = on;
        if (getVideoOut() instanceof VideoOutCameraImpl)
        {
            ((VideoOutCameraImpl) getVideoOut()).setBitmapFiltering(on);
        }
    }

    /**
     * Fills the whole view, cropping the video, instead of fitting it.
     */
    public void scaleToFill(boolean fill)
    {
        scaleToFill = fill;
    }

    public boolean isBitmapFilter()
    {
        return bitmapFilter;
    }

    public boolean isScaleToFill()
    {
        return scaleToFill;
    }
}
