package com.oblafen.service.flootingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A service that keeps floating windows over other applications, each under an integer id, as
 * overlay views of the WindowManager. Requests reach it through {@link #sendData}, which starts
 * the service and hands the request to {@link #onReceiveData} of the window class named.
 */
public abstract class StandOutWindow extends Service {

    /** Action of the intents built by sendData. */
    public static final String ACTION_SEND_DATA = "com.oblafen.service.flootingwindow.SEND_DATA";

    /** An id that names no particular window. */
    public static final int DISREGARD_ID = -2;

    static final String EXTRA_ID = "id";
    static final String EXTRA_REQUEST_CODE = "requestCode";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_FROM_CLASS = "fromCls";
    static final String EXTRA_FROM_ID = "fromId";

    /** The window manager the windows are added to. */
    protected WindowManager windowManager;

    /** The windows of this service, by id, in the order they were brought to front. */
    private final Map<Integer, FloatingWindowView> windows = new LinkedHashMap<Integer, FloatingWindowView>();

    private FloatingWindowView focusedWindow;

    /**
     * Sends a request to the window service toCls, starting it if needed. The service passes it to
     * onReceiveData(toId, requestCode, data, fromCls, fromId).
     */
    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
            Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        context.startService(getSendDataIntent(context, toCls, toId, requestCode, data, fromCls, fromId));
    }

    /** The intent that sendData starts the service with. */
    public static Intent getSendDataIntent(Context context, Class<? extends StandOutWindow> toCls, int toId,
            int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        Intent intent = new Intent(context, toCls);
        intent.setAction(ACTION_SEND_DATA);
        intent.putExtra(EXTRA_ID, toId);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_FROM_CLASS, fromCls);
        intent.putExtra(EXTRA_FROM_ID, fromId);
        return intent;
    }

    /** The name shown for the windows of this service. */
    public abstract String getAppName();

    /** The icon of the windows of this service. */
    public abstract int getAppIcon();

    /** Builds the content of window id inside frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** The layout parameters window id is first shown with. */
    public abstract StandOutLayoutParams getParams(int id, FloatingWindowView window);

    /** The {@link StandOutFlags} of window id. */
    public int getFlags(int id) {
        return 0;
    }

    /** A request sent with sendData. */
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
            int fromId) {
    }

    /** Window id gains or loses focus; returning true keeps the focus as it was. */
    public boolean onFocusChange(int id, FloatingWindowView window, boolean focus) {
        return false;
    }

    /** A touch on the body of window id; true when handled. */
    public boolean onTouchBody(int id, FloatingWindowView window, View view, MotionEvent event) {
        return false;
    }

    /** Called after every event the drag handler saw. */
    public void onMove(int id, FloatingWindowView window, View view, MotionEvent event) {
    }

    /** Called after a pinch changed the size of window id. */
    public void onResize(int id, FloatingWindowView window, View view, MotionEvent event) {
    }

    /** A tap (no drag) on window id. */
    protected void onTap(int id) {
    }

    /** Two taps on window id within the double tap time. */
    protected void onDoubleTap(int id) {
    }

    /** The animation of the content when window id is shown, or null for none. */
    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    /** The entries of the drop down menu a long press on window id opens. */
    public List getDropDownItems(int id) {
        return new ArrayList();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SEND_DATA.equals(intent.getAction())) {
            int id = intent.getIntExtra(EXTRA_ID, DISREGARD_ID);
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            Bundle data = intent.getBundleExtra(EXTRA_DATA);
            @SuppressWarnings("unchecked")
            Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>) intent
                    .getSerializableExtra(EXTRA_FROM_CLASS);
            int fromId = intent.getIntExtra(EXTRA_FROM_ID, DISREGARD_ID);
            onReceiveData(id, requestCode, data, fromCls, fromId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAll();
    }

    /** Shows window id, building its content on every show after the window was not on the screen. */
    public final synchronized FloatingWindowView show(int id) {
        FloatingWindowView window = windows.get(id);
        if (window == null) {
            window = new FloatingWindowView(this, id);
            windows.put(id, window);
        } else if (!window.shown) {
            // a hidden window comes back with the data of the request that shows it
            window.rebuild();
        }
        if (window.shown) {
            return window;
        }
        StandOutLayoutParams params = window.getWindowLayoutParams();
        if (params == null) {
            params = getParams(id, window);
        }
        applyFlags(window.flags, params);
        if (!window.focused) {
            // A window takes the keys only once it is focused.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        try {
            windowManager.addView(window, params);
            window.shown = true;
        }
        catch (Exception e) {
            Log.log("StandOutWindow: show: id=", id, ", failed: ", e);
            windows.remove(id);
            return null;
        }
        Animation animation = getShowAnimation(id);
        if (animation != null && window.getChildCount() > 0) {
            window.getChildAt(0).startAnimation(animation);
        }
        if (FlagUtils.isSet(window.flags, StandOutFlags.FLAG_REQUEST_FOCUS)) {
            focus(id);
        }
        return window;
    }

    /** Takes window id off the screen and keeps it for a later show. */
    public final synchronized void hide(int id) {
        FloatingWindowView window = windows.get(id);
        if (window != null && window.shown) {
            if (window == focusedWindow) {
                focusedWindow = null;
            }
            windowManager.removeView(window);
            window.shown = false;
        }
    }

    /** Takes window id off the screen and forgets it; the service stops with its last window. */
    public final synchronized void close(int id) {
        FloatingWindowView window = windows.remove(id);
        if (window != null) {
            if (window == focusedWindow) {
                focusedWindow = null;
            }
            if (window.shown) {
                windowManager.removeView(window);
                window.shown = false;
            }
        }
        if (windows.isEmpty()) {
            stopSelf();
        }
    }

    /** Closes every window of this service. */
    public final synchronized void closeAll() {
        for (Integer id : new ArrayList<Integer>(windows.keySet())) {
            close(id);
        }
    }

    /** The window of id, or null. */
    public final FloatingWindowView getWindow(int id) {
        return windows.get(id);
    }

    /** True while the window of id is on the screen. */
    public final boolean isShowing(int id) {
        FloatingWindowView window = windows.get(id);
        return window != null && window.shown;
    }

    /** The ids of the windows this service keeps. */
    public final List<Integer> getExistingIds() {
        return new ArrayList<Integer>(windows.keySet());
    }

    /** Lays window id out with params. */
    public final void updateViewLayout(int id, StandOutLayoutParams params) {
        FloatingWindowView window = windows.get(id);
        if (window == null) {
            return;
        }
        applyFlags(window.flags, params);
        if (window.shown) {
            windowManager.updateViewLayout(window, params);
        }
        else {
            window.setLayoutParams(params);
        }
    }

    /** Moves window id in front of the others. */
    public final synchronized void bringToFront(int id) {
        FloatingWindowView window = windows.get(id);
        if (window == null || !window.shown) {
            return;
        }
        StandOutLayoutParams params = window.getWindowLayoutParams();
        windowManager.removeView(window);
        windowManager.addView(window, params);
        windows.remove(id);
        windows.put(id, window);
    }

    /** Gives window id the input focus unless its flags forbid it. */
    public final synchronized boolean focus(int id) {
        FloatingWindowView window = windows.get(id);
        if (window == null || FlagUtils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
            return false;
        }
        if (focusedWindow != null && focusedWindow != window) {
            unfocus(focusedWindow);
        }
        return window.onFocus(true);
    }

    /** Takes the input focus from window. */
    public final synchronized boolean unfocus(FloatingWindowView window) {
        return window != null && window.onFocus(false);
    }

    final void setFocusedWindow(FloatingWindowView window) {
        focusedWindow = window;
    }

    final FloatingWindowView getFocusedWindow() {
        return focusedWindow;
    }

    /**
     * Default drag handler: moves the window when its flags allow it, scales it with two fingers,
     * and reports taps and double taps.
     */
    public boolean onDragTouch(int id, FloatingWindowView window, View view, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        FloatingWindowView.TouchInfo touch = window.touchInfo;
        int totalDeltaX = touch.lastX - touch.firstX;
        int totalDeltaY = touch.lastY - touch.firstY;
        boolean movable = window.state != FloatingWindowView.STATE_MAXIMIZED
                && (FlagUtils.isSet(window.flags, StandOutFlags.FLAG_MOVE)
                        || FlagUtils.isSet(window.flags, StandOutFlags.FLAG_DECORATION_MOVE)
                        || FlagUtils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)
                        || FlagUtils.isSet(window.flags, StandOutFlags.FLAG_DECORATION));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch.lastX = (int) event.getRawX();
                touch.lastY = (int) event.getRawY();
                touch.firstX = touch.lastX;
                touch.firstY = touch.lastY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && params != null) {
                    touch.dist = spacing(event);
                    touch.firstWidth = params.width;
                    touch.firstHeight = params.height;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (params == null) {
                    break;
                }
                if (event.getPointerCount() == 2 && touch.dist > 0 && movable && params.width > 0
                        && params.height > 0) {
                    float scale = spacing(event) / touch.dist;
                    int width = Math.max(params.minWidth, (int) (touch.firstWidth * scale));
                    int height = Math.max(params.minHeight, (int) (touch.firstHeight * scale));
                    if (FlagUtils.isSet(window.flags, StandOutFlags.FLAG_ASPECT_RATIO)) {
                        height = Math.max(params.minHeight, width * touch.firstHeight / touch.firstWidth);
                    }
                    touch.moving = true;
                    window.edit().setSize(width, height).commit();
                    onResize(id, window, view, event);
                    break;
                }
                int deltaX = (int) event.getRawX() - touch.lastX;
                int deltaY = (int) event.getRawY() - touch.lastY;
                touch.lastX = (int) event.getRawX();
                touch.lastY = (int) event.getRawY();
                if (touch.moving || Math.abs(totalDeltaX) >= params.threshold
                        || Math.abs(totalDeltaY) >= params.threshold) {
                    touch.moving = true;
                    if (movable && event.getPointerCount() == 1) {
                        params.x += deltaX;
                        params.y += deltaY;
                        window.edit().setPosition(params.x, params.y).commit();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!touch.moving) {
                    long now = event.getEventTime();
                    if (now - touch.lastTapTime <= android.view.ViewConfiguration.getDoubleTapTimeout()) {
                        touch.lastTapTime = 0;
                        onDoubleTap(id);
                    }
                    else {
                        touch.lastTapTime = now;
                        onTap(id);
                    }
                }
                touch.moving = false;
                touch.dist = 0;
                break;

            default:
                break;
        }
        onMove(id, window, view, event);
        return touch.moving;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Window manager flags that follow from the window flags. */
    static void applyFlags(int flags, StandOutLayoutParams params) {
        if (FlagUtils.isSet(flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (FlagUtils.isSet(flags, StandOutFlags.FLAG_BODY_TOUCHABLE_FALSE)) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (FlagUtils.isSet(flags, StandOutFlags.FLAG_COMPATIBILITY)) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
    }

    /**
     * Layout parameters of a floating window. x and y take {@link #LEFT}, {@link #TOP},
     * {@link #RIGHT}, {@link #BOTTOM} or {@link #CENTER} besides pixel positions.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public static final int LEFT = 0;
        public static final int TOP = 0;
        public static final int RIGHT = Integer.MAX_VALUE;
        public static final int BOTTOM = Integer.MAX_VALUE;
        public static final int CENTER = Integer.MIN_VALUE;

        /** Pixels a touch must travel before it counts as a drag. */
        public int threshold;
        public int minWidth;
        public int minHeight;
        public int maxWidth = Integer.MAX_VALUE;
        public int maxHeight = Integer.MAX_VALUE;

        public StandOutLayoutParams(StandOutWindow window, int id, int w, int h, int xpos, int ypos) {
            super(w, h, overlayType(), WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            threshold = 10;
            DisplayMetrics metrics = window.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            x = position(xpos, w, screenWidth);
            y = position(ypos, h, screenHeight);
            setTitle(window.getAppName() + " " + id);
        }

        public StandOutLayoutParams(StandOutWindow window, int id, int w, int h, int xpos, int ypos,
                int minWidth, int minHeight) {
            this(window, id, w, h, xpos, ypos);
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }

        private static int position(int pos, int size, int screen) {
            int extent = size == ViewGroup.LayoutParams.MATCH_PARENT ? screen : Math.max(size, 0);
            if (pos == RIGHT) {
                return screen - extent;
            }
            if (pos == CENTER) {
                return (screen - extent) / 2;
            }
            return pos;
        }

        @SuppressWarnings("deprecation")
        private static int overlayType() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        }
    }
}
