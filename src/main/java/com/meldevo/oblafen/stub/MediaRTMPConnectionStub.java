/*
 * Fakes a stream session. play and publish report their start to the listener at once. Publishing
 * then reports one, then two watchers from a background thread, 1.5 seconds apart. close does
 * nothing.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.StreamListener;
import oblafen.callsetup.StreamSession;
import oblafen.callsetup.VideoOutput;

// <debug>
public class MediaRTMPConnectionStub implements StreamSession {

    /**
     * May be null. Every callback checks it first, so events before setListener is called are
     * simply not reported.
     */
    StreamListener listener;

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    public void play(VideoOutput out, boolean disableVideo, boolean disableAudio) {
        if (listener != null) {
            listener.onPlaybackStarted(this);
        }
    }

    public void publish(OrientationListener in, boolean disableAudio) {
        if (listener != null) {
            listener.onPublishStarted(this);
        }

        // Simulates watchers joining the stream
        (new Thread(new SafeRunnable() {

            private void sleep(int ms) {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException ignore) {
                }
            }

            public void doRun() {
                sleep(1500);
                // Rechecked before each report because setListener can change or clear it while
                // the thread sleeps.
                if (listener != null) {
                    listener.onWatcherCount(MediaRTMPConnectionStub.this, 1);
                }
                sleep(1500);
                if (listener != null) {
                    listener.onWatcherCount(MediaRTMPConnectionStub.this, 2);
                }
            }
        })).start();
    }

    public void close() {
    }
}
// </debug>
