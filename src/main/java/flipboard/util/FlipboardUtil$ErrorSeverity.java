package flipboard.util;

/**
 * How bad a reported error is; it becomes the level of the error report.
 */
public enum FlipboardUtil$ErrorSeverity {
    INFO, WARNING
}
