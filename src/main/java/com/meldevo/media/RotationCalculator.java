/*
 * Tracks the video's rotation angle, the phone angle and the display rotation, and derives view
 * and video sizes from them, swapping width and height when a quarter turn applies. It also turns
 * those angles into the corner order of a full-screen quad. For GL 1.0 it returns a reordered
 * vertex list; for GL 2.0 it flips the signs in an interleaved coordinate array. rotationAngle,
 * currentPhoneAngle and displayRotation are shared by every derived getter, so the setters must
 * run before the values are read. setCurrentPhoneAngle raises a flag that
 * readPhoneAngleChangedQueue consumes once.
 */
package com.meldevo.media;

import android.view.Surface;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/*
 There are 4 concepts used here:
 1. Device physical rotation.
 2. Device orientation. 0 or 1
 3. Video rotation in the video frame
 4. Video rotation in the byte buffer.
 Video Rotation in the byte buffer ranges from 0 - 360 degress
 */
public final class RotationCalculator {
    public static final String TAG = RotationCalculator.class.getSimpleName();

    /**
     * Stored as an absolute value by setAcceptVideoDimens, but setAcceptVideoWidth stores its
     * argument unchanged.
     */
    private int acceptVideoHeight;
    private int acceptVideoWidth;
    private int viewWidth;
    private int viewHeight;
    /**
     * Side length of the square background accepted by setBackgroundDimens.
     */
    private int fakeBackgroundWidth;

    /**
     * Degrees, kept non-negative by setRotation; both start-point mappings recognise only 0, 90,
     * 180 and 270.
     */
    private int rotationAngle = 0;
    /**
     * Phone angle in degrees; 90 or 270 makes the intent view getters swap width and height.
     */
    private int currentPhoneAngle = 0;
    /**
     * Compared against Surface.ROTATION_0 and Surface.ROTATION_90, which are rotation constants,
     * not degrees.
     */
    private int displayRotation = 0;

    /**
     * Dirty flag: set by setCurrentPhoneAngle and cleared by readPhoneAngleChangedQueue.
     */
    private boolean isRefreshRotationOnNextDraw = false;

