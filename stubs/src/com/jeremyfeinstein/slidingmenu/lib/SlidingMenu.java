// Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, an
// obfuscated build no registry serves): a frame whose first child is the content and whose second
// child is the menu behind it, shown beside the content when opened. The opened/closed listeners
// keep the build's one-letter names.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private int side = LEFT;
    private int menuWidth;
    private boolean showing;
    private i openedListener;
    private k closedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Which side the menu opens on: LEFT or RIGHT. */
    public void setMode(int side) {
        this.side = side;
    }

    /** The width of the opened menu, in pixels. */
    public void setBehindWidth(int width) {
        this.menuWidth = width;
    }

    public void a(i listener) {
        this.openedListener = listener;
    }

    public void a(k listener) {
        this.closedListener = listener;
    }

    /** Whether the menu is open. */
    public boolean isMenuShowing() {
        return showing;
    }

    /** Opens the menu. */
    public void showMenu(boolean animate) {
        if (showing) {
            return;
        }
        showing = true;
        View menu = menuView();
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }
        View content = contentView();
        if (content != null) {
            content.setTranslationX(side == RIGHT ? -menuWidth : menuWidth);
        }
        if (openedListener != null) {
            openedListener.b(this);
        }
    }

    /** Closes the menu, showing only the content. */
    public void showContent(boolean animate) {
        if (!showing) {
            return;
        }
        showing = false;
        View menu = menuView();
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        View content = contentView();
        if (content != null) {
            content.setTranslationX(0);
        }
        if (closedListener != null) {
            closedListener.a(this);
        }
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        if (showing) {
            showContent(true);
        } else {
            showMenu(true);
        }
    }

    private View contentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View menuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = menuView();
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
    }
}
