/*
 * Stand-in for the device that hosts the app, under Robolectric: Android's own URL handler, the
 * stand-in servers on loopback with the settings that point the app at them, Branch pointed at its
 * stand-in and started afresh as in a new process, and a connected network. It also idles the main looper and follows the activities that
 * the app starts, as the device would. It grants and seeds nothing.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.branch.referral.Branch;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static StubServers servers;

    private Host() { }

    /** Starts the stand-in servers once per run and points the app at them. */
    public static synchronized StubServers servers() throws Exception {
        if (servers == null) {
            // Only http goes to Android's handler; https keeps the JVM's own, whereas Android
            // serves both through its handler.
            URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new com.android.okhttp.HttpHandler() : null);
            servers = StubServers.start();
            System.setProperty("nura.server", servers.restUrl());
            System.setProperty("nura.dfx.server", servers.wsUrl());
            HttpsURLConnection.setDefaultSSLSocketFactory(servers.branchSslSocketFactory());
        }
        Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
        Branch.setAPIUrl(servers.branchUrl());
        Branch.setCDNBaseUrl(servers.branchUrl());
        Branch.getAutoInstance(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return servers;
    }

    /** Runs the main looper until the condition holds; false when it still fails after the timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The intent of the next activity the app starts within the timeout, or null. */
    public static Intent nextStarted(long timeoutMillis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** The next activity the app starts within the timeout, created and resumed, or null. */
    public static Activity follow(long timeoutMillis) {
        Intent next = nextStarted(timeoutMillis);
        if (next == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the screen shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
