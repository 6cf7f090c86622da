package ai.dordevik.nura.models;

import android.content.Context;

import java.io.IOException;

import ai.dordevik.nura.utils.Helpers;

/**
 * DFX tokens: DEVICE is the licence token, USER the login token. Each is kept in its own file
 * ("DfxToken_" + type name) under the app's files directory; read gives "" when unset.
 */
public class DfxToken {
    public enum TYPE { DEVICE, USER }

    private static DfxToken instance;
    private volatile Context context;

    public static synchronized DfxToken getInstance(Context context) {
        if (instance == null) instance = new DfxToken();
        // Only the application context is kept, so an activity passed in is never held; each call
        // replaces the stored context.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String read(TYPE type) {
        try {
            return Helpers.readStringFromFile(context, "DfxToken_" + type.name());
        } catch (IOException e) {
            // An I/O error reads the same as an unset token.
            return "";
        }
    }

    public synchronized void write(TYPE type, String value) {
        try {
            // A null value is stored as "", so it reads back like an unset token.
            Helpers.writeStringToFile(context, "DfxToken_" + type.name(), value == null ? "" : value);
        } catch (IOException e) {
            // A failed write is only logged; callers get no signal.
            e.printStackTrace();
        }
    }

    public synchronized void delete(TYPE type) {
        Helpers.deleteFile(context, "DfxToken_" + type.name());
    }
}
