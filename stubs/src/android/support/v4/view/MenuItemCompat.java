// Stand-in for the support library v4 MenuItemCompat of later releases than the r7 jar the build
// uses (r7 has no getActionView): the same calls, handed on to the platform MenuItem.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static final int SHOW_AS_ACTION_NEVER = 0;
    public static final int SHOW_AS_ACTION_IF_ROOM = 1;
    public static final int SHOW_AS_ACTION_ALWAYS = 2;
    public static final int SHOW_AS_ACTION_WITH_TEXT = 4;
    public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = 8;

    public static boolean setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
        return true;
    }

    public static MenuItem setActionView(MenuItem item, View view) {
        return item.setActionView(view);
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
