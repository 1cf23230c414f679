package flipboard.toolbox.usage;

public class SentryExceptionValues$SentryStackTraceFrame {
    public String function, module;
    public int lineno;
    /**
     * Defaults to true until the constructor of the exception checks the frame's class name.
     */
    public boolean in_app = true;
}
