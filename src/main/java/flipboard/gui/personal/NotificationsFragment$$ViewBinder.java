/*
 * Connects the four view fields of a NotificationsFragment to the views of an inflated layout, and
 * clears them again. bind finds each id with findRequiredView, passing the field name for its
 * error text, then casts the view to the field's type. unbind sets the same four fields back to
 * null.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class NotificationsFragment$$ViewBinder<T extends NotificationsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is required, so a layout that lacks one of these ids fails here instead of
        // leaving a field null.
        view = finder.findRequiredView(source, R.id.notifications_list, "field 'listView'");
        target.listView = finder.castView(view, R.id.notifications_list, "field 'listView'");
        view = finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'");
        target.emptyStateText = finder.castView(view, R.id.empty_state_text, "field 'emptyStateText'");
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.notification_banner_layout, "field 'notificationBannerLayout'");
        target.notificationBannerLayout = finder.castView(view, R.id.notification_banner_layout, "field 'notificationBannerLayout'");
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
        target.emptyStateText = null;
        target.swipeRefreshLayout = null;
        target.notificationBannerLayout = null;
    }
}
