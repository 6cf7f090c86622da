package ai.dordevik.nura.utils;

import android.content.Context;

import java.io.IOException;

/**
 * The server region. Kept like the other stores in the file "CountryFinder_SERVER" under the
 * app's files directory; nothing in the app writes it, so read gives "" unless the file exists.
 */
public class CountryFinder {
    public enum TYPE { SERVER }

    private static CountryFinder instance;
    private volatile Context context;

    public static synchronized CountryFinder getInstance(Context context) {
        if (instance == null) instance = new CountryFinder();
        // Only the application context is held by this singleton.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String read(TYPE type) {
        try {
            // A missing or unreadable file gives "".
            return Helpers.readStringFromFile(context, "CountryFinder_" + type.name());
        } catch (IOException e) {
            return "";
        }
    }
}
