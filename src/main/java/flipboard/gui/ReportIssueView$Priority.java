package flipboard.gui;

/**
 * The choices of the issue report's spinner for how urgent it is, in the order shown.
 */
public enum ReportIssueView$Priority {
    Blocker, Critical, High, Normal, Low
}
