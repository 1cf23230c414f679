package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * A time relative to now in the current locale's words, such as "5 minutes ago", counted in whole
 * minutes.
 */
public final class RelativeTimeFormat {
    private RelativeTimeFormat() {
    }

    /**
     * @param abbreviated whether units are shortened ("5 min. ago")
     */
    public static CharSequence format(Context context, long timeMillis, boolean abbreviated) {
        // Minutes are the smallest unit, so seconds are never shown. A time after now reads as "in
        // …".
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0);
    }
}
