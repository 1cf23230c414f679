/*
 * Callback told the position of a newly selected page.
 */
package flipboard.gui;

public interface PageChangeListener {
    void onPageSelected(int position);
}
