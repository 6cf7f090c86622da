/*
 * Draws a half-circle gauge of three 60-degree bands, with number labels, a text value in the
 * middle and a needle that sweeps from the left end (0) to the right end (100). A caller sets the
 * needle target with setPosition and the middle text with setValue, then calls apply. apply starts
 * a Timer that animates the needle from 0 to the target over one second, and each step runs on the
 * UI thread and invalidates the view so onDraw repaints. onMeasure keeps the view at a 2:1
 * width-to-height shape and sets the middle text size from the height, which onDraw then reads.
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

import java.util.Timer;
import java.util.TimerTask;

public class HDialView extends View {

    // Different types of colors
    public enum Color {
        DARK_GREEN (0xFF00DE93),
        LIGHT_GREEN (0xFF72E9B4),
        YELLOW (0xFFFFEB78),
        YELLOW_DARK (0xFFF7931E),
        LIGHT_RED(0xFFFF8286),
        DARK_RED (0xFFFF000F),
        DARK_BLUE (0xFF364665),
        LIGHT_GRAY(0xFFCCCCCC);

        public int value;

        Color(int value) {
            this.value = value;
        }
    }

    // Font size of text
    private float fontSize;

    private Context context;
    /**
     * Needle position on a 0–100 scale as drawn now; apply resets it to 0 and only the animation
     * ticks change it after that.
     */
    private float current_percentage = 0f;
    /**
     * End point of the next animation; it has no visible effect until apply runs.
     */
    private float target_percentage = 0f;

    /**
     * Wall-clock start of the running animation, which each tick measures elapsed time against.
     */
    private long animationStartTime;
    private Timer animationTimer;

    /**
     * CLEAR-mode paint: whatever it covers becomes transparent, which cuts the gaps between bands
     * and the hole inside the ring.
     */
    private Paint eraser;
    private Paint darkGreenPaint, lightGreenPaint, yellowPaint, lightRedPaint, darkRedPaint, darkBluePaint, greyPaint;
    private Paint mTextPaint, kTextPaint, bTextPaint, lTextPaint;

    private String value = "";

    private Rect textBounds = new Rect();

    /**
     * Init runs only outside the layout editor preview. The field initializers for scale and
     * FONT_SIZE run right after super() returns, so getResources works there and FONT_SIZE is
     * already set when Init reads it.
     */
    public HDialView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    public HDialView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    public HDialView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        this.context = context;
        if (!isInEditMode()) {
            Init();
        }
    }

    // Sets the font properties of text
    final float scale = getResources().getDisplayMetrics().density;

    // Converting from dp to pixels for all devices
    private float FONT_SIZE = scale * 20 + 0.5f;

    /**
     * Forcing a software layer gives the view its own offscreen bitmap, so the eraser's CLEAR
     * shapes punch transparent holes in the bands drawn before them. FONT_SIZE is 20dp in pixels,
     * so at density 2 it is 20*2+0.5 = 40.5 px.
     */
    private void Init() {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        eraser = new Paint();
        eraser.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);

        // Paint for the middle slice
        darkGreenPaint = new Paint();
        darkGreenPaint.setAntiAlias(true);
        darkGreenPaint.setColor(DialView.Color.DARK_GREEN.value);
        darkGreenPaint.setStrokeWidth(10);

        // This size is only a starting value, because onDraw replaces it with fontSize before
        // drawing the middle text.
        lTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lTextPaint.setColor(DialView.Color.DARK_BLUE.value);
        lTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lTextPaint.setTextAlign(Paint.Align.CENTER);
        lTextPaint.setTextSize(FONT_SIZE);


        lightGreenPaint = new Paint();
        lightGreenPaint.setAntiAlias(true);
        lightGreenPaint.setColor(DialView.Color.LIGHT_GREEN.value);
        lightGreenPaint.setStrokeWidth(10);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(DialView.Color.YELLOW.value);
        yellowPaint.setStrokeWidth(10);

        lightRedPaint = new Paint();
        lightRedPaint.setAntiAlias(true);
        lightRedPaint.setColor(DialView.Color.LIGHT_RED.value);
        lightRedPaint.setStrokeWidth(10);

        darkRedPaint = new Paint();
        darkRedPaint.setAntiAlias(true);
        darkRedPaint.setColor(DialView.Color.DARK_RED.value);
        darkRedPaint.setStrokeWidth(10);

        darkBluePaint = new Paint();
        darkBluePaint.setAntiAlias(true);
        darkBluePaint.setTextAlign(Paint.Align.CENTER);
        darkBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        darkBluePaint.setColor(DialView.Color.DARK_BLUE.value);
        darkBluePaint.setStrokeWidth(10);

        greyPaint = new Paint();
        greyPaint.setAntiAlias(true);
        greyPaint.setARGB(255, 128, 128, 128);
        greyPaint.setStrokeWidth(3);
        greyPaint.setStyle(Paint.Style.STROKE);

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

        bTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bTextPaint.setColor(Color.DARK_BLUE.value);
        bTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bTextPaint.setTextAlign(Paint.Align.CENTER);
        // 16dp, for example 32.5 px at density 2, for the two smaller labels 60 and 100.
        bTextPaint.setTextSize(scale * 16 + 0.5f);

        applyFonts();
    }

    /**
     * Gives the view a 2:1 shape. For a 1000x400 limit the ratio is 2.5, so the width becomes 800
     * and the height stays 400. For 600x400 the ratio is 1.5, so the height becomes 300. When the
     * height is UNSPECIFIED, the height is always taken as half the width.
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


        // For a measured height of 300, the middle text is 90 px.
        fontSize = desiredHeight * 0.3f;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    /**
     * For an 800x400 view, rect starts as (0,0,800,800), the x/20 inset of 40 makes it
     * (40,40,760,760), and the y/20 shift of 20 gives (40,20,760,740). Its center (400,380)
     * matches centerX and centerY, and its radius is 360.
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
        Paint arcPaint1 = new Paint();


        // Vertical gradient from 40% of the height down to the bottom, clamped beyond both ends,
        // so the outer bands shade from YELLOW into YELLOW_DARK.
        Shader myShader1 = new LinearGradient(0, getHeight() / 2.5f, 0, getHeight(),
                Color.YELLOW.value, Color.YELLOW_DARK.value, Shader.TileMode.CLAMP);
        arcPaint1.setShader(myShader1);
        arcPaint1.setAntiAlias(true);

        // Canvas angles run clockwise from 3 o'clock, so the sweep from 180 to 360 covers the
        // upper half. useCenter true makes each band a wedge reaching rect's center.
        canvas.drawArc(rect, 180, 60, true, arcPaint1);
        canvas.drawArc(rect, 240, 60, true, darkGreenPaint);

        Paint arcPaint2 = new Paint();

        Shader myShader2 = new LinearGradient(0, getHeight() / 2.5f, 0, getHeight(),
                Color.YELLOW.value, Color.YELLOW_DARK.value, Shader.TileMode.CLAMP);

        arcPaint2.setShader(myShader2);
        arcPaint2.setAntiAlias(true);
        canvas.drawArc(rect, 300, 60, true, arcPaint2);

        // Drawing border lines and eraser
        canvas.drawArc(rect, 239.5f, 1, true, eraser);
        canvas.drawArc(rect, 299.5f, 1, true, eraser);
        // Clearing a circle at 4/5 of the radius leaves only an outer ring. With radius 360, the
        // hole is 288 and the ring is 72 px wide.
        canvas.drawCircle(centerX, centerY, radius * 4 / 5 , eraser);


        // Drawing text on the canvas
        canvas.drawText(String.valueOf(1), centerX - x/2.9f, centerY - centerY/2.5f, kTextPaint);
        canvas.drawText(String.valueOf(60), centerX - x/6, centerY - y/1.9f, bTextPaint);
        canvas.drawText(String.valueOf(100), centerX + x/6, centerY - y/1.9f, bTextPaint);
        canvas.drawText(String.valueOf(2), centerX, y - centerY/1.17f, mTextPaint);
        canvas.drawText(String.valueOf(3), centerX + x/2.9f, centerY - centerY/2.5f, kTextPaint);


        // Needle drawing of the canvas
        Path path = new Path();
        // The needle starts as a horizontal segment at the 9 o'clock end, reaching radius/20 past
        // each side of the ring. With radius 360 it runs from x = 22 to 130, while the ring spans
        // x = 40 to 112.
        path.moveTo(rect.left - radius / 20, centerY);
        path.lineTo(rect.left + radius / 5 + radius / 20, centerY);
        // Positive degrees turn clockwise about the dial center. At 50, the turn is 90 degrees and
        // the needle points straight up. At 100 it lies at the right end.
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
     * Only stores the target; the needle moves after apply is called.
     */
    public void setPosition(float target_percentage) {
        this.target_percentage = target_percentage;
    }

    /**
     * Does not trigger a redraw; the new text shows on the next onDraw, for example one caused by
     * apply.
     */
    public void setValue(String val) {
        this.value = val;
    }

    /**
     * The context must be an Activity, because each tick is cast to one to reach the UI thread.
     * Any earlier timer is cancelled first, so two animations never write current_percentage at
     * once.
     */
    public void apply() {
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer.purge();
            animationTimer = null;
        }
        animationTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Elapsed seconds since apply; past one second the value is clamped to 1
                        // and the timer stops, so the last frame lands exactly on the target.
                        float t = (float) (System.currentTimeMillis() - animationStartTime) / 1000.0f;
                        if (t > 1) {
                            animationTimer.cancel();
                            t = 1;
                        }
                        FloatEvaluator e = new FloatEvaluator();
                        // FloatEvaluator interpolates linearly from 0. For a target of 80 at t =
                        // 0.5, the result is 40, which turns the needle 72 degrees.
                        current_percentage = e.evaluate(t, 0, target_percentage);
                        invalidate();
                    }
                });
            }
        };
        // Both fields are set before scheduling, so even the first immediate tick starts the sweep
        // from 0 at the right time.
        current_percentage = 0;
        animationStartTime = System.currentTimeMillis();
        // 1000 / 30 is integer division, giving a tick every 33 ms, or about 30 frames a second.
        animationTimer.scheduleAtFixedRate(timerTask, 0, 1000 / 30);
    }

    // Apply the font properties to the text
    private void applyFonts() {
        // The light sans-serif face is used for the middle value text.
        lTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        darkBluePaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
