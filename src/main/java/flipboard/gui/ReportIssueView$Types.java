package flipboard.gui;

/**
 * The choices of the issue report's spinner for the kind of issue, in the order shown.
 */
public enum ReportIssueView$Types {
    Bug, Improvement, Task, Crash
}
