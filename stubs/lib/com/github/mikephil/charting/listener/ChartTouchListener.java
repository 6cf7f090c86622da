// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (own code).
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.Chart;

/**
 * Turns touches on a Chart into horizontal pan, pinch zoom, double-tap zoom and taps, and reports
 * them to the chart's OnChartGestureListener.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * The library's enum also has Y_ZOOM, PINCH_ZOOM and ROTATE, which this stub never sets.
     */
    public enum ChartGesture { NONE, DRAG, X_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    private final Chart chart;
    private final GestureDetector detector;
    private final int touchSlop;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private float downX, lastX, lastSpan;

    /**
     * Unlike the library, where ChartTouchListener is abstract and BarLineChartTouchListener
     * handles the gestures, this stub handles them itself for any Chart.
     */
    public ChartTouchListener(Chart chart) {
        this.chart = chart;
        detector = new GestureDetector(chart.getContext(), this);
        touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            downX = lastX = ev.getX();
            if (l != null) {
                l.onChartGestureStart(ev, lastGesture);
            }
        }
        detector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always starts X_ZOOM here, measured only by horizontal finger
                // distance, while the library chooses x, y or pinch zoom from the finger spacing.
                if (ev.getPointerCount() == 2) {
                    lastGesture = ChartGesture.X_ZOOM;
                    lastSpan = Math.abs(ev.getX(0) - ev.getX(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastGesture == ChartGesture.X_ZOOM) {
                    if (ev.getPointerCount() < 2) {
                        break;
                    }
                    float span = Math.abs(ev.getX(0) - ev.getX(1));
                    if (lastSpan > 0f && span > 0f) {
                        float scale = span / lastSpan;
                        chart.zoomX(scale, (ev.getX(0) + ev.getX(1)) / 2f);
                        if (l != null) {
                            l.onChartScale(ev, scale, 1f);
                        }
                    }
                    lastSpan = span;
                } else if (lastGesture == ChartGesture.DRAG || Math.abs(ev.getX() - downX) > touchSlop) {
                    float dX = ev.getX() - lastX;
                    lastX = ev.getX();
                    lastGesture = ChartGesture.DRAG;
                    chart.translateX(dX);
                    if (l != null) {
                        l.onChartTranslate(ev, dX, 0f);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (l != null) {
                    l.onChartGestureEnd(ev, lastGesture);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        lastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        lastGesture = ChartGesture.DOUBLE_TAP;
        chart.zoomX(1.4f, e.getX());
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        lastGesture = ChartGesture.FLING;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }
}
