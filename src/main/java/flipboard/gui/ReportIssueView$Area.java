package flipboard.gui;

/**
 * The choices of the issue report's spinner for the part of the product it concerns (AND is the Android app), in the order shown.
 */
public enum ReportIssueView$Area {
    AND, API, CONTENT, ADS
}
