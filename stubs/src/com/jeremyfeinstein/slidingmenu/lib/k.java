// Stand-in for the SlidingMenu library's obfuscated "menu closed" callback
// (com.jeremyfeinstein.slidingmenu.lib.k); no registry serves this build of the library.
package com.jeremyfeinstein.slidingmenu.lib;

public interface k {
    /** The menu has been closed. */
    void a(SlidingMenu view);
}
