// Stand-in for the licensed native PDF renderer's Global (library set-up and licence check).
package com.radaee.pdf;

import android.content.Context;
import android.util.Log;

public class Global {
    public static boolean debug_mode;

    /** This stand-in accepts no licence key, so every call is refused and nothing unlocks. */
    public static boolean Init(Context context, int licenseType, String company, String mail,
            String serial) {
        Log.w("Global", "Licence for " + company + " refused; PDF rendering unavailable");
        return false;
    }
}
