package ai.dordevik.nura.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot helpers for sharing: capture the window, save it as PNG, and hand back the file
 * saved last.
 */
public class Utils {
    private static File localBitmapFile;

    /** Draws the window's decor view into a bitmap; null while the view has no size yet. */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view has no size, and createBitmap rejects a zero
        // width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        // ARGB_8888 uses 4 bytes per pixel: 1080 x 1920 takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as PNG; on failure nothing is remembered and getLocalBitmapUri gives null. */
    public static synchronized void savePic(Bitmap bitmap, File file) {
        // Cleared first, so a failed save never leaves an older file as the answer.
        localBitmapFile = null;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless; the quality argument is ignored for it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed even when compress throws; a close failure also counts as a failed save.
                out.close();
            }
            localBitmapFile = file;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file from the last successful savePic, or null.
     */
    public static synchronized File getLocalBitmapUri() {
        return localBitmapFile;
    }
}
