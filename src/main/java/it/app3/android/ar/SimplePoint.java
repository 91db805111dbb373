package it.app3.android.ar;

/**
 * A point on a plane, for rotations: x across, y up.
 */
public class SimplePoint {

    public double x;
    public double y;

    public SimplePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
