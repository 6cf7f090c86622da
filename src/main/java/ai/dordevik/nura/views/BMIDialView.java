/*
 * Draws a half-circle gauge of five coloured 36-degree wedges, dark green through light green,
 * yellow and light red to dark red, with a hole cut in the middle, a dark-blue needle and an
 * integer label. Callers set setPosition with an angle in radians and setValue, then call apply().
 * apply() restarts a Timer whose 33 ms ticks, run on the UI thread, ramp current_percentage from 0
 * to target_percentage over one second and invalidate. onDraw converts that angle to degrees to
 * rotate the needle, while onMeasure fixes a 2:1 shape and sizes the label from the height.
 */
package ai.dordevik.nura.views;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class BMIDialView extends View {

    /**
     * Needle angle in radians that apply() animates toward; onDraw sees it only through
     * current_percentage.
     */
    private float target_percentage = 0;
    /**
     * Angle onDraw actually draws, written on the UI thread by the animation task and reset to 0
     * by apply(), so every sweep starts at the left end.
     */
    private float current_percentage = 0;
    /**
     * Integer drawn as the label; zero or below shows "0" and no needle.
     */
    private int value = 0;
    private Rect textBounds = new Rect();
    /**
     * Label text size, 30% of the measured height, e.g. 60 for a 200-pixel-tall view.
     */
    private float fontSize;

    /**
     * ARGB colours for wedges, needle and label, all with alpha 0xff.
     */
    public enum Color {
        DARK_GREEN(0xff00DE93),
        LIGHT_GREEN(0xff72E9B4),
        YELLOW(0xffFFEB78),
        LIGHT_RED(0xffFF8286),
        DARK_RED(0xffFF444F),
        DARK_BLUE(0xFF364665);

        public int value;

        Color(int value) {
            this.value = value;
        }
    }

    /**
     * Replaced on every apply() and cancelled by its own task after one second.
     */
    private Timer animationtTimer;
    private long animationStartTime;
    private static DecimalFormat df2 = new DecimalFormat(".##");
    /**
     * Initial size for the three text paints; onDraw replaces lTextPaint's size with fontSize.
     */
    private static float FONT_SIZE = 65;
    private Paint darkGreenPaint;
    private Paint lightGreenPaint;
    private Paint yellowPaint;
    private Paint lightRedPaint;
    private Paint darkRedPaint;
    private Paint darkBluePaint;
    private Paint greyPaint;
    private Paint mTextPaint;
    private Paint kTextPaint;
    private Paint lTextPaint;
    /**
     * Shapes drawn with this CLEAR-mode paint erase pixels to transparent.
     */
    private Paint eraser;
    /**
     * apply() casts this to Activity to reach runOnUiThread, so the view needs an Activity
     * context.
     */
    private Context context;

    /**
     * Every constructor stores the context and builds the paints only outside the layout editor
     * preview.
     */
    public BMIDialView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    public BMIDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    public BMIDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    private void Init() {
        // A separate software layer lets the CLEAR-mode eraser turn this view's own pixels
        // transparent for the gaps and the centre hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        darkGreenPaint = new Paint();
        darkGreenPaint.setAntiAlias(true);
        darkGreenPaint.setColor(Color.DARK_GREEN.value);
        darkGreenPaint.setStrokeWidth(10);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(FONT_SIZE);

        kTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        kTextPaint.setColor(Color.DARK_BLUE.value);
        kTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        kTextPaint.setTextAlign(Paint.Align.CENTER);
        kTextPaint.setTextSize(FONT_SIZE);

        lTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lTextPaint.setColor(Color.DARK_BLUE.value);
        lTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lTextPaint.setTextAlign(Paint.Align.CENTER);
        lTextPaint.setTextSize(FONT_SIZE);

        lightGreenPaint = new Paint();
        lightGreenPaint.setAntiAlias(true);
        lightGreenPaint.setColor(Color.LIGHT_GREEN.value);
        lightGreenPaint.setStrokeWidth(10);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW.value);
        yellowPaint.setStrokeWidth(10);

        lightRedPaint = new Paint();
        lightRedPaint.setAntiAlias(true);
        lightRedPaint.setColor(Color.LIGHT_RED.value);
        lightRedPaint.setStrokeWidth(10);

        darkRedPaint = new Paint();
        darkRedPaint.setAntiAlias(true);
        darkRedPaint.setColor(Color.DARK_RED.value);
        darkRedPaint.setStrokeWidth(10);

        darkBluePaint = new Paint();
        darkBluePaint.setAntiAlias(true);
        darkBluePaint.setTextAlign(Paint.Align.CENTER);
        darkBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkBluePaint.setColor(Color.DARK_BLUE.value);
        darkBluePaint.setStrokeWidth(10);

        greyPaint = new Paint();
        greyPaint.setAntiAlias(true);
        greyPaint.setARGB(255, 128, 128, 128);
        greyPaint.setStrokeWidth(3);
        greyPaint.setStyle(Paint.Style.STROKE);

        applyFonts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Keeps width at twice height: 800x300 with a constrained height becomes 600x300, while
        // 400x600 or an unspecified height gives height = width / 2, e.g. 400x200.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && ((float) width) / height > 2) {
            width = 2 * height;
        } else {
            height = width / 2;
        }

        setMeasuredDimension(width, height);
        // Set after the final height is known so the label scales with the dial.
        fontSize = height * 0.3f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Twice the view height, so the circle's centre sits near the bottom edge and only the
        // upper half shows.
        RectF rectF = new RectF(0, 0, width, (height * 2));

        // Integer-division inset of width/20, then a shift up by height/20; for 400x200 this
        // yields (20,10,380,370), centred at (200,190) with radius 180, matching originX and
        // originY.
        float newLeft = rectF.left + (width / 20);
        float newTop = rectF.top + (width / 20);
        float newRight = rectF.right - (width / 20);
        float newBottom = rectF.bottom - (width / 20);
        rectF.left = newLeft;
        rectF.top = newTop;
        rectF.right = newRight;
        rectF.bottom = newBottom;
        rectF.offset(0, -height / 20);
        int originX = width / 2;
        int originY = height - (height / 20);
        int radius = (int) (rectF.width() / 2);

        // Canvas angles go clockwise from 3 o'clock, so 180 to 360 degrees covers the upper half
        // from left to right; useCenter true fills each wedge as a pie slice.
        canvas.drawArc(rectF, 180, 36, true, darkGreenPaint);
        canvas.drawArc(rectF, 216, 36, true, lightGreenPaint);
        canvas.drawArc(rectF, 252, 36, true, yellowPaint);
        canvas.drawArc(rectF, 288, 36, true, lightRedPaint);
        canvas.drawArc(rectF, 324, 36, true, darkRedPaint);

        //clears a thin gap between segments
        canvas.drawArc(rectF, 215.5f, 1, true, eraser);
        canvas.drawArc(rectF, 251.5f, 1, true, eraser);
        canvas.drawArc(rectF, 287.5f, 1, true, eraser);
        canvas.drawArc(rectF, 323.5f, 1, true, eraser);

        // Cuts the centre out to 80% of the radius, e.g. 144 of 180, leaving the coloured ring.
        canvas.drawCircle(originX, originY, (radius * 4) / 5, eraser);

        String text = String.valueOf(value);

        if (value <= 0) {
            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds("0", 0, 1, textBounds);
            canvas.drawText("0", originX, originY, lTextPaint);

            Paint transparentGradient = new Paint();
            // Both gradient stops are CVDDialView.Color.TRANSPARENT, spanning vertically from 40%
            // of the height to the bottom, drawn over all five wedges.
            transparentGradient.setShader(new LinearGradient(0, getHeight() / 2.5f, 0, getHeight(), CVDDialView.Color.TRANSPARENT.value, CVDDialView.Color.TRANSPARENT.value, Shader.TileMode.CLAMP));
            transparentGradient.setAntiAlias(true);

            canvas.drawArc(rectF, 180, 36, true, transparentGradient);
            canvas.drawArc(rectF, 216, 36, true, transparentGradient);
            canvas.drawArc(rectF, 252, 36, true, transparentGradient);
            canvas.drawArc(rectF, 288, 36, true, transparentGradient);
            canvas.drawArc(rectF, 324, 36, true, transparentGradient);
        } else {
            // The needle starts horizontal at the arc's left end, reaching radius/20 beyond the
            // ring on both sides; for radius 180 it spans x 11 to 65.
            Path darkBlueLine = new Path();
            darkBlueLine.moveTo(rectF.left - radius / 20, originY);
            darkBlueLine.lineTo(rectF.left + radius / 5 + radius / 20, originY);

            //the position is taken as an angle in radians
            float angle = (float) Math.toDegrees(current_percentage);

            Matrix matrix = new Matrix();
            // Clockwise rotation about the centre: 0 radians leaves the needle pointing left,
            // 1.5708 (90 degrees) points it up and pi (180 degrees) points it right.
            matrix.postRotate(angle, originX, originY);

            darkBlueLine.transform(matrix);
            canvas.drawPath(darkBlueLine, darkBluePaint);

            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Drawn centred on originX with originY as baseline, so the number sits inside the
            // erased hole above the centre line.
            canvas.drawText(text, originX, originY, lTextPaint);
        }
        super.onDraw(canvas);
    }

    public void setPosition(float position) {
        // Stores the target only; apply() starts the motion. Ticks read it live, so changing it
        // mid-sweep redirects the needle immediately.
        target_percentage = position;
    }

    public void setValue(int value) {
        // No redraw is requested; the label updates on the next invalidate, such as one from
        // apply().
        this.value = value;
    }

    public void apply() {
        // Cancelling the previous timer prevents two tasks from racing on current_percentage.
        if (animationtTimer != null) {
            animationtTimer.cancel();
            animationtTimer.purge();
            animationtTimer = null;
        }

        // Delay in milliseconds between ticks, roughly 30 frames per second.
        float updateInterval = 33;
        animationtTimer = new Timer();
        // Ticks fire on the timer's background thread and hop to the UI thread, so field writes
        // and invalidate() happen where drawing occurs.
        final TimerTask redrawViewTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed seconds act as the fraction: the sweep lasts one second, after
                        // which the fraction is held at 1 and the timer is cancelled after this
                        // final frame.
                        float interpolatedTime = (System.currentTimeMillis() - animationStartTime) / 1000f;
                        if (interpolatedTime > 1f) {
                            animationtTimer.cancel();
                            interpolatedTime = 1f;
                        }
                        FloatEvaluator floatEvaluator = new FloatEvaluator();
                        // Linear ramp from 0: with a target of 1.5708, a tick at 500 ms gives
                        // 0.785, drawn as 45 degrees.
                        current_percentage = floatEvaluator.evaluate(interpolatedTime, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };
        // Reset and start time precede scheduling because the first tick runs without delay.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        animationtTimer.scheduleAtFixedRate(redrawViewTask, 0, (long) updateInterval);
    }

    private void applyFonts() {
        lTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        darkBluePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
