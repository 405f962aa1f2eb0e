/*
 * Dialog button handler that asks the launcher to add a home-screen shortcut with the given name
 * and the app icon, opening HomeActivityPager, then shows dialog 1 on the pager.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

class HomeShortcutListener implements DialogInterface.OnClickListener {
    final String name;
    final HomeActivityPager pager;

    HomeShortcutListener(HomeActivityPager pager, String name) {
        this.pager = pager;
        this.name = name;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        // Intent that launches the home screen
        Intent intentShortcut = new Intent();
        Parcelable icon =
                Intent.ShortcutIconResource.fromContext(pager.getApplicationContext(), R.drawable.icon);
        intentShortcut.setClass(pager, HomeActivityPager.class);
        intentShortcut.setAction("android.intent.action.MAIN");
        // NEW_TASK lets the shortcut start the activity from outside the app, and CLEAR_TOP clears
        // activities above an existing HomeActivityPager instance.
        intentShortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentShortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentShortcut);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // The same false duplicate flag goes under a short key and the fully qualified one, so a
        // launcher reading either key sees it.
        intent.putExtra("duplicate", false);
        intent.putExtra("android.intent.extra.shortcut.DUPLICATE", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        pager.getApplicationContext().sendBroadcast(intent);

        pager.showDialog(1);
    }
}
