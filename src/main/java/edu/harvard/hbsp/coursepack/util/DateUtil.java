/*
 * Parses ISO 8601 timestamps to epoch milliseconds, and formats milliseconds as month-day-year
 * text in GMT, using shared formatter instances.
 */
package edu.harvard.hbsp.coursepack.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static final SimpleDateFormat DF_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    public static final SimpleDateFormat DF_MDY = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    public static final SimpleDateFormat DF_MDY_SHORT = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    // Returns 0 for a missing or unparseable date
    public static long parseDate(String rawDate) {
        final long date;
        if (rawDate != null) {
            // The Z pattern letter expects a numeric offset, so a trailing 'Z' for UTC is
            // rewritten as '-0000' before parsing. The input must also include milliseconds to
            // match the pattern.
            if (rawDate.endsWith("Z")) {
                rawDate = rawDate.substring(0, rawDate.length() - 1) + "-0000";
            }
            try {
                date = DF_ISO_8601.parse(rawDate).getTime();
            } catch (ParseException e) {
                return 0L;
            }
        } else {
            return 0L;
        }

        return date;
    }

    public static String getDisplayString(long time) throws ParseException {
            // The zone is set on the shared formatter on every call, so the day shown is the GMT
            // day, which can differ from the local day.
            DF_MDY.setTimeZone(TimeZone.getTimeZone("GMT"));
            return DF_MDY.format(new Date(time));
    }

    public static String getDisplayStringShort(long time) throws ParseException {
        DF_MDY_SHORT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return DF_MDY_SHORT.format(new Date(time));
    }
}
