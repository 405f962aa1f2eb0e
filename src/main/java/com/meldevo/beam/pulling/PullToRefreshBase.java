/*
 * Vertical LinearLayout that lets the user drag its content past the top or bottom edge to start a
 * refresh. Subclasses say when the content sits at an edge; onInterceptTouchEvent decides when a
 * vertical drag begins, then onTouchEvent scrolls this layout by half the finger travel, bringing
 * the hidden header or footer LoadingLayout into view. The int state moves from 0 (idle) to 1 once
 * the pull exceeds the loading height, and to 2 when a released pull starts a refresh;
 * onRefreshComplete returns it to 0. Animated scrolls go through smoothScrollTo, which runs
 * SmoothScrollRunnable on the shared Handler.
 */
package com.meldevo.beam.pulling;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

public abstract class PullToRefreshBase extends LinearLayout {
    /**
     * Runs SmoothScrollRunnable steps on the thread that created this view; smoothScrollTo cancels
     * the previous runnable before posting a new one.
     */
    private final Handler handler = new Handler();
    private SmoothScrollRunnable scrollRunnable;
    private float lastY;
    /**
     * Finger Y at ACTION_DOWN; handleMove measures the scroll from here, so the distance covered
     * before the drag was recognised counts toward the pull.
     */
    private float startY;
    private float startX;
    private boolean isBeingDragged = false;
    /**
     * 0 is idle, 1 is pulled past loadingHeight and ready to refresh on release, and 2 is
     * refreshing; isRefreshing also treats 3 as refreshing.
     */
    private int state = 0;
    /**
     * One of PULL_DOWN, PULL_UP or PULL_UP_AND_DOWN; it decides which LoadingLayouts init creates
     * and which directions can start a drag.
     */
    private int mode = PULL_DOWN;
    private int touchSlop;
    /**
     * PULL_DOWN or PULL_UP for the current drag: fixed to mode in init for single-direction
     * layouts, and chosen at drag start for PULL_UP_AND_DOWN.
     */
    private int pullDirection;
    /**
     * Measured height of the loading layout, used both as the hidden offset in init and as the
     * threshold that moves state to 1.
     */
    private int loadingHeight;
    /**
     * When false, touches are not swallowed while a refresh is running.
     */
    private boolean refreshEnabled = true;
    private boolean touchEnabled = true;
    private LoadingLayout headerLoadingLayout;
    private LoadingLayout footerLoadingLayout;
    private ScrollListener scrollListener;
    View refreshableView;
    private PullDirectionListener refreshCallback;
    /**
     * Takes priority over refreshCallback when a pull is released past the threshold.
     */
    private RefreshListener refreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final View getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return state == 2 || state == 3;
    }

    public final void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Resets only if a pull or refresh is under way; from state 0 it does nothing.
     */
    public final void onRefreshComplete() {
        Log.log("PullToRefreshBase : onRefreshComplete : mState ", Integer.valueOf(state));
        if (state != 0) {
            resetHeader();
        }
    }

    public final void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Handles events once a drag is under way: moves follow the finger, and release either starts
     * a refresh if state is 1 or animates back to 0.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result = false;


        if (!touchEnabled) {
            return result;
        }
        // While refreshing, every event is consumed so the content cannot be scrolled or tapped,
        // unless refresh is disabled.
        if ((isRefreshing()) && (refreshEnabled)) {
            return true;
        }
        // A DOWN that starts on a screen edge is ignored.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0)) {
            result = false;
            return result;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = false;
                // Claims the gesture only when the content is at an edge it can be pulled from;
                // otherwise later events go elsewhere.
                if (isReadyForPull()) {
                    startY = event.getY();
                    lastY = startY;

                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                result = false;
                // Only a drag recognised by onInterceptTouchEvent moves the header.
                if (isBeingDragged) {
                    lastY = event.getY();
                    handleMove();
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = false;
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Released beyond the threshold: refreshListener is used if set, otherwise
                    // refreshCallback is told the direction; with neither, the header simply
                    // resets.
                    if (state == 1) {
                        if (refreshListener != null) {
                            setRefreshing(true);
                            refreshListener.onRefresh();
                            result = true;
                            break;
                        }
                        if (refreshCallback != null) {
                            setRefreshing(true);

                            if (pullDirection == PULL_DOWN) {
                                refreshCallback.onPullDownRefresh();
                            } else if (pullDirection == PULL_UP) {
                                refreshCallback.onPullUpRefresh();
                            }
                            result = true;
                            break;
                        }
                        resetHeader();
                        result = true;
                        break;
                    }
                    // Released before the threshold: animate back to rest without a refresh.
                    smoothScrollTo(0);
                    result = true;
                }

                break;
        }

        return result;
    }

    /**
     * Decides whether this layout takes the gesture from its children; it returns true once a
     * vertical pull is recognised, so the rest of the gesture goes to onTouchEvent.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;

        if (!touchEnabled) {
            return false;
        }
        if ((isRefreshing() && refreshEnabled)) {
            return true;
        }
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag is on, every further event is intercepted until UP or CANCEL clears it.
        if ((action != MotionEvent.ACTION_DOWN) && (isBeingDragged)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!isReadyForPull()) {
                    break;
                }
                float y = event.getY();
                float deltaY = y - lastY;
                float absDeltaY = Math.abs(deltaY);
                float absDeltaX = Math.abs(((event.getX() - startX)));
                // Vertical travel must pass the system touch slop and exceed the horizontal travel
                // since DOWN; for example, 12 px down and 30 px sideways does not start a drag.
                if (absDeltaY <= touchSlop) {

                    break;
                }
                if (absDeltaY <= absDeltaX) {
                    break;
                }
                // A downward move starts a pull-down only when the content is at its top; an
                // upward move starts a pull-up only when it is at its bottom.
                if (((mode == PULL_DOWN) || (mode == PULL_UP_AND_DOWN)) && (deltaY >= 0.0001F) && (isReadyForPullDown())) {
                    lastY = y;
                    isBeingDragged = true;
                    if (mode == PULL_UP_AND_DOWN) {
                        pullDirection = PULL_DOWN;
                    }
                    break;
                }
                if (((mode == PULL_UP) || (mode == PULL_UP_AND_DOWN)) && (deltaY <= 0.0001F) && (isReadyForPullUp())) {
                    lastY = y;
                    isBeingDragged = true;
                    if (mode == PULL_UP_AND_DOWN) {
                        pullDirection = PULL_UP;
                    }
                }

                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = event.getY();
                    startY = lastY;
                    startX = event.getX();
                    isBeingDragged = false;
                }
                break;
        }
        result = isBeingDragged;
        return result;
    }

    public final LoadingLayout getHeaderLoadingLayout() {
        return headerLoadingLayout;
    }

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /**
     * Only scrolls back; unlike resetHeader it leaves the state and the loading labels alone.
     */
    public void reset() {
        smoothScrollTo(0);

    }

    /**
     * Ends any pull or refresh: sets state to 0, clears the drag flag and shows the arrows without
     * firing onReset, then animates to 0, where setHeaderScroll restores the pull label.
     */
    protected void resetHeader() {
        Log.log("PullToRefreshBase : resetHeader called ");
        state = 0;
        isBeingDragged = false;
        if (headerLoadingLayout != null) {
            headerLoadingLayout.showArrow(false);
        }
        if (footerLoadingLayout != null) {
            footerLoadingLayout.showArrow(false);
        }
        smoothScrollTo(0);
    }

    /**
     * Scrolling to -loadingHeight for a pull-down or +loadingHeight for a pull-up keeps the
     * loading layout fully in view while the refresh runs; for example, a height of 120 gives -120
     * at the top.
     */
    protected void setRefreshing(boolean scrollToLoading) {
        state = 2;
        if (headerLoadingLayout != null) {
            headerLoadingLayout.refreshing();
        }

        if (footerLoadingLayout != null) {
            footerLoadingLayout.refreshing();
        }


        if (scrollToLoading) {
            int target = loadingHeight;
            if (pullDirection == PULL_DOWN) {
                target = -target;
            }
            smoothScrollTo(target);
        }
    }

    public void setOnScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * Every drag step and animation frame passes through here, so the ScrollListener sees each
     * position.
     */
    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
        // At rest the header drops its rotated arrow and returns to the pull label.
        if (y == 0 && headerLoadingLayout != null) {
            headerLoadingLayout.reset();
        }
    }

    /**
     * Cancels any running animation even when no new one is needed; if the view is already at the
     * target, no runnable is posted.
     */
    protected final void smoothScrollTo(int newScrollValue) {
        if (scrollRunnable != null) {
            scrollRunnable.cancel();
        }

        if (getScrollY() != newScrollValue) {
            scrollRunnable = new SmoothScrollRunnable(this, handler, getScrollY(), newScrollValue);
            handler.post(scrollRunnable);
        }
    }

    public void setRefreshableView(View refreshable) {
        refreshableView = refreshable;
    }

    /**
     * Runs from every constructor; mode must be set before it, because mode decides which loading
     * layouts exist.
     */
    private void init(Context context,
                      AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        String pullDown = getContext().getString(R.string.contact_card_simple_pull_down);
        getContext().getString(R.string.contact_card_simple_discoverying);
        String release = getContext().getString(R.string.contact_card_simple_release);
        if ((mode == PULL_DOWN) || (mode == PULL_UP_AND_DOWN)) {
            // The header goes at index 0, above the refreshable content; its natural height
            // becomes loadingHeight.
            headerLoadingLayout = new LoadingLayout(context, 1, release, pullDown, release);
            addView(headerLoadingLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(headerLoadingLayout);
            loadingHeight = headerLoadingLayout.getMeasuredHeight();
        }

        if ((mode == PULL_UP) || (mode == PULL_UP_AND_DOWN)) {
            footerLoadingLayout = new LoadingLayout(context, 2, release, pullDown, release);
            addView(footerLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureView(footerLoadingLayout);
            // With PULL_UP_AND_DOWN the footer's height overwrites the header's, so both
            // directions use it.
            loadingHeight = footerLoadingLayout.getMeasuredHeight();
        }

        // Negative padding pushes each loading layout outside the visible area; a drag or
        // setRefreshing scrolls it back in.
        switch (mode) {
            case PULL_UP:
                setPadding(0, 0, 0, -loadingHeight);
                break;
            case PULL_UP_AND_DOWN:
                setPadding(0, -loadingHeight, 0, -loadingHeight);
                break;
            default:
                setPadding(0, -loadingHeight, 0, 0);
                break;
        }
        if (mode != PULL_UP_AND_DOWN) {
            pullDirection = mode;
        }
    }

    /**
     * Measures the view before layout so its height is known in init; a positive fixed height is
     * measured exactly, otherwise UNSPECIFIED lets it take its content height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        int specSize = 0;
        int specMode = MeasureSpec.UNSPECIFIED;
        if (height > 0) {
            specSize = height;
            specMode = MeasureSpec.EXACTLY;
        }

        int measureSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        view.measure(width, measureSpec);
    }

    /**
     * Scrolls by half the finger travel and flips state when that distance crosses loadingHeight.
     * For example, a pull-down with startY 100 and lastY 400 gives min(-300, 0)/2 = -150; with
     * loadingHeight 120, |-150| > 120, so state 0 becomes 1 and the header flips; moving back to
     * lastY 320 gives -110 and state returns to 0.
     */
    private boolean handleMove() {
        int oldScrollY = getScrollY();
        int newScrollY = 0;
        // Clamping keeps the scroll at 0 when the finger moves past its start in the wrong
        // direction, rather than reversing it.
        switch (pullDirection) {
            case PULL_UP:
                newScrollY = Math.round(Math.max(startY - lastY, 0.0F) / 2.0F);
                break;
            default:
                newScrollY = Math.round(Math.min(startY - lastY, 0.0F) / 2.0F);
                break;
        }
        setHeaderScroll(newScrollY);
        if ((newScrollY != 0) && (state == 0) && (loadingHeight < Math.abs(newScrollY))) {
            state = 1;
            switch (pullDirection) {
                case PULL_DOWN:
                    headerLoadingLayout.releaseToRefresh(true);
                    break;
                case PULL_UP:
                    footerLoadingLayout.releaseToRefresh(true);
                    break;
            }
            return true;
        }
        if ((newScrollY != 0) && (state == 1) && (loadingHeight >= Math.abs(newScrollY))) {
            state = 0;
            switch (pullDirection) {
                case PULL_DOWN:
                    headerLoadingLayout.pullToRefresh(true);
                    break;
                case PULL_UP:
                    footerLoadingLayout.pullToRefresh(true);
                    break;
            }
            return true;
        }

        return oldScrollY != newScrollY;
    }

    /**
     * True when the content sits at an edge the mode allows pulling from; for PULL_UP_AND_DOWN
     * either edge will do.
     */
    private boolean isReadyForPull() {
        boolean isReady = false;
        switch (mode) {
            case PULL_DOWN:
                isReady = isReadyForPullDown();
                break;
            case PULL_UP:
                isReady = isReadyForPullUp();
                break;
            case PULL_UP_AND_DOWN:
                isReady = (isReadyForPullUp()) || (isReadyForPullDown());
                break;
        }
        return isReady;
    }

    /**
     * Delegates to the refreshable view, so setRefreshableView must have been called first.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        getRefreshableView().setLongClickable(longClickable);
    }


    /**
     * Values shared by mode and pullDirection; PULL_UP_AND_DOWN appears only in mode.
     */
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int PULL_UP_AND_DOWN = 3;
}
