/*
 * Declares a public class with no fields or methods of its own.
 */
package com.meldevo.beam.sketch.drawing;

public class SketchConstants {
}
