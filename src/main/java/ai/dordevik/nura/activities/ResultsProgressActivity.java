/*
 * Waits on an Android screen for a remote analysis service to finish a measurement, then turns its
 * decoded results into vital-sign values and opens a results screen. onCreate reads the last data
 * chunk from the launching Intent and reads the stored tokens. It arms a 60-second timeout and
 * registers this activity as the DeepFXClient listener and a NetworkReceiver listener. Replies
 * arrive in onDfxMessage, which reads a request id and status code and dispatches the rest to a
 * handler. MeasurementsData replies collect IDs in the shared StreamingIdHandler and, past five,
 * swap the send timeout for an analysis timeout. A chunk result whose ID matches the sixth
 * collected ID is parsed and passed to DisplayResults; failures disconnect, clear the handler and
 * show a try-again button.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.dfx.General;
import ai.dordevik.dfx.Measurements;
import ai.dordevik.dfx.Util;
import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.StreamingIdHandler;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single DeepFXClient listener while it is attached, so every server reply,
 * close and error for the running measurement lands in the callbacks below.
 */
public class ResultsProgressActivity extends AppCompatActivity implements DeepFXClient.Listener {

    private static final String TAG = "AnuRes-ProgressActivity";
    private NetworkReceiver networkReceiver;
    /**
     * Limits how many reconnects retryConnectToServer makes; connectRetries counts them and is
     * reset to zero whenever the network comes back.
     */
    private final int MAX_CONNECT_RETRIES = 3;
    /**
     * Hidden by every terminal failure path, so the spinner only shows while a result is still
     * awaited.
     */
    private ProgressBar indeterminateBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The keep-screen-on flag holds for as long as this window is shown, so the device does
        // not sleep while waiting up to two minutes for results.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resultsprogress);
        // The status TextView exists only after setContentView, so this call has to follow it;
        // updateStatus posts to the UI thread, which runs at once when already on it.
        updateStatus(getResources().getString(R.string.Sending_Data));

        Log.d(TAG,"      Starting ResultsProgressActivity");

        applyFonts();

        indeterminateBar = (ProgressBar) findViewById(R.id.indeterminateBar);
        // Both timers are created here, before any listener is registered, because the message
        // handlers schedule on timer2 and cancel timer.
        timer = new Timer();
        timer2 = new Timer();

        final Intent intent = getIntent();

        // Each extra falls back to the field's current value, which is its initializer (zero)
        // since initializers run at construction before onCreate.
        chunkOrder = intent.getIntExtra("chunkOrder", chunkOrder);
        chunkStartTime = intent.getLongExtra("chunkStartTime", chunkStartTime);
        chunkEndTime = intent.getLongExtra("chunkEndTime", chunkEndTime);
        chunkDuration = intent.getFloatExtra("chunkDuration", chunkDuration);
        // The payload and meta arrays are null when the extras are absent; they are kept only to
        // resend the last chunk after a network drop.
        protoPayload = intent.getByteArrayExtra("protoPayload");
        meta = intent.getByteArrayExtra("meta");
        measurementsId = intent.getStringExtra("measurementId");

        // Both tokens are read once; retryConnectToServer reuses them for every reconnect.
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);

        // TimerTask runs on the Timer's own background thread, so all view and client work is
        // moved onto the UI thread.
        TimerTask deepFXWait = new TimerTask() { //       60 seconds
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Disconnecting ends the session, and nulling the listener stops further
                        // replies or the close callback from reaching this activity after the
                        // timeout.
                        DeepFXClient.getInstance().disconnect();
                        DeepFXClient.getInstance().setListener(null);

                        Log.d(TAG, "    " + getResources().getString(R.string.Error_Message_Measurement_Timeout));
                        updateErrorStatus(getResources().getString(R.string.Error_Message_Measurement_Timeout));

                        indeterminateBar.setVisibility(View.INVISIBLE);

                        RelativeLayout btn_tyrAgain = (RelativeLayout) findViewById(R.id.layout_btn_tryagain);
                        btn_tyrAgain.setVisibility(View.VISIBLE);

                        // Clearing the shared ID list keeps IDs from this measurement out of the
                        // next attempt.
                        StreamingIdHandler.getInstance().clear();
                    }
                });
            }
        };

        // Fires 60 000 ms (60 s) after onCreate unless onDfxResponseMeasurementsData cancels it on
        // the sixth ID, or onDestroy cancels it.
        timer.schedule(deepFXWait, 60000);


