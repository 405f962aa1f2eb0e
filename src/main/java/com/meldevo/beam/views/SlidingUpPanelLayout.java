package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the first fills the screen, the second is a panel that slides up from
 * the bottom. Collapsed, only the panel's top strip (a drag view within it, or a default height) shows;
 * expanded, the whole panel shows; hidden, none of it. A click on the drag view toggles the panel.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told when the panel moves and when it settles.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);
    }

    static final int STATE_EXPANDED = 0;
    static final int STATE_COLLAPSED = 1;
    static final int STATE_ANCHORED = 2;
    static final int STATE_HIDDEN = 3;

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int DEFAULT_SHADOW_HEIGHT_DP = 4;

    private int state = STATE_COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private float anchorPoint = 0.5f;
    private final int defaultPanelHeight;
    private final int shadowHeight;
    private Drawable shadowDrawable;
    private View dragView;
    private PanelSlideListener panelSlideListener;

    private final OnClickListener dragClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPanelExpanded()) collapsePanel();
            else expandPanel();
        }
    };

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        defaultPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        shadowHeight = (int) (DEFAULT_SHADOW_HEIGHT_DP * density + 0.5f);
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    /**
     * The part of the panel that toggles it when clicked; by default the whole panel.
     */
    public void setDragView(View view) {
        if (dragView != null) dragView.setOnClickListener(null);
        dragView = view;
        if (dragView != null) dragView.setOnClickListener(dragClickListener);
    }

    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) this.anchorPoint = anchorPoint;
    }

    public boolean isPanelExpanded() {
        return state == STATE_EXPANDED;
    }

    public boolean isPanelHidden() {
        return state == STATE_HIDDEN;
    }

    public boolean expandPanel() {
        return moveTo(STATE_EXPANDED);
    }

    public boolean collapsePanel() {
        return moveTo(STATE_COLLAPSED);
    }

    public boolean anchorPanel() {
        return moveTo(STATE_ANCHORED);
    }

    public void hidePanel() {
        moveTo(STATE_HIDDEN);
    }

    public void showPanel() {
        if (state == STATE_HIDDEN) moveTo(STATE_COLLAPSED);
    }

    final int getState() {
        return state;
    }

    final float getSlideOffset() {
        return slideOffset;
    }

    /**
     * Settles the panel in the new state and tells the listener. Returns false when it was already
     * there or there is no panel.
     */
    boolean moveTo(int newState) {
        View panel = getPanel();
        if (panel == null || newState == state) return false;
        state = newState;
        switch (newState) {
            case STATE_EXPANDED:
                slideOffset = 1f;
                break;
            case STATE_ANCHORED:
                slideOffset = anchorPoint;
                break;
            default:
                slideOffset = 0f;
                break;
        }
        panel.setVisibility(newState == STATE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        requestLayout();
        invalidate();
        if (newState != STATE_HIDDEN) dispatchSlide(panel);
        onPanelStateChanged(panel, newState);
        return true;
    }

    void dispatchSlide(View panel) {
        if (panelSlideListener != null) panelSlideListener.onPanelSlide(panel, slideOffset);
    }

    /**
     * Tells the listener where the panel settled.
     */
    void onPanelStateChanged(View panel, int newState) {
        if (panelSlideListener == null) return;
        if (newState == STATE_EXPANDED) panelSlideListener.onPanelExpanded(panel);
        else if (newState == STATE_COLLAPSED) panelSlideListener.onPanelCollapsed(panel);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** The drag view's height when it is a strip of the panel; the default height otherwise. */
    private int collapsedHeight() {
        if (dragView != null && dragView != getPanel() && dragView.getMeasuredHeight() > 0) return dragView.getMeasuredHeight();
        return defaultPanelHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (dragView == null && getPanel() != null) setDragView(getPanel());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec;
            if (i == 0) {
                int available = state == STATE_HIDDEN || getPanel() == null ? height : height - collapsedHeight();
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childHeight = child.getMeasuredHeight();
            int top;
            if (i == 0) {
                top = 0;
            } else if (state == STATE_HIDDEN) {
                top = height;
            } else {
                int collapsed = Math.min(collapsedHeight(), childHeight);
                top = height - collapsed - (int) (slideOffset * (childHeight - collapsed));
            }
            child.layout(0, top, width, top + childHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (shadowDrawable != null && panel != null && state != STATE_HIDDEN) {
            shadowDrawable.setBounds(panel.getLeft(), panel.getTop() - shadowHeight, panel.getRight(), panel.getTop());
            shadowDrawable.draw(canvas);
        }
    }
}
