package ai.dordevik.nura;

import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;

import android.content.Context;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServers;

/**
 * A test's start: the stand-ins, and the tests' own calls that begin behind the licence check.
 */
public final class TestRun {
    private TestRun() { }

    /**
     * The stand-in servers, with the app's in-memory history emptied and FileProvider's cached
     * roots dropped, as in a new process (each test has its own files directories).
     */
    public static StubServers servers() throws Exception {
        // Singletons outlive a test within one JVM. History is emptied, and FileProvider's static
        // root cache is cleared, because cached roots would point at the previous test's files
        // directories.
        History.getInstance().clear();
        // Private field reached by reflection; if the support library renames it, this throws
        // NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return Host.servers();
    }

    /** A device token that the test's own call adds to the stand-in. */
    public static String deviceToken(StubServers servers) {
        String token = "device-" + UUID.randomUUID();
        servers.addDeviceToken(token);
        return token;
    }

    /** Hands the app's own result listener the reply of a granted licence registration. */
    public static void grantLicence(String deviceToken) throws Exception {
        // Feeds the reply straight to the listener the app registered, with no network round trip.
        Field listener = RestClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RestClient.Listener) listener.get(RestClient.getInstance()))
                .onResult(705, "{\"DeviceID\":\"device\",\"Token\":\"" + deviceToken + "\"}");
    }

    /**
     * Logs a new account in through the app's RestClient (201, then its "user" profile, 400) and
     * stores the user token and profile id as a log-in does; returns the user id.
     */
    public static String logIn(StubServers servers, String email) throws Exception {
        String userId = servers.addUser(email, "", "secret1");
        // Single-slot holder filled by the callbacks and polled until non-null. onError stores
        // "{}" so the wait still ends; getString then throws JSONException and fails the test.
        String[] reply = new String[1];
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int action, String result) {
                reply[0] = result;
            }

            @Override
            public void onError(String message, int action) {
                reply[0] = "{}";
            }
        });
        RestClient.getInstance().login(email, "", "secret1", deviceToken(servers));
        Host.idleUntil(() -> reply[0] != null, 10000);
        String token = new JSONObject(reply[0]).getString("Token");
        // Cleared so the next wait is for the profile reply, not the log-in reply.
        reply[0] = null;
        RestClient.getInstance().createUserProfile(email, token);
        Host.idleUntil(() -> reply[0] != null, 10000);
        Context app = RuntimeEnvironment.getApplication();
        DfxToken.getInstance(app).write(DfxToken.TYPE.USER, token);
        ProfileId.getInstance(app).write(ProfileId.TYPE.USER, new JSONObject(reply[0]).getString("ID"));
        // Detached so later callbacks cannot write into this test's holder.
        RestClient.getInstance().setListener(null);
        return userId;
    }
}
