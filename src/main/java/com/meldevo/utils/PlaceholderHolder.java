/*
 * Package-private class with no members at all.
 */
package com.meldevo.utils;

class PlaceholderHolder {
}
