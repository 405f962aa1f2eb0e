// Stand-in for an obfuscated photo-view library's tap callback (a.a.a.a.i), which no registry
// serves as this name: told where on the image a single tap fell.
package a.a.a.a;

import android.view.View;

public interface i {
    /** A single tap on view at (x, y), each a fraction 0..1 of the view's width and height. */
    void a(View view, float x, float y);
}
