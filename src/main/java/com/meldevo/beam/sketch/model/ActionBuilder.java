package com.meldevo.beam.sketch.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects directives into a {@link SketchAction}.
 */
public final class ActionBuilder {

    ArrayList<SketchDirective> directives = new ArrayList<>();

    /**
     * Add a directive to this action.
     *
     * @param directive to add
     * @return this builder
     */
    public ActionBuilder addDirective(SketchDirective directive) {
        directives.add(directive);
        return this;
    }

    public ActionBuilder setDirectives(SketchDirective[] directives) {
        // Replaces any directives added before. Copying into a new list means later changes to the
        // argument array do not reach this builder.
        this.directives = new ArrayList<>(Arrays.asList(directives));
        return this;
    }

    /**
     * Build this ActionBuilder.
     * @return the action holding the collected directives
     */
    public SketchAction build() {
        SketchAction action = new SketchAction();
        // The action gets its own array, so directives added after build leave it unchanged.
        action.directives = directives.toArray(new SketchDirective[directives.size()]);
        return action;
    }

}
