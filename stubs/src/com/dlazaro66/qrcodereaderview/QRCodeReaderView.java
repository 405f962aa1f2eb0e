// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview), a view that shows the camera
// preview and reports each QR code it decodes. The camera is a device: here the preview is a
// plain view, and what the camera sees is set with CameraManager.pointAt(text); while this
// view's preview runs, every code in front of the camera is reported to the listener on the main
// thread, as the real view reports a decoded frame. Only the members the app calls, plus that
// device hook.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {

        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /**
     * The camera behind the view: its preview runs between startPreview and stopPreview.
     */
    public static class CameraManager {

        /** Views whose preview is running. */
        private static final List previewing = new ArrayList();

        /** The text of the QR code in front of the camera, or null. */
        private static String scene;

        private final QRCodeReaderView view;
        private boolean running;

        CameraManager(QRCodeReaderView view) {
            this.view = view;
        }

        public void startPreview() {
            synchronized (previewing) {
                if (running) return;
                running = true;
                previewing.add(view);
            }
            view.frame();
        }

        public void stopPreview() {
            synchronized (previewing) {
                running = false;
                previewing.remove(view);
            }
        }

        public boolean isPreviewing() {
            return running;
        }

        /**
         * Device side: puts a QR code with this text in front of the camera (null takes it
         * away). Every running preview sees it in its next frame.
         */
        public static void pointAt(String text) {
            Object[] views;
            synchronized (previewing) {
                scene = text;
                views = previewing.toArray();
            }
            for (Object v : views) {
                ((QRCodeReaderView) v).frame();
            }
        }

        static String scene() {
            synchronized (previewing) {
                return scene;
            }
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager(this);
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * One preview frame: reports the code in front of the camera, if any, on the main thread.
     */
    void frame() {
        final String text = CameraManager.scene();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || !cameraManager.isPreviewing()) return;
                if (text == null) {
                    listener.QRCodeNotFoundOnCamImage();
                    return;
                }
                float w = getWidth(), h = getHeight();
                PointF[] corners = new PointF[]{new PointF(w / 4, h / 4), new PointF(w / 4, 3 * h / 4), new PointF(3 * w / 4, h / 4)};
                listener.onQRCodeRead(text, corners);
            }
        });
    }
}
