// Stand-in for an obfuscated photo-view library's attacher (a.a.a.a.c_2), which no registry serves
// as this name: lets an ImageView be panned and pinch-zoomed through its image matrix and reports
// single taps to an i listener.
package a.a.a.a;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class c_2 implements View.OnTouchListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ImageView imageView;
    private i tapListener;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public c_2(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View v = c_2.this.imageView;
                if (tapListener != null && v != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    tapListener.a(v, e.getX() / v.getWidth(), e.getY() / v.getHeight());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > MIN_SCALE) {
                    matrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaler = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    /** Sets the listener told of single taps. */
    public void a(i listener) {
        this.tapListener = listener;
    }

    /** Detaches from the image view; later touches are not handled. */
    public void a() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
        }
        imageView = null;
        tapListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void apply() {
        if (imageView != null) {
            imageView.setImageMatrix(matrix);
        }
    }
}
