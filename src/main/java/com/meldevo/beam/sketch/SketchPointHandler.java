/*
 * Turns each batch of sketch points into a draw directive for the controller, and runs canvas
 * refreshes on a new thread.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.DrawBuilder;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.utils.Log;

class SketchPointHandler implements SketchPointListener {

    final SketchController controller;
    SketchPointHandler(SketchController controller) {
        this.controller = controller;
    }

    @Override
    public void onRefresh(){
        // A fresh thread per call keeps the frame fetch, decode and file deletion off the caller's
        // thread.
        new Thread(new SketchRefreshTask(this)).start();
    }


    @Override
    public void onNewDraw(SketchPoints points){
        Log.log(SketchController.tag , " onNewDraw: sketchPoint = " , points);
        DrawBuilder builder = new DrawBuilder();
        builder.setPoints(points);
        builder.setTool(this.controller.settings.getDrawColor());
        builder.setWidth(0);
        builder.setColor(this.controller.settings.getDrawSize());
        // Stamped with the current time and kind 0, like the other local directives.
        builder.setEndTime(System.currentTimeMillis());
        builder.setKind(0);
        SketchDtvDraw directive = builder.createDraw();
        this.controller.addDirective(directive);
    }

}
