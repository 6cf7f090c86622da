/*
 * Brings the locally stored measurement history up to date with the DFX server, then opens the
 * history screen. onCreate loads stored measurements from the Room database into the shared
 * History, takes the newest stored date as the start of a time window, and connects the
 * DeepFXClient. onDfxConnect, onDfxResponseListMeasurements and retrieveResults then page through
 * the server's list 50 ids at a time, using the count of ids queued so far as the offset. After
 * the last page, a background loop requests each measurement's results with at most 32
 * outstanding. onDfxResponseRetrieveMeasurement decodes each reply, keeps those with SNR and
 * stress index of at least 1, and opens HistoryActivity once every listed id has been answered. A
 * 401 reply clears credentials and stored data, while a disconnect or client error clears History
 * and the database before leaving.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.dfx.Measurements;
import ai.dordevik.dfx.Util;
import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.room.Measurement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries DFX for the user's measurements, requests the results of each measurement
 * and saves them in permanent memory.
 */
public class HistoryProgressActivity extends AppCompatActivity implements DeepFXClient.Listener {
    private static final String TAG = "AnuHisProgressActivity";
    /**
     * Running count of ids listed by the server across all batches so far; compared against
     * TotalCount and against both id counters.
     */
    private int totalMeasurements;
    /**
     * Number of ids queued through retrieveResults, which also serves as the offset of the next
     * listMeasurements request.
     */
    private int numListMeasurement = 0;
    /**
     * Retrieve replies handled so far, counted whether or not they parse; reaching
     * totalMeasurements ends the activity.
     */
    private int numRetrievedMeasurements;
    /**
     * Query window, fixed once in onCreate so every batch asks for the same range: from the newest
     * stored measurement up to the moment loading finished.
     */
    private Date lastDate, nowDate;
    /**
     * Set when the running listed count matches the server's total, meaning no further batch is
     * requested and retrieval starts.
     */
    private boolean lastMeasurementBatchOf50;
    /**
     * Server-reported total of measurements in the window, read from the first entry of each
     * non-empty list batch.
     */
    int TotalCount;

