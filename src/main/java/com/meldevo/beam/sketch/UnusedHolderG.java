/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.meldevo.beam.sketch;

class UnusedHolderG {
}
