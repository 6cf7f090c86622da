package ai.dordevik.nura.utils;

import android.content.Context;

import java.io.IOException;

/**
 * User demographics handed to the measurement: GENDER (male/female/other), AGE (years), HEIGHT
 * (cm) and WEIGHT (kg), without units. Each is kept in its own file
 * ("Demographics_" + type name) under the app's files directory; read gives "" when unset.
 */
public class Demographics {
    public enum TYPE { GENDER, AGE, HEIGHT, WEIGHT }

    private static Demographics instance;
    private volatile Context context;

    public static synchronized Demographics getInstance(Context context) {
        if (instance == null) instance = new Demographics();
        // Holding the application context keeps activities out of the singleton.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String read(TYPE type) {
        try {
            return Helpers.readStringFromFile(context, "Demographics_" + type.name());
        } catch (IOException e) {
            // An I/O error reads as "", like a value never set.
            return "";
        }
    }

    public synchronized void write(TYPE type, String value) {
        try {
            // Stored as given: no check of unit, range or gender value here; null becomes "".
            Helpers.writeStringToFile(context, "Demographics_" + type.name(), value == null ? "" : value);
        } catch (IOException e) {
            // Failures are only logged; the old value may remain.
            e.printStackTrace();
        }
    }

    public synchronized void delete(TYPE type) {
        Helpers.deleteFile(context, "Demographics_" + type.name());
    }
}
