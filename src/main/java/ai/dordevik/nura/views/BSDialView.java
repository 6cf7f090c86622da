/*
 * Draws a half-ring gauge split into five coloured 36-degree bands, with a needle and a number in
 * its hollow, and animates the needle toward a set position. Callers store a target with
 * setPosition and a number with setValue, then call apply, which restarts a timer that every 33 ms
 * posts a step to the UI thread. Each step moves current_percentage linearly from 0 toward the
 * target over one second and invalidates the view. onMeasure fixes a 2:1 width-to-height shape and
 * derives fontSize, and onDraw reads fontSize, value and current_percentage to repaint each frame
 * from scratch. The context must be an Activity, because each timer step casts it to reach the UI
 * thread.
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

public class BSDialView extends View {
    /**
     * Text size for the number, set in onMeasure to 30% of the measured height (a height of 200 px
     * gives 60 px) and applied to lTextPaint on every onDraw.
     */
    private float fontSize;
    private static DecimalFormat df2 = new DecimalFormat(".##");
    /**
     * Starting text size for the text paints; onDraw overrides it on lTextPaint with fontSize
     * before drawing.
     */
    private static float FONT_SIZE = 65f;
    /**
     * Kept for the animation, which casts it to Activity to run each step on the UI thread.
     */
    private Context context;

    private Paint mTextPaint;
    private Paint kTextPaint;
    private Paint lTextPaint;
    private Paint greyPaint;
    private Paint lightGreenPaint;
    private Paint yellowPaint;
    private Paint darkRedPaint;
    private Paint lightRedPaint;
    private Paint eraser;
    private Paint darkGreenPaint;
    private Paint darkBluePaint;

    /**
     * Timer driving the running animation; apply cancels and replaces it, and the step after one
     * second has passed cancels it.
     */
    private Timer animationtTimer;
    /**
     * Needle position to animate toward, in percent of the half-turn (0 is the left end, 100 the
     * right end); it is read only by the timer steps that apply starts.
     */
    private float target_percentage = 0f;
    /**
     * Needle position actually drawn; apply resets it to 0 and each timer step overwrites it.
     */
    private float current_percentage = 0f;
    /**
     * Number shown in the hollow; zero or below switches onDraw to the tinted state, which shows a
     * fixed 0.
     */
    private int value = 0;

    /**
     * Wall-clock start of the running animation in milliseconds, from which each step measures
     * elapsed time.
     */
    private long animationStartTime;

    private Rect textBounds = new Rect();

    public BSDialView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Init is skipped in the layout editor, so the paints and fonts are created only at run
        // time.
        if (!isInEditMode()) Init();
    }

    public BSDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    public BSDialView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) Init();
    }

    private void Init() {
        // A software layer gives the view its own bitmap, so the CLEAR-mode eraser below leaves
        // transparent pixels in that bitmap.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        eraser = new Paint();
        // CLEAR mode wipes every pixel a shape covers; onDraw uses it for the gaps between bands
        // and for the hollow centre.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        darkGreenPaint = new Paint();
        darkGreenPaint.setAntiAlias(true);
        darkGreenPaint.setColor(Color.DARK_GREEN.value);
        darkGreenPaint.setStrokeWidth(10f);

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
        lightGreenPaint.setStrokeWidth(10f);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW.value);
        yellowPaint.setStrokeWidth(10f);

        lightRedPaint = new Paint();
        lightRedPaint.setAntiAlias(true);
        lightRedPaint.setColor(Color.LIGHT_RED.value);
        lightRedPaint.setStrokeWidth(10f);

        darkRedPaint = new Paint();
        darkRedPaint.setAntiAlias(true);
        darkRedPaint.setColor(Color.DARK_RED.value);
        darkRedPaint.setStrokeWidth(10f);

        darkBluePaint = new Paint();
        darkBluePaint.setAntiAlias(true);
        darkBluePaint.setTextAlign(Paint.Align.CENTER);
        darkBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkBluePaint.setColor(Color.DARK_BLUE.value);
        darkBluePaint.setStrokeWidth(10f);

        greyPaint = new Paint();
        greyPaint.setAntiAlias(true);
        greyPaint.setARGB(255, 128, 128,128);
        greyPaint.setStrokeWidth(3f);
        greyPaint.setStyle(Paint.Style.STROKE);

        applyFonts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth;
        int finalHeight;

        // Keep a 2:1 shape. When the height is bounded and the space is more than twice as wide as
        // tall, the width shrinks to twice the height (1000x300 gives 600x300); otherwise the
        // height follows the width (400x800 gives 400x200).
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && ((float) width / (float) height) > 2) {
            finalWidth = (int) ((float) height * 2f);
            finalHeight = height;
        } else {
            finalWidth = width;
            finalHeight = (int) ((float) width / 2f);
        }
        setMeasuredDimension(finalWidth, finalHeight);

        fontSize = finalHeight * 0.3f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xPos, yPos;
        int radius;

        int width = getWidth();
        int height = getHeight();

        // Bounding square of the full circle: twice the view height, so only its top half falls
        // inside the view, inset by a twentieth of the width and lifted by a twentieth of the
        // height. At 400x200 this gives (20,10,380,370), centred at (200,190).
        RectF circle = new RectF(0, 0, width, height * 2);
        circle.left += (width / 20);
        circle.top += (width / 20);
        circle.right -= (width / 20);
        circle.bottom -= (width / 20);
        circle.offset(0, -height / 20);

        // The pivot is the circle's centre (200,190 at 400x200), which also serves as the text
        // baseline; the radius there is 180.
        xPos = width / 2;
        yPos = height - (height / 20);
        radius = (int) (circle.width() / 2);

        // Five 36-degree wedges from 180 to 360 degrees cover the upper half from left to right.
        // They are drawn to the centre so the ring can be carved out afterwards.
        canvas.drawArc(circle, 180, 36, true, lightGreenPaint);
        canvas.drawArc(circle, 216, 36, true, darkGreenPaint);
        canvas.drawArc(circle, 252, 36, true, lightGreenPaint);
        canvas.drawArc(circle, 288, 36, true, yellowPaint);
        canvas.drawArc(circle, 324, 36, true, darkRedPaint);

        // Each 1-degree wedge is centred on a band boundary (216, 252, 288, 324) and erased to
        // leave a thin gap.
        canvas.drawArc(circle, 215.5f, 1f, true, eraser);
        canvas.drawArc(circle, 251.5f, 1f, true, eraser);
        canvas.drawArc(circle, 287.5f, 1f, true, eraser);
        canvas.drawArc(circle, 323.5f, 1f, true, eraser);

        // Erasing a circle of four fifths of the radius hollows the wedges into a ring a fifth of
        // the radius thick (36 px at radius 180).
        canvas.drawCircle(xPos, yPos, radius * 4 / 5, eraser);

        String tmpTxt = String.valueOf(value);

        // Zero or negative values show a plain 0, no needle, and a tinted overlay on the bands.
        if (value <= 0) {
            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds("0", 0, 1, textBounds);

            canvas.drawText("0", xPos, yPos, lTextPaint);

            Paint grayPaint = new Paint();
            // Both gradient stops use CVDDialView's TRANSPARENT colour, since this class's Color
            // enum has no such entry, so the tint is uniform; CLAMP extends it above the start
            // line.
            Shader shader = new LinearGradient(0, (float) getHeight() / 2.5f, 0, getHeight(), CVDDialView.Color.TRANSPARENT.value, CVDDialView.Color.TRANSPARENT.value, Shader.TileMode.CLAMP);
            grayPaint.setShader(shader);
            grayPaint.setAntiAlias(true);

            // These wedges reach the centre and are drawn after the 0, so the tint also lies over
            // the hollow and the text.
            canvas.drawArc(circle, 180, 36, true, grayPaint);
            canvas.drawArc(circle, 216, 36, true, grayPaint);
            canvas.drawArc(circle, 252, 36, true, grayPaint);
            canvas.drawArc(circle, 288, 36, true, grayPaint);
            canvas.drawArc(circle, 324, 36, true, grayPaint);
        } else {
            // Needle: a horizontal segment at the dial's left end, from a twentieth of the radius
            // outside the ring to a twentieth past its inner edge (x 11 to 65 for left 20, radius
            // 180).
            Path path = new Path();
            path.moveTo(circle.left - radius / 20, yPos);
            path.lineTo(circle.left + (radius * 1 / 5) + radius / 20, yPos);

            // Maps percent to degrees of a half-turn. Positive rotation turns clockwise on screen,
            // so 50 points straight up and 100 reaches the right end; 80 gives 144 degrees.
            float rotationAngle = current_percentage * 180f / 100f;
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(rotationAngle, xPos, yPos);
            path.transform(rotationMatrix);

            // darkBluePaint's 10 px stroke gives the line its visible width.
            canvas.drawPath(path, darkBluePaint);

            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds(tmpTxt, 0, tmpTxt.length(), textBounds);

            // Centre-aligned on xPos with its baseline on the pivot, so the number sits above the
            // pivot inside the hollow.
            canvas.drawText(tmpTxt, xPos, yPos, lTextPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * set the position of the dial
     *
     * @param pos - position of the dial (0.0 - 100.0)
     */
    public void setPosition(float pos) {
        // Only stores the target; nothing moves until apply is called.
        this.target_percentage = pos;
    }

    public void setValue(int lValue) {
        // Does not trigger a redraw; the new number appears on the next frame, such as the first
        // one apply causes.
        value = lValue;
    }

    public void apply() {
        // Stops any earlier animation so that only one timer updates current_percentage.
        if(animationtTimer != null) {
            animationtTimer.cancel();
            animationtTimer.purge();

            animationtTimer = null;
        }

        animationtTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float allotedAnimationSecs = 1.0f;
                        float elapsedMillisecs = System.currentTimeMillis() - animationStartTime;
                        // Elapsed seconds serve directly as the fraction because the run lasts one
                        // second; 500 ms gives 0.5.
                        float fraction = elapsedMillisecs / 1000f;

                        // Past one second the timer is stopped and the fraction clamped, so the
                        // last frame lands exactly on the target.
                        if (fraction > allotedAnimationSecs) {
                            animationtTimer.cancel();
                            fraction = allotedAnimationSecs;
                        }

                        FloatEvaluator evaluator = new FloatEvaluator();
                        // Linear interpolation from 0: at fraction 0.5 with a target of 80, the
                        // needle is drawn at 40 percent.
                        current_percentage = evaluator.evaluate(fraction, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };

        // Reset before the first tick, so each apply sweeps the needle from the left end again.
        current_percentage = 0f;
        animationStartTime = System.currentTimeMillis();
        // The first step runs at once, then every 33 ms, about 30 frames a second.
        animationtTimer.scheduleAtFixedRate(timerTask, 0, 33);
    }

    private void applyFonts() {

        lTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        darkBluePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }


    /**
     * ARGB colour constants for the bands and for the dark blue number and needle; value goes
     * straight to Paint.setColor.
     */
    public enum Color {
        DARK_GREEN(0xFF00DE93),
        LIGHT_GREEN(0xFF72E9B4),
        YELLOW(0xFFFFEB78),
        LIGHT_RED(0xFFFF8286),
        DARK_RED(0xFFFF444F),
        DARK_BLUE(0xFF364665);

        public int value;

        Color(int value) {
            this.value = value;
        }
    }
}
