package com.oblafen.service.flootingwindow;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The view of one floating window: a frame holding the content its service built, with the touch
 * state of the window and its flags.
 */
public class FloatingWindowView extends FrameLayout {

    /** State of a window at its own size. */
    public static final int STATE_NORMAL = 0;

    /** State of a window stretched over the whole screen; it is neither moved nor scaled. */
    public static final int STATE_MAXIMIZED = 4;

    /** Where a touch went down and where it was last seen. */
    public static class TouchInfo {
        public int firstX;
        public int firstY;
        public int lastX;
        public int lastY;
        public boolean moving;
        float dist;
        int firstWidth;
        int firstHeight;
        long lastTapTime;
    }

    final StandOutWindow service;
    public final int id;
    public int flags;
    public final TouchInfo touchInfo = new TouchInfo();
    int state = STATE_NORMAL;
    boolean shown;
    boolean focused;

    private final FrameLayout body;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (!touchInfo.moving) {
                showDropDown();
            }
        }
    };

    public FloatingWindowView(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
        this.flags = service.getFlags(id);
        body = new FrameLayout(service);
        addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        body.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onBodyTouch(v, event);
            }
        });
        service.createAndAttachView(id, body);
    }

    /** Builds the content again, from what the service holds now. */
    void rebuild() {
        body.removeAllViews();
        service.createAndAttachView(id, body);
    }

    boolean onBodyTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
            default:
                break;
        }
        if (FlagUtils.isSet(flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)
                || FlagUtils.isSet(flags, StandOutFlags.FLAG_MOVE)
                || FlagUtils.isSet(flags, StandOutFlags.FLAG_DECORATION_MOVE)
                || FlagUtils.isSet(flags, StandOutFlags.FLAG_DECORATION)) {
            service.onDragTouch(id, this, v, event);
        }
        service.onTouchBody(id, this, v, event);
        // Every event of the gesture is wanted, so the first one is always taken.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (FlagUtils.isSet(flags, StandOutFlags.FLAG_FOCUS)
                        || FlagUtils.isSet(flags, StandOutFlags.FLAG_REQUEST_FOCUS)) {
                    service.focus(id);
                }
                if (FlagUtils.isSet(flags, StandOutFlags.FLAG_BRING_TO_FRONT)) {
                    service.bringToFront(id);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                service.unfocus(this);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            service.unfocus(this);
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && FlagUtils.isSet(flags, StandOutFlags.FLAG_CLOSE)) {
            service.close(id);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Changes the focus of this window. The service may keep the old focus by returning true from
     * onFocusChange.
     */
    boolean onFocus(boolean focus) {
        if (focus == focused) {
            return false;
        }
        focused = focus;
        if (service.onFocusChange(id, this, focus)) {
            focused = !focus;
            return false;
        }
        if (focus) {
            service.setFocusedWindow(this);
        }
        else if (service.getFocusedWindow() == this) {
            service.setFocusedWindow(null);
        }
        StandOutWindow.StandOutLayoutParams params = getWindowLayoutParams();
        if (shown && params != null) {
            if (focus) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            else {
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            service.updateViewLayout(id, params);
        }
        return true;
    }

    private void showDropDown() {
        final List items = service.getDropDownItems(id);
        if (items == null || items.isEmpty()) {
            return;
        }
        ListView list = new ListView(getContext());
        final PopupWindow popup = new PopupWindow(list, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        list.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long rowId) {
                popup.dismiss();
                Object item = items.get(position);
                if (item instanceof AddAppMenuItem && ((AddAppMenuItem) item).action != null) {
                    ((AddAppMenuItem) item).action.run();
                }
            }
        });
        popup.showAsDropDown(this);
    }

    /** The layout parameters of this window, or null before it was laid out. */
    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    /** Same as getLayoutParams. */
    public StandOutWindow.StandOutLayoutParams getWindowLayoutParams() {
        return getLayoutParams();
    }

    /** Sets the size state: {@link #STATE_NORMAL} or {@link #STATE_MAXIMIZED}. */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Starts a change of position or size, applied by {@link Editor#commit()}. */
    public Editor edit() {
        return new Editor();
    }

    /** Collects a change of the layout of the window. */
    public class Editor {
        private final StandOutWindow.StandOutLayoutParams params = getLayoutParams();

        public Editor setPosition(int x, int y) {
            if (params != null) {
                params.x = x;
                params.y = y;
            }
            return this;
        }

        public Editor setSize(int width, int height) {
            if (params != null) {
                params.width = Math.min(Math.max(width, params.minWidth), params.maxWidth);
                params.height = Math.min(Math.max(height, params.minHeight), params.maxHeight);
            }
            return this;
        }

        public void commit() {
            if (params != null) {
                service.updateViewLayout(id, params);
            }
        }
    }
}
