/*
 * Draws a semicircular gauge as a band of five coloured 36-degree segments, with a needle and a
 * centred percentage label, and animates the needle from 0 to a target position. setPosition and
 * setValue only store the target percentage and the label number. apply() then starts a Timer
 * that, on the UI thread, interpolates current_percentage from 0 to the target over one second and
 * calls invalidate so onDraw repaints. onMeasure holds the view at a 2:1 width-to-height ratio and
 * derives the label size from the height. The view's Context must be an Activity, because the
 * timer posts through runOnUiThread.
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

public class SRDialView extends View {

    /**
     * ARGB colour values for the five gauge segments, plus DARK_BLUE for the label and needle.
     */
    public enum Color {
        DARK_GREEN(0xff00de93),
        LIGHT_GREEN(0xff72e9b4),
        YELLOW(0xffffeb78),
        LIGHT_RED(0xffff8286),
        DARK_RED(0xffff444f),
        DARK_BLUE(0xff364665);

        public int value;
        Color(int value) {
            this.value = value;
        }
    }

    private static DecimalFormat df2 = new DecimalFormat(".#");
    /**
     * Initial text size for the text paints; onDraw overwrites lTextPaint's size with fontSize on
     * every frame.
     */
    private static float FONT_SIZE = 65;
    private Paint mTextPaint;
    private Paint kTextPaint;
    private Paint lTextPaint;
    private Rect textBounds = new Rect();

    private Paint darkGreenPaint;
    private Paint lightGreenPaint;
    private Paint yellowPaint;
    private Paint lightRedPaint;
    private Paint darkRedPaint;
    private Paint eraser;

    private Paint darkBluePaint;
    private Paint greyPaint;
    private Context context;
    /**
     * Set in onMeasure to 30% of the measured height, e.g. a height of 300 gives 90.
     */
    private float fontSize;

    public SRDialView(Context context) {
        super(context);
        this.context = context;
        // In the layout editor Init is skipped, so no paints are created there.
        if (!isInEditMode()) {
            Init();
        }
    }

    public SRDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    public SRDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    private void Init() {
        // A software layer gives the view its own bitmap, so the CLEAR-mode eraser draws in onDraw
        // leave transparent gaps in it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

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

        // Must run after lTextPaint and darkBluePaint exist, since it sets their typeface.
        applyFonts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Width is cut to twice the height only when the height is constrained and the offered box
        // is wider than 2:1; otherwise height becomes half the width. E.g. 1000x300 with a fixed
        // height gives 600x300, and 400x600 gives 400x200.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && width / (float) height > 2.0f) {
            width = (int) (2.0f * (float) height);
        } else {
            height = (int) ((float) width / 2.0f);
        }

        setMeasuredDimension(width, height);
        fontSize = 0.3f*height;
    }



    /**
     * Needle goal in percent (0 to 100) set by setPosition; current_percentage is the animated
     * value that onDraw uses to rotate the needle.
     */
    private float target_percentage = 0;
    private float current_percentage = 0;
    private long animationStartTime;
    private Timer animationtTimer;
    /**
     * Number shown in the label with "%" appended; values of 0 or below show "0" and no needle.
     */
    private int value = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The oval is twice the view's height, so only its upper half lies in the view; that half
        // spans angles 180 to 360.
        RectF oval_rect = new RectF(0, 0, width, height*2);
        oval_rect.left += width / 20;
        oval_rect.top += width / 20;
        oval_rect.right -= width / 20;
        oval_rect.bottom -= width / 20;
        // After insetting by width/20 and lifting by height/20, e.g. for 600x300 the oval spans
        // 30..570 by 15..555, giving cx 300, cy 285 and radius 270.
        oval_rect.offset(0, -height/20);
        int cx = width/2;
        int cy = (height - height/20);
        int radius = (int)((oval_rect.width())/2);

        // Android measures arc angles clockwise from 3 o'clock, so these five wedges run from the
        // left edge through the top to the right edge (180 + 5 * 36 = 360).
        canvas.drawArc(oval_rect, 180, 36, true, darkGreenPaint);
        canvas.drawArc(oval_rect, 216, 36, true, lightGreenPaint);
        canvas.drawArc(oval_rect, 252, 36, true, yellowPaint);
        canvas.drawArc(oval_rect, 288, 36, true, lightRedPaint);
        canvas.drawArc(oval_rect, 324, 36, true, darkRedPaint);

        //Erase the lines between the colored segments.
        canvas.drawArc(oval_rect, 215.5f, 1, true, eraser);
        // Each 1-degree erase is centred on a segment boundary, e.g. 251.5 to 252.5 around 252.
        canvas.drawArc(oval_rect, 251.5f, 1, true, eraser);
        canvas.drawArc(oval_rect, 287.5f, 1, true, eraser);
        canvas.drawArc(oval_rect, 323.5f, 1, true, eraser);

        // Clearing the inner 4/5 of the radius turns the wedges into a band one fifth of the
        // radius thick, e.g. 54 px for radius 270.
        canvas.drawCircle(cx, cy, 4*radius/5, eraser);

        String text = String.valueOf(value).concat("%");
        if(value <= 0){
            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds("0", 0, 1, textBounds);
            canvas.drawText("0", cx, cy, lTextPaint);
            Paint transparentGradient = new Paint();
            // Vertical gradient from 40% of the height down to the bottom, clamped beyond those
            // ends.
            Shader shader = new LinearGradient(0, getHeight()/2.5f, 0, getHeight(), CVDDialView.Color.TRANSPARENT.value, CVDDialView.Color.TRANSPARENT.value, Shader.TileMode.CLAMP);
            transparentGradient.setShader(shader);
            transparentGradient.setAntiAlias(true);

            canvas.drawArc(oval_rect, 180, 36, true, transparentGradient);
            canvas.drawArc(oval_rect, 216, 36, true, transparentGradient);
            canvas.drawArc(oval_rect, 252, 36, true, transparentGradient);
            canvas.drawArc(oval_rect, 288, 36, true, transparentGradient);
            canvas.drawArc(oval_rect, 324, 36, true, transparentGradient);


        }
        else{
            // The needle is a horizontal segment at the 0% (left) position, from radius/20 outside
            // the oval's left edge to radius/5 + radius/20 inside it; with radius 270 that is left
            // - 13 to left + 67.
            Path p = new Path();
            p.moveTo(oval_rect.left - radius/20, cy);
            p.lineTo(oval_rect.left + radius/5 + radius/20, cy);

            // Maps 0..100 percent to 0..180 degrees; the canvas rotation is clockwise, so 50%
            // gives 90 degrees and points the needle straight up.
            float theta = 180 * current_percentage / 100;
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(theta, cx, cy);
            p.transform(rotationMatrix);


            canvas.drawPath(p, darkBluePaint);

            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The label's baseline sits on the arc's centre line and is centred horizontally by
            // Align.CENTER.
            canvas.drawText(text, cx, cy, lTextPaint);

        }
        super.onDraw(canvas);

    }


    /**
     * Only stores the target; apply() must be called to animate the needle toward it.
     */
    public void setPosition(float per) {
       this.target_percentage = per;
    }

    /**
     * Does not invalidate; the new label appears on the next animation tick or other redraw.
     */
    public void setValue(int value) {
        this.value = value;
    }


    /**
     * Cancels any running animation, then restarts from 0 so each call replays the full sweep to
     * the current target.
     */
    public void apply()
    {
        if(animationtTimer != null)
        {
            animationtTimer.cancel();
            animationtTimer.purge();
            animationtTimer = null;
        }

        animationtTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        float elapsedTime = (currentTime - animationStartTime)/1000f;
                        // After one second, elapsedTime is clamped to 1 so the final tick draws
                        // exactly the target, and the timer stops.
                        if(elapsedTime > 1f)
                        {
                            elapsedTime = 1f;
                            animationtTimer.cancel();
                        }

                        FloatEvaluator evaluator = new FloatEvaluator();

                        // Linear interpolation: with target 80 and 0.5 s elapsed the needle is at
                        // 40.
                        current_percentage = evaluator.evaluate(elapsedTime, 0, target_percentage);
                        invalidate();
                    }
                });

            }
        };
        // Reset before scheduling so the first tick, run immediately, starts at 0; ticks then fire
        // every 33 ms, about 30 over the one-second sweep.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        animationtTimer.scheduleAtFixedRate(timerTask, 0, 33);
    }



    /**
     * Uses light sans-serif for the label paint and the needle paint.
     */
    private void applyFonts() {
        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        lTextPaint.setTypeface(light);
        darkBluePaint.setTypeface(light);
    }

}
