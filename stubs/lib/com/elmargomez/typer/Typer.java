// Stand-in for the Typer library (com.elmargomez.typer.Typer), own code, only what the app calls.
package com.elmargomez.typer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts by file name from the root of the app's assets; each font is loaded once.
 */
public class Typer {

    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    private final AssetManager assets;

    private Typer(Context context) {
        assets = context.getAssets();
    }

    public static Typer set(Context context) {
        return new Typer(context);
    }

    public Typeface getFont(String name) {
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assets, name);
                CACHE.put(name, typeface);
            }
            return typeface;
        }
    }
}
