/*
 * Stand-in for the phone's front camera (Camera2 device, capture session and the frames its
 * ImageReader receives) under Robolectric, whose camera shadows open a camera but give no session
 * for a null handler, no frames and no capture results. Registered as shadows in
 * robolectric.properties.
 * Camera "0": front, FULL level, sensor orientation 270, ISO 100-1600, 9 AWB modes. A null session
 * handler means the calling thread's looper. The repeating request delivers one 640x480
 * YUV_420_888 frame per capture to its ImageReader targets (Y rows of 640 bytes; U and V
 * interleaved as on most phones: pixel stride 2, row stride 640), 30 frames a second by the wall
 * clock (timestamps in ns since the session began; a late frame skips the slots it missed, as a
 * sensor does), and a capture result with the ISO, exposure time and colour gains in use: the
 * manual ones when AE / AWB are off, else ISO 400, 1/60 s and unit gains. Brightness follows ISO x
 * exposure time; the gains scale R, G, B. One session streams at a time (a newer one stops the
 * older, as a device evicts its earlier client), until it is closed or the camera service has no
 * open camera.
 * The scene, from the system property nura.scene.bpm: a face (skin-coloured ellipse in the middle,
 * 18% of the frame) on a grey-blue wall, its green pulsing 1.5% (red 0.5%) at that many beats per
 * minute (72 by default, 0 for no pulse); "none": the wall only.
 */
package stubs;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.TotalCaptureResultBuilder;

public final class FrontCamera {
    private static final int W = 640, H = 480, AUTO_ISO = 400;
    private static final long AUTO_EXPOSURE = 1_000_000_000L / 60, FRAME_NS = 1_000_000_000L / 30;
    private static final RggbChannelVector UNIT = new RggbChannelVector(1, 1, 1, 1);
    private static final float[] SKIN = {200, 150, 120}, WALL = {109, 120, 127};
    private static final float[] DITHER = new float[16];

    static {
        int[] bayer = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
        for (int i = 0; i < 16; i++) DITHER[i] = (bayer[i] + 0.5f) / 16;
    }

    private FrontCamera() { }

