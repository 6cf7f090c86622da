package ai.dordevik.nura;

import ai.dordevik.nura.models.History;
import ai.dordevik.nura.network.RestClient;

import java.lang.reflect.Field;
import java.util.UUID;

import stubs.Host;
import stubs.StubServers;

/**
 * A test's start: the stand-ins, and the tests' own calls that begin behind the licence check.
 */
public final class TestRun {
    private TestRun() { }

    /** The stand-in servers, with the app's in-memory history emptied. */
    public static StubServers servers() throws Exception {
        History.getInstance().clear();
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
        Field listener = RestClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RestClient.Listener) listener.get(RestClient.getInstance()))
                .onResult(705, "{\"DeviceID\":\"device\",\"Token\":\"" + deviceToken + "\"}");
    }
}
