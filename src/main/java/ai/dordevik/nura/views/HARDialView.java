/*
 * Draws a half-circle gauge of five coloured wedges, with an animated needle and an integer shown
 * as a percentage at the centre. A value of 0 or less switches to a "0" display with no needle.
 * setPosition sets the needle goal and setValue sets the number, and neither redraws by itself.
 * apply runs a one-second Timer animation of current_percentage from 0 to the goal, and each tick
 * is posted to the UI thread before invalidating. onMeasure fixes a 2:1 box and sets the centre
 * text size from the height.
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
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class HARDialView extends View {
    private Paint eraser;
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
    private float target_percentage = 0;
    /**
     * Needle position that onDraw uses, written by the animation tick on the UI thread.
     */
    private float current_percentage = 0;
    /**
     * Number shown at the centre. A value of 0 or less also picks the no-needle branch in onDraw.
     */
    private int value = 0;
    private Rect textBounds = new Rect();
    /**
     * Centre text size, set only in onMeasure as 30% of the height.
     */
    private float fontSize;
    private Timer animationtTimer;
    private long animationStartTime;
    private Context context;
    private static DecimalFormat df2 = new DecimalFormat(".#");
    private static float FONT_SIZE = 65;

    public enum Color
    {
        /**
         * The first five colours are the wedges from left to right, and DARK_BLUE is used for the
         * needle and the centre text.
         */
        DARK_GREEN(0xff00de93), LIGHT_GREEN(0xff72e9b4),
        YELLOW(0xffffeb78), LIGHT_RED(0xffff8286),
        DARK_RED(0xffff444f), DARK_BLUE(0xff364665);
        public int value;
        Color(int value)
        {
            this.value = value;
        }
    }

    public HARDialView(Context context) {
        super(context);
        this.context = context;
        // Init does not run in the layout editor preview, so no paints exist there.
        if(!isInEditMode()) {
            Init();
        }
    }

    public HARDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(!isInEditMode()) {
            Init();
        }
    }

    public HARDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if(!isInEditMode()) {
            Init();
        }
    }

    private void Init() {
        // Software rendering gives the view its own bitmap, so the CLEAR paint cuts real
        // transparent holes within this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        eraser = new Paint();
        // Pixels under this paint become fully transparent. onDraw uses it for the wedge gaps and
        // the hollow centre.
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

        // Dark label paint in the same style as the white one.
        kTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        kTextPaint.setColor(Color.DARK_BLUE.value);
        kTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        kTextPaint.setTextAlign(Paint.Align.CENTER);
        kTextPaint.setTextSize(FONT_SIZE);

        // Centre text paint; its size is reset to fontSize on each draw.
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
        greyPaint.setARGB(0xff, 0x80, 0x80, 0x80);
        greyPaint.setStrokeWidth(3);
        greyPaint.setStyle(Paint.Style.STROKE);

        applyFonts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The box is kept at 2:1 by shrinking the width when the height is limited and too small,
        // and otherwise halving the width. Example: 1000x400 becomes 800x400, and 500x900 becomes
        // 500x250.
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && (float)desiredWidth / (float) desiredHeight > 2.0f) { //too wide
            desiredWidth = (int)(2.0f * (float)desiredHeight);
        }else{
            desiredHeight = (int)((float)desiredWidth / 2.0f);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);

        // Example: a height of 250 gives 75 px centre text.
        fontSize = (float)desiredHeight * 0.3f;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // The oval spans twice the height, so the view shows only its upper half. Insetting by
        // width/20 and lifting by height/20 puts its centre on (dialCenterX, dialCenterY).
        RectF arcBounds = new RectF(0, 0, (float)width, (float)height * 2);

        arcBounds.left += width / 20;
        arcBounds.top += width / 20;
        arcBounds.right -= width / 20;
        arcBounds.bottom -= width / 20;

        arcBounds.offset(0, -height / 20);

        int dialCenterX = width/2;
        int dialCenterY = height - height/20;

        // The inner erased circle uses 4/5 of this radius; example radius 270 leaves a 54 px band.
        int radius = (int) (arcBounds.width() / 2f);
        //Dark Green
        canvas.drawArc(arcBounds, 180, 36, true, darkGreenPaint);
        //Light Green
        canvas.drawArc(arcBounds, 216, 36, true, lightGreenPaint);
        //Yellow
        canvas.drawArc(arcBounds, 252, 36, true, yellowPaint);
        //Light Red
        canvas.drawArc(arcBounds, 288, 36, true, lightRedPaint);
        //Dark Red
        canvas.drawArc(arcBounds, 324, 36, true, darkRedPaint);

        // 1-degree clear wedges centred on the boundaries at 216, 252, 288 and 324 degrees
        // separate the five 36-degree colour wedges.
        canvas.drawArc(arcBounds, 215.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 251.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 287.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 323.75f - 0.25f, 1, true, eraser);


        canvas.drawCircle((float)dialCenterX , (float)dialCenterY, radius * 4/5, eraser);

        // Example: a value of 42 produces "42%".
        String text = String.valueOf(value).concat("%");
        // When the value is 0 or less, the view shows a plain "0", draws no needle and paints the
        // five wedges again with the overlay below.
        if(value <= 0)
        {
            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds("0", 0, 1, textBounds);
            canvas.drawText("0", (float) dialCenterX, (float)dialCenterY, lTextPaint);
            Paint paint = new Paint();
            // The shader runs vertically from height/2.5 to the bottom and clamps beyond that.
            // Both stops use the CVDDialView TRANSPARENT colour, so the whole overlay gets that
            // one colour.
            paint.setShader(new LinearGradient(0,(float)getHeight()/2.5f,0,(float)getHeight(), CVDDialView.Color.TRANSPARENT.value, CVDDialView.Color.TRANSPARENT.value, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawArc(arcBounds, 180, 36, true, paint);
            canvas.drawArc(arcBounds, 216, 36, true, paint);
            canvas.drawArc(arcBounds, 252, 36, true, paint);
            canvas.drawArc(arcBounds, 288, 36, true, paint);
            canvas.drawArc(arcBounds, 324, 36, true, paint);
        }
        else {
            // The needle is a horizontal line at the dial centre row, reaching from radius/20
            // outside the band to radius/20 past its inner edge.
            Path arrow = new Path();
            arrow.moveTo(arcBounds.left - (float) (radius / 20), (float) dialCenterY);
            arrow.lineTo(arcBounds.left + (radius / 5) + (float) (radius / 20), (float) dialCenterY);

            // The angle maps 0-100% to 0-180 degrees. A positive value turns the needle clockwise
            // from the left, so 25% gives 45 degrees.
            float angle = 180f * current_percentage / 100f;
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, (float) dialCenterX, (float) dialCenterY); //rotate at center

            arrow.transform(matrix);
            canvas.drawPath(arrow, darkBluePaint);


            lTextPaint.setTextSize(fontSize);
            lTextPaint.getTextBounds(text, 0, text.length(), textBounds);

            canvas.drawText(text, (float) dialCenterX, (float) dialCenterY, lTextPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Stores the goal only; apply must follow for the needle to move.
     */
    public void setPosition(float target_percentage)
    {
        this.target_percentage = target_percentage;
    }
    /**
     * Stores the number without redrawing; the new text shows on the next draw, which apply
     * triggers.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Starts a fresh one-second animation from 0 to target_percentage. The context must be an
     * Activity for the UI-thread posting to work.
     */
    public void apply()
    {
        // Stopping and dropping the old timer keeps two animations from writing current_percentage
        // at the same time.
        if(animationtTimer != null) {
            animationtTimer.cancel();
            animationtTimer.purge();
            animationtTimer = null;
        }

        animationtTimer = new Timer();
        TimerTask displayTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float t;
                        // Elapsed seconds are used as the interpolation fraction. After one second
                        // the timer is cancelled and t is clamped to 1, so the last frame shows
                        // exactly the goal.
                        t = ((System.currentTimeMillis() - animationStartTime) / 1000f);
                        if(t > 1)
                        {
                            animationtTimer.cancel();
                            t = 1;
                        }
                        FloatEvaluator evaluator = new FloatEvaluator();
                        // Linear interpolation from 0: at t = 0.25 with a goal of 60, the needle
                        // is drawn at 15%.
                        current_percentage = evaluator.evaluate(t, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };

        // Reset so the first frame starts at 0 even if an earlier animation stopped partway.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        // The period is 1000 / 30 = 33 ms in long arithmetic, and the first tick runs at once.
        animationtTimer.scheduleAtFixedRate(displayTimerTask, 0, DateUtils.SECOND_IN_MILLIS / 30);
    }

    /**
     * Only the centre text and darkBluePaint get the light sans-serif face.
     */
    private void applyFonts() {
        Typeface typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        lTextPaint.setTypeface(typefaceLight);
        darkBluePaint.setTypeface(typefaceLight);
    }
}
