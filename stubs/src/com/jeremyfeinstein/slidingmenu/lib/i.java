// Stand-in for the SlidingMenu library's obfuscated "menu opened" callback
// (com.jeremyfeinstein.slidingmenu.lib.i); no registry serves this build of the library.
package com.jeremyfeinstein.slidingmenu.lib;

public interface i {
    /** The menu has been opened. */
    void b(SlidingMenu view);
}
