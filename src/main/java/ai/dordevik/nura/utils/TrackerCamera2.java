/*
 * Opens the best front-facing camera through the Camera2 API, reads its capability values and
 * passes the frame size, facing, rotation angle and ISO bounds to native code before opening the
 * device on a background handler thread. When the device opens, its state callback builds a
 * 640x480 YUV ImageReader session, and each frame goes to the listener's onFrame and is then
 * closed. Each completed capture updates the stored exposure time, sensitivity and colour gains
 * that the getters return. The package-private setters change one shared request builder, and some
 * of them rebuild and resend the repeating request. A one-permit semaphore orders the open started
 * by the constructor against closeCamera.
 */
package ai.dordevik.nura.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class carries out some of the most important functions of the SDK, and communicates directly
 * with the Camera2 API of the device. It first accesses information about the compatibility of the camera,
 * and then sets up the camera and sends requests to capture images that are fed to the tracker
 * wrapper classes.
 */

public class TrackerCamera2 {
    /**
     * Log tag used by every log call in this class.
     */
    public final static String TAG = "AnuTrackerCamera2";
    /**
     * Frame width
     */
    public final static int WIDTH = 640;
    /**
     * Frame height
     */
    public final static int HEIGHT = 480;
    /**
     * Identifier picked by findBestCamera, empty when no front camera exists; hardL,
     * getOrientation and getFacing all query it again.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String mCameraId;
    /**
     * These capability values are copied from the chosen camera in openCamera, each only while
     * still null, so they keep their first values for the life of this instance.
     */
    private Range<Integer> fpsRange[] = null;
    private Range<Integer> isoRange = null;
    private Range<Long> exposureTimeRange = null;
    private float[] focalLengths = null;
    private int[] awbModes = null;
    private int[] ExpoL = null;
    /**
     * Sensitivity and exposure time from the latest capture result that reported them; both stay 0
     * until the first result arrives.
     */
    private int ISO = 0;
    private long expTime = 0;
    /**
     * Shared request builder created in createCameraPreviewSession; it stays null until the device
     * opens, which is why every setter catches NullPointerException.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * True only when the chosen camera reports Level_3; passed on to nativeSetCameraParameters.
     */
    private boolean hLevel = false;
    private CaptureRequest mPreviewRequest;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * One permit: openCamera takes it, and a device state callback or a failed open gives it back;
     * closeCamera waits on it.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    private Context context;
    private CameraManager manager;
    private CameraCharacteristics characteristics;
    private ImageReader mImageReader;
    private Listener listener;
    /**
     * Gains reported by the most recent capture result; set to null when that result carries none.
     */
    private RggbChannelVector colorCorrectionGains;
    /**
     * Gains last passed to setColorCorrectionGains, returned by getColorCorrectionGains after its
     * first call.
     */
    private float redGain, greenGain, blueGain;
    /**
     * Static, so it is shared by every instance; it is reset by the enable methods and incremented
     * by getColorCorrectionGains.
     */
    public static int count;
    /**
     * Runs on the background handler because every setRepeatingRequest call passes
     * mBackgroundHandler.
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            onPreviewCaptureResult(result);
        }
    };

    /**
     * Runs on the background handler given to manager.openCamera; each callback returns the permit
     * that openCamera acquired.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "     Camera2 onOpened!");
            // The device must be stored before createCameraPreviewSession, which builds its
            // request and session from mCameraDevice.
            mCameraDevice = cameraDevice;
            mCameraOpenCloseLock.release();
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // After a disconnect or error the device is closed and cleared, and no session is
            // created, so no frames arrive.
            mCameraOpenCloseLock.release();
            Log.d(TAG, "     Camera2 onDisconnected!");
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            mCameraOpenCloseLock.release();
            Log.e(TAG, "     Camera2 onError!");
            cameraDevice.close();
            mCameraDevice = null;
        }
    };

    /**
     * Construction opens the camera at once; frames start arriving later and asynchronously, once
     * the device and session callbacks have run.
     */
    TrackerCamera2(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        openCamera();
    }

