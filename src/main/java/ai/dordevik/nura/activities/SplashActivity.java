/*
 * Decides where the app goes at launch. It copies bundled assets into internal storage, opens a
 * connectivity watcher that only logs, and starts a Branch deep-link session from onStart. It then
 * routes to LandingActivity, DisclaimerActivity or TrackerActivity based on four things: whether
 * the link was a Branch click with mode "2", whether an enterprise record is stored, which stored
 * token (user, then device) is non-empty, and whether camera permission is granted. A repeating
 * "connecting" toast runs from onStart until the Branch callback cancels it. Whenever
 * TrackerActivity is chosen, the chosen token is first installed on the DeepFXClient singleton so
 * later requests carry it.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "AnuSplashActivity";

    /**
     * Filled from storage in onStart before the Branch session starts; the callback reads these
     * fields when it runs and checks the user token before the device token, so a user token wins
     * when both are non-empty.
     */
    private String deviceToken;
    private String userToken;

    /**
     * Opened in onCreate and closed in onDestroy; its listener only logs connectivity changes and
     * does not affect routing.
     */
    NetworkReceiver networkReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window, which is why it comes directly after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs synchronously on the main thread each time the activity is created;
        // FileOutputStream truncates existing files, so earlier copies are overwritten with the
        // current asset contents.
        copyAssetsFolder();

        networkReceiver = new NetworkReceiver(this);
        networkReceiver.setListener(new NetworkReceiver.Listener() {
            @Override
            public void onNetworkConnected() {
                Log.d(TAG, "networkReceiver.onNetworkConnected!");
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d(TAG, "networkReceiver.onNetworkDisconnected!");
            }
        });
        networkReceiver.open();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate did not get as far as creating the
        // receiver.
        if (networkReceiver != null) {
            networkReceiver.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume means crash reports are checked each time the splash screen
        // comes to the front, not just on first creation.
        checkForCrashes();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keep showing a "connecting" toast until the Branch session answers
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashActivity.this,  getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // First toast after 3000 ms, then one every 10000 ms; e.g. a Branch answer arriving 14 s
        // after onStart has shown two toasts, at 3 s and 13 s.
        timer.scheduleAtFixedRate(task, 3000, 10000);


        //auto token login
          deviceToken  = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);
           // Both tokens are read before initSession, so the callback always sees values from this
           // onStart.
           userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);

        // The session is bound to the current intent's data URI; because onNewIntent replaces the
        // intent, any later onStart passes the newest link.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked
                    timer.purge();
                    // Stopping the timer first means no more "connecting" toasts appear, whichever
                    // screen is started next.
                    timer.cancel();
                    task.cancel();

                    // Read before any write below, so it reflects the enterprise record stored
                    // before this link was handled.
                    String enterpriseJSON = Enterprise.getInstance(SplashActivity.this).read(Enterprise.TYPE.ENTERPRISE);
                        try {
                            // A session without the key counts as no link click.
                            if(referringParams.optBoolean("+clicked_branch_link")) {
                                // A link whose "!mode" is the string "2" stores its whole
                                // parameter set as the enterprise record and sets the NEW_ORG
                                // flag; has() is checked first so getString cannot throw for a
                                // missing key.
                                if (referringParams.has("!mode") && referringParams.getString("!mode").equals("2")) {
                                    Enterprise.getInstance(SplashActivity.this).write(Enterprise.TYPE.NEWENTERPRISE, "NEW_ORG");
                                    Enterprise.getInstance(SplashActivity.this).write(Enterprise.TYPE.ENTERPRISE, referringParams.toString());

                                    // Only an existing user session is wiped: profile id, user
                                    // token, stored measurements and in-memory history, so the
                                    // next sign-in starts without the previous user's data.
                                    if(!userToken.isEmpty()){
                                        ProfileId.getInstance(SplashActivity.this).delete(ProfileId.TYPE.USER);
                                        DfxToken.getInstance(SplashActivity.this).delete(DfxToken.TYPE.USER);
                                        AppDatabase.getInstance(SplashActivity.this).deleteAllMeasurements();
                                        History.getInstance().clear();
                                    }

                                    startLandingActivity();
                                }  else if (!enterpriseJSON.isEmpty()) {
                                    if (!userToken.isEmpty()) {
                                        // With an enterprise record, a user lacking camera
                                        // permission goes to LandingActivity; without one (below)
                                        // the same case goes to DisclaimerActivity. Starting it
                                        // directly here skips the slide animation that
                                        // startLandingActivity applies.
                                        if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            Intent toWelcomeActivity = new Intent(SplashActivity.this, LandingActivity.class);
                                            startActivity(toWelcomeActivity);
                                            finish();
                                        } else {
                                            // The token is set on the shared client before
                                            // TrackerActivity starts, so its requests are
                                            // authorised as this user.
                                            DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                            startTrackingActivity();
                                        }

                                    } else {
                                        startLandingActivity();
                                    }
                                } else if (!userToken.isEmpty()) {
                                    if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        Intent toWelcomeActivity = new Intent(SplashActivity.this, DisclaimerActivity.class);
                                        startActivity(toWelcomeActivity);
                                        finish();
                                    } else {
                                        DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                        startTrackingActivity();
                                    }
                                } else if (!deviceToken.isEmpty()) {
                                    if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        startLandingActivity();
                                    } else {
                                        DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                                        startTrackingActivity();
                                    }
                                } else {
                                    startLandingActivity();
                                }
                            } else{ //clicked_branch_link is false, so no link click
                                // Example: stored enterprise record, non-empty user token and
                                // camera granted give TrackerActivity authorised with the user
                                // token; with an empty user token the result is LandingActivity
                                // even if a device token exists.
                                if (!enterpriseJSON.isEmpty()) {
                                    if (!userToken.isEmpty()) {
                                        if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            Intent toWelcomeActivity = new Intent(SplashActivity.this, LandingActivity.class);
                                            startActivity(toWelcomeActivity);
                                            finish();
                                        } else {
                                            DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                            startTrackingActivity();
                                        }

                                    }
                                    else {
                                        startLandingActivity();
                                    }
                                } else
                                if (!userToken.isEmpty()) {
                                    if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        Intent toWelcomeActivity = new Intent(SplashActivity.this, DisclaimerActivity.class);
                                        startActivity(toWelcomeActivity);
                                        finish();
                                    } else {
                                        DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                        startTrackingActivity();
                                    }
                                } else if (!deviceToken.isEmpty()) {
                                    if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        startLandingActivity();
                                    } else {
                                        DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                                        startTrackingActivity();
                                    }
                                } else {
                                    startLandingActivity();
                                }
                            }
                        } catch (JSONException e) {
                            // After a JSONException no screen is started, and the toast timer is
                            // already cancelled, so the splash stays as it is.
                            e.printStackTrace();
                        }
                } else {
                    // A failed Branch session still routes, using only stored state; no link
                    // parameters are read.
                    timer.purge();
                    timer.cancel();
                    task.cancel();
                    Log.d(TAG,"Branch Message " + error.getMessage());

                    String enterpriseJSON = Enterprise.getInstance(SplashActivity.this).read(Enterprise.TYPE.ENTERPRISE);

                    if (!enterpriseJSON.isEmpty()) {
                        // Unlike the success path, a stored enterprise record here sends a user
                        // without camera permission to DisclaimerActivity. When the user token is
                        // empty, the device token is tried.
                        if (!userToken.isEmpty()) {
                            if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                Intent toWelcomeActivity = new Intent(SplashActivity.this, DisclaimerActivity.class);
                                startActivity(toWelcomeActivity);
                                finish();
                            } else {
                                DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                startTrackingActivity();
                            }
                        } else if (!deviceToken.isEmpty()) {
                            if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                startLandingActivity();
                            } else {
                                DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                                startTrackingActivity();
                            }
                        } else {
                            startLandingActivity();
                        }
                    }
                    else   if (!userToken.isEmpty()) {
                            if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                Intent toWelcomeActivity = new Intent(SplashActivity.this, DisclaimerActivity.class);
                                startActivity(toWelcomeActivity);
                                finish();
                            } else {
                                DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                                startTrackingActivity();
                            }
                    }
                    else if (!deviceToken.isEmpty()) {
                        if (PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            startLandingActivity();
                        } else {
                            DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                            startTrackingActivity();
                        }

                    } else {

                            startLandingActivity();

                    }
                }
            }
        }, this.getIntent().getData(), this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without this, getIntent().getData() in onStart would still return the link that first
        // launched the activity.
        this.setIntent(intent);
    }

    private void copyAssetsFolder() {
        // Each name is relative to the asset root and is mirrored at the same relative path under
        // getFilesDir().
        copyFileOrDir("visage");
        copyFileOrDir("regions-android.lua");
    }

    /**
     * Both start helpers call finish() so the splash is removed from the back stack;
     * overridePendingTransition follows startActivity so it applies to that transition.
     */
    private void startLandingActivity(){
        Intent toMainFromSplash = new Intent(SplashActivity.this, LandingActivity.class);
        startActivity(toMainFromSplash);
        overridePendingTransition(R.anim.slide_from_right,R.anim.fade_out);
        finish();
    }

    private void startTrackingActivity(){
        Intent toTrackFromSplash = new Intent(SplashActivity.this, TrackerActivity.class);
        startActivity(toTrackFromSplash);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }



    /**
     * Copies one asset to the same relative path under getFilesDir(); the parent directory must
     * already exist, which copyFileOrDir ensures by creating each directory before recursing into
     * it. Any exception is printed and that file is skipped.
     */
    private void copyFile(String filename) {

        AssetManager assetManager = this.getAssets();

        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(filename);
            String newFileName = this.getFilesDir().getAbsolutePath() + File.separator + filename;
            out = new FileOutputStream(newFileName);

            // Copies in 1024-byte chunks and writes only the bytes actually read, so a final short
            // chunk (e.g. 300 bytes) is written without padding; read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * AssetManager.list returns an empty array for a plain file, so an empty listing is copied as
     * a file. Otherwise the path is a directory: it is created with mkdir, and each child is
     * handled recursively with a "/"-joined path. For example, "visage" creates the directory,
     * then handles "visage/" plus each listed name. Parents are always created before their
     * children, so the single-level mkdir is enough.
     */
    public void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[];
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = this.getFilesDir().getAbsolutePath() + File.separator + path;
                File dir = new File(fullPath);
                if (!dir.exists())
                    dir.mkdir();
                for (String asset : assets) {
                    copyFileOrDir(path + "/" + asset);
                }
            }
        } catch (IOException ex) {
            // An IO failure stops only this path; its siblings are still processed by the caller's
            // loop.
            Log.e(TAG, "copyFileOrDir exception: " + ex.getMessage());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }



    private void checkForCrashes() {
        // Registers this activity with the HockeyApp CrashManager, which looks for crash reports
        // from earlier runs.
        CrashManager.register(this);
    }
}
