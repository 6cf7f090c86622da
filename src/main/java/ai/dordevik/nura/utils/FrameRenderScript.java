/*
 * Converts camera frames from YUV to packed RGB on a RenderScript kernel. The constructor creates
 * the context, the script and a fixed 640x480 RGB output allocation. processImage copies the three
 * planes into input allocations bound to the script and runs the kernel over the Y allocation. It
 * then copies the RGB result into a new array.
 */
package ai.dordevik.nura.utils;

import android.content.Context;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import java.nio.ByteBuffer;

import ai.dordevik.nura.ScriptC_yuv2rgb;

/**
 * Converts 640x480 YUV_420_888 camera frames to RGB with the yuv2rgb script.
 * Output layout: 640 * 480 * 3 bytes, 3 bytes per pixel in the order R, G, B, rows from the top
 * row down, pixels left to right in each row; pixel (x, y) starts at byte (y * 640 + x) * 3.
 */
public class FrameRenderScript {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final RenderScript rs;
    private final ScriptC_yuv2rgb script;
    private final Allocation rgbAllocation;
    private Allocation yAllocation, uAllocation, vAllocation;
    private byte[] y, u, v;

    public FrameRenderScript(Context context) {
        rs = RenderScript.create(context);
        script = new ScriptC_yuv2rgb(rs);
        // 640 * 480 * 3 = 921,600 bytes. The output is allocated and bound once because every
        // frame has the same size.
        rgbAllocation = Allocation.createSized(rs, Element.U8(rs), WIDTH * HEIGHT * 3);
        script.bind_rgbBuffer(rgbAllocation);
    }

    public byte[] processImage(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yPlane = planes[0].getBuffer();
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();
        // Input buffers are created on the first frame and again only when a plane's byte count
        // changes; otherwise the arrays and allocations are reused.
        if (y == null || y.length != yPlane.remaining() || u.length != uPlane.remaining() || v.length != vPlane.remaining()) {
            y = new byte[yPlane.remaining()];
            u = new byte[uPlane.remaining()];
            v = new byte[vPlane.remaining()];
            yAllocation = Allocation.createSized(rs, Element.U8(rs), y.length);
            uAllocation = Allocation.createSized(rs, Element.U8(rs), u.length);
            vAllocation = Allocation.createSized(rs, Element.U8(rs), v.length);
            script.bind_yBuffer(yAllocation);
            script.bind_uBuffer(uAllocation);
            script.bind_vBuffer(vAllocation);
            script.set_y_buffer_size(y.length);
            script.set_u_buffer_size(u.length);
            script.set_v_buffer_size(v.length);
        }
        // Each get reads exactly the plane's remaining bytes, because the array was sized from
        // remaining().
        yPlane.get(y);
        uPlane.get(u);
        vPlane.get(v);
        yAllocation.copyFrom(y);
        uAllocation.copyFrom(u);
        vAllocation.copyFrom(v);
        // Strides are read on every frame. For YUV_420_888 the chroma pixel stride is 1 for planar
        // data and 2 for interleaved data.
        script.set_uvPixelStride(planes[1].getPixelStride());
        script.set_uvRowStride(planes[1].getRowStride());
        // RenderScript calls the kernel once for each element of the Y allocation.
        script.forEach_do_yuv2rgb(yAllocation);
        // A new array on each call, so a caller can keep earlier frames.
        byte[] rgb = new byte[WIDTH * HEIGHT * 3];
        rgbAllocation.copyTo(rgb);
        return rgb;
    }
}
