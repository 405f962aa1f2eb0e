/*
 * Callbacks that WhiteBoardView fires on its own actions, carrying board-fraction coordinates,
 * stroke width as a percentage, and color or background changes.
 */
package com.meldevo.beam.views;

import android.graphics.Bitmap;

public interface WhiteBoardViewListener
{
    void onBackgroundChanged(Bitmap backgroundBitmap);

    void onStrokeWidthChanged(double percent);

    void onDrawEnd(float x, float y);

    void onDrawMove(float x, float y);

    void onDrawStart(float x, float y);

    void onBackgroundColorChanged(int color);

    void onBackgroundResourceChanged(int color, int resId);

    void onCleared();

    void onBaseColorChanged(int color);

    void onUndo();

    void onLocalStrokesCleared();

    void onRedraw();
}
