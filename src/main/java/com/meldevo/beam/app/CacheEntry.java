/*
 * Pairs a cached item list with the millisecond time it was stored.
 */
package com.meldevo.beam.app;

import java.util.ArrayList;

class CacheEntry {
    ArrayList items;
    long timestamp;
}
