package flipboard.model;

import android.support.v4.util.ArrayMap;

/**
 * The data a shared link carries: what it is for ({@code intent}, e.g. "gift_of_flipboard"), the
 * gift, and context values such as the sharer's name.
 */
public class FlipItExtras {
    public Data data;

    public static class Data {
        public String intent;
        public ArrayMap<String, String> context;
        /**
         * The field name is the JSON key, so it keeps its underscore form.
         */
        public GiftOfFlipboardObject gift_of_flipboard;
    }
}