    /** Whether the streaming session's request has manual exposure (auto-exposure off). */
    public static boolean manualExposure() {
        synchronized (Session.class) {
            CaptureRequest r = Session.streaming != null ? Session.streaming.request : null;
            return r != null && Integer.valueOf(CameraMetadata.CONTROL_AE_MODE_OFF).equals(r.get(CaptureRequest.CONTROL_AE_MODE));
        }
    }

    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException {
            if (super.getCameraIdList().length == 0) {
                CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics s = Shadow.extract(c);
                s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
                s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
                s.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
                s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1});
                s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
                s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
                s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
                addCamera("0", c);
            }
            return super.getCameraIdList();
        }

        /** Whether the camera service has an open camera (Robolectric closes them all after each test). */
        static boolean open() {
            return !createdCameras.isEmpty();
        }
    }

    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl session;
        private static Session streaming;
        private volatile CaptureRequest request;
        private volatile CameraCaptureSession.CaptureCallback callback;
        private volatile Handler handler;
        private volatile boolean closed;
        private long start, frames;

        @Implementation
        @Override
        protected synchronized int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            boolean first = this.request == null;
            this.request = request;
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.myLooper());
            if (first) {
                synchronized (Session.class) {
                    if (streaming != null) streaming.closed = true;
                    streaming = this;
                }
                this.handler.post(this::capture);
            }
            // Always 1, where Camera2 returns a new capture sequence id for each request.
            return 1;
        }

        @Implementation
        @Override
        protected void close() {
            closed = true;
            super.close();
        }

        private void capture() {
            if (closed || !Manager.open()) return;
            CaptureRequest r = request;
            boolean manualAe = Integer.valueOf(CameraMetadata.CONTROL_AE_MODE_OFF).equals(r.get(CaptureRequest.CONTROL_AE_MODE));
            boolean manualAwb = Integer.valueOf(CameraMetadata.CONTROL_AWB_MODE_OFF).equals(r.get(CaptureRequest.CONTROL_AWB_MODE));
            Integer iso = manualAe ? r.get(CaptureRequest.SENSOR_SENSITIVITY) : null;
            Long exposure = manualAe ? r.get(CaptureRequest.SENSOR_EXPOSURE_TIME) : null;
            RggbChannelVector gains = manualAwb ? r.get(CaptureRequest.COLOR_CORRECTION_GAINS) : null;
            if (iso == null) iso = AUTO_ISO;
            if (exposure == null) exposure = AUTO_EXPOSURE;
            if (gains == null) gains = UNIT;
            if (start == 0) start = System.nanoTime() - FRAME_NS;
            frames = Math.max(frames + 1, (System.nanoTime() - start) / FRAME_NS);
            Image frame = render(frames * FRAME_NS, (float) iso * exposure / (AUTO_ISO * AUTO_EXPOSURE), gains);
            for (Surface s : r.getTargets()) {
                // Every target reader receives the same Image object, while a device fills a
                // separate buffer for each output.
                if (s instanceof Target) ((Target) s).reader.deliver(frame);
            }
            if (callback != null) {
                // The result holds only these three keys; a device's capture result carries many
                // more, so any other key reads null here.
                callback.onCaptureCompleted(session, r, TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.SENSOR_SENSITIVITY, iso).set(CaptureResult.SENSOR_EXPOSURE_TIME, exposure)
                        .set(CaptureResult.COLOR_CORRECTION_GAINS, gains).build());
            }
            long wait = start + (frames + 1) * FRAME_NS - System.nanoTime();
            try {
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                return;
            }
            handler.post(this::capture);
        }
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @RealObject private ImageReader reader;
        private final Surface surface = new Target(this);
        private volatile ImageReader.OnImageAvailableListener listener;
        private volatile Handler handler;
        private volatile Image latest;

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.handler = handler != null || listener == null ? handler : new Handler(Looper.myLooper());
            this.listener = listener;
        }

        /**
         * Never throws, unlike ImageReader, which throws IllegalStateException once maxImages
         * images are held and not yet closed.
         */
        @Implementation
        protected Image acquireLatestImage() {
            Image image = latest;
            latest = null;
            return image;
        }

        void deliver(Image frame) {
            latest = frame;
            ImageReader.OnImageAvailableListener l = listener;
            if (l != null) handler.post(() -> l.onImageAvailable(reader));
        }
    }

    /** An ImageReader's input surface. */
    private static final class Target extends Surface {
        final Reader reader;

        Target(Reader reader) {
            this.reader = reader;
        }
    }

    /** The scene at the given time, seen with the given brightness factor and colour gains. */
    private static Image render(long timestamp, float light, RggbChannelVector gains) {
        String bpm = System.getProperty("nura.scene.bpm", "72");
        boolean face = !"none".equals(bpm);
        float pulse = face ? (float) Math.sin(2 * Math.PI * Double.parseDouble(bpm) / 60 * timestamp / 1e9) : 0;
        float[] skin = yuv(new float[] {SKIN[0] * (1 + 0.005f * pulse), SKIN[1] * (1 + 0.015f * pulse), SKIN[2]}, light, gains);
        float[] wall = yuv(WALL, light, gains);
        byte[] y = new byte[W * H], vu = new byte[W * H / 2];
        for (int row = 0; row < H; row++) {
            float dy = ((row & ~1) - H / 2) / 120f, half = face && dy * dy <= 1 ? 150 * (float) Math.sqrt(1 - dy * dy) : -1;
            for (int col = 0; col < W; col++) {
                float[] c = Math.abs((col & ~1) - W / 2) <= half ? skin : wall;
                y[row * W + col] = quantize(c[0] + DITHER[(row & 3) * 4 + (col & 3)]);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    float d = DITHER[((row >> 1) & 3) * 4 + ((col >> 1) & 3)];
                    vu[row / 2 * W + col] = quantize(c[2] + d);
                    vu[row / 2 * W + col + 1] = quantize(c[1] + d);
                }
            }
        }
        final Image.Plane[] planes = {plane(y, 0, y.length, 1), plane(vu, 1, vu.length - 1, 2), plane(vu, 0, vu.length - 1, 2)};
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return W; }
            @Override public int getHeight() { return H; }
            @Override public long getTimestamp() { return timestamp; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            // Closing does nothing and the planes stay readable, where a real Image throws
            // IllegalStateException when used after close.
            @Override public void close() { }
        };
    }

    /** Y, U, V (full-range BT.601) of an R, G, B colour under the given light. */
    private static float[] yuv(float[] rgb, float light, RggbChannelVector gains) {
        float r = Math.min(255, rgb[0] * light * gains.getRed());
        float g = Math.min(255, rgb[1] * light * gains.getGreenEven());
        float b = Math.min(255, rgb[2] * light * gains.getBlue());
        return new float[] {0.299f * r + 0.587f * g + 0.114f * b,
                128 - 0.168736f * r - 0.331264f * g + 0.5f * b, 128 + 0.5f * r - 0.418688f * g - 0.081312f * b};
    }

    private static byte quantize(float v) {
        return (byte) Math.max(0, Math.min(255, (int) v));
    }

    private static Image.Plane plane(byte[] data, int offset, int length, int pixelStride) {
        final ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).slice();
        return new Image.Plane() {
            @Override public int getRowStride() { return W; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }
}
