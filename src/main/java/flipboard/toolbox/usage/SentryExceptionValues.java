package flipboard.toolbox.usage;

import java.util.ArrayList;
import java.util.List;

public class SentryExceptionValues {
    public final List<SentryExceptionValues$SentryException> values = new ArrayList<>(1);

    @Deprecated
    private SentryExceptionValues() {
    }

    /**
     * Holds exactly one exception entry built from the given throwable.
     */
    public SentryExceptionValues(Throwable t) {
        values.add(new SentryExceptionValues$SentryException(t));
    }
}
