package flipboard.toolbox.usage;

public class SentryExceptionValues$SentryException {
    public String type;
    public String value;
    public String module;

    public final SentryExceptionValues$SentryStackTrace stacktrace
            =
            new SentryExceptionValues$SentryStackTrace();

    @Deprecated
    private SentryExceptionValues$SentryException() {
    }

    public SentryExceptionValues$SentryException(Throwable t) {
        // getPackage() can return null for some classes, which would throw here.
        type = t.getClass().getSimpleName();
        value = t.getMessage();
        module = t.getClass().getPackage().getName();

        for (StackTraceElement elm : t.getStackTrace()) {
            SentryExceptionValues$SentryStackTraceFrame frame
                    =
                    new SentryExceptionValues$SentryStackTraceFrame();
            frame.function = elm.getMethodName();
            frame.lineno = elm.getLineNumber();
            frame.module = elm.getClassName();
            // Frames from platform and runtime packages are marked as not belonging to the app.
            frame.in_app
                    =
                    !frame.module.startsWith("android.")
                            && !frame.module.startsWith("java.")
                            && !frame.module.startsWith("dalvik.")
                            && !frame.module.startsWith("com.android.");
            stacktrace.frames.add(frame);
        }
    }
}
