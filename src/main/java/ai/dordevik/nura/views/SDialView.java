/*
 * Draws a half-circle gauge of five equal 36-degree colored bands labeled 1 to 5, with a needle
 * and a text value in the middle. setPosition stores a 0–100 target and setValue stores the middle
 * text; neither redraws the view. apply then runs a one-second Timer animation that moves
 * current_percentage from 0 to the target on the UI thread and invalidates each step. onMeasure
 * keeps a 2:1 shape and derives the middle text size, which onDraw applies before drawing.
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
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class SDialView extends View {

    // Different type of colors
    public enum Color {
        DARK_GREEN (0xFF00DE93),
        LIGHT_GREEN (0xFF72E9B4),
        YELLOW (0xFFFFEB78),
        LIGHT_RED(0xFFFF8286),
        DARK_RED (0xFFFF444F),
        DARK_BLUE (0xFF364665);

        public int value;

        Color(int value) {
            this.value = value;
        }
    }

    //Font size of the text
    private float fontSize;

    private Context context;
    /**
     * Needle position drawn now on a 0–100 scale. Only apply and its ticks write it.
     */
    private float current_percentage = 0f;
    private float target_percentage = 0f;

    /**
     * Start time of the current animation in milliseconds; every tick derives its progress from
     * this.
     */
    private long animationStartTime;
    private Timer animationtTimer;

    /**
     * Paint in CLEAR mode, so each shape drawn with it leaves transparent pixels.
     */
    private Paint eraser;
    private Paint darkGreenPaint, lightGreenPaint, yellowPaint, lightRedPaint, darkRedPaint, darkBluePaint, greyPaint;
    private Paint mTextPaint, kTextPaint, lTextPaint;

    private String value = "";

    private Rect textBounds = new Rect();

    /**
     * Init is skipped in the layout editor preview. The scale and FONT_SIZE initializers have
     * already run once super() returns, so Init can use FONT_SIZE.
     */
    public SDialView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    public SDialView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    public SDialView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    // Sets the font properties of text
    final float scale = getResources().getDisplayMetrics().density;
    private float FONT_SIZE = scale * 20 + 0.5f;

    /**
     * The software layer gives the view a private bitmap, so the eraser clears holes in the bands
     * rather than painting them opaque. FONT_SIZE is 20dp, for example 60.5 px at density 3.
     */
    private void Init() {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        eraser = new Paint();
        eraser.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        //Paint for the first slice
        darkGreenPaint = new Paint();
        darkGreenPaint.setAntiAlias(true);
        darkGreenPaint.setColor(Color.DARK_GREEN.value);
        darkGreenPaint.setStrokeWidth(10);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFFFFFFFF);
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
        // A fixed 40 px only until the first onDraw, which replaces it with fontSize.
        lTextPaint.setTextSize(40);


        //Paint for the second slice
        lightGreenPaint = new Paint();
        lightGreenPaint.setAntiAlias(true);
        lightGreenPaint.setColor(Color.LIGHT_GREEN.value);
        lightGreenPaint.setStrokeWidth(10);

        //Paint for the third slice
        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW.value);
        yellowPaint.setStrokeWidth(10);

        // Paint for the fourth slice
        lightRedPaint = new Paint();
        lightRedPaint.setAntiAlias(true);
        lightRedPaint.setColor(Color.LIGHT_RED.value);
        lightRedPaint.setStrokeWidth(10);

        //Paint for the fifth slice
        darkRedPaint = new Paint();
        darkRedPaint.setAntiAlias(true);
        darkRedPaint.setColor(Color.DARK_RED.value);
        darkRedPaint.setStrokeWidth(10);


        // Paint for the needle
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

    /**
     * Fits the view to 2:1. A 900x300 limit gives a ratio of 3, so the width becomes 600. A
     * 500x400 limit gives a ratio of 1.25, so the height becomes 250. An UNSPECIFIED height always
     * follows half the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Dynamic resizing of the view to fit to different screens
        float aspectRatio = (float) desiredWidth / (float) desiredHeight;
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && aspectRatio > 2) {
            desiredWidth = desiredHeight * 2;
        } else {
            desiredHeight = desiredWidth / 2;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);

        // A 250 px height gives a 75 px middle text size.
        fontSize = desiredHeight * 0.3f;

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    /**
     * For an 800x400 view, rect is the 800x800 square inset by 40 on each side and moved up 20, so
     * its center (400,380) equals centerX and centerY and the radius is 360.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int x = this.getWidth();
        int y = this.getHeight();

        // Center of the arc
        float centerX = x / 2;
        float centerY = y - y / 20;

        // Points on the canvas
        RectF rect = new RectF(0, 0, x, y * 2);
        rect.left += x / 20; rect.top += x / 20; rect.right -= x / 20; rect.bottom -= x / 20;
        rect.offset(0, -y / 20);

        int radius = (int)(rect.width() / 2);

        // Drawing the divisions on the canvas
        canvas.drawArc(rect, 180, 36, true, darkGreenPaint);
        canvas.drawArc(rect, 216, 36, true, lightGreenPaint);
        canvas.drawArc(rect, 252, 36, true, yellowPaint);
        canvas.drawArc(rect, 288, 36, true, lightRedPaint);
        canvas.drawArc(rect, 324, 36, true, darkRedPaint);


        // Drawing the border lines and eraser
        canvas.drawArc(rect, 215.5f, 1, true, eraser);
        canvas.drawArc(rect, 251.5f, 1, true, eraser);
        canvas.drawArc(rect, 287.5f, 1, true, eraser);
        canvas.drawArc(rect, 323.5f, 1, true, eraser);
        // The clear circle at 4/5 of the radius hollows the wedges into a ring, 72 px thick for a
        // radius of 360.
        canvas.drawCircle(centerX, centerY, radius * 4 / 5 , eraser);


        // Drawing text on the canvas
        canvas.drawText(String.valueOf(1), centerX - x/2.65f, (int) centerY - (int) centerY/4, mTextPaint);
        canvas.drawText(String.valueOf(2), centerX - x/4.1f, centerY - centerY/1.6f, mTextPaint);
        // The middle label uses the dark kTextPaint, while the other four labels use white
        // mTextPaint.
        canvas.drawText(String.valueOf(3), centerX, y - centerY/1.17f, kTextPaint);
        canvas.drawText(String.valueOf(4), centerX + x/4.1f, centerY - centerY/1.6f, mTextPaint);
        canvas.drawText(String.valueOf(5), centerX + x/2.65f, (int) centerY - (int) centerY/4, mTextPaint);


        //Needle drawing on the canvas
        Path path = new Path();
        // A horizontal segment at the left end of the ring that overhangs both edges by radius/20.
        // For radius 360 it spans x = 22 to 130 across the ring from 40 to 112.
        path.moveTo(rect.left - radius / 20, centerY);
        path.lineTo(rect.left + radius / 5 + radius / 20, centerY);
        // The rotation is clockwise around the dial center. A value of 25 gives 45 degrees, and
        // 100 gives 180 degrees, placing the needle at the right end.
        float needleRotation = 180f * current_percentage / 100;
        Matrix matrix = new Matrix();
        matrix.postRotate(needleRotation, centerX, centerY);
        path.transform(matrix);
        canvas.drawPath(path, darkBluePaint);

        // Sets the value of the text on the center of the dial
        String text = ""+value;
        lTextPaint.setTextSize(fontSize);
        lTextPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, centerX, centerY, lTextPaint);

        super.onDraw(canvas);
    }

    /**
     * Takes effect only when apply next starts an animation.
     */
    public void setPosition(float target_percentage) {
        this.target_percentage = target_percentage;
    }

    /**
     * The text appears on the next redraw; this call does not request one.
     */
    public void setValue(String val) {
        this.value = val;
    }

    /**
     * context is cast to Activity on every tick, so the view must live in an Activity. A running
     * timer is cancelled first so only one animation drives the needle.
     */
    public void apply() {
        if (animationtTimer != null) {
            animationtTimer.cancel();
            animationtTimer.purge();
            animationtTimer = null;
        }
        animationtTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Seconds since the start. Once past 1 the value is clamped and the timer
                        // cancelled, so the final frame sits on the target.
                        float t = (float) (System.currentTimeMillis() - animationStartTime) / 1000.0f;
                        if (t > 1) {
                            animationtTimer.cancel();
                            t = 1;
                        }
                        FloatEvaluator e = new FloatEvaluator();
                        // Linear interpolation from 0. For a target of 60 at t = 0.25 the result
                        // is 15, or 27 degrees of needle turn.
                        current_percentage = e.evaluate(t, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };
        // Setting these before scheduling means the first tick, which has no delay, already
        // measures from a fresh start at 0.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        // 1000 / 30 truncates to a 33 ms period.
        animationtTimer.scheduleAtFixedRate(timerTask, 0, 1000 / 30);
    }

    // Apply font properties to the text
    private void applyFonts() {
        // The light sans-serif face is used for the middle value text.
        lTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        darkBluePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