    public int getCurrentPhoneAngle() {
        return currentPhoneAngle;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setCurrentPhoneAngle(int phoneAngle) {
        // The flag is raised even when the new angle equals the old one.
        currentPhoneAngle = phoneAngle;
        isRefreshRotationOnNextDraw = true;
    }

    /**
     * Read-and-clear: it returns true once after any number of setCurrentPhoneAngle calls, then
     * false until the next call.
     */
    public boolean readPhoneAngleChangedQueue() {
        boolean res = false;
        if (isRefreshRotationOnNextDraw) {
            Log.log(TAG, " readPhoneAngleChangedQueue called:  phone or", currentPhoneAngle, " videoAngle : ",
                    rotationAngle);
            isRefreshRotationOnNextDraw = false;
            res = true;
        }
        return res;
    }

    public int getAcceptVideoHeight() {
        return acceptVideoHeight;
    }

    public int getAcceptVideoWidth() {
        return acceptVideoWidth;
    }

    /**
     * Example: accept size 1280x720, rotationAngle 90, displayRotation ROTATION_0 makes
     * isRotationNeeded true, so this returns 720 and the height getter returns 1280.
     */
    public int getIntentVideoWidth() {
        return isRotationNeeded() ? acceptVideoHeight : acceptVideoWidth;
    }

    public int getIntentVideoHeight() {
        return isRotationNeeded() ? acceptVideoWidth : acceptVideoHeight;
    }

    public void setAcceptVideoWidth(int width) {
        acceptVideoWidth = width;
    }

    public boolean isScreenRotationNeeded() {
        return currentPhoneAngle == 90 || currentPhoneAngle == 270;
    }

    public int getIntentViewHeight() {
        return isScreenRotationNeeded() ? viewWidth : viewHeight;
    }

    public int getIntentViewWidth() {
        return isScreenRotationNeeded() ? viewHeight : viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getFakeBackgroundWidth() {
        return fakeBackgroundWidth;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public int getAddedRotationAngle() {
        // Sums the two angles, takes 90 off for a ROTATION_90 display, then wraps once into range.
        // Example: video 270 plus phone 180 gives 450, which wraps to 90. Video 0 and phone 0 on
        // ROTATION_90 give -90, which wraps to 270. A sum of exactly 360 stays 360, and
        // getGL20StartPoint maps that to 0.
        int diff = Math.abs(rotationAngle + currentPhoneAngle);
        if (displayRotation == Surface.ROTATION_90) {
            diff -= 90;
        }
        if (diff < 0) {
            diff += 360;
        }
        if (diff > 360) {
            diff -= 360;
        }
        Log.log(TAG, "RotationCalculator: getAddedRotationAngle: result=" + diff + ", rotationAngle=", rotationAngle,
                ", currentPhoneAngle=", currentPhoneAngle + ", displayRotation=" + displayRotation);
        return diff;
    }

    /*
     * use this to make the background bigger ie: make the fake background
     */
    public void setBackgroundDimens(int width, int height) {
        fakeBackgroundWidth = Math.abs(width);
        fakeBackgroundWidth = Math.abs(height);
        // Only a square background is accepted. The check uses absolute values, so -4 and 4 count
        // as equal sides.
        if (Math.abs(width) != Math.abs(height)) {
            throw new IllegalArgumentException(" witdth != height");
        }

    }

    /**
     * Height comes first, matching setAcceptVideoDimens.
     */
    public void setViewDimens(int height, int width) {
        viewHeight = height;
        viewWidth = width;
    }

    public void setRotation(int rotation) {
        // The raw argument is compared with the stored absolute value. Example: with 90 stored,
        // setRotation(-90) passes this test, logs, and stores 90 again.
        if (rotationAngle != rotation) {
            Log.log(TAG, " setRotation : new rotationAngle ", rotation, " old angle : ", rotationAngle);
            rotationAngle = Math.abs(rotation);
            onRotationAngleChanged();
        }
    }

    private void onRotationAngleChanged() {
        if (isRotationNeeded()) {
        }
    }

    /**
     * On ROTATION_0, a swap is needed for 90 or 270. On ROTATION_90, it is needed for every other
     * angle. Any other display rotation never swaps.
     */
    private boolean isRotationNeeded() {
        boolean res = false;
        if (displayRotation == Surface.ROTATION_0) {
            if (rotationAngle == 270 || rotationAngle == 90) {
                res = true;
            }
        } else if (displayRotation == Surface.ROTATION_90) {
            if (rotationAngle == 270 || rotationAngle == 90) {
                res = false;
            } else {
                res = true;
            }

        }
        return res;
    }

    public void setAcceptVideoDimens(int height, int width) {
        // Absolute values are stored, so negative sizes become positive.
        acceptVideoHeight = Math.abs(height);
        acceptVideoWidth = Math.abs(width);
    }

    public void refresh() {

    }

    /**
     * This is the starting point for the glVertexPointer. It is dependent on
     * the rotation. When you look at the GLES10 vertex it has a
     * 
     * <pre>
     * {@code
     * 	
     * 0 - 180 										90 - 270
     *   [-1, 1]											[-1,-1]
     * 	 2 |----------------> 1                              0  |---------------> 1
     *      |                                                  |
     *      |                                                  |
     *      |  0 													2               |
     *      |                                                  |
     *      |                                                  |
     *      |                                                  |
     * 	    ×                                                  ×
     *      3                                                  3
     * 		
     * 
     *   270 - 360                                         0   -  90
     *   [-1,-1]                                             [-1,1]
     * 	 0 ×                                                   3  ×
     *      |		   											  |
     *      |                                                  |
     *      |                                                  |
     *      |                                                  |
     *      |                                                  |
     *      |                                                  |
     *      |												   2  |
     * 	    1 |---------------> 2                               1  |---------------> 0
     * 
     * </pre>
     * 
     * 
     * The starting position is the position [-1,-1] as we proceed clockwise
     */
    private int getGL10StartPoint() {
        // Any rotationAngle outside the four quarter turns leaves the start point at 0.
        int result = 0;

        if (rotationAngle == 270) {
            result = 3;
        } else if (rotationAngle == 90) {
            result = 1;
        } else if (rotationAngle == 180) {
            result = 2;
        } else if (rotationAngle == 0) {
            result = 0;
        }
        return result;
    }

    private int getGL20StartPoint() {
        // Maps the combined angle, not rotationAngle, and swaps 90 and 270 relative to the GL 1.0
        // mapping (90 gives 3, 270 gives 1). Every other value, including 360, gives 0.
        int result = getAddedRotationAngle();
        if (result == 270) {
            result = 1;
        } else if (result == 90) {
            result = 3;
        } else if (result == 180) {
            result = 2;
        } else {
            result = 0;
        }
        return result;
    }

    private List resortVertextDependOnRotation(RotationCalculator$Vertext[] src) {
        // Rotates the array left by the start point, wrapping the read index at len. Example:
        // start 3 with four vertices gives src[3], src[0], src[1], src[2].
        int len = src.length;
        List<RotationCalculator$Vertext> res = new ArrayList<RotationCalculator$Vertext>(len);
        int startPoint = getGL10StartPoint();
        for (int i = 0; i < len; i++) {
            if (startPoint == len) {
                startPoint = 0;
            }
            res.add(i, src[startPoint++]);
        }
        return res;
    }

    private static float forceSign(final float one, final float two) {
        // Returns one carrying the sign of two. Example: forceSign(0.5, -1) gives -0.5. When
        // either value is zero the product is zero, so one comes back unchanged.
        float res = one;
        if (one * two >= 0) {
        } else {
            res = one * -1;
        }
        return res;
    }

    public void applyGL20Rotation(final float[] coords) {
        // coords is interleaved with five floats per vertex: x and y sit at offsets 0/1, 5/6,
        // 10/11 and 15/16, so the array needs at least 17 elements. Only the signs of those eight
        // values change; magnitudes and the other floats are left as they are.
        final RotationCalculator$Vertext[] arr = getGL20VertexRotation();
        Log.log(TAG, " applyGL20Rotation rotation is ", rotationAngle);
        coords[0] = forceSign(coords[0], arr[0].x);
        coords[1] = forceSign(coords[1], arr[0].y);

        Log.log(TAG, " applyGL20Rotation p1 (", arr[0].x, " , ", arr[0].y, " )");

        coords[5] = forceSign(coords[5], arr[1].x);
        coords[6] = forceSign(coords[6], arr[1].y);

        Log.log(TAG, " applyGL20Rotation p2 (", arr[1].x, " , ", arr[1].y, " )");

        coords[10] = forceSign(coords[10], arr[2].x);
        coords[11] = forceSign(coords[11], arr[2].y);
        Log.log(TAG, " applyGL20Rotation p3 (", arr[2].x, " , ", arr[2].y, " )");

        coords[15] = forceSign(coords[15], arr[3].x);
        coords[16] = forceSign(coords[16], arr[3].y);
        Log.log(TAG, " applyGL20Rotation p4 (", arr[3].x, " , ", arr[3].y, " )");
    }

    private RotationCalculator$Vertext[] getGL20VertexRotation() {
        // Corners are queued as (-1,-1), (1,-1), (1,1), (-1,1) and rotated left by the start
        // point. Example: a combined angle of 90 gives start 3, so the order becomes bottomLeft,
        // topLeft, topRight, bottomRight.
        RotationCalculator$Vertext topLeft = new RotationCalculator$Vertext(-1, -1);
        RotationCalculator$Vertext topRight = new RotationCalculator$Vertext(1, -1);
        RotationCalculator$Vertext bottomRight = new RotationCalculator$Vertext(1, 1);
        RotationCalculator$Vertext bottomLeft = new RotationCalculator$Vertext(-1, 1);

        final Queue<RotationCalculator$Vertext> queue = new LinkedList<RotationCalculator$Vertext>();
        queue.add(topLeft);
        queue.add(topRight);
        queue.add(bottomRight);
        queue.add(bottomLeft);
        final int start = getGL20StartPoint();
        for (int i = 0; i < start; i++) {
            RotationCalculator$Vertext v = queue.remove();
            queue.add(v);
        }
        final RotationCalculator$Vertext[] res = new RotationCalculator$Vertext[4];
        return queue.toArray(res);
    }

    public float[] getGL10VerTextPostion(final RotationCalculator$Vertext[] verticies) {
        // Twelve floats hold six vertices, which is two triangles.
        float[] res = new float[12];
        if (verticies.length != 4) {
            throw new IllegalArgumentException(" size must be 4 ");
        }
        List arr = resortVertextDependOnRotation(verticies);
        // have not yet duplicated some vertext's opengl require 3 or 6
        // vertexes
        arr.add(3, arr.get(2));
        arr.add(5, arr.get(0));
        // i walks the float array two at a time while j walks the six vertices.
        for (int i = 0, j = 0; i < res.length; i += 2) {
            RotationCalculator$Vertext v = (RotationCalculator$Vertext) arr.get(j);
            res[i] = v.x;
            res[i + 1] = v.y;
            j++;
        }
        return res;
    }

    /**
     * Exact element-wise comparison that throws IllegalAccessError on a length mismatch or at the
     * first differing index. A NaN never equals itself, so any NaN fails.
     */
    public static void testCompare(float[] src, float[] testing) {
        if (src.length != testing.length) {
            Log.log("RotationCalculator: testCompare : false 1 length : ", src.length);
            throw new IllegalAccessError(" length not same");
        }
        for (int i = 0; i < src.length; i++) {
            float a = src[i];
            float b = testing[i];
            if (a != b) {
                Log.log("RotationCalculator: testCompare : false 2 index : ", i);
                throw new IllegalAccessError(" value not the same");
            }
        }
        Log.log("RotationCalculator: testCompare : true");
    }
}
