/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.meldevo.beam.app;

class PlaceholderHolder {
}
