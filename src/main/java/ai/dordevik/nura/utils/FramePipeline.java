/*
 * Runs a face-measurement session from camera frames to server results. Each camera frame is
 * converted by FrameRenderScript and written into the native tracker, and the tracker's histogram
 * and region data are forwarded to the Listener. A synchronized STATE field orders the session: a
 * Good constraint notification in IDLE starts exposure calibration, converged exposure moves to
 * white balance, and converged white balance locks the camera and starts a countdown whose end
 * starts the native measurement and asks DeepFXClient to create a server measurement. Streamed
 * chunks are buffered until the server returns a measurement id and confirms the subscription, and
 * per-chunk results are decoded into a heart rate and SNR for display. Calibration warnings, hard
 * errors, repeated low SNR and calibration timeouts return the pipeline to IDLE with auto exposure
 * and white balance restored, while disconnects park it in CLOUD_STATE.
 */
package ai.dordevik.nura.utils;

import ai.dordevik.dfx.Measurements;
import ai.dordevik.dfx.Util;
import ai.dordevik.nura.R;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;

import android.content.Context;
import android.media.Image;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramePipeline {

    private static final String TAG = "AnuFramePipeline";
    /**
     * Total frames seen, used only for its remainder by 5, so calibration adjusts on every fifth
     * frame overall rather than every fifth frame of the current phase.
     */
    private int frameCount;
    /**
     * Frames spent in WHITE_BALANCE and EXPOSURE. Each phase times out once its counter reaches
     * 120 * 2.2 = 264, and both are zeroed when white balance converges or either phase times out.
     */
    private int frameCountWb;
    private int frameCountE;
    /**
     * Server measurement id from the CreateResponse. It is empty until the first reply and is only
     * ever assigned in onDfxResponseCreateMeasurement, so it keeps the last id across sessions.
     */
    private String measurementsId = "";
    /**
     * Study id sent with createMeasurement, read in create() from the enterprise JSON, or set to a
     * placeholder when that record is empty or lacks the key.
     */
    private String STUDY_ID;

    /**
     * Read and written only through the synchronized getState/setState, since it is changed from
     * the frame path, client callbacks, notification methods and Timer threads.
     */
    private STATE state = STATE.IDLE;
    private TrackerCamera2 camera;
    private FrameRenderScript frameRenderScript;
    private Listener listener;
    /**
     * The same array objects go to the listener on every frame, so their contents are whatever the
     * latest native call left in them.
     */
    private float[] histograms = new float[128];
    private int[] regionCenters = new int[8];
    private NetworkReceiver networkReceiver;
    /**
     * Set when the server acknowledges the results subscription; chunks are only sent while it is
     * true. It is cleared when white balance converges, ahead of a new session.
     */
    private boolean isSubscribed = false;
    /**
     * Countdown created with 3; its listener starts the measurement when it ends and returns to
     * IDLE when it is cancelled.
     */
    private Countdown measurementCountdown = new Countdown(3);
    private Context context;

    /**
     * Highest chunk order sent with the CHUNK tag; a buffered chunk is sent only if its order is
     * larger. It starts at 0, so chunk 1 is the first CHUNK send.
     */
    private int sendCount = 0;

    /**
     * Whether chunk 0 has already gone out with the FIRST tag; it keeps chunk 0 from being sent
     * twice.
     */
    private boolean sendFirstFlag = false;

    /**
     * Every chunk of the session in arrival order, kept even after sending so that each streaming
     * call can walk it again; cleared only when white balance converges.
     */
    private ArrayList <StreamingHelper> streamingHelpers = new ArrayList <>();

    /**
     * UI-facing callbacks. Delayed recovery tasks call onMessage from a Timer thread, and the
     * other calls come from whichever thread runs the frame, client, countdown or notification
     * method that raises them.
     */
    public interface Listener {
        void onHistograms(float[] histograms, int[] centers);
        void onCamera(float red, float green, float blue);
        void onMessage(String message);
        void onMeasurementDone (String userID, String measurementsDataId, int chunkOrder, long chunkStartTime, long chunkEndTime, float chunkDuration, byte[] meta, byte[] protoPayloadData);
        void onMeasurementAborted();
        void onShowHistogram(boolean visible);
        void onCountdownDone();
        void onCountdownTick(int seconds);
        void onCountdownAborted();
        void onNetworkConnected();
        void onNetworkDisconnected();
        void onWarning(boolean value);
        void onCancelled (String message);
        void onSend (String message);
        void onExpiredLicense();
        void onNotSupported(String message);
    }

    /**
     * Session phases. The usual path is IDLE, EXPOSURE, WHITE_BALANCE, COUNTDOWN, MEASURING, DONE.
     * RESTARTING covers the wait after a calibration timeout, CLOUD_STATE follows a disconnect or
     * client error, and NOT_SUPPORTED follows a camera with fewer than 5 AWB modes.
     */
    enum STATE {
        NETWORK_STATE,
        CLOUD_STATE,
        IDLE,
        RESTARTING,
        WHITE_BALANCE,
        EXPOSURE,
        COUNTDOWN,
        MEASURING,
        DONE,
        NOT_SUPPORTED
    }

    /**
     * Many paths skip their work while the listener is null, and onFrame drops frames entirely
     * until one is set.
     */
    public void setListener (Listener listener) {
        this.listener = listener;
    }

    public FramePipeline (Context context) {
        this.context = context;
    }

    /**
     * Sets up the shared helpers first and starts the camera last, so frameRenderScript exists
     * before the first onFrame reaches processCameraFrame.
     */
    public void create () {

        // DeepFXClient environment
        DeepFXClient.getInstance().setListener(mDfxConnect);
        networkReceiver = new NetworkReceiver(context);

        // FrameRenderScript initialization
        frameRenderScript = new FrameRenderScript(context);

        // Countdown for measurements recording
        measurementCountdown.setListener(mCountdownListener);

        // The enterprise record is JSON. A parse failure or a missing !studyID key throws
        // JSONException and falls back to the placeholder, as an empty record does.
        String enterprise = Enterprise.getInstance(context).read(Enterprise.TYPE.ENTERPRISE);
        if(!enterprise.isEmpty()) {
            try {
                JSONObject root = new JSONObject(enterprise);
                STUDY_ID = root.getString("!studyID");
            } catch (JSONException e) {
                e.printStackTrace();
                STUDY_ID = "YOUR_STUDY_ID";
            }
        } else
            STUDY_ID = "YOUR_STUDY_ID";

        startCamera();
    }

    /**
     * Detaches the countdown listener, closes the camera so no more frames reach the tracker,
     * detaches from the client, then stops and destroys the native tracker. It relies on create()
     * having built the camera.
     */
    public void destroy () {
        measurementCountdown.setListener(null);
        camera.closeCamera();
        DeepFXClient.getInstance().removeListener(mDfxConnect);
        nativeStopTracker();
        nativeTrackerDestroy();
    }

    private synchronized STATE getState () {
        return state;
    }

    private synchronized void setState (STATE state) {
        this.state = state;
    }

    /**
     * For each frame, the converted image and its timestamp go to the tracker, then histogram and
     * region data are read back and forwarded. Only EXPOSURE and WHITE_BALANCE do work in the
     * switch; every other state just feeds the tracker.
     */
    private void processCameraFrame (Image image) {
        long timestamp = image.getTimestamp();
        nativeWriteFrameCamera(frameRenderScript.processImage(image), timestamp);
        nativeGetHistograms(histograms);
        nativeGetRegionCenters(regionCenters);

        if (listener != null)
            listener.onHistograms(histograms, regionCenters);

        frameCount++;

        switch (getState()) {
            case IDLE:
                break;
            case RESTARTING:
                break;
            // Runs after exposure has converged. On every fifth frame, the camera's current
            // colour-correction gains go to nativeAdjustWhiteBalance, and a false result means
            // balancing is finished.
            case WHITE_BALANCE:
                frameCountWb++;
                // 120 * 2.2 evaluates to 264.0, so frames 1 to 263 of this phase may adjust, and
                // the 264th frame takes the timeout branch below.
                if (frameCountWb < 120 * 2.2) {
                    if (frameCount % 5 == 0) {
                        float[] gains = camera.getColorCorrectionGains();
                        // A null gain array sends the pipeline back to EXPOSURE. The break leaves
                        // the switch, so nothing else runs for this frame.
                        if (gains == null) {
                            setState(STATE.EXPOSURE);
                            break;
                        }
                        // On convergence, constraint checks are enabled and exposure and white
                        // balance are locked before the countdown starts, so the countdown and
                        // measurement run on fixed camera settings.
                        if (!nativeAdjustWhiteBalance(gains[0], gains[1], gains[2])) {
                            setState(STATE.COUNTDOWN);
                            enableConstraints();
                            camera.lockExposure();
                            camera.lockWhiteBalance();
                            synchronized (this) {
                                if (listener != null)
                                    listener.onMessage(context.getResources().getString(R.string.Title_Measurement_Countdown));
                            }

                            // Per-session streaming state is reset here, the last step before a
                            // new measurement can produce chunks: the buffer, the stream ids, the
                            // FIRST flag, the subscription and the sent counter.
                            if (!streamingHelpers.isEmpty()) {
                                streamingHelpers.clear();
                            }
                            StreamingIdHandler.getInstance().clear();
                            sendFirstFlag = false;
                            isSubscribed = false;
                            sendCount = 0;

                            frameCountWb = 0;
                            frameCountE = 0;
                            measurementCountdown.start();

                        }
                    }
                    break;
                } else {
                        // On timeout, the pipeline parks in RESTARTING, which ignores frames,
                        // restores auto exposure and white balance, and doTimerTask returns it to
                        // IDLE 4000 ms later.
                        setState(STATE.RESTARTING);
                        frameCountWb = 0;
                        frameCountE = 0;
                        listener.onMessage(context.getResources().getString(R.string.restore_calibration));
                        nativeResetExposure();
                        camera.unlockExposure();
                        camera.unlockWhiteBalance();
                        camera.enableAutoExposure();
                        camera.enableAutoWhiteBalance();
                        doTimerTask();
                        break;
                }
            // While in EXPOSURE, the face overlay and histogram are re-enabled on every frame. On
            // every fifth frame, nativeAdjustExposure gets the camera's ISO and exposure duration,
            // and a false result unlocks white balance and hands over to WHITE_BALANCE.
            case EXPOSURE:
                synchronized (this) {
                    if (listener != null) {
                        listener.onShowHistogram(true);
                        nativeShowFace();
                    }
                }
                frameCountE++;
                // Uses the same 264-frame limit as white balance but counted separately. The
                // timeout recovery below matches the white-balance branch.
                if(frameCountE < 120 * 2.2) {
                    if (frameCount % 5 == 0) {
                        if (!nativeAdjustExposure(camera.getISO(), camera.getExposureDuration())) {
                            camera.unlockWhiteBalance();
                            setState(STATE.WHITE_BALANCE);
                        }
                    }
                    break;
                } else {
                    setState(STATE.RESTARTING);
                    frameCountWb = 0;
                    frameCountE = 0;
                    listener.onMessage(context.getResources().getString(R.string.restore_calibration));
                    nativeResetExposure();
                    camera.unlockExposure();
                    camera.unlockWhiteBalance();
                    camera.enableAutoExposure();
                    camera.enableAutoWhiteBalance();
                    doTimerTask();
                    break;
                }
            // The remaining states only feed the tracker; countdown and measurement progress are
            // driven by the countdown listener and the notification methods.
            case COUNTDOWN:
                break;
            case MEASURING:
                break;
            case DONE:
                break;
            case NOT_SUPPORTED:
                break;
            case NETWORK_STATE:
                break;
            case CLOUD_STATE:
                break;
        }
    }

    //DeepFX connection listener
    private DeepFXClient.Listener mDfxConnect = new DeepFXClient.Listener() {
        // A connection or reconnection returns the pipeline to IDLE with the default prompt,
        // whatever state it was in, but only when a listener is set.
        @Override
        public void onDfxConnect() {
            Log.d(TAG, "     Connected");

            synchronized (this) {
                if (listener != null) {
                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                    listener.onNetworkConnected();
                    setState(STATE.IDLE);
                }
            }
        }

        // A dropped connection cancels any countdown, stops the native measurement and parks the
        // pipeline in CLOUD_STATE, where later constraint notifications only repeat the no-network
        // message. The message shown depends on whether the device is online: a server problem if
        // it is, a network problem if not.
        @Override
        public void onDfxDisconnect(int code, String reason, boolean remote) {
            synchronized (this) {
                if (listener != null) {
                    if (networkReceiver.isOnline()) {
                        listener.onMessage(context.getResources().getString(R.string.Error_Server_Connection));
                    } else {
                        listener.onMessage(context.getResources().getString(R.string.Error_Measurement_No_Network));
                    }
                    nativeHideFace();
                    listener.onShowHistogram(false);
                    listener.onNetworkDisconnected();
                    measurementCountdown.cancel();
                    nativeStopMeasurement();
                    setState(STATE.CLOUD_STATE);
                }
            }
        }

        // Each message starts with a 10-byte request id and a 3-byte HTTP status, both read as
        // text and parsed as integers. Both reads advance the buffer, so the handlers get only the
        // body that follows. A header that is not digits makes Integer.parseInt throw
        // NumberFormatException out of this callback.
        @Override
        public void onDfxMessage(ByteBuffer byteBuffer) {
            Log.d(TAG, "     Received message from DFX server, size: " + String.valueOf(byteBuffer.remaining()));

            byte[] reqIdInBytes = new byte[10];
            byteBuffer.get(reqIdInBytes, 0, reqIdInBytes.length);
            int reqId = Integer.parseInt(new String(reqIdInBytes));

            Log.d(TAG, "     Req Id: " + reqId);

            byte[] responseCodeInBytes = new byte[3];

            byteBuffer.get(responseCodeInBytes, 0, responseCodeInBytes.length);
            int responseCode = Integer.parseInt(new String(responseCodeInBytes));
            Log.d(TAG, "     Http response: " + Helpers.HttpCodeToTitle(responseCode) + " (" + Helpers.HttpCodeToDescription(responseCode) + ")");

            // A 401 stops the tracker and reports an expired license without changing the state.
            if (responseCode == 401) {
                nativeHideFace();
                listener.onMeasurementAborted();
                listener.onShowHistogram(false);
                nativeStopTracker();
                listener.onExpiredLicense();
            } else {
                // Any status other than 200 and 201 goes to onDfxHttpError, which only logs, so
                // the session state is left as it is.
                if (responseCode != 200 && responseCode != 201) {
                    onDfxHttpError(byteBuffer);
                } else {
                    // Successful bodies are routed by the request id from the header; ids that
                    // match none of these branches are ignored.
                    if (reqId == DeepFXClient.Action.CreateMeasurements.value()) {
                        onDfxResponseCreateMeasurement(byteBuffer);
                    } else if (reqId == DeepFXClient.Action.SubscribeMeasurementsResults.value()) {
                        onDfxResponseSubscribeMeasurementsResults(byteBuffer);
                    } else if (reqId == DeepFXClient.Action.MeasurementsData.value()) {
                        onDfxResponseMeasurementsData(byteBuffer);
                    } else if (reqId == 900) {
                        onChunkResults(byteBuffer);
                    }
                }
            }
        }

        // Same recovery as onDfxDisconnect, except that the histogram stays visible and the native
        // measurement is not stopped.
        @Override
        public void onDfxError(Exception ex) {
            Log.d(TAG, "     disConnected ");
            ex.printStackTrace();
            synchronized (this) {
                if (listener != null) {

                    if (networkReceiver.isOnline()) {
                        listener.onMessage(context.getResources().getString(R.string.Error_Server_Connection));
                    } else {
                        listener.onMessage(context.getResources().getString(R.string.Error_Measurement_No_Network));
                    }
                    nativeHideFace();
                    listener.onNetworkDisconnected();
                    measurementCountdown.cancel();
                    setState(STATE.CLOUD_STATE);
                }
            }
        }
    };

    /**
     * Bridges Countdown events to the Listener. onCountdownEnd is where a measurement actually
     * begins: the native measurement starts, the server measurement is requested, then the state
     * becomes MEASURING.
     */
    private Countdown.Listener mCountdownListener = new Countdown.Listener() {
        @Override
        public void onCountdownTick(int seconds) {
           listener.onCountdownTick(seconds);
        }

        @Override
        public void onCountdownEnd() {
            listener.onCountdownDone();
            String gender = Demographics.getInstance(context).read(Demographics.TYPE.GENDER);
            String age = Demographics.getInstance(context).read(Demographics.TYPE.AGE);
            String height = Demographics.getInstance(context).read(Demographics.TYPE.HEIGHT);
            String weight = Demographics.getInstance(context).read(Demographics.TYPE.WEIGHT);
            // The arguments follow the native signature, which takes weight before height, not the
            // order they are read in.
            nativeStartMeasurement(gender, age, weight, height);
            // Create and subscribe to measurements
            DeepFXClient.getInstance().createMeasurement(STUDY_ID, ProfileId.getInstance(context).read(ProfileId.TYPE.USER), 0);
            // MEASURING is set after the create request is sent; any chunk reported before the
            // server replies is buffered by newChunkStreamNotification.
            setState(STATE.MEASURING);
        }

        // A cancel lands in IDLE, so the next Good constraint notification can restart calibration
        // from EXPOSURE.
        @Override
        public void onCountdownCancel() {
            listener.onCountdownAborted();
            setState(STATE.IDLE);
        }
    };

    private TrackerCamera2.Listener mCameraListener = new TrackerCamera2.Listener() {
        // Frames are dropped entirely until a listener is set, so the tracker receives nothing and
        // calibration cannot advance.
        @Override
        public void onFrame(Image image) {
            if (listener != null)
                processCameraFrame(image);
        }

        // Only a false value is reported; true is ignored.
        @Override
        public void onNotSupported(boolean value) {
            if (!value) {
                listener.onNotSupported("Not Supported");
            }
        }
    };

    /**
     * Creates the camera with the frame listener and starts the native tracker; destroy() later
     * closes the camera and stops and destroys the tracker.
     */
    private void startCamera () {
        camera = new TrackerCamera2(context, mCameraListener);
        nativeStartTracker();
    }

    public void setCameraColorCorrectionGains(float red, float green, float blue) {
        camera.setColorCorrectionGains(red, green, blue);
    }

    /**
     * The float ISO and exposure time are truncated toward zero by intValue and longValue, so ISO
     * 99.9 becomes 99 and an exposure of 16666.9 becomes 16666.
     */
    public void setCameraIsoAndExposureNotification(float iso, float exposureTime) {
        camera.setIsoAndExposureDuration(((Float) iso).intValue(), ((Float) exposureTime).longValue());
    }

    /**
     * Maps constraint status and reason codes to reactions that depend on the current state. Good
     * starts calibration from IDLE. Warn resets calibration to IDLE, raises a warning during a
     * measurement and cancels a countdown. ErrorConsec and ErrorChunk abort. Any other status does
     * nothing, and nothing at all happens while no listener is set.
     */
    public void constraintChangeNotification(int status, int reason) {

        Constraint.Status constraintStatus = Constraint.Status.fromInt(status);
        Constraint.Reason constraintReason = Constraint.Reason.fromInt(reason);

        if (listener != null) {

            switch (constraintStatus) {
                case Good:
                    // States without a case here, including EXPOSURE, WHITE_BALANCE, RESTARTING,
                    // DONE and NOT_SUPPORTED, ignore Good, which lets frame-driven calibration
                    // carry on.
                    switch (getState()) {
                        case IDLE:
                            // At least 5 AWB modes are required; otherwise the camera is reported
                            // unsupported and constraint checking is turned off.
                            if (camera.getAwbModes() >= 5) {
                                nativeHideFace();
                                enableCheckConstraints(true);
                                listener.onShowHistogram(false);
                                if (listener != null)
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Exposure));
                                // Constraints are disabled and exposure is unlocked for
                                // calibration; they are enabled again and exposure is locked when
                                // white balance converges.
                                disableConstraints();
                                camera.unlockExposure();
                                setState(STATE.EXPOSURE);

                            } else {
                                setState(STATE.NOT_SUPPORTED);
                                nativeHideFace();
                                enableCheckConstraints (false);
                                listener.onNotSupported("Not supported");
                            }
                            break;
                        // A Good status during a measurement clears the warning raised by Warn.
                        case MEASURING:
                            listener.onMessage("");
                            listener.onWarning(false);
                            break;
                        case NETWORK_STATE:
                            break;
                        // In CLOUD_STATE a Good status does not start calibration; it repeats the
                        // no-network message and keeps auto camera modes until onDfxConnect sets
                        // IDLE.
                        case CLOUD_STATE:
                            listener.onNetworkDisconnected();
                            listener.onMessage(context.getResources().getString(R.string.Error_Measurement_No_Network));
                            nativeHideFace();
                            listener.onShowHistogram(false);
                            camera.unlockExposure();
                            camera.unlockWhiteBalance();
                            camera.enableAutoWhiteBalance();
                            camera.enableAutoExposure();
                            setState(STATE.CLOUD_STATE);
                            break;
                        case COUNTDOWN:

                            break;
                    }
                    break;
                // Java matches the listed states first, whatever the position of default, so
                // default covers IDLE, RESTARTING, WHITE_BALANCE, EXPOSURE, DONE and
                // NETWORK_STATE.
                case Warn:
                    switch (getState()) {
                        default:

                            // Any calibration in progress is abandoned: the pipeline goes back to
                            // IDLE with native exposure reset and auto modes restored, so the next
                            // Good restarts at EXPOSURE.
                            setState(STATE.IDLE);
                            nativeResetExposure();
                            camera.unlockExposure();
                            camera.unlockWhiteBalance();
                            camera.enableAutoWhiteBalance();
                            camera.enableAutoExposure();
                            disableConstraints();
                            nativeHideFace();
                            listener.onShowHistogram(false);
                            // Face-related reasons show the default prompt, and image or motion
                            // reasons show a specific warning. ImageBright, ImageEmpty,
                            // ImageQuality and any other reason leave the message unchanged.
                            switch (constraintReason) {
                                case None:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceNone:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceFar:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceOffTarget:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceDirection:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case ImageDark:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Darkness));
                                    break;
                                case ImageBackLit:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                                    break;
                                case CameraMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Movement));
                                    break;
                                case LowFps:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_FPS));
                                    break;
                            }
                            break;
                        // NOT_SUPPORTED is announced again on every warning.
                        case NOT_SUPPORTED:
                            setState(STATE.NOT_SUPPORTED);
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onShowHistogram(false);
                            listener.onNotSupported("Not supported");
                            break;
                        // During a measurement a warning is only shown: the state stays MEASURING
                        // and the tracker keeps running until a later Good clears it. All
                        // face-related reasons map to the position warning.
                        case MEASURING:
                            listener.onWarning(true);
                            switch (constraintReason) {
                                case None:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case FaceNone:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case FaceFar:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case FaceOffTarget:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case FaceMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case FaceDirection:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Position));
                                    break;
                                case CameraMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Movement));
                                    break;
                                case LowFps:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_FPS));
                                    break;
                                case ImageDark:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Darkness));
                                    break;
                                case ImageBackLit:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                                    break;
                            }
                            break;
                        // Warn during the countdown cancels it, resets the native exposure and
                        // hides the overlay. This branch sets no state itself, leaving that to
                        // onCountdownCancel if the countdown reports the cancel.
                        case COUNTDOWN:
                            measurementCountdown.cancel();
                            nativeResetExposure();
                            nativeHideFace();
                            listener.onShowHistogram(false);
                            switch (constraintReason) {
                                case None:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceNone:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceFar:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceOffTarget:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case FaceDirection:
                                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
                                    break;
                                case ImageDark:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Darkness));
                                    break;
                                case ImageBackLit:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                                    break;
                                case CameraMovement:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_Movement));
                                    break;
                                case LowFps:
                                    listener.onMessage(context.getResources().getString(R.string.Warning_Measurement_Constraint_FPS));
                                    break;
                            }
                            break;
                        // Same no-network handling as Good in CLOUD_STATE.
                        case CLOUD_STATE:
                            listener.onNetworkDisconnected();
                            listener.onMessage(context.getResources().getString(R.string.Error_Measurement_No_Network));
                            setState(STATE.CLOUD_STATE);
                            nativeHideFace();
                            camera.unlockExposure();
                            camera.unlockWhiteBalance();
                            camera.enableAutoWhiteBalance();
                            camera.enableAutoExposure();
                            break;
                    }
                    break;
                // A hard error aborts the measurement. The tracker is stopped in the switch below,
                // restarted after 50 ms, and after 3 s the native measurement is stopped and the
                // pipeline returns to IDLE with a reset calibration and auto camera modes. The
                // timers start before the switch, but the 50 ms delay puts the restart after the
                // synchronous stop.
                case ErrorConsec:
                case ErrorChunk:
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            nativeStartTracker();
                        }
                    }, 50);
                    Timer timer2 = new Timer();
                    timer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs 3000 ms after the abort on the Timer thread. Constraint
                            // checking, turned off by the switch below, is turned back on here
                            // along with IDLE and auto camera modes.
                            nativeStopMeasurement();
                            nativeResetExposure();
                            enableCheckConstraints(true);
                            setState(STATE.IDLE);
                            if (listener != null)
                                listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));

                            camera.unlockWhiteBalance();
                            camera.unlockExposure();
                            camera.enableAutoWhiteBalance();
                            camera.enableAutoExposure();
                        }
                    }, 3000);

                    // Every reason gets the same teardown, with the tracker stopped last, and
                    // differs only in the detail line appended to the cancel text after a newline.
                    // Reasons without a case get the cancel text alone.
                    switch (constraintReason) {
                        case None:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case FaceNone:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case FaceFar:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case FaceOffTarget:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case FaceMovement:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case FaceDirection:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Position));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case ImageDark:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Darkness));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case ImageBackLit:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case ImageBright:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Brightness));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case ImageEmpty:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case ImageQuality:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Warning_Measurement_Constraint_Backlight));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case LowFps:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_FPS));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        case CameraMovement:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Measurement_Constraint_Movement));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                        default:
                            nativeHideFace();
                            enableCheckConstraints(false);
                            listener.onMeasurementAborted();
                            listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled));
                            listener.onShowHistogram(false);
                            nativeStopTracker();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Ends the session: the state becomes DONE, the tracker stops and the chunk is delivered with
     * the stored user id and measurementsId. The camera is closed only after the listener call
     * returns.
     */
    public void newChunkNotification (int chunkOrder, long chunkStartTime, long chunkEndTime, float chunkDuration, byte[] meta, byte[] protoPayloadData) {
        setState(STATE.DONE);
        nativeStopTracker();
        if (listener != null)
            listener.onMeasurementDone(ProfileId.getInstance(context).read(ProfileId.TYPE.USER), measurementsId, chunkOrder, chunkStartTime, chunkEndTime, chunkDuration, meta, protoPayloadData);
        camera.closeCamera();
    }

    /**
     * Chunks are buffered until the server has given a measurement id and confirmed the
     * subscription. After that, every call walks the buffer up to the first failed send: chunk 0
     * is sent once tagged FIRST, and later chunks only when their order exceeds the last sent
     * order, so nothing is sent twice.
     */
    public void newChunkStreamNotification (int chunkOrder, long chunkStartTime, long chunkEndTime, float chunkDuration, byte[] meta, byte[] protoPayloadData) {

        // The chunk order is recorded in StreamingIdHandler, and every chunk is buffered whatever
        // the connection state.
        StreamingIdHandler.getInstance().addChunkOrder(chunkOrder);
        StreamingHelper streamingHelper = new StreamingHelper(chunkOrder, chunkStartTime, chunkEndTime, chunkDuration, meta, protoPayloadData);
        streamingHelpers.add(streamingHelper);

        // Both server steps must have completed: an id from the CreateResponse and the
        // subscription acknowledgement. Until then buffered chunks wait, and since sending happens
        // only inside this method, they also wait after the acknowledgement until another chunk
        // arrives.
        if (!measurementsId.isEmpty()) {
            if (isSubscribed) {
                // Example: chunks 0, 1 and 2 arrive before the subscription is acknowledged and
                // are only buffered. When chunk 3 arrives, the walk sends 0 as FIRST, then 1, 2
                // and 3 as CHUNK, leaving sendCount at 3. Had 2 failed, the walk would stop with
                // sendCount at 1, and the next call would resend 2 and 3.
                for (int i = 0; i < streamingHelpers.size(); i++) {
                    streamingHelper = streamingHelpers.get(i);
                    // Chunk 0 never advances sendCount; since sendCount starts at 0, chunk 1 is
                    // still greater and goes next.
                    if (streamingHelper.chunkOrder == 0 && !sendFirstFlag) {
                        try {
                            DeepFXClient.getInstance().sendMeasurementsData(measurementsId, streamingHelper.chunkOrder, streamingHelper.chunkStartTime, streamingHelper.chunkEndTime, streamingHelper.chunkDuration, streamingHelper.meta, streamingHelper.protoPayload, "FIRST::PROCESS");
                            sendFirstFlag = true;
                        } catch (WebsocketNotConnectedException e) {
                            e.printStackTrace();
                            break;
                        }
                    } else if (streamingHelper.chunkOrder > sendCount) {
                        try {
                            DeepFXClient.getInstance().sendMeasurementsData(measurementsId, streamingHelper.chunkOrder, streamingHelper.chunkStartTime, streamingHelper.chunkEndTime, streamingHelper.chunkDuration, streamingHelper.meta, streamingHelper.protoPayload, "CHUNK::PROCESS");
                            // sendCount advances only on success; a failed chunk ends the walk, so
                            // it and the later chunks are retried in order on the next call.
                            sendCount = streamingHelper.chunkOrder;
                        } catch (WebsocketNotConnectedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a lost face acts: the histogram is hidden and the camera returns to auto exposure and
     * white balance without any state change. A found face does nothing here.
     */
    public void faceDetectedNotification (boolean value) {
        if (!value) {
            listener.onShowHistogram (false);
            camera.unlockExposure();
            camera.unlockWhiteBalance();
            camera.enableAutoExposure();
            camera.enableAutoWhiteBalance();
        }
    }

    public void dcValueNotification (float redChannel, float greenChannel, float blueChannel) {
        if (listener != null)
        listener.onCamera(redChannel, greenChannel, blueChannel);

    }

    /**
     * Reads the rest of the message as a protobuf error description and logs each of its messages;
     * a body that cannot be parsed is logged and dropped. The session state is not touched.
     */
    private void onDfxHttpError(ByteBuffer byteBuffer) {
        Log.d(TAG, "     Got Http error from DFX server:");

        byte[] bufferInBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bufferInBytes, 0, bufferInBytes.length);
        try {
            Util.Error.Description errorDesc = Util.Error.Description.parseFrom(bufferInBytes);
            List<String> errMsgList = errorDesc.getMsgsList();

            for (String m : errMsgList)
                Log.d(TAG, "        " + m);

        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "     InvalidProtocolBufferException in Http error response: " + e.getMessage());
        }
    }

    /**
     * The id becomes measurementsId and is used at once to subscribe to results, whose
     * acknowledgement sets isSubscribed. If parsing fails, no subscription is requested, so
     * isSubscribed stays false and chunks stay buffered.
     */
    private void onDfxResponseCreateMeasurement(ByteBuffer byteBuffer) {
        Log.d(TAG, "     Got CreateMeasurement response from DFX server");

        byte[] bufferInBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bufferInBytes, 0, bufferInBytes.length);
        try {
            Measurements.CreateResponse resp = Measurements.CreateResponse.parseFrom(bufferInBytes);
            measurementsId = resp.getID();

            DeepFXClient.getInstance().subscribeMeasurementsResults(measurementsId);
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "     InvalidProtocolBufferException in CreateMeasurement response: " + e.getMessage());
        }
    }

    /**
     * Only the acknowledgement matters: the body is read out of the buffer but never parsed.
     */
    private void onDfxResponseSubscribeMeasurementsResults(ByteBuffer byteBuffer) {
        Log.d(TAG, "     Got SubscribeMeasurementsResults response from DFX server");
        isSubscribed = true;
        byte[] bufferInBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bufferInBytes, 0, bufferInBytes.length);
    }

    /**
     * Each acknowledged data send records the id the server returns in StreamingIdHandler;
     * onChunkResults uses the number of those ids.
     */
    private void onDfxResponseMeasurementsData(ByteBuffer byteBuffer) {
        Log.d(TAG, "     Got MeasurementsData response from DFX server");
        byte[] bufferInBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bufferInBytes, 0, bufferInBytes.length);

        try {
            Measurements.DataResponse response = Measurements.DataResponse.parseFrom(bufferInBytes);
            StreamingIdHandler.getInstance().addMid(response.getID());

        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "    InvalidProtocolBufferException in MeasurementsData response: " + e.getMessage());
        }
    }

    /**
     * Decodes a result payload through the native decoder into JSON, derives SNR and mean heart
     * rate from it, and then either shows the rate, shows --, or aborts the session.
     */
    private void onChunkResults(ByteBuffer byteBuffer) {
        Log.d(TAG, "     Got onChunkResults response from DFX server");
        // The id list is fetched before decoding. Its size, the number of data acknowledgements
        // recorded in the handler, decides below whether a low SNR is tolerated.
        ArrayList <String> mids = StreamingIdHandler.getInstance().getMidList();
        byte[] bufferInBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bufferInBytes, 0, bufferInBytes.length);
        String json = nativeDecodeResults(bufferInBytes);

        // This parse only checks for MeasurementDataID; the value is discarded, and a missing key
        // just logs a stack trace.
        try {
            JSONObject jsonRootNode = new JSONObject(json);
            jsonRootNode.getString("MeasurementDataID");

        } catch (JSONException e) {e.printStackTrace();}

        // Both values stay 0 when their block fails, and 0 counts as low SNR below.
        double heartRate = 0;
        double snr = 0;

        // SNR is the first Data entry divided by Multiplier, which arrives as a numeric string;
        // for example, Data[0] of 2500 with a Multiplier of 1000 gives 2.5.
        try {
            JSONObject jsonRootNode = new JSONObject(json);
            String multiplier = jsonRootNode.getString("Multiplier");
            Log.d(TAG, "    Multiplier: " + multiplier);
            JSONObject jsonObject = jsonRootNode.getJSONObject("Channels");
            jsonObject = jsonObject.getJSONObject("SNR");
            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            snr = jsonArray.getDouble(0);
            snr /= Double.parseDouble(multiplier);
        } catch (JSONException e) {e.printStackTrace();}

        // Heart rate is the mean of all Data entries, divided by Multiplier and multiplied by 60:
        // entries 1200 and 1300 with a Multiplier of 1000 give 1250 / 1000 * 60 = 75. An empty
        // Data array gives 0 / 0, which is NaN, and the int cast below turns NaN into 0.
        try {
            JSONObject jsonRootNode = new JSONObject(json);
            String multiplier = jsonRootNode.getString("Multiplier");
            JSONObject jsonObject = jsonRootNode.getJSONObject("Channels");
            jsonObject = jsonObject.getJSONObject("HEART_RATE");
            JSONArray jsonArray = jsonObject.getJSONArray("Data");

            for (int i = 0; i < jsonArray.length(); i++) {
                heartRate += jsonArray.getDouble(i);
            }
            heartRate /= (double) jsonArray.length();
            heartRate = heartRate / Double.parseDouble(multiplier) * 60.0;

        } catch (JSONException e) {e.printStackTrace();}

        // With fewer than 3 recorded ids, a low SNR only shows --; from 3 on, it aborts the
        // measurement the way a hard constraint error does. Only an SNR strictly above 1 counts as
        // usable, and the rate is truncated, so 75.9 shows as 75.
        if (mids.size() < 3) {
            if (snr > 1) {
                listener.onSend(((int) heartRate) + "");
            } else {
                listener.onSend("--");
            }
        } else {
            if (snr > 1) {
                listener.onSend(((int) heartRate) + "");
            } else {
                nativeHideFace();
                enableCheckConstraints (false);
                listener.onMeasurementAborted();
                listener.onCancelled(context.getResources().getString(R.string.Measurement_Cancelled) + "\n" + context.getResources().getString(R.string.Error_Message_SNR));
                listener.onShowHistogram(false);
                nativeStopTracker();

                // Recovery mirrors the ErrorConsec path: the tracker is stopped synchronously
                // above and restarted after 50 ms, and the pipeline returns to IDLE with auto
                // modes after 4000 ms instead of 3000.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        nativeStartTracker();
                    }
                }, 50);

                Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        nativeStopMeasurement();
                        nativeResetExposure();
                        enableCheckConstraints(true);
                        setState(STATE.IDLE);
                        if (listener != null)
                            listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));

                        camera.unlockWhiteBalance();
                        camera.unlockExposure();
                        camera.enableAutoWhiteBalance();
                        camera.enableAutoExposure();
                    }
                }, 4000);
            }
        }
    }

    /**
     * Restart after a calibration timeout. At 4000 ms the tracker is stopped and the state is set
     * to IDLE, and at 4050 ms the tracker is started again, so it is cycled once. The two tasks
     * run on separate Timer threads, ordered only by their delays and not by the order in which
     * they are scheduled.
     */
    private void doTimerTask() {
        Timer timer = new Timer();
        Timer timer2 = new Timer();
        nativeHideFace();
        listener.onShowHistogram(false);

        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                nativeStartTracker();
            }
        }, 4050);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nativeStopTracker();
                setState(STATE.IDLE);
                if (listener != null)
                    listener.onMessage(context.getResources().getString(R.string.Message_Measurement_Default));
            }
        }, 4000);
    }

    /**
     * Receives each frame from FrameRenderScript with the Image timestamp, before the histograms
     * and centers are read back.
     */
    public native void nativeWriteFrameCamera (byte[] data, long timestamp);

    /**
     * Called with the 128-element histograms array here and the 8-element centers array below
     * after every frame.
     */
    public native void nativeGetHistograms(float[] histograms);

    public native void nativeGetRegionCenters(int[] centers);

    /**
     * As the frame loop reads these two, a false result ends the white-balance or exposure phase,
     * and true keeps adjusting.
     */
    public native boolean nativeAdjustWhiteBalance(float red, float green, float blue);

    public native boolean nativeAdjustExposure(float iso, float exposure);

    public native void nativeShowFace();

    public native void nativeHideFace();

    /**
     * enableCheckConstraints(false) goes with every abort and unsupported report, and true comes
     * back when calibration starts from IDLE and in the delayed recovery tasks.
     */
    public native void enableCheckConstraints(boolean value);

    /**
     * disableConstraints runs when calibration starts or a calibration-time warning arrives;
     * enableConstraints runs when white balance converges.
     */
    public native void disableConstraints();

    public native void enableConstraints();

    public native void nativeResetExposure();

    /**
     * Started when the countdown ends; stopped on disconnect and in the delayed recovery after an
     * abort.
     */
    public native void nativeStartMeasurement (String gender, String age, String weight, String height);

    public native void nativeStopMeasurement();

    /**
     * Start and stop bracket each abort and timeout restart; destroy() stops the tracker and then
     * calls nativeTrackerDestroy.
     */
    public native void nativeStartTracker();

    public native void nativeStopTracker();

    public native void nativeTrackerDestroy();

    /**
     * Turns a result payload into the JSON text read by onChunkResults, which expects Multiplier
     * and Channels keys in it.
     */
    private native String nativeDecodeResults(byte buffer[]);

}
