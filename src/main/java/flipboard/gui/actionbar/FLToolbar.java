package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's toolbar. Its menu taps go to every listener added with
 * {@link #addOnMenuItemClickListener} until one handles them. Given an item with
 * {@link #setItem}, {@link #updateMenu()} fills the menu with the item's actions (share, flip into
 * a magazine, save the image).
 */
public class FLToolbar extends Toolbar implements android.widget.Toolbar.OnMenuItemClickListener {
    private final List<MenuItem.OnMenuItemClickListener> menuListeners = new ArrayList<>();
    private final Paint dividerPaint = new Paint();
    private boolean dividerEnabled;
    /** The listener set from outside, such as by the activity using this as its action bar. */
    private android.widget.Toolbar.OnMenuItemClickListener outerListener;

    private FeedItem item;
    private boolean showShare;
    private boolean showFlip;

    public FLToolbar(Context context) {
        super(context);
        init();
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This goes through the override below, which passes only this toolbar to the base class;
        // any other listener becomes outerListener.
        setOnMenuItemClickListener(this);
        dividerPaint.setColor(Color.LTGRAY);
        // Always at least one pixel. At density 3.0 the line is 3px; at 0.75 it is clamped to 1px.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // A view group skips onDraw by default, and then the divider would never be drawn.
        setWillNotDraw(false);
    }

    /**
     * @param inverted    light text on a dark background instead of dark on light
     * @param showDivider a line along the bottom edge
     */
    public void configure(boolean inverted, boolean showDivider) {
        setTitleTextColor(inverted ? Color.WHITE : Color.BLACK);
        setBackgroundColor(inverted ? Color.BLACK : Color.TRANSPARENT);
        setDividerEnabled(showDivider);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerEnabled) {
            // This centres the stroke half its width above the bottom edge, so the whole line
            // stays inside the view. For example, height 56 and stroke 3 give y 54.5, covering 53
            // to 56.
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }

    public void addOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuListeners.add(listener);
    }

    public void addOnMenuItemClickListener(final android.widget.Toolbar.OnMenuItemClickListener listener) {
        // Wrapping puts both listener kinds in one list, so they are asked in the order they were
        // added.
        menuListeners.add(new MenuItemClickAdapter(listener));
    }

    /**
     * The listener is asked after those added with addOnMenuItemClickListener.
     */
    @Override
    public void setOnMenuItemClickListener(android.widget.Toolbar.OnMenuItemClickListener listener) {
        // The base class only ever holds this toolbar, so every tap first passes through
        // onMenuItemClick below.
        if (listener == this) {
            super.setOnMenuItemClickListener(listener);
        } else {
            outerListener = listener;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Iterating a copy lets a listener add or remove listeners during a tap without breaking
        // the loop.
        for (MenuItem.OnMenuItemClickListener listener : new ArrayList<>(menuListeners)) {
            // The first listener to return true stops the rest, and the outer listener too.
            if (listener.onMenuItemClick(menuItem)) {
                return true;
            }
        }
        // This is false when no listener is set or none handled the tap.
        return outerListener != null && outerListener.onMenuItemClick(menuItem);
    }

    /**
     * The item the menu acts on.
     *
     * @param showShare  offer sharing when the item can be shared
     * @param showFlip   offer flipping into a magazine when the item allows it
     * @param parentItem the item that holds it (an album), or the item itself
     * @param navFrom    where the screen was opened from
     */
    public void setItem(Section section, FeedItem item, boolean showShare, boolean showFlip, FeedItem parentItem, String navFrom) {
        // These are only stored; the menu shows them on the next updateMenu() call.
        this.item = item;
        this.showShare = showShare;
        this.showFlip = showFlip;
    }

    /**
     * Fills the menu with the actions of the item set, dropping what was there.
     */
    public void updateMenu() {
        Menu menu = getMenu();
        // Clearing keeps repeated calls from stacking entries. It also removes a back-to-section
        // button, so add that button after this call.
        menu.clear();
        if (item == null) {
            // With no item the menu stays empty.
            return;
        }
        inflateMenu(R.menu.options_sheet);
        // Everything in options_sheet starts hidden, so only the three actions below can ever
        // show.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        MenuItem share = menu.findItem(R.id.option_share);
        // Each lookup is null-checked, so an entry missing from the resource is skipped.
        if (share != null) {
            share.setVisible(showShare && item.canShareUrl());
        }
        MenuItem flip = menu.findItem(R.id.option_add_to_magazine);
        if (flip != null) {
            flip.setVisible(showFlip && item.canShareLink);
        }
        MenuItem saveImage = menu.findItem(R.id.option_save_image_to_disk);
        if (saveImage != null) {
            saveImage.setVisible(item.canSaveImage());
        }
    }

    /**
     * Adds a button, with the title or else the section's title, that goes back to the section
     * the item was opened from.
     */
    public void showBackToSectionButton(Section originSection, String navFrom, String title) {
        // originSection must not be null even when a title is given, because a tap builds its
        // intent.
        String text = title != null ? title : originSection.getTitle();
        // A generated id cannot clash with the resource ids of options_sheet.
        MenuItem back = getMenu().add(Menu.NONE, View.generateViewId(), 0, text);
        back.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // This item's own listener returns true, so the tap does not reach the toolbar's
        // listeners.
        back.setOnMenuItemClickListener(new BackToSectionListener(this, originSection, navFrom));
    }

    /**
     * Hands a toolbar menu tap on to a toolbar-style listener.
     */
    static final class MenuItemClickAdapter implements MenuItem.OnMenuItemClickListener {
        final android.widget.Toolbar.OnMenuItemClickListener listener;

        MenuItemClickAdapter(android.widget.Toolbar.OnMenuItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            return listener.onMenuItemClick(menuItem);
        }
    }

    /**
     * Opens the section an item was opened from and closes the item.
     */
    static final class BackToSectionListener implements MenuItem.OnMenuItemClickListener {
        final FLToolbar toolbar;
        final Section section;
        final String navFrom;

        BackToSectionListener(FLToolbar toolbar, Section section, String navFrom) {
            this.toolbar = toolbar;
            this.section = section;
            this.navFrom = navFrom;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            Context context = toolbar.getContext();
            context.startActivity(section.buildIntent(context, navFrom));
            // Only an activity can be finished; from any other context the section opens and the
            // current screen stays.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return true;
        }
    }
}
