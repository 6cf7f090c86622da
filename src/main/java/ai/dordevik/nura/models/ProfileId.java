package ai.dordevik.nura.models;

import android.content.Context;

import java.io.IOException;

import ai.dordevik.nura.utils.Helpers;

/**
 * Ids of the server profiles "user" (USER) and "guest" (GUEST). Each is kept in its own file
 * ("ProfileId_" + type name) under the app's files directory; read gives "" when unset.
 */
public class ProfileId {
    public enum TYPE { USER, GUEST }

    private static ProfileId instance;
    private volatile Context context;

    public static synchronized ProfileId getInstance(Context context) {
        if (instance == null) instance = new ProfileId();
        // Storing the application context keeps any activity passed in from being held by the
        // singleton.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String read(TYPE type) {
        try {
            return Helpers.readStringFromFile(context, "ProfileId_" + type.name());
        } catch (IOException e) {
            // An I/O error gives "", the same as an unset id.
            return "";
        }
    }

    public synchronized void write(TYPE type, String value) {
        try {
            // A null id is written as "", indistinguishable from unset when read.
            Helpers.writeStringToFile(context, "ProfileId_" + type.name(), value == null ? "" : value);
        } catch (IOException e) {
            // Write failures are logged only; the caller continues unaware.
            e.printStackTrace();
        }
    }

    public synchronized void delete(TYPE type) {
        Helpers.deleteFile(context, "ProfileId_" + type.name());
    }
}
