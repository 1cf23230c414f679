/*
 * Plain holder with one package-visible field for an action's auto-sizing label.
 */
package flipboard.gui;

final class ActionHolder {
    AutoSizeTextView label;

    ActionHolder() {
    }
}