    /**
     * Every listed id in arrival order; the retrieval loop requests them by index, so the order
     * must not change.
     */
    final ArrayList<String> totalMeasurementIds = new ArrayList<>();
    private ProgressBar progressBar;
    private ProgressBar indeterminateBar;
    /**
     * Only used to delay opening the history screen when nothing is listed.
     */
    Timer timer;
    /**
     * Retrieve replies received, counted before parsing; drives the progress bar and the next
     * index to request.
     */
    private int numResponseMeasurement;
    /**
     * Requests sent but not yet answered; raised by the retrieval loop and lowered by each reply,
     * capped at 32.
     */
    private int Fetched = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Prevent screen from locking during use
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_historyprogress);
        Log.d(TAG, "    Starting HistoryProgressActivity");

        // Emptied so History holds only the stored measurements reloaded below plus those fetched
        // in this run.
        History.getInstance().clear();
        progressBar = findViewById(R.id.progressBar);
        indeterminateBar = findViewById(R.id.indeterminateBar);

        indeterminateBar.setVisibility(View.VISIBLE);
        // The token and listener are set before connect is called in the database callback, so
        // requests carry authorisation and connection events reach this activity.
        String token = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        DeepFXClient.getInstance().setTokenAuthorisation(token);
        DeepFXClient.getInstance().setListener(this);

        // Connecting happens only inside this callback, so the query window is known before
        // onDfxConnect builds its first request.
        AppDatabase.getInstance(this).getAllMeasurements(new AppDatabase.ResponseGetAllMeasurements() {
            @Override
            public void onResults(List<Measurement> list) {
                for(int index =0; index < list.size(); index++) {
                    Measurement measurement = list.get(index);
                    History.getInstance().addHeartRate(measurement.getCreatedDate(), measurement.getHeartRate());
                    History.getInstance().addStress(measurement.getCreatedDate(), measurement.getMentalStressIndex());
                    History.getInstance().addSnr(measurement.getCreatedDate(), measurement.getSnr());
                    History.getInstance().addMid(measurement.getCreatedDate(), measurement.getMid());
                }
                // With no stored measurements this is new Date(0), so the window starts at
                // 1970-01-01T00:00:00Z and the whole server history is listed.
                lastDate = new Date(getLastMeasurement(list).getTime());
                nowDate = new Date();
                DeepFXClient.getInstance().connect();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
        Log.d(TAG, "    The activity come to foreground ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "    The activity went background");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "    The activity got destroyed");
        // Closing the socket here means onDfxDisconnect may still fire if the listener is set.
        DeepFXClient.getInstance().disconnect();
    }

    /**
     * Formats in UTC with a literal Z, e.g. new Date(0) gives "1970-01-01T00:00:00Z"; a new
     * formatter per call avoids sharing a SimpleDateFormat between threads.
     */
    private String toISO8601UTC(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(date);
    }


    /**
     * Returns the latest created date in the list by linear scan, or the epoch when the list is
     * empty or every date is at or before it.
     */
    private Date getLastMeasurement(List<Measurement> measurements) {
        Date lastMeasurementDate = new Date(0);
        for (int index=0; index<measurements.size(); index++) {
            Measurement measurement = measurements.get(index);
            Date date = measurement.getCreatedDate();
            if (date.after(lastMeasurementDate)) lastMeasurementDate = date;
        }
        return lastMeasurementDate;
    }

    @Override
    public void onDfxConnect() {
        Log.d(TAG, "    onDfxConnect");

        // Query DFX for 50 measurements, starting with the last one queried
        try {
            // numListMeasurement is 0 on the first connection, so this asks for the first 50 ids
            // in the window.
            DeepFXClient.getInstance().listMeasurements(toISO8601UTC(lastDate), toISO8601UTC(nowDate), 50, numListMeasurement, "user");
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDfxDisconnect(int code, String reason, boolean remote) {
        // Clears History, then after 500 ms on the Timer's own thread detaches from the client,
        // opens HistoryActivity with Flag false, and deletes every stored measurement.
        History.getInstance().clear();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeepFXClient.getInstance().disconnect();
                DeepFXClient.getInstance().setListener(null);
                Intent intent = new Intent(HistoryProgressActivity.this, HistoryActivity.class);
                intent.putExtra("Flag", false);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                AppDatabase.getInstance(getApplicationContext()).deleteAllMeasurements();
            }
        }, 500);
    }

    @Override
    public void onDfxMessage(ByteBuffer message) {
        // The reply starts with a 10-byte ASCII action number and a 3-byte ASCII status code;
        // reading them advances the buffer 13 bytes, so handlers below get only the payload.
        // Non-digit text makes parseInt throw NumberFormatException.
        byte[] actionMessage = new byte[10];
        message.get(actionMessage, 0, actionMessage.length);
        int action = Integer.parseInt(new String(actionMessage));
        byte[] statusMessage = new byte[3];
        message.get(statusMessage, 0, statusMessage.length);
        int statusCode = Integer.parseInt(new String(statusMessage));
        Log.d(TAG,"HTTP STATUS CODE " + statusCode);

        // An unauthorised reply drops the user token, stored measurements, profile id and History,
        // then clears the task and opens LandingActivity.
        if (statusCode == 401) {
            // forces user to login again
            DfxToken.getInstance(this).delete(DfxToken.TYPE.USER);
            AppDatabase.getInstance(this).deleteAllMeasurements();
            ProfileId.getInstance(this).delete(ProfileId.TYPE.USER);
            History.getInstance().clear();

            Intent goLanding = new Intent(this, LandingActivity.class);
            goLanding.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goLanding);
            finish();
        } else if (statusCode == 200 || statusCode == 201) {
            // Successful replies with any other action are ignored.
            if (action == DeepFXClient.Action.ListMeasurements.value()) {
                onDfxResponseListMeasurements(message);
            } else if (action == DeepFXClient.Action.RetrieveMeasurement.value()) {
                onDfxResponseRetrieveMeasurement(message);
            }
        } else {
            this.onDfxHttpError(message);
        }
    }

    @Override
    public void onDfxError(Exception e) {
        // Same cleanup as onDfxDisconnect: History cleared now, client detached, HistoryActivity
        // opened with Flag false and the database emptied after 500 ms.
        e.printStackTrace();
        History.getInstance().clear();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeepFXClient.getInstance().disconnect();
                DeepFXClient.getInstance().setListener(null);
                Intent intent = new Intent(HistoryProgressActivity.this, HistoryActivity.class);
                intent.putExtra("Flag", false);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                AppDatabase.getInstance(getApplicationContext()).deleteAllMeasurements();
            }
        }, 500);
    }

    private void onDfxHttpError(ByteBuffer message) {
        // The payload is a protobuf error description; each message is logged, and each
        // INTERNAL_ERROR opens the history screen. Any other error is only logged.
        byte[] errorMessage = new byte[message.remaining()];
        message.get(errorMessage, 0, errorMessage.length);
        try {
            Util.Error.Description response = Util.Error.Description.parseFrom(errorMessage);
            for (String msg : response.getMsgsList()) {
                Log.d(TAG, "        " + msg);
                if (msg.equals("INTERNAL_ERROR")) {
                    startHistoryActivity();
                }
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "    InvalidProtocolBufferException in Http error response: " + e.getMessage());
        }
    }

    private void onDfxResponseListMeasurements(ByteBuffer message) {
        Log.d(TAG, "    Got ListMeasurements response from DFX server");
        byte[] listTypeMessage = new byte[message.remaining()];
        message.get(listTypeMessage, 0, listTypeMessage.length);
        ArrayList<String> measurementIds = new ArrayList<>();
        try {
            // Each entry's id is collected; a payload that fails to parse is only printed, so no
            // ids are queued from it.
            Measurements.ListResponse message1 = Measurements.ListResponse.parseFrom(listTypeMessage);
            List<Measurements.ListResponse.Measurement> measurements = message1.getValuesList();

            if (measurements.size() != 0) {
                Measurements.ListResponse.Measurement lastmeasurement = measurements.get(0);
                Log.d(TAG, "    Number of measurements: " + lastmeasurement.getTotalCount());
                TotalCount = lastmeasurement.getTotalCount();
            }

            for (Measurements.ListResponse.Measurement response : measurements) {
                measurementIds.add(response.getID());
            }
            Log.d(TAG, "-------------------------------------------------------------------");
            // Logged before this batch is added, so it shows the count from earlier batches.
            Log.d(TAG, "    Number of measurements: " + totalMeasurements);
            totalMeasurements = totalMeasurements + measurements.size();

            // once every measurement stored in DFX has been listed, this was the last batch;
            // this flag is used later to get all the past results
            if (TotalCount == totalMeasurements)
                lastMeasurementBatchOf50 = true;

            // Nothing listed at all means nothing to retrieve; the history screen opens after 200
            // ms on the UI thread, since no retrieve reply will ever trigger it.
            if (totalMeasurements == 0) {
                timer = new Timer();
                TimerTask openHistoryTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                startHistoryActivity();

                            }
                        });
                    }
                };
                timer.schedule(openHistoryTask, 200);
            }
            // Get results of all measurements
            for (int i = 0; i < measurementIds.size(); i++) {
                retrieveResults(measurementIds.get(i));
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one id and, on the last id of the current batch, either starts retrieval or asks for
     * the next batch. Example: after a first batch of 50 the 50th call finds 50 == 50 and, without
     * the flag, lists again from offset 50.
     */
    private void retrieveResults(String measurementID) {
        totalMeasurementIds.add(measurementID);
        numListMeasurement++;

        // act once every measurement listed so far has been queued
        if (numListMeasurement == totalMeasurements) {
            // last batch listed: retrieve the results, otherwise query DFX for the next batch of 50 measurements
            if (lastMeasurementBatchOf50) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        indeterminateBar.setVisibility(View.VISIBLE);
                        // The determinate bar is only shown when more than one measurement is
                        // fetched.
                        if (numListMeasurement > 1) progressBar.setVisibility(View.VISIBLE);
                    }
                });

                // Progress runs from 0 to totalMeasurements - 1, matching numResponseMeasurement
                // values before the final reply.
                progressBar.setMax(totalMeasurements - 1);
                // requests results with at most 32 outstanding at a time
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 60 ms and hands each step to the UI handler, so the checks
                        // and all changes to progressStatus and Fetched run on the main thread.
                        // The loop ends once progressStatus reaches totalMeasurements, that is once
                        // every id has been requested.
                        while (progressStatus < totalMeasurements) {
                            try {
                                Thread.sleep(60);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(numResponseMeasurement);
                                    // Responses plus outstanding requests is the index of the next
                                    // id to send. Example: with 20 replies and 32 outstanding this
                                    // is 52 and nothing is sent; when a reply arrives it becomes
                                    // 21 + 31 = 52, so id 52 is requested and Fetched goes back to
                                    // 32. At most one request goes out per 60 ms tick.
                                    progressStatus = numResponseMeasurement + Fetched;
                                    if ((progressStatus<totalMeasurementIds.size()) && (Fetched < 32)) {
                                        final String id = totalMeasurementIds.get(progressStatus);
                                        try {
                                            DeepFXClient.getInstance().retrieveMeasurement(id);
                                        } catch (WebsocketNotConnectedException e) {
                                            e.printStackTrace();
                                        }
                                        Fetched++;
                                    }
                                }
                            });
                        }
                    }
                });
                myThread.start();
            }
            else {
                try {
                    // Next page of 50, starting at the count of ids queued so far, over the same
                    // window as the first query.
                    DeepFXClient.getInstance().listMeasurements(toISO8601UTC(lastDate), toISO8601UTC(nowDate), 50, numListMeasurement, "user");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                } catch (java.lang.NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onDfxResponseRetrieveMeasurement(ByteBuffer message) {
        Log.d(TAG, "    Got RetrieveMeasurement response from DFX server");
        byte[] retrieveType = new byte[message.remaining()];
        message.get(retrieveType, 0, retrieveType.length);
        // Counted before parsing, so a reply that fails to decode still frees a slot and advances
        // the retrieval loop.
        Fetched--;
        numResponseMeasurement++;
        try {
            Measurements.RetrieveResponse response = Measurements.RetrieveResponse.parseFrom(retrieveType);
            final String measurementID = response.getID();
            int createdSeconds = response.getCreated();
            // created is in seconds; multiplying by 1000L keeps the result a long, e.g.
            // 1,500,000,000 s becomes 1,500,000,000,000 ms with no int overflow.
            Date createdDate = new Date(createdSeconds * 1000L);
            // The protobuf results are printed as JSON and reparsed; each metric below parses
            // separately, so a missing key only leaves that metric at 0.
            String jsonResponse = JsonFormat.printer().print(response.getResults());

            double snr = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray snrArray = jsonObject.getJSONArray("SNR");
                for (int i = 0; i < snrArray.length(); i++) {
                    JSONObject object = snrArray.getJSONObject(i);
                    String multiplier = object.getString("Multiplier");
                    JSONArray data = object.getJSONArray("Data");
                    if (data.length() > 0) {
                        snr = 0;
                        for (int j = 0; j < data.length(); j++) {
                            snr = snr + data.getDouble(j);
                        }
                        // Averages the channel's samples, then scales by the server multiplier:
                        // samples 20 and 40 with multiplier 10 give 3.0. A later entry with data
                        // replaces an earlier one's result.
                        snr = snr / (double) data.length();
                        snr = snr / Double.parseDouble(multiplier);
                        Log.d(TAG, "    SNR: " + snr);
                    } else {
                        Log.d(TAG, "    SNR: unknown");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Ends as the last Data value of the last entry divided by its multiplier: Data [300,
            // 250] with multiplier "100" gives 2.5.
            double msi = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray msiArray = jsonObject.getJSONArray("MENTAL_STRESS_INDEX");
                for (int i = 0; i < msiArray.length(); i++) {
                    JSONObject object = msiArray.getJSONObject(i);
                    String multiplier = object.getString("Multiplier");
                    JSONArray data = object.getJSONArray("Data");
                    for (int j = 0; j < data.length(); j++) {
                        msi = data.getDouble(j);
                        if (data.length() > 0) {
                            msi = msi / Double.parseDouble(multiplier);
                            Log.d(TAG, "    Mental Stress Index (MSI): " + msi);
                        } else {
                            Log.d(TAG, "    Mental Stress Index (MSI): unknown");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Averages each entry's samples, divides by the multiplier and multiplies by 60: Data
            // [1000, 1200] with multiplier "1000" gives 1.1 × 60 = 66. An empty Data array gives
            // 0/0, which is NaN and casts to 0 when stored.
            double heartRate = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONArray heartRateArray = jsonObject.getJSONArray("HEART_RATE");
                for (int i = 0; i < heartRateArray.length(); i++) {
                    JSONObject object = heartRateArray.getJSONObject(i);
                    String multiplier = object.getString("Multiplier");
                    JSONArray data = object.getJSONArray("Data");
                    heartRate = 0;
                    for (int j = 0; j < data.length(); j++)
                        heartRate += data.getDouble(j);

                    heartRate /= data.length();
                    heartRate = heartRate / Double.parseDouble(multiplier) * 60;
                    Log.d(TAG, "    Heart Rate: " + heartRate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only replies with both SNR and stress index at least 1 reach History and the
            // database; others are still counted as retrieved.
            if ((snr >= 1) && (msi >= 1)) {
                History.getInstance().addHeartRate(createdDate, (int) heartRate);
                History.getInstance().addStress(createdDate, msi);
                History.getInstance().addSnr(createdDate, snr);
                History.getInstance().addMid(createdDate, measurementID);
                AppDatabase.getInstance(this).insertMeasurement((int)heartRate, msi, snr, measurementID, createdDate);
            }

            numRetrievedMeasurements++;
            Log.d(TAG, "    Retrieved / Total Measurement " + numRetrievedMeasurements + "/" + totalMeasurements);

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            numRetrievedMeasurements++;
        }
        // Only after the final batch has been listed can the count of handled replies equal every
        // listed id, so the screen opens once, on the UI thread.
        if (numRetrievedMeasurements == totalMeasurements && lastMeasurementBatchOf50) {
            runOnUiThread(new Runnable() {
                public void run() {
                    startHistoryActivity();

                }
            });
        }
    }

    private void startHistoryActivity() {
        // The listener goes first, so the close that disconnect causes doesn't reach
        // onDfxDisconnect, which would clear the history and the stored measurements.
        DeepFXClient.getInstance().setListener(null);
        DeepFXClient.getInstance().disconnect();
        Intent intent = new Intent(this, HistoryActivity.class);
        // Unlike the error paths, this one passes Flag true and leaves the stored measurements in
        // place.
        intent.putExtra("Flag", true);
        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Index of the next id in totalMeasurementIds to request; recomputed on the main thread and
     * read by the retrieval loop's condition.
     */
    private int progressStatus = 0;
    /**
     * Created with the activity, so its posts run on the thread that constructed it, the main
     * thread the retrieval loop relies on.
     */
    private Handler handler = new Handler();

    /**
     * Registers the crash reporter for this activity; called from onResume, so it runs on every
     * return to the foreground.
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }
}
