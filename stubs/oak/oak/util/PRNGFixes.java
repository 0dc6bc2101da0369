// Stand-in for the oak library's PRNGFixes, the SecureRandom fix for Jelly Bean (API 16-18).
package oak.util;

import android.os.Build;
import android.util.Log;

public final class PRNGFixes {
    private PRNGFixes() { }

    public static void apply() {
        // Newer platforms seed their PRNG correctly and need nothing.
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) {
            return;
        }
        // This stand-in does not carry the fix itself; say so rather than pretend.
        Log.w("PRNGFixes", "SecureRandom fix for API " + Build.VERSION.SDK_INT + " not included");
    }
}
