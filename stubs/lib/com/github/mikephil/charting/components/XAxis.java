// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (own code, only what the app calls).
package com.github.mikephil.charting.components;

/**
 * X axis range, label step and label colour of a Chart.
 */
public class XAxis {

    private float axisMinimum = 0f;
    private float axisMaximum = 1f;
    private float granularity = 1f;
    private int textColor = 0xFF000000;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Only stores the value; MPAndroidChart also turns granularity on.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
