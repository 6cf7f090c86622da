package ai.dordevik.nura.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import ai.dordevik.nura.utils.Helpers;

/**
 * Enterprise link data. ENTERPRISE (the Branch link params as JSON) lives in SharedPreferences
 * "MyPreferences" under "branchData", where Account_dialog reads it; NEWENTERPRISE is kept in the
 * file "Enterprise_NEWENTERPRISE" under the app's files directory. read gives "" when unset.
 */
public class Enterprise {
    public enum TYPE { ENTERPRISE, NEWENTERPRISE }

    private static Enterprise instance;
    private volatile Context context;

    public static synchronized Enterprise getInstance(Context context) {
        if (instance == null) instance = new Enterprise();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized String read(TYPE type) {
        // ENTERPRISE never touches a file; its "" default matches the unset value of the
        // file-backed type.
        if (type == TYPE.ENTERPRISE) return prefs().getString("branchData", "");
        try {
            return Helpers.readStringFromFile(context, "Enterprise_" + type.name());
        } catch (IOException e) {
            return "";
        }
    }

    public synchronized void write(TYPE type, String value) {
        if (type == TYPE.ENTERPRISE) {
            // commit writes synchronously, so the value is saved before write returns. A null
            // value removes the key, which then reads back as "".
            prefs().edit().putString("branchData", value).commit();
            return;
        }
        try {
            Helpers.writeStringToFile(context, "Enterprise_" + type.name(), value == null ? "" : value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(TYPE type) {
        // Same key and file as read and write, so the two types are deleted independently.
        if (type == TYPE.ENTERPRISE) prefs().edit().remove("branchData").commit();
        else Helpers.deleteFile(context, "Enterprise_" + type.name());
    }

    private SharedPreferences prefs() {
        // The preference file name and key are shared with Account_dialog; renaming either breaks
        // that reader.
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }
}
