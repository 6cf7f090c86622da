/*
 * Draws a half-circle gauge made of five coloured 36-degree wedges labelled 1 to 5, with a needle
 * set by a percentage and a text value at the centre. Callers pass the needle goal to setPosition
 * and the text to setValue, then call apply. apply animates current_percentage from 0 to the goal
 * over one second on a Timer, posting each step to the UI thread and invalidating, so onDraw reads
 * the latest value on every frame. onMeasure keeps the box at 2:1 and sets the centre text size
 * from the height.
 */
package ai.dordevik.nura.views;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class DialView extends View {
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
    /**
     * Needle goal in percent, stored by setPosition; the view does not redraw until apply starts
     * the animation.
     */
    private float target_percentage = 0;
    /**
     * Needle position that onDraw actually uses. Each animation tick writes it on the UI thread,
     * moving from 0 to target_percentage.
     */
    private float current_percentage = 0;
    private String value;
    private Rect textBounds = new Rect();
    /**
     * Size of the centre value text, set in onMeasure to 30% of the measured height; it stays 0
     * until the first measure pass.
     */
    private float fontSize;
    private Timer animationtTimer;
    private long animationStartTime;
    private Context context;
    /**
     * Fixed pixel size of the 1-5 segment labels, so unlike fontSize it does not scale with the
     * view.
     */
    private static float FONT_SIZE = 65;

    public enum Color
    {
        /**
         * Packed 0xAARRGGBB ints as taken by Paint.setColor, all fully opaque; the first five fill
         * the wedges from left to right, and DARK_BLUE colours the needle and the dark text.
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

    public DialView(Context context) {
        super(context);
        this.context = context;
        // The layout editor preview skips Init, so no paints are created there.
        if(!isInEditMode()) {
            Init();
        }
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(!isInEditMode()) {
            Init();
        }
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if(!isInEditMode()) {
            Init();
        }
    }

    private void Init() {
        // A software layer gives the view its own bitmap, so the CLEAR paint below erases pixels
        // only inside this view's drawing and leaves transparent gaps.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        eraser = new Paint();
        // CLEAR sets covered pixels to fully transparent; onDraw uses this to cut gaps between
        // wedges and to hollow out the middle of the half-disc.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        darkGreenPaint = new Paint();
        darkGreenPaint.setAntiAlias(true);
        darkGreenPaint.setColor(Color.DARK_GREEN.value);
        darkGreenPaint.setStrokeWidth(10);
        // White labels drawn on the coloured wedges 1, 2, 4 and 5.
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(FONT_SIZE);

        // Dark label used only for "3", which sits on the light yellow wedge.
        kTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        kTextPaint.setColor(Color.DARK_BLUE.value);
        kTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        kTextPaint.setTextAlign(Paint.Align.CENTER);
        kTextPaint.setTextSize(FONT_SIZE);

        // Paint for the centre value; onDraw replaces its size with fontSize on every frame.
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


        // The needle is one open line, so its 10 px stroke width sets how thick it looks.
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

        // Keeps a 2:1 aspect so the full half-circle fits. Example: 800x300 is too wide, giving
        // 600x300; 600x500 gives 600x300. An unspecified height, as in a scrolling parent, leaves
        // the width and takes half of it.
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && (float)desiredWidth / (float) desiredHeight > 2.0f) { //too wide
            desiredWidth = (int)(2.0f * (float)desiredHeight);
        }else{
            desiredHeight = (int)((float)desiredWidth / 2.0f);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);

        // Example: a measured height of 300 gives a 90 px centre value.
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
        // The oval is twice the view height, so only its upper half shows. Example 600x300: the
        // width/20 = 30 inset gives 30,30,570,570, and the offset below moves it to top 15, bottom
        // 555, leaving the centre at (300, 285).
        RectF arcBounds = new RectF(0, 0, (float)width, (float)height * 2);

        arcBounds.left += width / 20;
        arcBounds.top += width / 20;
        arcBounds.right -= width / 20;
        arcBounds.bottom -= width / 20;

        // The offset lifts the oval by height/20, so its centre matches dialCenterY and the flat
        // edge sits just above the bottom.
        arcBounds.offset(0, -height / 20);

        int dialCenterX = width/2;
        int dialCenterY = height - height/20;

        // Example: a 540 px wide oval gives radius 270; the erasing circle of 270*4/5 = 216 leaves
        // a 54 px coloured band.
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

        // Angles run clockwise from 3 o'clock, so 180 to 360 covers the top half from left to
        // right. Each 1-degree clear wedge starts 0.5 degree before a boundary (215.5 to 216.5 and
        // so on), leaving a thin gap between neighbouring colours.
        canvas.drawArc(arcBounds, 215.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 251.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 287.75f - 0.25f, 1, true, eraser);
        canvas.drawArc(arcBounds, 323.75f - 0.25f, 1, true, eraser);

        //middle centre clip
        canvas.drawCircle((float)dialCenterX , (float)dialCenterY, radius * 4/5, eraser);

        //draw subarc numbers
        canvas.drawText(String.valueOf(1), (float) dialCenterX - (float)width / 2.65f, (float) (dialCenterY - dialCenterY / 4), mTextPaint);
        // Labels sit at fixed fractions of the view size plus a 35 px shift. Example 600x300: "2"
        // is at x = 300 - 150 = 150, y = 285 - 200 + 35 = 120.
        canvas.drawText(String.valueOf(2), (float) (dialCenterX - width / 4), (float) dialCenterY - (float)height / 1.5f + 35f, mTextPaint);
        canvas.drawText(String.valueOf(3), (float) dialCenterX, (float) height - (float)dialCenterY / 1.17f, kTextPaint);
        canvas.drawText(String.valueOf(4), (float) (dialCenterX + width / 4), (float) dialCenterY - (float)height / 1.5f + 35f, mTextPaint);
        canvas.drawText(String.valueOf(5), (float) dialCenterX + (float)width / 2.65f, (float) (dialCenterY - dialCenterY / 4), mTextPaint);

        // At 0% the needle is a horizontal line on the centre row. It starts radius/20 outside the
        // band and ends radius/20 inside its inner edge; example radius 270 runs x 17 to 97 across
        // a band from 30 to 84.
        Path arrow = new Path();
        arrow.moveTo(arcBounds.left - (float)(radius / 20), (float)dialCenterY);
        arrow.lineTo(arcBounds.left + (radius / 5) + (float)(radius / 20), (float)dialCenterY);

        // 0% keeps the needle on the left, 50% gives 90 degrees (straight up), 100% gives 180
        // degrees (pointing right).
        float angle = 180f * current_percentage / 100f;
        Matrix matrix = new Matrix();
        // A positive angle turns clockwise on the y-down canvas. Rotating about the dial centre
        // swings the needle along the band.
        matrix.postRotate(angle, (float)dialCenterX, (float)dialCenterY); //rotate at center
        arrow.transform(matrix);

        canvas.drawPath(arrow, darkBluePaint);

        // String concatenation converts the value for drawing.
        String text = "" + value;

        lTextPaint.setTextSize(fontSize);
        lTextPaint.getTextBounds(text, 0, text.length(), textBounds);

        canvas.drawText(text, (float) dialCenterX, (float)dialCenterY, lTextPaint);

        super.onDraw(canvas);
    }

    /**
     * This only stores the goal; call apply afterwards to animate the needle and redraw.
     */
    public void setPosition(float target_percentage)
    {
        this.target_percentage = target_percentage;
    }
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Restarts the needle animation from 0 toward target_percentage. It must run on a view whose
     * context is an Activity, because each tick is posted through runOnUiThread.
     */
    public void apply()
    {
        // Any running animation is stopped first, so only one timer drives the needle.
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
                        // Seconds since apply started; past one second the timer is cancelled and
                        // t is held at 1, so the needle lands exactly on the goal.
                        t = ((System.currentTimeMillis() - animationStartTime) / 1000f);
                        if(t > 1)
                        {
                            animationtTimer.cancel();
                            t = 1;
                        }
                        FloatEvaluator evaluator = new FloatEvaluator();
                        // Linear interpolation: with t = 0.5 and a goal of 80, the needle is drawn
                        // at 40%, which is 72 degrees.
                        current_percentage = evaluator.evaluate(t, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };

        // The animation always restarts from 0 rather than from the needle's last position.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        // DateUtils.SECOND_IN_MILLIS / 30 is integer division, so ticks come every 33 ms, roughly
        // 30 frames per second.
        animationtTimer.scheduleAtFixedRate(displayTimerTask, 0, DateUtils.SECOND_IN_MILLIS / 30);
    }

    /**
     * Gives the centre value and darkBluePaint a light sans-serif face; the label paints keep the
     * default face.
     */
    private void applyFonts() {
        Typeface typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        lTextPaint.setTypeface(typefaceLight);
        darkBluePaint.setTypeface(typefaceLight);
    }
}
