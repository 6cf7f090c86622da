// Stand-in for MPAndroidChart's Chart/BarLineChartBase/LineChart (com.github.mikephil.charting.charts), own code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of entries over the x axis range [min, max], panned and zoomed horizontally by touch
 * through the ViewPortHandler's touch matrix. Subclasses give the data, labels and line colours.
 */
public class Chart extends View {

    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final XAxis xAxis = new XAxis();
    private final ChartTouchListener touchListener;
    private OnChartGestureListener gestureListener;
    private List<Entry> entries = new ArrayList<Entry>();
    private boolean drawFilled;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix buffer = new Matrix();
    private final float[] values = new float[9];
    private final float inset;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        inset = 16 * density;
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        touchListener = new ChartTouchListener(this);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    /** Entries in ascending x. */
    protected void setEntries(List<Entry> list) {
        entries = list;
        invalidate();
    }

    protected void setDrawFilled(boolean filled) {
        drawFilled = filled;
        invalidate();
    }

    /** Label of an x value. */
    protected String formatX(float x) {
        return String.valueOf(x);
    }

    /** Colour of the line at a y value. */
    protected int getLineColor(float y) {
        return 0xFFFFFFFF;
    }

    private float range() {
        return Math.max(xAxis.getAxisMaximum() - xAxis.getAxisMinimum(), 1e-6f);
    }

    private float xToPixel(float x) {
        return viewPortHandler.contentLeft() + viewPortHandler.getTransX()
                + (x - xAxis.getAxisMinimum()) / range() * viewPortHandler.contentWidth() * viewPortHandler.getScaleX();
    }

    private float pixelToX(float px) {
        return xAxis.getAxisMinimum() + (px - viewPortHandler.contentLeft() - viewPortHandler.getTransX())
                / (viewPortHandler.contentWidth() * viewPortHandler.getScaleX()) * range();
    }

    public float getLowestVisibleX() {
        return Math.max(xAxis.getAxisMinimum(), pixelToX(viewPortHandler.contentLeft()));
    }

    public float getHighestVisibleX() {
        return Math.min(xAxis.getAxisMaximum(), pixelToX(viewPortHandler.contentLeft() + viewPortHandler.contentWidth()));
    }

    /** The entry whose x is nearest to the x of the touch point, or null without entries. */
    public Entry getEntryByTouchPoint(float x, float y) {
        float dataX = pixelToX(x);
        Entry nearest = null;
        for (Entry e : entries) {
            if (nearest == null || Math.abs(e.getX() - dataX) < Math.abs(nearest.getX() - dataX)) {
                nearest = e;
            }
        }
        return nearest;
    }

    public boolean isFullyZoomedOut() {
        // Checks only the x scale, unlike MPAndroidChart, whose full zoom-out check also requires
        // the y scale to be at its minimum.
        return viewPortHandler.getScaleX() <= 1f;
    }

    /** Puts x at the left edge of the view. */
    public void moveViewToX(float x) {
        // The move is applied to the touch matrix at once, unlike MPAndroidChart, which posts it
        // as a job that runs later on the view.
        buffer.set(viewPortHandler.getMatrixTouch());
        buffer.getValues(values);
        values[Matrix.MTRANS_X] = -(x - xAxis.getAxisMinimum()) / range() * viewPortHandler.contentWidth() * values[Matrix.MSCALE_X];
        buffer.setValues(values);
        viewPortHandler.refresh(buffer, this, true);
    }

    /** Zooms x by scaleX around the centre of the view; y is not zoomed. */
    public void zoomToCenter(float scaleX, float scaleY) {
        // scaleY is ignored in this stub, unlike MPAndroidChart, which zooms the y axis by it as
        // well.
        zoomX(scaleX, viewPortHandler.contentLeft() + viewPortHandler.contentWidth() / 2f);
    }

    /** Zooms x by a factor around a pixel, down to one minute of hours-based x across the view. */
    public void zoomX(float factor, float pivotPx) {
        float scale = viewPortHandler.getScaleX();
        factor = Math.max(1f, Math.min(scale * factor, Math.max(1f, range() * 60f))) / scale;
        buffer.set(viewPortHandler.getMatrixTouch());
        buffer.postScale(factor, 1f, pivotPx - viewPortHandler.contentLeft(), 0f);
        viewPortHandler.refresh(buffer, this, true);
    }

    public void translateX(float dX) {
        buffer.set(viewPortHandler.getMatrixTouch());
        buffer.postTranslate(dX, 0f);
        viewPortHandler.refresh(buffer, this, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setContent(inset, Math.max(1f, w - 2 * inset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the x labels, the line with its point circles and the optional gradient fill are
        // drawn, with y scaled to the entries plus padding; unlike MPAndroidChart, no y axis
        // labels, grid lines, legend or description are drawn.
        float text = textPaint.getTextSize();
        float top = text;
        float bottom = getHeight() - 2 * text;
        float low = getLowestVisibleX();
        float high = getHighestVisibleX();
        float step = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        step *= (float) Math.max(1.0, Math.ceil((high - low) / 6f / step));
        textPaint.setColor(xAxis.getTextColor());
        for (float x = (float) Math.ceil(low / step) * step; x <= high; x += step) {
            canvas.drawText(formatX(x), xToPixel(x), getHeight() - text / 2f, textPaint);
        }
        if (entries.isEmpty() || bottom <= top) {
            return;
        }
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        float pad = Math.max((yMax - yMin) * 0.1f, 1f);
        yMin -= pad;
        yMax += pad;
        canvas.save();
        canvas.clipRect(viewPortHandler.contentLeft() - inset / 2f, 0,
                viewPortHandler.contentLeft() + viewPortHandler.contentWidth() + inset / 2f, getHeight());
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = xToPixel(e.getX());
            float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            if (i == 0) {
                path.moveTo(px, bottom);
            }
            path.lineTo(px, py);
        }
        path.lineTo(xToPixel(entries.get(entries.size() - 1).getX()), bottom);
        path.close();
        if (drawFilled) {
            fillPaint.setShader(new LinearGradient(0, top, 0, bottom, (getLineColor(yMax - pad) & 0xFFFFFF) | 0x99000000,
                    (getLineColor(yMin + pad) & 0xFFFFFF) | 0x11000000, Shader.TileMode.CLAMP));
            canvas.drawPath(path, fillPaint);
        }
        float lastX = 0f;
        float lastY = 0f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = xToPixel(e.getX());
            float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            linePaint.setColor(getLineColor(e.getY()));
            if (i > 0) {
                canvas.drawLine(lastX, lastY, px, py, linePaint);
            }
            canvas.drawCircle(px, py, linePaint.getStrokeWidth() * 1.5f, linePaint);
            lastX = px;
            lastY = py;
        }
        canvas.restore();
    }
}
