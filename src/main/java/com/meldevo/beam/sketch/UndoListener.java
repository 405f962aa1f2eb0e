/*
 * Declares the undo and redo requests that a toolbar sends to its listener.
 */
package com.meldevo.beam.sketch;

public interface UndoListener {

    void onUndo();

    void onRedo();

}
