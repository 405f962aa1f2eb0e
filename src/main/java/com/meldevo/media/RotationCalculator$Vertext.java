/*
 * Holds one mutable 2D point that the rotation code uses as a quad corner. The constructor logs
 * the coordinates it receives. check compares two points exactly, testing x before y, and throws
 * IllegalAccessError at the first axis that differs.
 */
package com.meldevo.media;

import com.meldevo.utils.Log;

public final class RotationCalculator$Vertext {
    public float x;
    public float y;

    public RotationCalculator$Vertext(float x, float y) {
        Log.log("RotationCalculator : vertex: x ", x, " y ", y);
        this.x = x;
        this.y = y;
    }

    private RotationCalculator$Vertext() {
    }

    public void check(RotationCalculator$Vertext v) {
        if (v.x != this.x) {
            throw new IllegalAccessError(" x is not the same " + "x " + this.x + " v1 x : " + v.x);
        }
        if (v.y != this.y) {
            throw new IllegalAccessError(" y is not the same " + "y " + this.y + " v1 y: " + v.y);
        }
        Log.log("Vertext equals y is  the same " + "y " + this.y + " x: " + v.x);
    }
}
