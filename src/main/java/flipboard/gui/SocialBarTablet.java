package flipboard.gui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.util.AccountFlowLauncher;

/**
 * The bar under a detail page on tablets: the item's toolbar (likes, comments, share...). The
 * detail reader fills its fields and adds it as an observer of the item, of the original item and,
 * through addListener, of the user; each change brings the toolbar up to date. It stops observing
 * when it leaves the window.
 */
public class SocialBarTablet extends LinearLayout implements Observer {
    public FeedItem item;
    public FeedItem primaryItem;
    public FeedItem originalItem;
    public Section section;
    public ConfigService service;
    public FLToolbar toolbar;
    private Observer listener;

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the listener follow the user's changes (accounts, magazines) while the bar is shown.
     */
    @SuppressWarnings("unchecked")
    public void addListener(Observer listener) {
        // Only the last listener is kept, and only that one is removed on detach.
        this.listener = listener;
        FlipboardManager.instance.user.addObserver(listener);
    }

    @Override
    public void update(Object source, Object message, Object arg) {
        // Observers may be told on any thread. The toolbar is touched only on the main thread;
        // otherwise the refresh is posted to this view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshToolbar();
        } else {
            post(new ToolbarRefresher(this));
        }
    }

    final void refreshToolbar() {
        // A change may come before the toolbar is set; then there is nothing to refresh.
        if (toolbar != null) {
            toolbar.updateMenu();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Either item may be null if the bar was never filled.
        if (primaryItem != null) {
            primaryItem.removeObserver(this);
        }
        if (originalItem != null) {
            originalItem.removeObserver(this);
        }
        if (listener != null) {
            FlipboardManager.instance.user.removeObserver(listener);
            // Cleared so a later detach does not remove it again.
            listener = null;
        }
    }

    /**
     * The "back to" button of a detail page opened from another app: opens the section the reader
     * came from.
     */
    public static final class OpenOriginListener implements View.OnClickListener {
        final SocialBarTablet socialBar;
        final Section originSection;
        final String source;

        public OpenOriginListener(SocialBarTablet socialBar, Section originSection, String source) {
            this.socialBar = socialBar;
            this.originSection = originSection;
            this.source = source;
        }

        @Override
        public final void onClick(View view) {
            // The bar's context must be a FlipboardActivity, or this cast fails.
            AccountFlowLauncher.openSection((FlipboardActivity) socialBar.getContext(), originSection, source);
        }
    }

    /**
     * Brings the social bar's toolbar up to date on the main thread.
     */
    static final class ToolbarRefresher implements Runnable {
        final SocialBarTablet socialBar;

        ToolbarRefresher(SocialBarTablet socialBar) {
            this.socialBar = socialBar;
        }

        @Override
        public final void run() {
            socialBar.refreshToolbar();
        }
    }
}
