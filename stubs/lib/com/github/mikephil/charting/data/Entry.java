// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (own code, only what the app calls).
package com.github.mikephil.charting.data;

/**
 * One chart point.
 */
public class Entry {

    /**
     * Immutable, unlike MPAndroidChart's Entry.
     */
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
