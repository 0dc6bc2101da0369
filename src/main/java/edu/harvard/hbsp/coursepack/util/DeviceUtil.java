/*
 * Small device helpers: hiding the soft keyboard, and telling tablets from phones by screen size.
 */
package edu.harvard.hbsp.coursepack.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtil {

    /**
     * Hides the keyboard if the focus is contained by the activity's window
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Compares the shorter screen side with 600dp converted to pixels, so rotation does not change
     * the result. For example, at density 2.0 the threshold is 1200px, and a 1080x1920 screen is
     * not a tablet.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int smallestWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int tabletMinWidthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, metrics);

        return smallestWidth >= tabletMinWidthPixels;
    }
}
