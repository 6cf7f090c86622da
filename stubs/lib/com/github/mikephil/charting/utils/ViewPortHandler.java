// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (own code, only what the app calls).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/**
 * Content area of a Chart and its touch matrix. The matrix maps a content position u in
 * [0, contentWidth] to u * scaleX + transX; scaleX >= 1 and the content always covers the area.
 */
public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();
    private final float[] values = new float[9];
    private float contentLeft = 0f;
    private float contentWidth = 1f;

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public float getScaleX() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrixTouch.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public float contentLeft() {
        return contentLeft;
    }

    public float contentWidth() {
        return contentWidth;
    }

    /**
     * Sets the content area; the translation is scaled along so the visible range stays the same.
     */
    public void setContent(float left, float width) {
        matrixTouch.getValues(values);
        values[Matrix.MTRANS_X] *= width / contentWidth;
        matrixTouch.setValues(values);
        contentLeft = left;
        contentWidth = width;
    }

    /**
     * Takes the given matrix as the touch matrix, limited to scaleX >= 1 and to the content area,
     * and redraws the chart if asked.
     */
    public void refresh(Matrix matrix, View chart, boolean invalidate) {
        // Returns nothing and leaves y scale and translation unclamped; MPAndroidChart's refresh
        // returns the matrix and clamps both axes.
        matrix.getValues(values);
        float scaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MTRANS_X] = Math.min(0f, Math.max(-contentWidth * (scaleX - 1f), values[Matrix.MTRANS_X]));
        matrixTouch.setValues(values);
        if (invalidate) {
            chart.invalidate();
        }
    }
}
