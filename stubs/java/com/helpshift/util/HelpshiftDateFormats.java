// Stand-in for the Helpshift SDK (com.helpshift.util.HelpshiftDateFormats): the formats of message
// times.
package com.helpshift.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * inputFormat reads the times messages carry (UTC, "yyyy-MM-dd HH:mm:ss"); displayFormat writes a
 * time for people to read, in the device's zone and language.
 */
public final class HelpshiftDateFormats {
    public static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy, h:mm a", Locale.getDefault());

    static {
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private HelpshiftDateFormats() {
    }
}
