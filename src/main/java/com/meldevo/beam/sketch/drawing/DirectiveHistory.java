package com.meldevo.beam.sketch.drawing;

import android.content.Context;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.utils.Log;

import java.util.LinkedList;

/**
 * Keeps recent directives in order so they can be undone, and renders trimmed ones into a base
 * layer. Type 1 counts as "in"; every other type counts as "out".
 */
public class DirectiveHistory {

    private static final String TAG = DirectiveHistory.class.getSimpleName();

    /** the directives to undo */
    private final LinkedList directives;

    /** current backgrounds */
    private final LinkedList backgrounds;

    /** number of out directives in the history */
    private int outCounter = 0;

    /** number of in directives (type 1) in the history */
    private int inCounter = 0;

    /** the limit of the out counter */
    private final int outLimit;

    /** the limit of the in counter */
    private final int inLimit;

    /** the base layer holding the directives trimmed from the history */
    private final Layer layer;

    /** the context for render of the drawing */
    private final Context context;

    /**
     * Constructor from context and size.
     * 
     * @param context the context of the canvas for rendering
     * @param boundWidth bound width of the base layer
     * @param boundHeight bound height of the base layer
     * @param inLimit limit of in counter
     * @param outLimit limit of out counter
     */
    public DirectiveHistory(Context context, int boundWidth, int boundHeight, int inLimit, int outLimit) {
        this.inLimit = inLimit;
        this.outLimit = outLimit;
        directives = new LinkedList();
        backgrounds = new LinkedList();
        layer = new Layer(boundWidth, boundHeight);
        this.context = context;
    }

    /**
     * Add a given directive to the list.
     * 
     * @param directive
     */
    public void add(SketchDirective directive) {
        // Adding comes before trimming, so the list is never empty when trimHistory reads its last
        // element.
        addDirective(directive);
        trimHistory();

        Log.log(TAG, " add: inCounter = ", inCounter, ", outCounter = ", outCounter);
    }

    /**
     * @return true if there are out directives
     */
    public boolean hasOutDirectives() {
        return outCounter > 0;
    }

    /**
     * Check balance of undo messages and the limits of the history.
     */
    private void trimHistory() {
        // Handles at most one undo and removes at most one oldest directive per call. Both
        // counters must stay in step with the list through addDirective and removeDirective.
        SketchDirective objectToRemove = null;

        // 1) look in the history if the last object added
        // is an Undo one for the direction type.

        if (directives.getLast() instanceof SketchDtvUndo) { // If yes

            // remove the undo object and find the object to remove in the direction history
            SketchDtvUndo undoObject = (SketchDtvUndo) directives.removeLast();
            SketchDirective objectToUndo = null;
            // Searches from the newest entry, so an undo removes the most recent directive of its
            // type. If none matches, the undo is simply dropped.
            for (int i = directives.size() - 1; i >= 0; i--) { // in a loop search for
                // - an object of the same kind
                if (undoObject.getType() == ((SketchDirective) directives.get(i)).getType()) {
                    objectToUndo = (SketchDirective) directives.get(i);
                    break;
                }
            }

            Log.log(TAG, " checkBalance: objectToUndo = ", objectToUndo);
            if (objectToUndo != null) {
                removeDirective(objectToUndo);
            }
        }

        if (directives.isEmpty()) {
            return;
        }

        // 2) check if we exceeded the in or out limits
        if (inCounter > inLimit || outCounter > outLimit) {
            // if the oldest directive exceeds its limit, remove it and render it into the base layer
            SketchDirective oldest = (SketchDirective) directives.get(0);
            if (oldest.getType() == 1 && inCounter > inLimit) {
                removeDirective(oldest);
                objectToRemove = oldest;
            }
            if (oldest.getType() == 0 && outCounter > outLimit) {
                removeDirective(oldest);
                objectToRemove = oldest;
            }

            if (objectToRemove != null) {
                // A trimmed directive is drawn into the base layer, so its effect stays in later
                // snapshots.
                renderDirective(layer, oldest);
            }
        }

        // 3) keep at most the last 500 directives, render the older ones into the base layer
        if (!directives.isEmpty() && directives.size() > 500) {

            LinkedList tempDirections = new LinkedList();

            int start = directives.size() - 500 - 1;
            for (int i = start; i >= 0; i--) {
                objectToRemove = (SketchDirective) directives.get(start);
                removeDirective(objectToRemove);
                tempDirections.addFirst(objectToRemove);
            }

            // tempDirections is filled with addFirst while walking backward, so rendering runs
            // oldest first.
            for (SketchDirective directive : (LinkedList<SketchDirective>) tempDirections) {
                renderDirective(layer, directive);
            }
        }
    }

    /**
     * Add the given directive to the list and update the counters.
     * 
     * @param directive
     */
    private void addDirective(SketchDirective directive) {
        directives.add(directive);
        if (directive.getType() == 1) {
            inCounter++;
        } else {
            outCounter++;
        }
        // Background directives are also tracked separately so that snapshot() can find the latest
        // one.
        if (directive instanceof SketchDtvBackgroundColor || directive instanceof SketchDtvBackgroundImage) {
            backgrounds.add(directive);
        }
    }

    /**
     * Remove the given directive from the list and update the counters.
     * 
     * @param directive
     */
    private void removeDirective(SketchDirective directive) {
        directives.remove(directive);
        if (directive.getType() == 1) {
            inCounter--;
        } else {
            outCounter--;
        }
        if (directive instanceof SketchDtvBackgroundColor || directive instanceof SketchDtvBackgroundImage) {
            backgrounds.remove(directive);
        }
    }

    /**
     * Render the given directive into the given layer.
     * 
     * @param directive to render
     */
    private void renderDirective(Layer layer, SketchDirective directive) {

        SketchRenderer renderer = directive.createRenderer(context);
        // A directive without a renderer leaves the layer unchanged.
        if (renderer != null) {
            renderer.draw(layer);
        }
    }

    /**
     * Make a snap shot of the current buffer and put into the given layer.
     * 
     * @return the Layer containing the snap shot.
     */
    public Layer snapshot() {

        Layer output = null;

        try {
            // Starts from a copy of the base layer so the base layer is never drawn on here.
            // Returns null if the copy fails.
            output = layer.copy();

            SketchDirective lastBackground = null;
            if (backgrounds.size() > 0) {
                lastBackground = (SketchDirective) backgrounds.getLast();
            }

            // Directives are replayed oldest first. Of the background directives, only the most
            // recent is drawn; all others are drawn in order.
            for (SketchDirective directive : (LinkedList<SketchDirective>) directives) {
                if (directive instanceof SketchDtvBackgroundColor || directive instanceof SketchDtvBackgroundImage) {
                    if (directive == lastBackground) {
                        renderDirective(output, directive);
                    }
                } else {
                    renderDirective(output, directive);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Log.log(TAG, " snap: layer = ", output);
        return output;
    }

    /**
     * @return the directives currently in buffer.
     */
    public SketchDirective[] toArray() {
        // The array is ordered oldest first.
        return (SketchDirective[]) directives.toArray(new SketchDirective[directives.size()]);
    }

    /**
     * Release the resources.
     */
    public void release() {
        try {
            if (layer != null) {
                layer.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
