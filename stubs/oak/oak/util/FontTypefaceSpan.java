// Stand-in for the oak library's FontTypefaceSpan: draws its text with a font from the app's assets.
package oak.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

public class FontTypefaceSpan extends MetricAffectingSpan {
    /** Loaded typefaces by asset name, so each font file is read once. */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private final Typeface mTypeface;

    public FontTypefaceSpan(Context context, String fontName) {
        Typeface typeface = sTypefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            sTypefaces.put(fontName, typeface);
        }
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
