package com.meldevo.beam.sketch.drawing;

/**
 * Immutable point with double coordinates. Copies are equal in value but are separate instances.
 */
public class PointDouble {

    private final double x;
    private final double y;

    /**
     * Make a copy of yourself
     * 
     * @return new Point instance as copy
     */
    @Override
    protected Object clone() {
        // Returns a new instance through copy(), not Object.clone().
        return copy();
    }

    /**
     * Constructor from the given double for x and y respectively.
     * 
     * @param x
     * @param y
     */
    public PointDouble(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * @return the copied Point
     */
    protected PointDouble copy() {
        return new PointDouble(this.x, this.y);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("PointDouble [");
        buffer.append(" x = " + x);
        buffer.append(", y = " + y);
        buffer.append(" ]");
        return buffer.toString();
    }

}
