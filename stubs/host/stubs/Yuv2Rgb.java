/*
 * Stand-in for the RenderScript runtime running the app's one script, yuv2rgb.rs (absent), under
 * Robolectric, where ScriptC cannot load and allocations keep no bytes. Registered as shadows in
 * robolectric.properties. Allocations keep their bytes; the script loads, keeps its bound
 * allocations and int variables, and forEach runs its kernel do_yuv2rgb in Java.
 * Kernel (export 1, run over ain = the Y plane, one U8 per pixel in rows of WIDTH = 640): element i
 * is pixel (x, y) = (i % 640, i / 640) with Y = ain[i], and U, V at (y / 2) * uvRowStride +
 * (x / 2) * uvPixelStride (variables 10, 9) in uBuffer, vBuffer (slots 6, 7); it converts
 * full-range BT.601 (JFIF; 16-bit fixed point, rounded) and writes rgbBuffer (slot 8): 3 bytes per
 * pixel R, G, B, rows from the top row down, pixels left to right; pixel (x, y) starts at byte
 * (y * 640 + x) * 3 (as in utils.FrameRenderScript).
 */
package stubs;

import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

public final class Yuv2Rgb {
    private static final int WIDTH = 640;

    private Yuv2Rgb() { }

    @Implements(Script.class)
    public static class Kernel {
        private final Map<Integer, Allocation> bound = new HashMap<>();
        private final Map<Integer, Integer> vars = new HashMap<>();

        @Implementation
        protected void bindAllocation(Allocation va, int slot) {
            bound.put(slot, va);
        }

        @Implementation
        protected void setVar(int index, int v) {
            vars.put(index, v);
        }

        @Implementation
        protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
            byte[] in = Bytes.of(ain), u = Bytes.of(bound.get(6)), vv = Bytes.of(bound.get(7)), rgb = Bytes.of(bound.get(8));
            int pixelStride = vars.getOrDefault(9, 2), rowStride = vars.getOrDefault(10, WIDTH);
            for (int i = 0; i < in.length; i++) {
                int x = i % WIDTH, y = i / WIDTH, c = (y / 2) * rowStride + (x / 2) * pixelStride;
                int yy = in[i] & 0xFF, cb = (u[c] & 0xFF) - 128, cr = (vv[c] & 0xFF) - 128;
                rgb[3 * i] = clamp(yy + ((91881 * cr + 32768) >> 16));
                rgb[3 * i + 1] = clamp(yy - ((22554 * cb + 46802 * cr + 32768) >> 16));
                rgb[3 * i + 2] = clamp(yy + ((116130 * cb + 32768) >> 16));
            }
        }

        private static byte clamp(int value) {
            return (byte) (value < 0 ? 0 : value > 255 ? 255 : value);
        }
    }

    @Implements(ScriptC.class)
    public static class Loader extends Kernel {
        /** The script's id: any non-zero id, as the other RenderScript objects get under Robolectric. */
        @Implementation
        protected static long internalStringCreate(RenderScript rs, String resName, byte[] bitcode) {
            return 1;
        }
    }

    @Implements(Allocation.class)
    public static class Bytes {
        @RealObject private Allocation allocation;
        private byte[] data;

        static byte[] of(Allocation a) {
            Bytes b = Shadow.extract(a);
            if (b.data == null) b.data = new byte[a.getBytesSize()];
            return b.data;
        }

        @Implementation
        protected void copyFrom(byte[] d) {
            byte[] own = of(allocation);
            // A real Allocation throws when the array is smaller than the allocation; this stub
            // copies only the overlap.
            System.arraycopy(d, 0, own, 0, Math.min(d.length, own.length));
        }

        @Implementation
        protected void copyTo(byte[] d) {
            byte[] own = of(allocation);
            System.arraycopy(own, 0, d, 0, Math.min(d.length, own.length));
        }
    }
}