/**
 *  NetworkReceiver reconnects to the DFX server when the network drops and resends the last chunk once the network is back.
 */
        networkReceiver = new NetworkReceiver(this);
        // These callbacks use the chunk fields read in onCreate and the connectRetries counter
        // shared with retryConnectToServer.
        networkReceiver.setListener(new NetworkReceiver.Listener() {
            @Override
            public void onNetworkConnected() {

                // A connected network gives the reconnects MAX_CONNECT_RETRIES tries again.
                connectRetries = 0;

                // When the client is no longer connected nothing is sent here; the reconnect comes
                // from onNetworkDisconnected or onDfxDisconnect instead.
                if (DeepFXClient.getInstance().isConnected()) {           // If DeepFX connection is still open, send last chunk.

                    // The resend only happens once the shared handler holds more than four chunk
                    // orders, e.g. five recorded chunks; with four or fewer this branch does
                    // nothing.
                    if (StreamingIdHandler.getInstance().getChunkOrder().size() > 4) {
                        // The same chunk fields from the launching Intent are sent again, with
                        // "LAST::PROCESS" as the final argument.
                        DeepFXClient.getInstance().sendMeasurementsData(measurementsId,
                                chunkOrder,
                                chunkStartTime,
                                chunkEndTime,
                                chunkDuration,
                                meta,
                                protoPayload,
                                "LAST::PROCESS");
                    }
                }
            }

            @Override
            public void onNetworkDisconnected() {

                Log.d(TAG,"      networkReceiver.onNetworkDisconnected!");
                // Each drop spends one of the MAX_CONNECT_RETRIES reconnects unless a connect
                // event has reset the counter.
                retryConnectToServer();
            }
        });

        // The receiver is closed in DisplayResults and onTryAgain; onDestroy only detaches its
        // listener.
        networkReceiver.open();

        // From here on all server traffic for this measurement is routed to onDfxMessage,
        // onDfxDisconnect and onDfxError.
        DeepFXClient.getInstance().setListener(this);

        TextView needhelp = (TextView) findViewById(R.id.tv_need_help);

        // Opening the help screen does not finish this one, so the wait and its timers continue in
        // the background.
        needhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ResultsProgressActivity.this, NeedHelpActivity.class);
                // The extra carries this screen's name for the help screen.
                intent.putExtra("Flag","ResultProgressActivity");
                ResultsProgressActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Cancels the pending timeouts and detaches the network listener, so that neither acts after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // The null checks are needed because the result paths cancel and null timer and timer2
        // once they are no longer needed.
        if (timer != null) {
            timer.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
        // The listener is detached so a late network change cannot call retryConnectToServer or
        // resend on a destroyed activity.
        networkReceiver.setListener(null);
        super.onDestroy();
    }

    /**
     * The user token takes precedence, and the device token is used only when the user token is
     * empty. Both are read once in onCreate. A null user token would throw here. At most
     * MAX_CONNECT_RETRIES reconnects are made until the network connects again.
     */
    private void retryConnectToServer() {
        // Post-increment compares the old value: with MAX_CONNECT_RETRIES 3, calls at counts 0, 1
        // and 2 reconnect, and the fourth returns while the counter keeps climbing.
        if (connectRetries++ >= MAX_CONNECT_RETRIES) {
            return;
        }
        if (!userToken.isEmpty()) {
            DeepFXClient.getInstance().setTokenAuthorisation(userToken);
            DeepFXClient.getInstance().connect();
        }
        else {
            DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
            DeepFXClient.getInstance().connect();
        }
    }

    /**
     * Posting through runOnUiThread lets the websocket and timer threads call this directly.
     */
    private void updateStatus(final String status) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewById(R.id.status);
                tv.setText(status);
            }
        });

    }

    /**
     * The error line replaces the normal status line instead of sitting beside it, so only one
     * message is visible.
     */
    private void updateErrorStatus(final String status) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewById(R.id.error_status);
                tv.setVisibility(View.VISIBLE);
                tv.setText(status);

                tv = (TextView) findViewById(R.id.status);
                tv.setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * Nothing happens on connect; resending a chunk is done only from onNetworkConnected when the
     * client is already connected.
     */
    @Override
    public void onDfxConnect() {

    }

    @Override
    public void onDfxDisconnect(int code, String reason, boolean remote) {

        // Every close, remote or local, triggers a reconnect while retries are left. The failure
        // paths set the listener to null before or right after disconnect, so that this does not
        // fire again.
        retryConnectToServer();
    }

    /**
     * Reply layout is read in order from the buffer's position: ten bytes of decimal text for the
     * request id, three bytes of decimal text for the HTTP-style status, then the body for the
     * handler.
     */
    @Override
    public void onDfxMessage(ByteBuffer message) {

        byte[] reqIdBuffer = new byte[10];
        message.get(reqIdBuffer, 0, reqIdBuffer.length);
        // Integer.parseInt throws NumberFormatException if the ten bytes are not a plain decimal
        // number; new String uses the platform default charset.
        int reqID_ret = Integer.parseInt(new String(reqIdBuffer));
        Log.d(TAG, "     Req Id: "+reqID_ret);


        byte[] statusBuffer = new byte[3];
        // Each get advances the buffer position, so after these two reads the handlers see only
        // the body that follows the 13-byte header.
        message.get(statusBuffer, 0, statusBuffer.length);
        int statusCode = Integer.parseInt(new String(statusBuffer));


        // A first field of 900 with a status of 200 goes to onChunkResults; any status other than
        // 200 or 201 goes to onDfxHttpError whatever the request id.
        if (statusCode == 200 || statusCode == 201) {         // 200: "OK",  201: "Created".

            // Successful replies whose id matches none of these branches are dropped without
            // logging.
            if (reqID_ret == DeepFXClient.Action.Status.value()) {

                onDfxResponseStatus(message);
            } else if (reqID_ret == DeepFXClient.Action.SubscribeMeasurementsResults.value()) {

                onDfxResponseSubscribeMeasurementsResults(message);
            } else if (reqID_ret == DeepFXClient.Action.MeasurementsData.value()) {

                onDfxResponseMeasurementsData(message);
            } else if (reqID_ret == 900) {                                                                                                     //  900: chunk results.

                onChunkResults(message);
            }

        } else {

            onDfxHttpError(message);

        }
    }

    @Override
    public void onDfxError(Exception ex) {
        // Errors are only printed; no UI change or reconnect follows from this callback.
        ex.printStackTrace();
    }


    /**
     * The body is an error description protobuf whose message strings are checked one by one.
     */
    private void onDfxHttpError(ByteBuffer message) {

        Log.d(TAG, "      Got Http error from DFX server:");

        byte[] response = new byte[message.remaining()];
        message.get(response, 0, response.length);
        try {
            Util.Error.Description description = Util.Error.Description.parseFrom(response);
            for (String s : description.getMsgsList()) {

                Log.d(TAG,"      " + s);

                // Only these three strings end the measurement; any other message is logged and
                // the wait goes on until a timeout or a later reply.
                if (s.equals("VALIDATION_ERROR") || s.equals("BAD_PAYLOAD") || s.equals("MISALIGNED_CHUNK")) {
                    updateErrorStatus(getResources().getString(R.string.Error_Message_Measurement_Failed));

                    // The UI teardown is posted once for each matching string, so several matches
                    // post it several times.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            indeterminateBar.setVisibility(View.INVISIBLE);

                            RelativeLayout btn_tyrAgain = (RelativeLayout) findViewById(R.id.layout_btn_tryagain);
                            btn_tyrAgain.setVisibility(View.VISIBLE);

                            DeepFXClient.getInstance().disconnect();
                            DeepFXClient.getInstance().setListener(null);
                            StreamingIdHandler.getInstance().clear();
                        }
                    });
                }
            }

        } catch (InvalidProtocolBufferException ex) {
            // A body that cannot be parsed is only logged, leaving the screen waiting for a timer
            // to fire.
            Log.e(TAG, "      InvalidProtocolBufferException in Http error response: " + ex.getMessage());
        }

    }


    /**
     * Parses the service's status reply; a parse failure is only logged and nothing on screen
     * changes.
     */
    private void onDfxResponseStatus(ByteBuffer message) {

        Log.d(TAG, "      Got Status response from DFX server");

        byte[] response = new byte[message.remaining()];
        message.get(response, 0, response.length);
        try {
            General.StatusResponse statusResponse = General.StatusResponse.parseFrom(response);
            String version = statusResponse.getVersion();


        } catch (InvalidProtocolBufferException ex) {
            Log.e(TAG, "    InvalidProtocolBufferException in Status response: " + ex.getMessage());
        }
    }


    /**
     * Parses the subscribe reply; a parse failure is only logged.
     */
    private void onDfxResponseSubscribeMeasurementsResults(ByteBuffer message) {

        Log.d(TAG, "      Got SubscribeMeasurementsResults response from DFX server");

        byte[] response = new byte[message.remaining()];
        message.get(response, 0, response.length);
        try {

            Measurements.SubscribeResultsResponse subscribeResultsResponse = Measurements.SubscribeResultsResponse.parseFrom(response);
            try {

                StreamingIdHandler.getInstance().getMidList().get(4).isEmpty();
            }
            catch (WebsocketNotConnectedException ex ) {
                ex.printStackTrace();
            }
        } catch (InvalidProtocolBufferException ex) {
            Log.e(TAG, "      InvalidProtocolBufferException in SubscribeMeasurementsResults response: " + ex.getMessage());
        }

    }


    /**
     * Each reply carries one measurement ID, which is added to the shared list when it differs
     * from the list's current last entry.
     */
    private void onDfxResponseMeasurementsData(ByteBuffer message) {

        Log.d(TAG, "    Got MeasurementsData response from DFX server");

        byte[] response = new byte[message.remaining()];
        message.get(response, 0, response.length);
        try {

            Measurements.DataResponse dataResponse = Measurements.DataResponse.parseFrom(response);
            ArrayList<String> idList = StreamingIdHandler.getInstance().getMidList();
            // The comparison runs once per existing entry, so with an empty list this loop body
            // never runs and nothing is added here.
            for (int i = 0; i < idList.size(); ++i) {
                if (!dataResponse.getID().equals(idList.get(idList.size() - 1))) {             // Add the ID only if it is not already the last one in the list
                    StreamingIdHandler.getInstance().addMid(dataResponse.getID());                // Adding Measurement ID to StreamingIdHandler
                }
            }


            // Crossing this threshold swaps the 60-second send timeout for a 60-second analysis
            // timeout on timer2, once: later replies find timer already null.
            if (idList.size() > 5 && timer != null) {                         //  Continue once more than five IDs have been collected

                timer.cancel();
                timer = null;

                // Switching the text tells the user sending is done and analysis has begun; the
                // status line stays visible because updateStatus does not hide the error line's
                // counterpart.
                updateStatus(getResources().getString(R.string.Analyzing_Data));

                // The analysis timeout mirrors the first one but shows the measurement-failed
                // message instead of the timeout message.
                TimerTask deepFXWait = new TimerTask() { //       60 seconds
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeepFXClient.getInstance().disconnect();
                                DeepFXClient.getInstance().setListener(null);

                                Log.d(TAG, "    " + getResources().getString(R.string.Error_Message_Measurement_Failed));
                                updateErrorStatus(getResources().getString(R.string.Error_Message_Measurement_Failed));

                                indeterminateBar.setVisibility(View.INVISIBLE);

                                RelativeLayout btn_tyrAgain = (RelativeLayout) findViewById(R.id.layout_btn_tryagain);
                                btn_tyrAgain.setVisibility(View.VISIBLE);
                                StreamingIdHandler.getInstance().clear();

                            }
                        });
                    }
                };

                // Counts 60 000 ms from the reply that crossed the threshold; onChunkResults
                // cancels it when the matching result arrives.
                timer2.schedule(deepFXWait, 60000);

            }

        } catch (InvalidProtocolBufferException ex) {
            Log.e(TAG, "    InvalidProtocolBufferException in MeasurementsData response: " + ex.getMessage());
        }
    }


    /**
     * Decodes one chunk result, reads each channel from it on its own, and shows the results only
     * when the result's ID matches the sixth collected ID.
     */
    private void onChunkResults(ByteBuffer message) {

        // The list is read before decoding; the match check near the end uses this same reference.
        ArrayList<String> idList = StreamingIdHandler.getInstance().getMidList();           // Array to store all different Measurement IDs.

        Log.d(TAG, "      Got onChunkResults response from DFX server");


        byte[] response = new byte[message.remaining()];
        message.get(response, 0, response.length);

        // Turns the reply body into JSON text; every block below parses that text afresh.
        String results = nativeDecodeResults(response);

        // The file is opened with MODE_PRIVATE, so each chunk result overwrites the previous one.
        writeToFile(results,getApplicationContext());

        //****   MeasurementID   ****
        String MID = "";

        try {
            JSONObject jsonObject = new JSONObject(results);
            // If the key is missing MID stays "", and the ID match near the end then fails, so the
            // result is ignored.
            MID = jsonObject.getString("MeasurementDataID");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //**** SNR ***

        double snr = 0;

        // Each channel sits in its own try block, so a missing channel leaves its value at 0 while
        // the others are still read. Only JSONException is caught; a non-numeric Multiplier throws
        // NumberFormatException out of this method.
        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            Log.d(TAG, "      Multiplier: "+multiplier);
            // Only the first Data entry is used: Data[0] 2500 with Multiplier "1000" gives 2.5,
            // which passes the SNR check further down.
            snr = jsonObject.getJSONObject("Channels").getJSONObject("SNR").getJSONArray("Data").getDouble(0);
            snr /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //**** Heart Rate   ****

        double heartR = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");

            // The heart rate is the mean of Data divided by Multiplier, times 60: [1200, 1300]
            // with Multiplier "1000" gives 1250, then 1.25, then 75.
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("HEART_RATE").getJSONArray("Data");

            heartR = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                heartR += idata.getDouble(idx);
            }
            // An empty Data array gives 0.0 / 0, which is NaN in double arithmetic rather than an
            // exception.
            heartR /= idata.length();
            heartR /= Double.parseDouble(multiplier);
            heartR *= 60;

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //**** Mental Stress Index  ****
        double MSI = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("MENTAL_STRESS_INDEX").getJSONArray("Data");

            double sum = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                // After the last pass MSI is the mean of the data divided by the multiplier. The
                // length check inside the loop is always true there.
                sum += idata.getDouble(idx);
                if (idata.length() > 0) {
                    MSI = sum / idata.length() / Double.parseDouble(multiplier);
                }
                else {
                    Log.d(TAG,"      Mental Stress Index (MSI): unknown");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // **** bp_diastolic_1   ***

        double bp_ds1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_DIASTOLIC").getJSONArray("Data");

            double sum = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                sum = idata.getDouble(idx);
            }

            sum /= idata.length();
            bp_ds1 = sum / Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //**** bp_systolic_1   ****

        double bp_s1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            // Each BP block below uses the same mean-then-divide steps, without the factor of 60:
            // [118000, 122000] with Multiplier "1000" gives 120.
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_SYSTOLIC").getJSONArray("Data");

            bp_s1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_s1 += idata.getDouble(idx);
            }
            bp_s1 /= idata.length();
            bp_s1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****  bp_heart_attack   ****

        double bp_ha1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_HEART_ATTACK").getJSONArray("Data");

            bp_ha1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_ha1 += idata.getDouble(idx);
            }
            bp_ha1 /= idata.length();
            bp_ha1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   bp_stroke   ****

        double bp_s1_s = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_STROKE").getJSONArray("Data");

            bp_s1_s = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_s1_s += idata.getDouble(idx);
            }
            bp_s1_s /= idata.length();
            bp_s1_s /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   bp_cvd   ****

        double bp_cvd1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_CVD").getJSONArray("Data");

            bp_cvd1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_cvd1 += idata.getDouble(idx);
            }
            bp_cvd1 /= idata.length();
            bp_cvd1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //****   bp_pp   ****

        double bp_pp1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_PP").getJSONArray("Data");

            bp_pp1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_pp1 += idata.getDouble(idx);
            }
            bp_pp1 /= idata.length();
            bp_pp1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   age   ****

        int age1 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("AGE").getJSONArray("Data");

            age1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                // age1 is an int, so each compound += truncates the running sum to an int after
                // adding the double.
                age1 += idata.getDouble(idx);
            }
            // The mean is cast to int, and the /= by a double casts back to int: [30000, 31000]
            // with Multiplier "1000" gives 30500, then 30.5, then 30.
            age1 = (int) ((double) age1 / idata.length());
            age1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //*******  bp_diastolic_2   *****

        double bp_ds2 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_DIASTOLIC2").getJSONArray("Data");

            double sum = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                sum = idata.getDouble(idx);
            }

            sum /= idata.length();
            bp_ds2 = sum / Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //**** bp_systolic_2   ****

        double bp_s2 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_SYSTOLIC2").getJSONArray("Data");

            bp_s2 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_s2 += idata.getDouble(idx);
            }
            bp_s2 /= idata.length();
            bp_s2 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****  bp_heart_attack_2   ****

        double bp_ha2 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_HEART_ATTACK2").getJSONArray("Data");

            bp_ha2 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_ha2 += idata.getDouble(idx);
            }
            bp_ha2 /= idata.length();
            bp_ha2 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   bp_stroke_2   ****

        double bp_s2_s = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_STROKE2").getJSONArray("Data");

            bp_s2_s = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_s2_s += idata.getDouble(idx);
            }
            bp_s2_s /= idata.length();
            bp_s2_s /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   bp_cvd_2   ****

        double bp_cvd2 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_CVD2").getJSONArray("Data");

            bp_cvd2 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_cvd2 += idata.getDouble(idx);
            }
            bp_cvd2 /= idata.length();
            bp_cvd2 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //****   bp_pp_2   ****

        double bp_pp2 = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BP_PP2").getJSONArray("Data");

            bp_pp2 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bp_pp2 += idata.getDouble(idx);
            }
            bp_pp2 /= idata.length();
            bp_pp2 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   age (second pass, recomputes the first result)   ****

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("AGE").getJSONArray("Data");

            age1 = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                age1 += idata.getDouble(idx);
            }
            age1 = (int) ((double) age1 / idata.length());
            age1 /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   height   ****

        double height = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            // Height, weight and BMI are kept as doubles here and rounded only in DisplayResults.
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("HEIGHT").getJSONArray("Data");

            height = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                height += idata.getDouble(idx);
            }
            height /= idata.length();
            height /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   weight   ****

        double weight = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("WEIGHT").getJSONArray("Data");

            weight = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                weight += idata.getDouble(idx);
            }
            weight /= idata.length();
            weight /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   bmi   ****

        double bmi = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("BMI").getJSONArray("Data");

            bmi = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                bmi += idata.getDouble(idx);
            }
            bmi /= idata.length();
            bmi /= Double.parseDouble(multiplier);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        //****   gender   ****

        String gender = "";
        int val = 0;

        try {
            JSONObject jsonObject = new JSONObject(results);
            String multiplier = jsonObject.getString("Multiplier");
            JSONArray idata = jsonObject.getJSONObject("Channels").getJSONObject("GENDER").getJSONArray("Data");

            // The sum and mean are ints: [1000, 1000] with Multiplier "1000" gives mean 1000 and
            // val 1, which is "Male"; any other val gives "Female"; a JSONException leaves gender
            // as "".
            int sum = 0;
            for (int idx = 0; idx < idata.length(); ++idx) {
                sum += idata.getDouble(idx);
            }
            val = (int) ((double) sum / idata.length());
            val /= Double.parseDouble(multiplier);
            if (val == 1) {
                gender = "Male";
            } else {
                gender = "Female";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Index 5 is the sixth collected ID, which only exists once onDfxResponseMeasurementsData
        // has seen more than five; with fewer the results are ignored, as are results whose
        // MeasurementDataID differs, and timer2 keeps running.
        if (idList.size() > 5 && idList.get(5).equals(MID)) {                // If latest Measurement ID belongs to the measurement in progress then get the results, if not just ignore them.

            // timer2 is nulled after cancelling so the null check in onDestroy skips it.
            timer2.cancel();
            timer2 = null;

            // The shared ID list is cleared before the results screen or the error is shown, so
            // the next attempt starts empty.
            StreamingIdHandler.getInstance().clear();

            // Both SNR and the stress index must be at least 1: an SNR of 0.8 sends the user to
            // the SNR error path below.
            if ((snr >= 1) && (MSI >= 1)) {

                // Diastolic is passed as systolic minus the BP_PP value, e.g. 125 − 45 gives 80,
                // and the int casts truncate it.
                if (bp_s1 > 120) {
                    // BP systolic 1 above 120: pass only the first set of BP values
                    DisplayResults((int) heartR, (int) (bp_s1 - bp_pp1), (int) bp_s1, MSI, snr, bp_s1_s, bp_cvd1, bp_ha1, height, weight, bmi, age1, gender);

                } else {
                    // Otherwise pass the lower of the two estimates for each BP value
                    DisplayResults((int) heartR, (int) (Math.min(bp_s1, bp_s2) - Math.min(bp_pp1, bp_pp2)), (int) Math.min(bp_s1, bp_s2), MSI, snr, Math.min(bp_s1_s, bp_s2_s), Math.min(bp_cvd1, bp_cvd2), Math.min(bp_ha1, bp_ha2), height, weight, bmi, age1, gender);

                }
            } else {

                // This path shows the SNR message, the try-again button and the help link with its
                // arrow; the client connection and its listener are left as they are.
                updateErrorStatus(getResources().getString(R.string.Error_Message_SNR));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        indeterminateBar.setVisibility(View.INVISIBLE);
                        RelativeLayout btn_tyrAgain = (RelativeLayout) findViewById(R.id.layout_btn_tryagain);
                        btn_tyrAgain.setVisibility(View.VISIBLE);
                        TextView needHelp = (TextView) findViewById(R.id.tv_need_help);
                        needHelp.setVisibility(View.VISIBLE);
                        ImageView arrow = (ImageView) findViewById(R.id.arrow_right);
                        arrow.setVisibility(View.VISIBLE);

                    }
                });

            }
        }
    }


    /**
     * Implemented in native code; calling it without a loaded implementation throws
     * UnsatisfiedLinkError.
     */
    private native String nativeDecodeResults(byte[] results);

    /**
     * These fields hold the last chunk from the launching Intent; their initializers serve as the
     * defaults in onCreate.
     */
    private long chunkStartTime = 0;
    private long chunkEndTime = 0;
    private float chunkDuration = 0;
    private byte[] protoPayload = null;
    private byte[] meta = null;
    private String measurementsId = "";
    /**
     * Shared by retryConnectToServer, which increments it, and onNetworkConnected, which resets
     * it.
     */
    private int connectRetries = 0;
    private String deviceToken = "";
    private String userToken = "";

    private int chunkOrder = 0;
    /**
     * timer guards the send phase and timer2 the analysis phase; each becomes null once its phase
     * ends successfully.
     */
    Timer timer = null;
    Timer timer2 = null;


    /**
     * Writes the decoded results to an app-private file named config.txt; close runs in finally
     * even if the write fails, and an IOException is only logged.
     */
    private void writeToFile(String data, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(data);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }


    /**
     * Ends the session and hands the values to ResultsActivity as Intent extras.
     */
    private void DisplayResults(int heartR, int bp_ds, int bp_s, double MSI, double snr, double bp_s_s, double bp_cvd, double bp_ha, double height, double weight, double bmi, int age, String gender) {

        // The listener is detached before disconnect so the close does not reach onDfxDisconnect
        // and trigger a reconnect.
        DeepFXClient.getInstance().setListener(null);
        DeepFXClient.getInstance().disconnect();
        StreamingIdHandler.getInstance().clear();

        // Closing the receiver stops a network change from resending or reconnecting after the
        // results are shown.
        networkReceiver.close();

        ActivityOptions animationResults = ActivityOptions.makeCustomAnimation(ResultsProgressActivity.this, R.anim.slide_from_right, R.anim.fade_out);
        Intent intent = new Intent(ResultsProgressActivity.this, ResultsActivity.class);

        intent.putExtra("heartRate", heartR);
        intent.putExtra("bpDiastolic", bp_ds);
        intent.putExtra("bpSystolic", bp_s);
        intent.putExtra("msi", MSI);
        intent.putExtra("snr", snr);
        intent.putExtra("sr", bp_s_s);
        intent.putExtra("cvd", bp_cvd);
        intent.putExtra("har", bp_ha);
        // The value is rounded to two decimals and then truncated by the int cast: 172.456 becomes
        // 17246, then 172.46, then 172.
        intent.putExtra("height", (int) (Math.round(height * 100.0) / 100.0));
        intent.putExtra("weight", (int) (Math.round(weight * 100.0) / 100.0));
        intent.putExtra("bmi", (int) (Math.round(bmi * 100.0) / 100.0));
        intent.putExtra("age", age);
        intent.putExtra("gender", gender);
        intent.putExtra("measurementId", measurementsId);
        intent.putExtra("flag", "ResultProgressActivity");

        // finish() after startActivity removes this screen from the back stack, so Back on the
        // results screen does not return to the wait.
        ResultsProgressActivity.this.startActivity(intent, animationResults.toBundle());
        ResultsProgressActivity.this.finish();

    }

    /**
     * Takes a View so it matches the signature of an android:onClick handler; it drops the session
     * and starts TrackerActivity.
     */
    public void onTryAgain(View v) {

        DeepFXClient.getInstance().setListener(null);
        DeepFXClient.getInstance().disconnect();

        Intent intent = new Intent(this, TrackerActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so TrackerActivity becomes its only
        // activity and this screen cannot be returned to.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

        // finish() only schedules destruction, so the receiver can still be closed after it.
        networkReceiver.close();
    }

    /**
     * Sets the label and the status line to the platform sans-serif family at normal weight.
     */
    private void applyFonts() {

        TextView tv_label = (TextView) findViewById(R.id.results_label);
        TextView tv_processing = (TextView) findViewById(R.id.status);

        tv_label.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        tv_processing.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

    }

    /**
     * Back only finishes the screen; onDestroy then cancels whichever timers are still set.
     */
    @Override
    public void onBackPressed() {

        finish();

    }

}
