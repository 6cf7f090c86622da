/*
 * Draws an overlay with four layers: a darkened mask with a circular cutout, a red arc under that
 * circle, a progress ring with a countdown dot, and four 32-bar histograms linked by lines to
 * region centres. The public synchronized setters switch these layers on and off and feed in data,
 * and onDraw paints whichever are enabled. A histogram timer started in setup invalidates every
 * 165 ms until destoryView stops it. startMeasurementProgress runs a second timer that advances
 * progressPercent over measurementDurationSecs. The same circle geometry (radius 45% of the
 * shorter side, top at 18% of the longer side) is recomputed in onSizeChanged,
 * drawMeasurementProgress and drawChinArc.
 */
package ai.dordevik.nura.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class TrackerView extends View {
    /**
     * Pixels per dp; expressions like 14 * scale + 0.5f turn 14 dp into pixels, e.g. 28.5 at
     * density 2.
     */
    final float scale = getResources().getDisplayMetrics().density;
    private Rect textBounds = new Rect();

    private Context context;

    public TrackerView(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public TrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    public TrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setup();
    }

    /**
     * Tick period of the progress timer; the histogram timer runs at five times this, 165 ms.
     */
    public static int REFRESH_PERIOD_MS = 33;
    private static final String TAG = "AnuTrackerView";

    private Paint eraser;
    private Paint whitePaint;
    private Paint redPaint;
    private Paint redCirclePaint;

    private Paint greenArcPaint;
    private Paint greenDotPaint;

    private Paint blackTextPaint;

    /**
     * Flags read by onDraw; showHistograms changes take effect on the next histogram-timer repaint
     * because its setter does not invalidate.
     */
    private boolean showHistograms;
    private boolean showMask;
    private boolean showMeasurementProgress;

    private Timer measurementTimer;
    private long measurementStartTime;

    private Timer histogramTimer;

    /**
     * Measurement progress from 0 to 100, written by the timer task on the UI thread and read by
     * drawMeasurementProgress.
     */
    private double progressPercent;
    private double measurementDurationSecs;

    /**
     * Four consecutive blocks of 32 bar heights, where 1.0 draws a bar of height/12, plus four (x,
     * y) region centres in the same order.
     */
    private float[] histograms = new float[4*32];
    private int[] regionCenters = new int[4*2];

    /**
     * Cached darkened overlay with the circle cut out; rebuilt when the view size changes.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private void setup() {
        eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setStrokeWidth(3);
        whitePaint.setARGB(255, 255,255,255);

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        redPaint.setStrokeWidth(3);
        redPaint.setARGB(255, 255,0,0);

        redCirclePaint = new Paint();
        redCirclePaint.setAntiAlias(true);
        redCirclePaint.setStyle(Paint.Style.STROKE);
        redCirclePaint.setStrokeWidth(3);
        redCirclePaint.setARGB(255, 255,87, 87);

        greenArcPaint = new Paint();
        greenArcPaint.setAntiAlias(true);
        greenArcPaint.setARGB(255, 98, 219, 153);

        greenDotPaint = new Paint();
        greenDotPaint.setAntiAlias(true);
        greenDotPaint.setARGB(255, 98, 219, 153);
        blackTextPaint = new Paint();
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setTextAlign(Paint.Align.CENTER );
        blackTextPaint.setTextSize(14 * scale + 0.5f);
        blackTextPaint.setARGB(255, 0,0,0);

        // Runs from construction onward and repaints regardless of the flags until destoryView
        // cancels it.
        histogramTimer = new Timer();
        final TimerTask histogramTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        };
        histogramTimer.scheduleAtFixedRate(histogramTimerTask, 0, 5 * REFRESH_PERIOD_MS);

    }

    /**
     * Read on every progress tick, so it must be set before startMeasurementProgress; e.g. 30 s
     * means 50% after 15 s.
     */
    public synchronized void setMeasurementDuration(double measurementDurationSecs) {
        this.measurementDurationSecs = measurementDurationSecs;
    }

    public synchronized void showMask(boolean showMask) {
        this.showMask = showMask;
        invalidate();
    }

    public synchronized void showMeasurementProgress(boolean showProgress) {
        this.showMeasurementProgress = showProgress;
        invalidate();
    }

    public synchronized void showHistograms(boolean showHistograms) {
        this.showHistograms = showHistograms;
    }

    /**
     * Stops any earlier run first, so only one progress timer exists at a time, then restarts
     * progress from 0.
     */
    public synchronized void startMeasurementProgress() {

        stopMeasurementProgress();
        measurementTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed milliseconds over the duration in milliseconds, as a percentage:
                        // 5 s into a 20 s measurement gives 25.
                        progressPercent = ((double)System.currentTimeMillis() - (double)measurementStartTime)/(measurementDurationSecs*1000f)*100f;

                        // Clamps at 100 and stops ticking; the null check covers a
                        // stopMeasurementProgress call that has already cleared the field.
                        if(progressPercent > 100)
                        {
                            progressPercent = 100;
                            if(measurementTimer != null)
                                measurementTimer.cancel();
                        }
                        invalidate();
                    }
                });

            }
        };
        progressPercent = 0;
        measurementStartTime = System.currentTimeMillis();
        measurementTimer.scheduleAtFixedRate(timerTask, 0, REFRESH_PERIOD_MS);
    }

    /**
     * Leaves progressPercent at its last value; the ring keeps showing it while
     * showMeasurementProgress is on.
     */
    public synchronized void stopMeasurementProgress() {
        if(measurementTimer != null)
        {
            measurementTimer.cancel();
            measurementTimer.purge();
            measurementTimer = null;
        }

        invalidate();
    }

    /**
     * Cancels both timers; afterwards nothing repaints the view periodically.
     */
    public synchronized void destoryView() {
        if(measurementTimer != null)
        {
            measurementTimer.cancel();
            measurementTimer.purge();
            measurementTimer = null;
        }
        if(histogramTimer != null)
        {
            histogramTimer.cancel();
            histogramTimer.purge();
            histogramTimer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(w != oldw || h != oldh)
        {
            // The bitmap is created again whenever the size changes.
            if(maskBitmap == null || maskBitmap.getWidth() != w || maskBitmap.getHeight() != h)
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Clears a reused bitmap before the mask is redrawn onto it.
            maskBitmap.eraseColor(0);
            maskCanvas = new Canvas(maskBitmap);

            // Black at alpha 192 of 255 darkens everything outside the cutout.
            maskCanvas.drawColor(Color.argb(192, 0, 0, 0));

            float cX = w/2.0f;
            // Circle geometry: radius is 45% of the shorter side, and the centre is 18% of the
            // longer side plus the radius. E.g. 1080x1920 gives radius 486, centre (540, 831), top
            // at 345.
            int cY = (w > h ? (int)(0.18f*(float)w) : (int)(0.18f*(float)h));
            int radius = (w > h ? (int)(0.45f*(float)h) : (int)(0.45f*(float)w));
            cY += radius;
            // The CLEAR eraser punches a fully transparent circular hole in the mask.
            maskCanvas.drawCircle(cX, cY, radius, eraser);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order sets stacking: mask and chin arc first, then the progress ring, then
        // histograms on top.
        if(showMask)
        {
            drawMask(canvas);
            drawChinArc(canvas);
        }

        if (showMeasurementProgress) {
            drawMeasurementProgress(canvas);
        }

        if (showHistograms) {
            drawHistograms(canvas);
        }

        super.onDraw(canvas);
    }


    void drawMask(Canvas canvas)
    {
        // The bitmap stays null until the first size change, and until then no mask is drawn.
        if(maskBitmap != null)
            canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    void drawMeasurementProgress(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();
        int cX = width/2;
        int cY = (width > height ? (int)(0.18f*(float)width) : (int)(0.18f*(float)height));
        int radius = (width > height ? (int)(0.45f*(float)height) : (int)(0.45f*(float)width));
        cY += radius;
        // The arc's oval is 5 px larger than the red circle, so the green wedge reaches just past
        // it.
        RectF oval = new RectF(cX - radius - 5, cY - radius - 5, cX + radius + 5, cY + radius + 5);

        canvas.drawCircle(width/2.0f, cY, radius, redCirclePaint);

        // The green wedge starts at 270 degrees (12 o'clock) and sweeps clockwise 3.6 degrees per
        // percent.
        canvas.drawArc(oval, 270f, (float)(progressPercent*360f/100f), true, greenArcPaint);

        // Clearing the inside leaves only a ring from radius minus 4 dp out to radius plus 5 px.
        canvas.drawCircle(width/2.0f, cY, radius - (4 * scale + 0.5f), eraser);

        double t = progressPercent*360.0/100.0;
        // The dot rides the circle clockwise from the top: x = cX + r sin t, y = cY - r cos t, so
        // 25% (t = 90) puts it at (cX + r, cY).
        int x = (int)(radius * Math.sin(Math.toRadians(t))) + cX;
        int y = -(int)(radius * Math.cos(Math.toRadians(t))) + cY;
        canvas.drawCircle(x, y , 14 * scale + 0.5f, greenDotPaint);

        // Seconds left of measurementDurationSecs.
        String text = "" + ((int)measurementDurationSecs - (int)(measurementDurationSecs * progressPercent /100.0));

        blackTextPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting exactCenterY (negative for text above the baseline) centres the digits
        // vertically on the dot.
        canvas.drawText(text, x, y - textBounds.exactCenterY(), blackTextPaint);
    }

    /**
     * Stores the array references as given; histograms needs at least 128 entries and
     * regionCenters at least 8.
     */
    public void setHistograms(float[] histograms, int[] regionCenters) {
        synchronized (this)
        {
            this.histograms = histograms;
            this.regionCenters = regionCenters;
        }
    }


    private synchronized void drawHistograms(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();

        // Each histogram is width/6 wide with 32 bars of width/192; for width 1080 that is 180 px
        // and 5.625 px, with the left pair starting at 108 and the right pair ending at 972.
        int binWidth = width/6;
        double sampleWidth = binWidth/32.0;

        int tipX, tipY;
        int maxHeight = height/12;
        int x;
        int binRight;

        int radius = (width > height ? (int)(0.45f*(float)height) : (int)(0.45f*(float)width));

        // Region centers are given in 480x640 image coordinates; map them onto the view.
        float scaledHeight = 0.75f*height;
        // The image is scaled so its 640-pixel height fills the view, and the x scale height/640
        // is the same as scaledHeight/480. It is then centred horizontally: for 1080x1920,
        // scaledHeight 1440 and xOffset 180 map x = 240 to 540.
        float xOffset = (scaledHeight - width)/2.0f;

        // The base of the upper histograms is 18% of the height from the top.
        int base_y = (int)(0.18f * (float)height);
        // The base of the lower histograms lies one face circle diameter below.
        int lower_base_y = (int)(0.18f * (float)height + radius*2);

        // Upper left histogram
        tipX = (int)(regionCenters[0]/480.0f*scaledHeight - xOffset);
        tipY = (int)(regionCenters[1]/640.0f*height);
        // Connects the middle of the histogram's base to its region centre.
        canvas.drawLine(width/10 + binWidth/2, base_y, tipX, tipY, redPaint);
        x = width/10;
        // x and binRight advance separately with truncation, so bar widths can differ by a pixel.
        binRight = (int)Math.round(sampleWidth) + x;

        for (int i = 0; i < 32; i++)
        {
            // Bars grow upward from the base line; a value of 1.0 reaches maxHeight, e.g. 160 px
            // for height 1920.
            int iBin = (int)(base_y - histograms[i]*maxHeight);
            canvas.drawRect(x, iBin, binRight, base_y, redPaint);

            x = (int)(x + sampleWidth);
            binRight = (int)(binRight + sampleWidth);
        }

        // Upper right histogram
        tipX = (int)(regionCenters[2]/480.0f*scaledHeight - xOffset);
        tipY = (int)(regionCenters[3]/640.0f*height);
        // The right histograms start binWidth to the left of 9/10 of the width so they end there.
        canvas.drawLine(9*width/10 - binWidth + binWidth/2, base_y, tipX, tipY, redPaint);
        x = 9*width/10 - binWidth;
        binRight = (int)Math.round(sampleWidth) + x;

        for (int i = 32; i < 2*32; i++)
        {
            int iBin = (int)(base_y - histograms[i]*maxHeight);
            canvas.drawRect(x, iBin, binRight, base_y, redPaint);

            x = (int)(x + sampleWidth);
            binRight = (int)(binRight + sampleWidth);
        }

        // Lower left histogram
        tipX = (int)(regionCenters[4]/480.0f*scaledHeight - xOffset);
        tipY = (int)(regionCenters[5]/640.0f*height);
        canvas.drawLine(width/10 + binWidth/2, lower_base_y, tipX, tipY, redPaint);
        x = width/10;
        binRight = (int)Math.round(sampleWidth) + x;

        for (int i = 2*32; i < 3*32; i++)
        {
            int iBin = (int)(lower_base_y - histograms[i]*maxHeight);
            canvas.drawRect(x, iBin, binRight, lower_base_y, redPaint);

            x = (int)(x + sampleWidth);
            binRight = (int)(binRight + sampleWidth);
        }

        // Lower right histogram
        tipX = (int)(regionCenters[6]/480.0f*scaledHeight - xOffset);
        tipY = (int)(regionCenters[7]/640.0f*height);
        canvas.drawLine(9*width/10 - binWidth + binWidth/2, lower_base_y, tipX, tipY, redPaint);
        x = 9*width/10 - binWidth;
        binRight = (int)Math.round(sampleWidth) + x;

        for (int i = 3*32; i < 4*32; i++)
        {
            int iBin = (int)(lower_base_y - histograms[i]*maxHeight);
            canvas.drawRect(x, iBin, binRight, lower_base_y, redPaint);

            x = (int)(x + sampleWidth);
            binRight = (int)(binRight + sampleWidth);
        }
    }

    /**
     * Draws a 24-degree red wedge centred on 6 o'clock (78 to 102) in a rect that extends 12 px
     * above and 14 px below the circle. Erasing the circle afterward leaves only the sliver below
     * it.
     */
    private synchronized void drawChinArc(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        int cX = width/2;
        int cY = (width > height ? (int)(0.18f*(float)width) : (int)(0.18f*(float)height));
        int radius = (width > height ? (int)(0.45f*(float)height) : (int)(0.45f*(float)width));
        cY += radius;
        RectF rect = new RectF(cX - radius - 5, cY - radius - 12, cX + radius + 5, cY + radius + 14);

        canvas.drawArc(rect, 78.0f, 24f, true, redPaint);

        canvas.drawCircle(width/2.0f, cY, radius, eraser);

    }
}
