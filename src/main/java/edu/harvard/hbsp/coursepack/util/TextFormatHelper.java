/*
 * Builds one styled line of text for a LineItem, made of an optional length segment, then the
 * added date and the expiry date, separated by "| ". Each label and its colon get the medium font
 * and the blue colour through two spans over the same range. The value after each label is left
 * unstyled and follows a non-breaking space. The constructor resolves the colour and strings once.
 * getDatesTextWithDropdown extends the result of getDatesText with a show/hide label and an arrow
 * image that depend on whether the details are expanded.
 */
package edu.harvard.hbsp.coursepack.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;

import oak.util.FontTypefaceSpan;

public class TextFormatHelper {
    /**
     * A non-breaking space keeps a label glued to its value and the value parts glued together, so
     * line wrapping cannot split them.
     */
    private static final char NBSP = 0xA0;

    /**
     * Kept because each FontTypefaceSpan and the ImageSpan need a Context when they are created.
     */
    private final Context mContext;

    private final int mHeaderBlue;

    private final String mFontName;
    private final String mLengthLabel;
    private final String mAddedLabel;
    private final String mExpiresLabel;
    private final String mShowDetailsLabel;
    private final String mHideDetailsLabel;

    public TextFormatHelper(Context context) {
        mContext = context;
        Resources res = context.getResources();
        mHeaderBlue = res.getColor(R.color.hbp_blue);
        mFontName = res.getString(R.string.font_medium);
        mLengthLabel = res.getString(R.string.length);
        mAddedLabel = res.getString(R.string.added_on);
        mExpiresLabel = res.getString(R.string.expires_on);
        mShowDetailsLabel = res.getString(R.string.show_details);
        mHideDetailsLabel = res.getString(R.string.hide_details);
    }

    public SpannableStringBuilder getDatesText(LineItem item) {
        SpannableStringBuilder datesBuilder = new SpannableStringBuilder();
        // spanStart marks where the next label begins. It starts at 0 and moves to the end after
        // each "| " separator, so the styling covers only a label and its colon, never the values.
        int spanStart = datesBuilder.length();
        // The first check also covers null, because TextUtils.isEmpty treats null as empty, so
        // trim() is never called on null. A value of only spaces, such as "  ", skips the length
        // segment entirely.
        if (!TextUtils.isEmpty(item.lengthValue) && !TextUtils.isEmpty(item.lengthValue.trim())) {
            datesBuilder.append(mLengthLabel);
            datesBuilder.append(':');
            // Flags of 0 are passed, and the range runs from spanStart to the current end, which
            // is exactly the label plus ':'. For example, if the label is 6 characters, the span
            // covers indices 0 to 7.
            datesBuilder.setSpan(
                    new FontTypefaceSpan(mContext, mFontName),
                    spanStart,
                    datesBuilder.length(),
                    0);
            datesBuilder.setSpan(
                    new ForegroundColorSpan(mHeaderBlue),
                    spanStart,
                    datesBuilder.length(),
                    0);
            // The segment reads as label, colon, NBSP, value, NBSP, type, NBSP, then "| ".
            datesBuilder.append(NBSP);
            datesBuilder.append(item.lengthValue);
            datesBuilder.append(NBSP);
            datesBuilder.append(item.lengthType);
            datesBuilder.append(NBSP);
            datesBuilder.append("| ");
            spanStart = datesBuilder.length();
        }

        // The added and expires segments are appended whether or not the length segment was
        // written. When it was skipped, spanStart is still 0.
        datesBuilder.append(mAddedLabel);
        datesBuilder.append(':');
        datesBuilder.setSpan(
                new FontTypefaceSpan(mContext, mFontName),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.setSpan(
                new ForegroundColorSpan(mHeaderBlue),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.append(NBSP);
        datesBuilder.append(item.getAddedDateDisplay());
        datesBuilder.append(NBSP);
        datesBuilder.append("| ");
        spanStart = datesBuilder.length();
        datesBuilder.append(mExpiresLabel);
        datesBuilder.append(':');
        datesBuilder.setSpan(
                new FontTypefaceSpan(mContext, mFontName),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.setSpan(
                new ForegroundColorSpan(mHeaderBlue),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.append(NBSP);
        // No trailing separator is added here; getDatesTextWithDropdown appends its own NBSP and
        // "| " before the toggle label.
        datesBuilder.append(item.getExpireDateDisplay());

        return datesBuilder;
    }

    /**
     * The builder returned by getDatesText is mutated and returned, so the dropdown text always
     * begins with the full dates text.
     */
    public SpannableStringBuilder getDatesTextWithDropdown(LineItem item, boolean expanded) {
        SpannableStringBuilder datesBuilder = getDatesText(item);
        datesBuilder.append(NBSP);
        datesBuilder.append("| ");
        int spanStart = datesBuilder.length();
        // The expanded state selects the hide label; the collapsed state selects the show label.
        datesBuilder.append(expanded ? mHideDetailsLabel : mShowDetailsLabel);
        datesBuilder.setSpan(
                new FontTypefaceSpan(mContext, mFontName),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.setSpan(
                new ForegroundColorSpan(mHeaderBlue),
                spanStart,
                datesBuilder.length(),
                0);
        datesBuilder.append(NBSP);
        // 'i' is a placeholder character. The ImageSpan below covers only that last character,
        // from length-1 to length, so the arrow drawable is drawn in its place.
        datesBuilder.append('i');
        // The up arrow is used when expanded and the down arrow when collapsed. The arrow is
        // aligned to the text baseline.
        ImageSpan arrow = new ImageSpan(
                mContext,
                expanded ? R.drawable.ic_dropdown_up : R.drawable.ic_dropdown,
                DynamicDrawableSpan.ALIGN_BASELINE);
        datesBuilder.setSpan(arrow, datesBuilder.length() - 1, datesBuilder.length(), 0);

        return datesBuilder;
    }
}
