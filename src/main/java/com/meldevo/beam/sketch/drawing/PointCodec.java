/*
 * Converts point lists to and from text: each point becomes the decimal raw bits of x and y joined
 * by ",", points are joined by ";", and the whole string is Base64-encoded. Decoding keys a shared
 * LRU cache by the SHA-1 of the input string, parses only on a cache miss, and returns a fresh
 * array of copied points each time.
 */
package com.meldevo.beam.sketch.drawing;

import android.support.v4.util.LruCache;

import java.util.List;

public class PointCodec {

    private static final String ENCODER_BASE_64 = "Base64";

    /**
     * With no size override, each entry counts as one, so at most 1024 decoded arrays stay cached.
     */
    private static final LruCache pointCache = new LruCache(1024);

    /**
     * Decode data string to point array.
     * 
     * @param encoder for data string
     * @param dataStr data string for the point array.
     */
    public static PointDouble[] decode(String encoder, String dataStr) {
        PointDouble[] array = null;
        if (ENCODER_BASE_64.equalsIgnoreCase(encoder)) {
            // An empty string returns an empty array without touching the cache.
            if (dataStr.isEmpty()) {
                return new PointDouble[0];
            }
            String hash = Sha1Util.sha1(dataStr);
            array = (PointDouble[]) pointCache.get(hash);
            if (array == null) {
                String data = new String(android.util.Base64.decode(dataStr.getBytes(), android.util.Base64.DEFAULT));
                String[] points = data.split(";");
                array = new PointDouble[points.length];
                for (int i = 0; i < points.length; i++) {
                    array[i] = parsePoint(points[i]);
                }
                pointCache.put(hash, array);
            }

            try {
                // make a copy of the point cache.
                PointDouble[] result = new PointDouble[array.length];
                for (int i = 0; i < array.length; i++) {
                    result[i] = array[i].copy();
                }
                array = result;
            } catch (Throwable t) {
                t.printStackTrace();
                array = null;
            }
        } else {
            throw new IllegalArgumentException("error unknow encoder " + encoder);
        }
        return array;
    }

    private static PointDouble parsePoint(String data) {
        String[] split = new String(data).split(",");
        long x = Long.parseLong(split[0]);
        long y = Long.parseLong(split[1]);
        // Raw bits round-trip exactly: 1.0 is stored as 4607182418800017408 and parses back to
        // 1.0.
        return new PointDouble(Double.longBitsToDouble(x), Double.longBitsToDouble(y));
    }

    public static String encode(String encoder, List points) {
        StringBuilder builder = new StringBuilder();
        for (PointDouble point : (List<PointDouble>) points) {
            if (builder.length() != 0) {
                builder.append(";");
            }
            builder.append(formatPoint(point.getX(), point.getY()));
        }

        // The encoder name is compared case-sensitively here, unlike in decode; the DEFAULT flag
        // wraps long output into lines, which decode also accepts.
        if (ENCODER_BASE_64.equals(encoder)) {
            return android.util.Base64.encodeToString(builder.toString().getBytes(), android.util.Base64.DEFAULT);
        }

        throw new IllegalArgumentException("error unknow encoder " + encoder);
    }

    private static String formatPoint(double x, double y) {
        return Long.toString(Double.doubleToLongBits(x)) + "," + Long.toString(Double.doubleToLongBits(y));
    }
}