    /**
     * Finds the front facing camera in the device and opens it
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        this.manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        setListener(listener);
        // The chosen camera also drives the facing and orientation lookups further down.
        String cameraId = findBestCamera();
        mCameraId = cameraId;
        // Without a front facing camera nothing is opened, and the listener is told as for a
        // legacy camera.
        if (cameraId.isEmpty()) {
            if (listener != null)
                listener.onNotSupported(false);
            return;
        }

        Log.d(TAG, "     Opening camera " + cameraId);
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);

            // hardL queries the characteristics again and returns null for a level it does not
            // map, so equals is called on a label that can be null.
            if (hardL().equals("Level_3"))
                hLevel = true;
            Log.d(TAG, "     SupportLevel HR:" + hardL());

            if (ExpoL == null) {
                ExpoL = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                // listExpL has no catch, so if ExpoL is null the exception reaches this method's
                // handler and the later capability reads are skipped.
                Log.d(TAG, "     Supported Exposure modes:" + listExpL());
            }

            if (focalLengths == null) {
                focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            }

            if (isoRange == null) {
                isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (isoRange != null)
                    Log.d(TAG, "ISO RangeUpper " + String.valueOf(isoRange.getUpper()) + " ISO RangeLower " + String.valueOf(isoRange.getLower()));
            }

            if (exposureTimeRange == null) {
                exposureTimeRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            }

            if (awbModes == null) {
                awbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                Log.d(TAG, "     Supported awb modes:" + listAwbModes());
            }

            if (fpsRange == null) {
                fpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                Log.d(TAG, "     Supported Fps ranges:" + listFpsRange());
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // rotation is a Surface rotation constant from 0 to 3; multiplying it by 90 gives degrees.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Integer orientation = getOrientation(mCameraId);
        int facing;

        // getFacing returns -1 on failure, and that value takes the rear-facing branch below.
        facing = getFacing(mCameraId);

        // Front camera: the display rotation is added to the sensor orientation, e.g. orientation
        // 270 and rotation 1 give (270 + 90) % 360 = 0. Rear camera: it is subtracted, e.g. 90 and
        // 1 give (90 - 90 + 360) % 360 = 0; the added 360 keeps the result non-negative.
        if (facing == CameraCharacteristics.LENS_FACING_FRONT)
            nativeSetCameraParameters(WIDTH, HEIGHT, 1, (orientation + rotation * 90) % 360, hLevel);
        else
            nativeSetCameraParameters(WIDTH, HEIGHT, 0, (orientation - rotation * 90 + 360) % 360, hLevel);

        // The sensor's ISO bounds go with the fixed values 30 and 1000; this is skipped when the
        // camera reports no sensitivity range.
        if (isoRange != null)
            nativeSetExposureParameters(isoRange.getLower(), isoRange.getUpper(), 30, 1000);

        // The thread must exist before manager.openCamera, which receives mBackgroundHandler for
        // its callbacks.
        startBackgroundThread();
        try {
            // The semaphore has one permit; the device state callbacks give it back, or this
            // method when the camera is not opened.
            // Waiting here makes sure an earlier open or close has finished. If that takes longer
            // than 2500 ms, this throws a RuntimeException instead of blocking the caller.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("     Time out waiting to lock camera opening.");
            }
            // Without the camera permission the permit is given back and the device is not opened;
            // no state callback fires and the listener is not told.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "     We have the permission, opening camera");
                mCameraOpenCloseLock.release();
                return;
            }
            // The open is asynchronous; stateCallback receives the result and returns the permit.
            manager.openCamera(cameraId, stateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // No state callback follows a failed open call, so the permit is given back here.
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Interrupted while waiting means no permit was taken, so nothing is released.
            e.printStackTrace();
        }
    }

    /**
     * Called from onOpened on the background thread, so the session callbacks below, given a null
     * handler, run on that thread's looper.
     */
    private void createCameraPreviewSession() {
        // With at most two buffered images, acquireLatestImage drops older frames. Closing each
        // image right after onFrame frees its slot, so a listener must not keep an image after
        // onFrame returns.
        mImageReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.YUV_420_888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                // Returns null when no new image is queued.
                if (image == null) return;
                if (listener != null) {
                    listener.onFrame(image);
                }
                image.close();
            }
        }, mBackgroundHandler);

        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            mCameraDevice.createCaptureSession(Collections.singletonList(mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.d(TAG, "     Camera2 onConfigured!");
                    try {
                        // The session is stored first so the enable and set methods, which check
                        // mCaptureSession, can resend requests later.
                        mCaptureSession = cameraCaptureSession;

                        // Both locks start released; lockExposure and lockWhiteBalance change them
                        // only in the builder.
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
                        // The frame rate is fixed at 30 to 30 only for a Limited camera that
                        // reports fewer than 7 AWB modes.
                        if (hardL().equals("Limited") && getAwbModes() < 7) {
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(30, 30));
                        }
                        mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                        // Noise reduction, edge enhancement, shading and hot pixel correction are
                        // switched off and optical stabilisation is switched on, so frames carry
                        // less in-camera processing.
                        mPreviewRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
                        mPreviewRequestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
                        mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                        mPreviewRequestBuilder.set(CaptureRequest.SHADING_MODE, CaptureRequest.SHADING_MODE_OFF);
                        mPreviewRequestBuilder.set(CaptureRequest.HOT_PIXEL_MODE, CaptureRequest.HOT_PIXEL_MODE_OFF);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                        mPreviewRequest = mPreviewRequestBuilder.build();
                        // A legacy camera gets a configured session but no repeating request, so
                        // no frames are delivered and the listener receives onNotSupported(false).
                        if (isHardwareLevelSupported(characteristics)) {
                            if (null != mCaptureSession)
                                mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
                        } else {
                            if (listener != null) {
                                listener.onNotSupported(false);
                                Log.d(TAG, "           Lack of support for Camera 2 API ");
                            }
                        }

                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // No request is sent after a failed configuration, so no frames arrive and the
                    // listener is not told.
                    Log.e(TAG, "     Camera2 onConfigureFailed!");
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any of these keys may be missing from a result. A missing exposure time or sensitivity
     * keeps the value from an earlier result.
     */
    private void onPreviewCaptureResult(CaptureResult result) throws NullPointerException {
        // Stored for getExposureDuration and getISO. Each value reflects the most recently
        // completed capture that reported it.
        Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (exposure != null)
            expTime = exposure;
        if (sensitivity != null)
            ISO = sensitivity;
        // Unlike the two values above, the gains are overwritten even when this result does not
        // report them.
        colorCorrectionGains = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
    }

    /**
     * Sets the listener that will give access to the Camera frames
     *
     * @param listener the listener that will give access to the Camera frames
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Closes the camera and sets it to null
     */
    void closeCamera() {
        try {
            // Waits without a timeout until any open in progress has returned the permit, then
            // closes the session, the device and the reader in that order.
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                this.mCaptureSession.close();
                mCaptureSession = null;
                Log.d(TAG, "           Capture session disconnected");
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
                Log.d(TAG, "           CameraDevice disconnected");
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
                Log.d(TAG, "           ImageReader disconnected");
            }
            if (listener != null) {
                // Clearing the listener stops onFrame calls for images that are still queued.
                setListener(null);
                Log.d(TAG, "           Listener disconnected");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The permit is given back in every case, including after an interrupt.
            mCameraOpenCloseLock.release();
        }
        // The thread is stopped only after the lock is released; quitSafely lets queued messages
        // finish and join waits for them.
        stopBackgroundThread();
    }

    /**
     * Starts a background thread for the camera and its handler
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Stops the background thread and handler for the Camera
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread == null)
            return;

        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the characteristics of mCameraId into the shared field and returns the label whose
     * level matches. Level_3 is listed only on API 24 and later, and the result is null when no
     * entry matches.
     */
    private String hardL() {
        try {
            characteristics = manager.getCameraCharacteristics(mCameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Integer HL = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        List<Pair<Integer, String>> MapHardL = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24)
            MapHardL.add(new Pair<>(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3, "Level_3"));
        MapHardL.add(new Pair<>(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, "Full"));
        MapHardL.add(new Pair<>(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, "Limited"));
        MapHardL.add(new Pair<>(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, "Legacy"));

        String hardLevel = null;
        for (Pair<Integer, String> pair : MapHardL) {
            // Later matches overwrite earlier ones, but the levels are distinct, so at most one
            // entry matches.
            if (pair.first == HL) {
                hardLevel = pair.second;
            }
        }
        return hardLevel;
    }

    private StringBuilder listAwbModes() {
        StringBuilder ls = new StringBuilder();
        try {
            for (Integer Awbtemp : awbModes) {
                ls.append(" ").append(Awbtemp.toString());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Returns the number of AWB modes the camera reports, or 0 when awbModes is null; onConfigured
     * compares this count with 7.
     */
    int getAwbModes() {
        StringBuilder ls = new StringBuilder();
        int size = 0;
        try {
            for (Integer Awbtemp : awbModes) {
                ls.append(" ").append(Awbtemp.toString());
            }
            size = awbModes.length;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return size;
    }

    private StringBuilder listExpL() {
        StringBuilder ls = new StringBuilder();
        for (Integer Exptemp : ExpoL) {
            ls.append(" ").append(Exptemp.toString());
        }
        return ls;
    }

    private StringBuilder listFpsRange() {
        StringBuilder ls = new StringBuilder();
        try {
            for (Range<Integer> fpstemp : fpsRange) {
                ls.append(" ").append(fpstemp.toString());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Sensor orientation in degrees for the given camera, or null when the lookup fails.
     */
    private Integer getOrientation(String cameraId) {
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * LENS_FACING value for the given camera, or -1 when the lookup fails.
     */
    private int getFacing(String cameraId) {
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            return characteristics.get(CameraCharacteristics.LENS_FACING);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Locks exposure for frames captured. This prevents any changes in the exposure level and sensitivity
     */
    void lockExposure() {
        try {
            // Changes only the builder; the lock takes effect when a later call rebuilds and
            // resends the repeating request, such as enableAutoExposure or
            // setIsoAndExposureDuration.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks exposure for frames captured
     */
    void unlockExposure() {
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks white balance for frames captured. This allows the SDK to process an image with different white balance to the
     * previous frames
     */
    void unlockWhiteBalance() {
        try {
            // Like the lock methods, this takes effect only when a later call rebuilds and resends
            // the repeating request.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks white balance for frames captured
     */
    void lockWhiteBalance() {
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy gives false; any other non-negative level gives true, e.g. Limited, whose value is 0,
     * passes.
     */
    private boolean isHardwareLevelSupported(CameraCharacteristics c) {
        int deviceLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            return false;
        return deviceLevel >= 0;
    }

    /**
     * Finds the front facing camera with the highest supported hardware level
     *
     * @return the identifier of the front facing camera, or an empty string if none was found
     */
    private String findBestCamera() {
        String cameraId = "";
        try {
            String cameras[] = manager.getCameraIdList();
            for (int i = 0; i < cameras.length; i++) {
                characteristics = manager.getCameraCharacteristics(cameras[i]);
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3)
                    if (getFacing(cameras[i]) == CameraCharacteristics.LENS_FACING_FRONT) {
                        return cameras[i];
                    }
            }
            for (int i = 0; i < cameras.length; i++) {
                characteristics = manager.getCameraCharacteristics(cameras[i]);
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                    if (getFacing(cameras[i]) == CameraCharacteristics.LENS_FACING_FRONT) {
                        return cameras[i];
                    }
            }
            for (int i = 0; i < cameras.length; i++) {
                characteristics = manager.getCameraCharacteristics(cameras[i]);
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                    if (getFacing(cameras[i]) == CameraCharacteristics.LENS_FACING_FRONT) {
                        return cameras[i];
                    }
            }
            for (int i = 0; i < cameras.length; i++) {
                characteristics = manager.getCameraCharacteristics(cameras[i]);
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                    if (getFacing(cameras[i]) == CameraCharacteristics.LENS_FACING_FRONT) {
                        return cameras[i];
                    }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Still empty here when no front camera matched or the camera service threw.
        return cameraId;
    }

    /**
     * @return the exposure duration of the last frame
     */
    long getExposureDuration() {
        // Camera2 reports this value in nanoseconds; it is 0 until a capture result includes it.
        return expTime;
    }

    /**
     * @return the sensitivity of the lst frame
     */
    int getISO() {
        return ISO;
    }

    /**
     * Enables automatic exposure for future frames captured
     */
    void enableAutoExposure() {
        // Does nothing before the session is configured. It resets count so the next
        // getColorCorrectionGains returns the gains the camera reports.
        try {
            if (mCaptureSession != null) {
                count = 0;
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewRequest = mPreviewRequestBuilder.build();
                mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables automatic white balance for future frames captured
     */
    void enableAutoWhiteBalance() {
        try {
            // Like enableAutoExposure, this resets count and resends the repeating request only
            // once a session exists.
            if (mCaptureSession != null) {
                count = 0;
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                mPreviewRequest = mPreviewRequestBuilder.build();
                mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the colour correction gain for future frames
     *
     * @param redGain   the red gain to apply
     * @param greenGain the green gain to apply
     * @param blueGain  the blue gain to apply
     */
    void setColorCorrectionGains(float redGain, float greenGain, float blueGain) {
        // One green value fills both the even and the odd green channels.
        RggbChannelVector gains = new RggbChannelVector(redGain, greenGain, greenGain, blueGain);
        try {
            // AWB is switched off so the manual gains are applied instead of being replaced by
            // automatic white balance.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
            mPreviewRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);
            mPreviewRequest = mPreviewRequestBuilder.build();
            // There is no session check here: before configuration this throws
            // NullPointerException, which is caught, and the gains are then not stored.
            mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
            setColorCorrectionGainsHist(redGain, greenGain, blueGain);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the exposure duration and sensitivity for future frames
     *
     * @param ISO              the sensitivity for future frames
     * @param exposureDuration the exposure duration for future frames
     */
    void setIsoAndExposureDuration(int ISO, long exposureDuration) {
        try {
            if (null != mCaptureSession) {
                // AE is switched off so the given sensitivity and exposure time, in nanoseconds,
                // are used as they are.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                mPreviewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, ISO);
                mPreviewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureDuration);
                mPreviewRequest = mPreviewRequestBuilder.build();
                mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the scaling factors that are applied for colour correction of captured frames, or null if no capture
     * result has reported them yet. The first call returns the gains of the last capture result, later calls the
     * gains last set
     */
    float[] getColorCorrectionGains() {
        // Example: after enableAutoWhiteBalance sets count to 0, the first call returns the
        // reported red, even-green and blue gains and sets count to 1. Later calls return the
        // stored fields, which stay 0 until setColorCorrectionGains is called.
        if (colorCorrectionGains == null)
            return null;
        else if (count < 1) {
            count++;
            return new float[]{colorCorrectionGains.getRed(), colorCorrectionGains.getGreenEven(), colorCorrectionGains.getBlue()};
        } else {
            count++;
            return new float[]{redGain, greenGain, blueGain};
        }
    }


    private void setColorCorrectionGainsHist(float redGain, float greenGain, float blueGain) {
        this.redGain = redGain;
        this.greenGain = greenGain;
        this.blueGain = blueGain;
    }

    /**
     * Called once from openCamera with the 640x480 frame size, 1 for a front camera and 0
     * otherwise, and the angle computed there.
     */
    public native void nativeSetCameraParameters(int width, int height, int facing, int angle, boolean hLevelQuality);

    /**
     * Called from openCamera only when the camera reports an ISO range.
     */
    public native void nativeSetExposureParameters(int minISO, int maxISO, double minExpoDuration, double maxExpoDuration);


    /**
     * The listener that allows the user to access Camera2 frames from the camera feed
     */
    public interface Listener {
        /**
         * Called when a frame is captured for the tracker to process
         *
         * @param image the Camera frame to be processed
         */
        void onFrame(Image image);

        /**
         * Lets the user know whether there limited camera functionality because the Tracker cannot be used appropriately
         * as a result
         *
         * @param limited whether there is limited camera functionality
         */
        void onNotSupported(boolean limited);
    }
}
