package flipboard.gui;

/**
 * The choices of the issue report's spinner for how often it reproduces, in the order shown.
 */
public enum ReportIssueView$Repro {
    Always, Sometimes, Once, DidNotTry
}
