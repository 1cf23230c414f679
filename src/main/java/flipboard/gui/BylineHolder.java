/*
 * Plain holder with one package-visible field for a byline's auto-sizing label.
 */
package flipboard.gui;

final class BylineHolder {
    AutoSizeTextView label;

    BylineHolder() {
    }
}
