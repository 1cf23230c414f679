// Stand-in for the Android support library (android.support.v7.widget.Toolbar.OnMenuItemClickListener,
// named by its binary name as the callers import it).
package android.support.v7.widget;

/**
 * Told when an item of a Toolbar's menu is clicked; it is also the framework Toolbar's listener,
 * so it can be set on any Toolbar.
 */
public interface Toolbar$OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
}
