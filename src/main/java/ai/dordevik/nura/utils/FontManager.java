package ai.dordevik.nura.utils;

import android.content.Context;

/**
 * Font setup hook. The screens take their typefaces from Typer, so there is nothing to set up here.
 */
public class FontManager {
    /**
     * Construction does nothing and keeps no reference to the context.
     */
    public FontManager(Context context) {
    }
}
