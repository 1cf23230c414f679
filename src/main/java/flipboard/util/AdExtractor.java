package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

// Returns the first ad of a list.
public final class AdExtractor implements rx.functions.Func1 {
    /**
     * Throws on an empty list; any later elements are ignored.
     */
    @Override
    public final Object call(final Object list) {
        return (Ad) ((List) list).get(0);
    }
}
