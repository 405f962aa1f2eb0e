/*
 * Buffers raw touch points into point batches and hands each finished batch to the canvas's point
 * listener. commitPoints closes a batch only when the buffer holds an even, non-zero count, then
 * seeds the next buffer with the last point so that consecutive batches join up. notifyStrokeEnd
 * closes any even batch that is left and starts an empty buffer. Batches wait in a queue that
 * pushEvents drains only while a listener is set.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.utils.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

class SketchPointCollector {

    private final String tag;
    final SketchCanvas canvas;
    private ConcurrentLinkedQueue pointQueue = null;
    private PointsBuilder pointBuffer = null;

    SketchPointCollector(SketchCanvas canvas){
        this.tag =  SketchPointCollector.class.getSimpleName();
        this.canvas = canvas;
        pointQueue = new ConcurrentLinkedQueue();
        pointBuffer = new PointsBuilder();
    }


    private boolean canNotify(){
        int count = pointBuffer.countPoints();
        // For example, 4 points pass, while 3 or 0 do not; an odd buffer keeps collecting.
        boolean result = (count > 0) && (count % 2 == 0);
        Log.log(tag , " canNotyfy: count = ", count , ", result = " , result);
        return result;
    }

    final synchronized void commitPoints(){

        if (canNotify()){
            PointDouble last = pointBuffer.lastPoint();
            pointQueue.add(pointBuffer.build());
            pointBuffer = new PointsBuilder();
            // The seeded point makes the new buffer start at 1, so one more point reaches the even
            // count 2.
            pointBuffer.addPoint(last.getX(), last.getY());
            pushEvents();
        }
    }

    final synchronized void notifyStrokeEnd() {
        Log.log(tag , " notifySketchPoint:");
        if (canNotify()){
            pointQueue.add(pointBuffer.build());
        }
        // Reset even when an odd buffer is discarded, so a stroke's leftover points never carry
        // into the next stroke.
        pointBuffer = new PointsBuilder();
        pushEvents();

    }


    //add point raw
    final synchronized void addPoint(double rX , double rY) {
        Log.log(tag , " addPoint: rX = " , rX , ", rY = " , rY);
        this.pointBuffer.addPoint(rX , rY);
    }


    private synchronized void pushEvents() {
        Log.log(tag , " pushEvents:");
        if (canvas.listener != null) {
            // Drains every queued batch in order until poll returns null.
            while(true) {
                SketchPoints points = (SketchPoints)pointQueue.poll();

                if (points == null) {
                    break;
                }

                canvas.listener.onNewDraw(points);
            }
        }
    }
}
