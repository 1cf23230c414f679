package flipboard.gui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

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
        this.listener = listener;
        FlipboardManager.instance.user.addObserver(listener);
    }

    @Override
    public void update(Object source, Object message, Object arg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshToolbar();
        } else {
            post(new SocialBarTablet$2(this));
        }
    }

    final void refreshToolbar() {
        if (toolbar != null) {
            toolbar.updateMenu();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (primaryItem != null) {
            primaryItem.removeObserver(this);
        }
        if (originalItem != null) {
            originalItem.removeObserver(this);
        }
        if (listener != null) {
            FlipboardManager.instance.user.removeObserver(listener);
            listener = null;
        }
    }
}
