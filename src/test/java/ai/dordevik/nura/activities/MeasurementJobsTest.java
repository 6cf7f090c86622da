/*
 * Runs TrackerActivity through whole measurements under Robolectric and follows the screens it
 * starts into ResultsProgressActivity and ResultsActivity. Each test sets the system property
 * nura.scene.bpm, and some change it mid-run to alter the frames that later arrive. The tracker
 * helper grants the camera, stores a device token and sets up the activity. The tests then poll
 * with Host.idleUntil and Host.follow under time limits. Later tests read private fields through
 * ResultsJobsTest.field and feed ResultsProgressActivity hand-built replies through
 * DeepFXClient.onWebSocketMessage.
 */
package ai.dordevik.nura.activities;

import static ai.dordevik.nura.activities.ResultsJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.dfx.Internal;
import ai.dordevik.dfx.Measurements;
import ai.dordevik.dfx.Util;
import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.utils.StreamingIdHandler;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import stubs.FrontCamera;
import stubs.Host;
import stubs.StubServers;

/** Measuring on the stand-in front camera (stubs.FrontCamera); the scene is set by nura.scene.bpm. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
    /**
     * The shared application; granted permissions and started activities are set and checked on
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearScene() {
        // Runs after every test, so a bpm that a test set or changed mid-run never carries into
        // the next test's tracker.
        System.clearProperty("nura.scene.bpm");
    }

    /** Tracker opened with the camera granted and a device token from an earlier registration. */
    private ActivityController<TrackerActivity> tracker(String bpm) throws Exception {
        // Set before setup so that the first frames the tracker gets already carry this scene.
        System.setProperty("nura.scene.bpm", bpm);
        StubServers servers = TestRun.servers();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Written before the activity is built, so TrackerActivity finds the device token when it
        // first starts.
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, TestRun.deviceToken(servers));
        return Robolectric.buildActivity(TrackerActivity.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void jobs16and17_measureThenResults() throws Exception {
        ActivityController<TrackerActivity> controller = tracker("72");
        TrackerActivity tracker = controller.get();
        // Waits first for the countdown to appear, then up to a minute for a reading from 70 to
        // 74, which is 72 plus or minus 2.
        assertTrue(Host.idleUntil(() -> !text(tracker, R.id.countdown).isEmpty(), 30000));
        assertTrue(Host.idleUntil(() -> text(tracker, R.id.tv_heartrate).matches("7[0-4]"), 60000));
        // The last chunk ends off the main thread while the progress ring's ticks wait in its
        // queue; the finished screen is destroyed before they run, past 100 percent.
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(500);
        // The tracker is destroyed before the next started screen is followed.
        controller.pause().stop().destroy();
        // Host.follow returns the next started screen, here the progress screen that received the
        // last chunk.
        Activity progress = Host.follow(60000);
        Intent chunk = progress.getIntent();
        // The last chunk is the fifth one and lasts 5 seconds.
        assertEquals(5, chunk.getIntExtra("chunkOrder", 0));
        assertEquals(5, chunk.getFloatExtra("chunkDuration", 0), 1e-3);
        byte[] records = chunk.getByteArrayExtra("protoPayload");
        // The payload must hold whole 20-byte records, at least 140 of them, so at least 2800
        // bytes.
        assertTrue(records.length % 20 == 0 && records.length >= 20 * 140);

        Activity results = Host.follow(60000);
        assertTrue(results instanceof ResultsActivity);
        // The reported rate may be 2 off the scene's 72 either way.
        assertEquals(72, results.getIntent().getIntExtra("heartRate", 0), 2);
        // Results must carry the same measurement id that the last chunk was sent with.
        assertEquals(chunk.getStringExtra("measurementId"), results.getIntent().getStringExtra("measurementId"));
    }

    @Test
    public void noFaceNoCountdown_movementAndLowSignalCancel_thenRetry() throws Exception {
        // The gyroscope is added before the tracker is built, so the tracker can find it when it
        // starts; the events below go to the listeners it registered.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyro);
        ActivityController<TrackerActivity> controller = tracker("none");
        TrackerActivity tracker = controller.get();
        // Both strings come from resources, so the checks follow the current locale.
        String idle = tracker.getString(R.string.Message_Measurement_Default), cancelled = tracker.getString(R.string.Measurement_Cancelled);
        assertTrue(Host.idleUntil(() -> idle.equals(text(tracker, R.id.measurement_prompt)), 30000));
        // With the "none" scene the countdown must stay empty for the whole 3 seconds, so a
        // countdown at any point fails the test.
        assertFalse(Host.idleUntil(() -> !text(tracker, R.id.countdown).isEmpty(), 3000));

        // Changing the property mid-run changes only the frames that come later; with "0" the
        // countdown starts and then ends.
        System.setProperty("nura.scene.bpm", "0");
        assertTrue(Host.idleUntil(() -> !text(tracker, R.id.countdown).isEmpty(), 30000));
        assertTrue(Host.idleUntil(() -> text(tracker, R.id.countdown).isEmpty(), 10000));
        // A reading of 3 on the gyroscope's x axis must cancel with the movement reason, shown
        // under the cancelled text on a second line.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {3, 0, 0}).build());
        String moved = cancelled + "\n" + tracker.getString(R.string.Error_Measurement_Constraint_Movement);
        assertTrue(Host.idleUntil(() -> tracker.findViewById(R.id.tv_cancelled).isShown() && moved.equals(text(tracker, R.id.tv_cancelled)), 10000));
        // A still reading follows, so the next cancel depends on the signal alone.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {0, 0, 0}).build());

        String weak = cancelled + "\n" + tracker.getString(R.string.Error_Message_SNR);
        // With the "0" scene the run must cancel for low SNR within 90 seconds, and no screen may
        // start after it.
        assertTrue(Host.idleUntil(() -> weak.equals(text(tracker, R.id.tv_cancelled)), 90000));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The retry uses the same tracker without a rebuild; a 72 scene starts a new countdown.
        System.setProperty("nura.scene.bpm", "72");
        assertTrue(Host.idleUntil(() -> !text(tracker, R.id.countdown).isEmpty(), 30000));
        assertTrue(Host.idleUntil(() -> text(tracker, R.id.countdown).isEmpty(), 10000));
        // A one-element array, because the lambda may only capture effectively final variables;
        // with &=, a single poll where FrontCamera.manualExposure() returns false fails the check.
        boolean[] calibrated = {true};
        assertTrue(Host.idleUntil(() -> {
            calibrated[0] &= FrontCamera.manualExposure();
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 60000));
        assertTrue(calibrated[0]);
        // A successful retry leads on to the progress screen and then to Results.
        assertTrue(Host.follow(60000) instanceof ResultsProgressActivity);
        assertTrue(Host.follow(60000) instanceof ResultsActivity);
        controller.pause().stop().destroy();
    }

    /** A FULL-level camera facing the given way, otherwise like the stand-in's. */
    private static CameraCharacteristics camera(int facing) {
        // Starts from empty characteristics, and only the keys set below exist.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        // The FULL level, orientation, modes and the 100..1600 sensitivity range are the same for
        // every camera this helper makes; only the facing differs.
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1});
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
        return c;
    }

    @Test
    public void otherCameraLists_noPermission_andLeavingMidMeasurementFreeTheCamera() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // At first only a back-facing camera exists, so the tracker shows the camera_support
        // dialog instead of measuring.
        shadowOf(cameras).addCamera("0", camera(CameraMetadata.LENS_FACING_BACK));
        ActivityController<TrackerActivity> backOnly = tracker("72");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(backOnly.get().getString(R.string.camera_support), ((TextView) dialog.findViewById(R.id.tv_network)).getText().toString());
        // Destroyed before the front camera is added, so the next tracker is built fresh and finds
        // it.
        backOnly.pause().stop().destroy();

        // The front camera's id is 2, after a back camera 0.
        shadowOf(cameras).addCamera("2", camera(CameraMetadata.LENS_FACING_FRONT));
        ActivityController<TrackerActivity> controller = tracker("72");
        TrackerActivity tracker = controller.get();
        assertTrue(Host.idleUntil(() -> !text(tracker, R.id.countdown).isEmpty(), 30000));
        // framePipeline and its camera are private and are reached by reflection.
        Object camera = field(field(tracker, "framePipeline"), "camera");
        // A capture result without exposure time and sensitivity keeps the last ones.
        ((CameraCaptureSession.CaptureCallback) field(camera, "mCaptureCallback")).onCaptureCompleted((CameraCaptureSession) field(camera, "mCaptureSession"),
                (CaptureRequest) field(camera, "mPreviewRequest"), TotalCaptureResultBuilder.newBuilder().build());
        // After the empty result, ISO must still be positive.
        assertTrue((int) field(camera, "ISO") > 0);
        // The thread is read before destroy so that its state can still be checked afterwards.
        Thread background = (Thread) field(camera, "mBackgroundThread");
        controller.pause().stop().destroy();
        // Destroying mid-measurement must end the camera's background thread and clear the
        // listener held by DeepFXClient.
        assertFalse(background.isAlive());
        assertNull(field(DeepFXClient.getInstance(), "listener"));

        // With the permission denied, the camera is not opened.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<TrackerActivity> denied = Robolectric.buildActivity(TrackerActivity.class).setup();
        camera = field(field(denied.get(), "framePipeline"), "camera");
        background = (Thread) field(camera, "mBackgroundThread");
        // The open/close semaphore must still hold its single permit, so no open or close leaves
        // it taken.
        assertEquals(1, ((Semaphore) field(camera, "mCameraOpenCloseLock")).availablePermits());
        denied.pause().stop().destroy();
        assertFalse(background.isAlive());
    }

    /** A measuring-server reply as DeepFXClient hands it on: receipt, status, body. */
    private static void reply(int receipt, int status, byte[] body) {
        // The head is 13 ASCII digits, the receipt padded to 10 and the status to 3; receipt 900
        // with status 200 gives "0000000900200", and the body follows it.
        byte[] head = String.format(Locale.US, "%010d%03d", receipt, status).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer frame = ByteBuffer.allocate(head.length + body.length);
        // flip sets position 0 and the limit to the bytes written, so the reader sees the whole
        // frame and nothing after it.
        frame.put(head).put(body).flip();
        DeepFXClient.getInstance().onWebSocketMessage(frame);
    }

    private static byte[] ack(String dataId) {
        // An acknowledgement is a DataResponse that carries only the data id.
        return Measurements.DataResponse.newBuilder().setID(dataId).build().toByteArray();
    }

    private static Internal.Results.Channel channel(String name, int... data) {
        Internal.Results.Channel.Builder channel = Internal.Results.Channel.newBuilder().setChannel(name);
        for (int value : data) channel.addData(value);
        return channel.build();
    }

    /** Chunk results for a data id: SNR 5, 72 bpm, and the stress samples, all times 1000. */
    private static byte[] chunkResults(String dataId, int... stress) {
        // Each value is the real one times the multiplier 1000, so SNR 5000 reads as 5 and a
        // stress sample of 2000 reads as 2.
        return Internal.Results.newBuilder().setMeasurementDataID(dataId).setMultiplier(1000)
                .putChannels("SNR", channel("SNR", 5000)).putChannels("HEART_RATE", channel("HEART_RATE", 1200))
                .putChannels("MENTAL_STRESS_INDEX", channel("MENTAL_STRESS_INDEX", stress)).build().toByteArray();
    }

    @Test
    public void job17_lateAndResentRepliesThenTheMeanStress_andTryAgainEndsTheTimeout() throws Exception {
        TestRun.servers();
        Class.forName(TrackerActivity.class.getName()); // Tracker, which loads the native library, comes first
        // The id queue is cleared, then d1 to d5 are added in chunk order, so replies can name the
        // data ids this test expects.
        StreamingIdHandler.getInstance().clear();
        for (int chunk = 1; chunk <= 5; chunk++) StreamingIdHandler.getInstance().addMid("d" + chunk);
        Intent lastChunk = new Intent().putExtra("chunkOrder", 5).putExtra("protoPayload", new byte[0])
                .putExtra("meta", new byte[0]).putExtra("measurementId", "m-17");
        // The progress screen gets the fifth chunk with empty payloads; the replies below go
        // straight to DeepFXClient's shared instance.
        ResultsProgressActivity progress = Robolectric.buildActivity(ResultsProgressActivity.class, lastChunk).setup().get();
        // Results for d5 arrive before any acknowledgement of d6, and the later reply for d7 comes
        // after d6 was acknowledged.
        reply(900, 200, chunkResults("d5", 2000));
        reply(506, 200, ack("d6"));
        // After these replies the status must still read Analyzing_Data.
        assertEquals(progress.getString(R.string.Analyzing_Data), text(progress, R.id.status));
        reply(506, 200, ack("d7"));
        // Results starts only after d6's results arrive; the expected 3.0 is (2000 + 4000) / 2 /
        // 1000, while counting d5's 2 as well would give (2 + 2 + 4) / 3, about 2.67.
        reply(900, 200, chunkResults("d6", 2000, 4000));
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(72, results.getIntExtra("heartRate", 0));
        assertEquals(3.0, results.getDoubleExtra("msi", 0), 1e-9);

        // A second progress screen with the same intent checks the failure path.
        ActivityController<ResultsProgressActivity> failed = Robolectric.buildActivity(ResultsProgressActivity.class, lastChunk).setup();
        // A status of 400 with an error description must bring up the try-again button.
        reply(506, 400, Util.Error.Description.newBuilder().addMsgs("BAD_PAYLOAD").build().toByteArray());
        assertTrue(failed.get().findViewById(R.id.layout_btn_tryagain).isShown());
        failed.get().findViewById(R.id.layout_btn_tryagain).performClick();
        assertEquals(TrackerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        failed.pause().stop().destroy();
        // Destroy must cancel the timeout timer; java.util.Timer throws IllegalStateException on
        // schedule once it is cancelled.
        Timer timeout = (Timer) field(failed.get(), "timer");
        assertThrows(IllegalStateException.class, () -> timeout.schedule(new TimerTask() {
            // The task body is empty, because only the schedule call matters.
            @Override
            public void run() {
            }
        }, 1));
    }
}
