/*
 * Wraps one shared WebSocket connection to a measurement service. Each public send method builds a
 * request object, which frames a protobuf message behind a text action code and a ten-digit
 * receipt ID, and hands the bytes to WebSockClient.send. Socket events come back through the
 * WebSockClient.Listener callbacks. These update the connected flag and forward to the single
 * registered Listener while holding the instance lock. Callers get the instance with getInstance
 * and set the token with setTokenAuthorisation before connect, so the Authorization header carries
 * it.
 */
package ai.dordevik.nura.network;

import ai.dordevik.dfx.General;
import ai.dordevik.dfx.Measurements;
import ai.dordevik.nura.utils.Helpers;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeepFXClient implements WebSockClient.Listener {
    private static final String TAG = DeepFXClient.class.getSimpleName();

    /**
     * Read once when the class loads, from the nura.dfx.server system property, falling back to
     * the default URL; setting the property later has no effect on this client.
     */
    private static final String DFX_SERVER_URL = System.getProperty("nura.dfx.server", "wss://api.measure-cloud.example:9080");

    /**
     * Created lazily by getInstance and kept afterwards; the private constructor leaves no other
     * way to make one.
     */
    private static DeepFXClient self;

    private WebSockClient webSockClient;

    /**
     * Static, so it belongs to the class rather than the instance; set true by
     * setTokenAuthorisation and never reset in this class.
     */
    private static boolean hasToken;
    /**
     * Written and read only under the instance lock; true after onWebSocketOpen, false after a
     * close or an error.
     */
    private boolean connected;

    /**
     * Only one listener at a time; setListener replaces any previous one.
     */
    private Listener listener;
    private String authorization;

    /**
     * API requests (customized protobuf) structure:
     *
     *              [Action Type] [Receipt ID] [Request Body]
     * Total bytes: N+1           10         M
     */
    public enum Action {
        // Known action
        Status(100),
        CreateUser(200),
        Login(201),
        Logout(205),
        Verify(300),
        CreateUserProfile(400),
        ListProfile(402),
        RetrieveMeasurement(500),
        ListMeasurements(501),
        CreateMeasurements(504),
        SubscribeMeasurementsResults(510),
        MeasurementsData(506),
        StudiesList(805),
        ;

        private final int id;

        Action(int i) {
            id = i;
        }

        public int value() {
            return this.id;
        }

        /**
         * Writes the decimal ID followed by one space, e.g. SubscribeMeasurementsResults gives the
         * four bytes "510 ", so a three-digit ID makes N+1 = 4.
         */
        public byte[] toByteArray() {
            return (Integer.toString(id) + " ").getBytes(Charset.forName("UTF-8"));
        }
    }

    /**
     * Each subclass fills request in its constructor with the complete framed bytes; getByteArray
     * hands out that same array, not a copy.
     */
    private abstract class DFXRequest {
        protected byte[] request;

        byte[] getByteArray() {
            return this.request;
        }
    }

    private DeepFXClient() {
        webSockClient = new WebSockClient();
        // Registers this object so the WebSockClient callbacks below reach it.
        webSockClient.setListener(this);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static DeepFXClient getInstance(){
        if (self == null) {
            self = new DeepFXClient();
        }
        return self;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Clears the listener only while it is still the given one, so a newer screen's stays. */
    public synchronized void removeListener(Listener listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    /**
     * The value takes effect only on the next connect call, which is where the header map is built
     * from it.
     */
    public void setTokenAuthorisation(String authorisation){
        authorization = authorisation;
        hasToken = true;
    }

    public boolean hasToken(){
        return hasToken;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void connect() {
        // A fresh map each call; if no token has been set, authorization is null and so is the
        // header value.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);

        webSockClient.connect(DFX_SERVER_URL, headers, 0);
    }

    public void disconnect() {
        webSockClient.disconnect();
    }

    /**
     * Each send method builds its request on the calling thread and passes the bytes straight to
     * WebSockClient.send; none checks the connected flag first.
     */
    public void getStatus() {
        webSockClient.send(new DeepFXClient.DFXRequestGetStatus().getByteArray());
    }

    public void retrieveMeasurement(String id) {
        webSockClient.send(new DeepFXClient.DFXRequestRetrieveMeasurement(id).getByteArray());
    }

    /**
     * The protobuf builder setters throw NullPointerException on null strings, so date, endDate
     * and userProfileName must be non-null.
     */
    public void listMeasurements(String date, String endDate, int limit, int offset, String userProfileName) {
        webSockClient.send(new DeepFXClient.DFXRequestListMeasurements(date, endDate, limit, offset, userProfileName).getByteArray());
    }

    public void createMeasurement(String studyId, String userProfileId, int resolution) {
        webSockClient.send(new DeepFXClient.DFXRequestCreateMeasurements(studyId, userProfileId, resolution).getByteArray());
    }

    public void subscribeMeasurementsResults(String id) {
        webSockClient.send(new DeepFXClient.DFXRequestSubscribeMeasurementsResults(id).getByteArray());
    }

    public void sendMeasurementsData(String id, int chunkOrder, long startTime, long endTime, float duration, byte[] meta, byte[] payload, String action) {
        webSockClient.send(new DeepFXClient.DFXRequestMeasurementData(id, chunkOrder, startTime, endTime, duration, meta, payload, action).getByteArray());
    }

    /* **********************************************************************************************
     * WebSocket listeners
     *********************************************************************************************/

    @Override
    public void onWebSocketOpen() {
        // Holding the same lock as setListener and removeListener means a listener removed on
        // another thread is not called after removeListener returns.
        synchronized (this) {
            connected = true;
            if (listener != null) {
                listener.onDfxConnect();
            }
        }
    }

    @Override
    public void onWebSocketClose(int code, String reason, boolean remote) {
        synchronized (this) {
            connected = false;
            if (listener != null) {
                listener.onDfxDisconnect(code, reason, remote);
            }
        }
    }

    @Override
    public void onWebSocketMessage(String message) {

    }

    @Override
    public void onWebSocketMessage(ByteBuffer message) {
        // The buffer is passed on as received, without parsing, so reading the action and receipt
        // ID from a reply falls to the listener.
        synchronized (this) {
            if (listener != null) {
                listener.onDfxMessage(message);
            }
        }
    }

    @Override
    public void onWebSocketError(Exception exception) {
        synchronized (this) {
            // An error also marks the client disconnected, so isConnected is false even if no
            // close callback follows.
            connected = false;
            if (listener != null) {
                listener.onDfxError(exception);
            }
        }
    }


    /* **********************************************************************************************
     * Listener
     *********************************************************************************************/

    public interface Listener {
        /**
         * All four methods are called while the client's lock is held, so an implementation that
         * blocks also holds up setListener, removeListener and isConnected on other threads.
         */
        void onDfxConnect();
        void onDfxDisconnect(int code, String reason, boolean remote);
        void onDfxMessage(ByteBuffer message);
        void onDfxError(Exception exception);
    }

    /* **********************************************************************************************
     * API requests
     *********************************************************************************************/

    private class DFXRequestGetStatus extends DFXRequest {
        DFXRequestGetStatus() {
            General.StatusRequest request = General.StatusRequest.newBuilder()
                    .build();

            // Frame example: "100 " (4 bytes), then "0000000100" (10 bytes, the action ID
            // zero-padded to ten digits and reused as receipt ID), then the serialized
            // StatusRequest, which has no fields set here.
            this.request = Helpers.concat(Helpers.concat(Action.Status.toByteArray(), String.format(Locale.US, "%010d", Action.Status.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }

    private class DFXRequestRetrieveMeasurement extends DFXRequest {
        DFXRequestRetrieveMeasurement(String id) {
            Measurements.RetrieveRequest.ParamValues params = Measurements.RetrieveRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();

            Measurements.RetrieveRequest request = Measurements.RetrieveRequest.newBuilder()
                    .setParams(params)
                    .build();

            // Same framing as Status, here "500 " + "0000000500" + the RetrieveRequest bytes
            // carrying the measurement ID.
            this.request = Helpers.concat(Helpers.concat(Action.RetrieveMeasurement.toByteArray(), String.format(Locale.US, "%010d", Action.RetrieveMeasurement.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }

    private class DFXRequestListMeasurements extends DFXRequest {
        /**
         * Query with no fields set, framed the same way as the filtered constructor below.
         */
        DFXRequestListMeasurements() {
            Measurements.ListRequest.QueryValues query = Measurements.ListRequest.QueryValues.newBuilder()
                    .build();

            Measurements.ListRequest request = Measurements.ListRequest.newBuilder()
                    .setQuery(query)
                    .build();

            this.request = Helpers.concat(Helpers.concat(Action.ListMeasurements.toByteArray(), String.format(Locale.US, "%010d", Action.ListMeasurements.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }

        DFXRequestListMeasurements(String date, String endDate, int limit, int offset, String userProfileName) {
            Measurements.ListRequest.QueryValues query = Measurements.ListRequest.QueryValues.newBuilder()
                    .setDate(date)
                    .setEndDate(endDate)
                    .setLimit(limit)
                    .setOffset(offset)
                    .setUserProfileName(userProfileName)
                    .build();

            Measurements.ListRequest request = Measurements.ListRequest.newBuilder()
                    .setQuery(query)
                    .build();

            this.request = Helpers.concat(Helpers.concat(Action.ListMeasurements.toByteArray(), String.format(Locale.US, "%010d", Action.ListMeasurements.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }

    private class DFXRequestCreateMeasurements extends DFXRequest {
        DFXRequestCreateMeasurements(String studyId, String userProfileId, int resolution) {
            Measurements.CreateRequest request = Measurements.CreateRequest.newBuilder()
                    .setStudyID(studyId)
                    .setResolution(resolution)
                    .setUserProfileID(userProfileId)
                    .build();

            this.request = Helpers.concat(Helpers.concat(Action.CreateMeasurements.toByteArray(), String.format(Locale.US, "%010d", Action.CreateMeasurements.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }

    private class DFXRequestSubscribeMeasurementsResults extends DFXRequest {
        DFXRequestSubscribeMeasurementsResults(String id) {
            Measurements.SubscribeResultsRequest.ParamValues params = Measurements.SubscribeResultsRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();

            // The body carries its own request ID "0000000900", separate from the receipt ID
            // "0000000510" that goes in the header.
            Measurements.SubscribeResultsRequest request = Measurements.SubscribeResultsRequest.newBuilder()
                    .setRequestID(String.format(Locale.US, "%010d", 900))
                    .setParams(params)
                    .build();

            this.request = Helpers.concat(Helpers.concat(Action.SubscribeMeasurementsResults.toByteArray(), String.format(Locale.US, "%010d", Action.SubscribeMeasurementsResults.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }

    private class DFXRequestMeasurementData extends DFXRequest {
        DFXRequestMeasurementData(String id, int chunkOrder, long startTime, long endTime, float duration, byte[] meta, byte[] payload, String action){
            Measurements.DataRequest.ParamValues params = Measurements.DataRequest.ParamValues.newBuilder()
                    .setID(id)
                    .build();

            // ByteString.copyFrom copies meta and payload, so the caller may reuse its arrays once
            // this constructor returns.
            Measurements.DataRequest request = Measurements.DataRequest.newBuilder()
                    .setParams(params)
                    .setChunkOrder(chunkOrder)
                    .setStartTime(startTime)
                    .setEndTime(endTime)
                    .setDuration(duration)
                    .setMeta(ByteString.copyFrom(meta))
                    .setPayload(ByteString.copyFrom(payload))
                    .setAction(action)
                    .build();

            // Every request type repeats this framing: action text, then the action ID zero-padded
            // to ten digits, then the protobuf body. A change to the framing must be made in each
            // constructor.
            this.request = Helpers.concat(Helpers.concat(Action.MeasurementsData.toByteArray(), String.format(Locale.US, "%010d", Action.MeasurementsData.value()).getBytes(Charset.forName("UTF-8"))), request.toByteArray());
        }
    }
}
