package oblafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meldevo.media.VideoInCameraImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInSurfaceViewTest
{
    static class Events implements VideoInSurfaceListener
    {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onVideoInSurfaceReady(VideoInSurfaceView view)
        {
            seen.add("surface");
        }

        @Override
        public void onCameraReady()
        {
            seen.add("camera");
        }

        @Override
        public void onVideoInError(int error)
        {
            seen.add("error " + error);
        }
    }

    @Test
    public void aCameraThatFailsToAttachIsReportedAndHandedBack()
    {
        VideoInSurfaceView view = new VideoInSurfaceView(RuntimeEnvironment.getApplication());
        Events events = new Events();
        view.setListener(events);
        VideoInCameraImpl camera = new VideoInCameraImpl();

        view.show(camera);
        assertTrue(events.seen.isEmpty());
        view.surfaceCreated(view.getHolder());

        assertEquals("surface", events.seen.get(0));
        assertEquals("error " + VideoInSurfaceView.ERROR_CAMERA, events.seen.get(1));
        assertSame(camera, view.suspend());
        assertEquals(null, view.getVideoIn());
    }
}
