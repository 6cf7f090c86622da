package ai.dordevik.nura.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A URLSpan that opens its URL like any other but is drawn without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets colour and underline first; turning underline off afterwards overrides it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
