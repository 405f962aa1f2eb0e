/*
 * Turns toolbar undo requests into undo directives stamped with the current time and kind 0. These
 * are added through the controller, so they are both drawn and sent. Redo does nothing.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.UndoBuilder;
import com.meldevo.utils.Log;

class SketchUndoHandler implements UndoListener{

    final SketchController controller;
    SketchUndoHandler(SketchController controller){
        this.controller = controller;
    }
    @Override
    public void onUndo(){
        Log.log(SketchController.tag , " onUndo:");
        UndoBuilder builder = new UndoBuilder();
        builder.setEndTime(System.currentTimeMillis());
        builder.setKind(0);
        SketchDirective directive = builder.createUndo();
        this.controller.addDirective(directive);
    }

    @Override
    public void onRedo(){

    }
}
