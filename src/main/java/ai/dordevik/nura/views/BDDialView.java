/*
 * Draws a half-circle gauge: five coloured 36-degree wedges with a hole cut in the middle, a short
 * dark-blue needle rotated about the centre, and an integer label. Callers set setPosition (a
 * percentage, where 100 maps to the full 180-degree arc) and setValue, then call apply(). apply()
 * restarts a Timer that every 33 ms posts to the UI thread, ramps current_percentage from 0 toward
 * target_percentage and invalidates. onDraw reads current_percentage and value on each frame,
 * while onMeasure keeps the view twice as wide as tall and derives the label's fontSize from its
 * height.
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

public class BDDialView extends View {

    /**
     * Needle position that apply() animates toward, as a percentage of the half circle; onDraw
     * reads it only through current_percentage.
     */
    private float target_percentage = 0;
    /**
     * Position onDraw actually draws, written on the UI thread by the animation task; apply()
     * resets it to 0 so every animation starts from the left end of the arc.
     */
    private float current_percentage = 0;
    /**
     * Integer drawn as the label; zero or below also hides the needle.
     */
    private int value = 0;
    private Rect textBounds = new Rect();
    /**
     * Label text size, set in onMeasure to 30% of the measured height, e.g. 60 for a
     * 200-pixel-tall view.
     */
    private float fontSize;

    /**
     * Wedge and needle colours as ARGB ints, all fully opaque (alpha 0xff).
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
     * apply() cancels and replaces this timer, and the animation task cancels it itself once one
     * second has passed.
     */
    private Timer animationtTimer;
    private long animationStartTime;
    private static DecimalFormat df2 = new DecimalFormat(".##");
    /**
     * Starting text size for the three text paints; onDraw overrides lTextPaint's size with
     * fontSize before drawing each label.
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
     * CLEAR transfer mode makes every shape drawn with this paint erase pixels to transparent
     * instead of painting colour.
     */
    private Paint eraser;
    /**
     * Kept for apply(), which casts it to Activity to post frames onto the UI thread, so the view
     * must be created with an Activity context.
     */
    private Context context;

    /**
     * Every constructor stores the context and builds the paints in Init() only outside the layout
     * editor preview.
     */
    public BDDialView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    public BDDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    public BDDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    private void Init() {
        // A software layer gives the view its own bitmap, so the eraser's CLEAR mode clears pixels
        // in that layer to transparent for the gaps and the centre hole.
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

        // Forces a 2:1 box. With a constrained height and a width more than twice it, the width
        // shrinks (800x300 becomes 600x300); otherwise the height follows the width (400x600
        // becomes 400x200), which is also the path for an unspecified height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && ((float) width) / height > 2) {
            width = 2 * height;
        } else {
            height = width / 2;
        }

        setMeasuredDimension(width, height);
        // Taken from the final height so the label scales with the dial.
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

        // The rectangle is twice the view height, so the circle's centre lands near the bottom
        // edge and only its upper half is visible.
        RectF rectF = new RectF(0, 0, width, (height * 2));

        // Insets by width/20 on every side using integer division, then shifts up by height/20.
        // For 400x200: (0,0,400,400) becomes (20,20,380,380), then (20,10,380,370), whose centre
        // (200,190) matches originX, originY and radius 180.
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

        // Canvas angles run clockwise from 3 o'clock, so 180 to 360 degrees sweeps the upper half
        // left to right in five 36-degree wedges; useCenter true makes each one a filled pie
        // slice.
        canvas.drawArc(rectF, 180, 36, true, lightGreenPaint);
        canvas.drawArc(rectF, 216, 36, true, darkGreenPaint);
        canvas.drawArc(rectF, 252, 36, true, darkGreenPaint);
        canvas.drawArc(rectF, 288, 36, true, yellowPaint);
        canvas.drawArc(rectF, 324, 36, true, darkRedPaint);

        //clears a thin gap between segments
        canvas.drawArc(rectF, 215.5f, 1, true, eraser);
        canvas.drawArc(rectF, 251.5f, 1, true, eraser);
        canvas.drawArc(rectF, 287.5f, 1, true, eraser);
        canvas.drawArc(rectF, 323.5f, 1, true, eraser);

        // Erases the middle out to 80% of the radius (144 for radius 180), leaving a ring that the
        // one-degree erase wedges split into five bands.
        canvas.drawCircle(originX, originY, (radius * 4) / 5, eraser);

        String text = String.valueOf(value);

        // For zero or negative values the dial shows "0" and draws no needle.
        if (value <= 0) {
            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds("0", 0, 1, textBounds);
            canvas.drawText("0", originX, originY, lTextPaint);

            Paint transparentGradient = new Paint();
            // Both stops of this vertical gradient are CVDDialView.Color.TRANSPARENT, running from
            // 40% of the height down to the bottom, laid over all five wedges.
            transparentGradient.setShader(new LinearGradient(0, getHeight() / 2.5f, 0, getHeight(), CVDDialView.Color.TRANSPARENT.value, CVDDialView.Color.TRANSPARENT.value, Shader.TileMode.CLAMP));
            transparentGradient.setAntiAlias(true);

            canvas.drawArc(rectF, 180, 36, true, transparentGradient);
            canvas.drawArc(rectF, 216, 36, true, transparentGradient);
            canvas.drawArc(rectF, 252, 36, true, transparentGradient);
            canvas.drawArc(rectF, 288, 36, true, transparentGradient);
            canvas.drawArc(rectF, 324, 36, true, transparentGradient);
        } else {
            // The needle starts horizontal on the centre line at the arc's left end and spans the
            // ring from radius/20 outside it to radius/20 inside it; for radius 180 that is x 11
            // to 65.
            Path darkBlueLine = new Path();
            darkBlueLine.moveTo(rectF.left - radius / 20, originY);
            darkBlueLine.lineTo(rectF.left + radius / 5 + radius / 20, originY);

            //map the percentage onto the half circle
            float angle = 180 * current_percentage / 100;

            // Positive postRotate turns clockwise on screen about the centre, so 0% points the
            // needle left, 50% (90 degrees) straight up and 100% (180 degrees) right.
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, originX, originY);

            darkBlueLine.transform(matrix);
            canvas.drawPath(darkBlueLine, darkBluePaint);

            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centre alignment with originY as the baseline puts the label horizontally centred
            // and resting on the centre line, inside the erased hole.
            canvas.drawText(text, originX, originY, lTextPaint);
        }
        super.onDraw(canvas);
    }

    public void setPosition(float position) {
        // Only stores the target; nothing moves until apply(). A running task reads the field on
        // every tick, so a change during an animation takes effect at once.
        target_percentage = position;
    }

    public void setValue(int value) {
        // Does not invalidate; the new label shows on the next redraw, such as one driven by
        // apply().
        this.value = value;
    }

    public void apply() {
        // Stopping the old timer first keeps two tasks from writing current_percentage at the same
        // time.
        if (animationtTimer != null) {
            animationtTimer.cancel();
            animationtTimer.purge();
            animationtTimer = null;
        }

        // Milliseconds between frames, about 30 per second.
        float updateInterval = 33;
        animationtTimer = new Timer();
        // Timer ticks run on a background thread; posting each one to the UI thread keeps the
        // field update and invalidate() on the thread that draws.
        final TimerTask redrawViewTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed seconds since apply() serve directly as the fraction, so the
                        // animation lasts one second; beyond that the fraction is clamped to 1 and
                        // the timer stops after this last frame.
                        float interpolatedTime = (System.currentTimeMillis() - animationStartTime) / 1000f;
                        if (interpolatedTime > 1f) {
                            animationtTimer.cancel();
                            interpolatedTime = 1f;
                        }
                        FloatEvaluator floatEvaluator = new FloatEvaluator();
                        // A linear ramp from 0: with a target of 60, a tick at 500 ms sets
                        // current_percentage to 30.
                        current_percentage = floatEvaluator.evaluate(interpolatedTime, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };
        // The reset and the start time are set before scheduling because the first run has no
        // delay.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        animationtTimer.scheduleAtFixedRate(redrawViewTask, 0, (long) updateInterval);
    }

    private void applyFonts() {
        lTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        darkBluePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
