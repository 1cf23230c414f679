package flipboard.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.app.FlipboardApplication;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Collections;
import java.util.List;

/**
 * The base of the screens that show a section's items. It finds the {@link #section} named by the
 * "sid" extra and the {@link #feedItem} named by "extra_current_item", keeps phones in portrait,
 * and, while {@link #itemTapsEnabled} is false, turns taps into cancels so items don't open while
 * flips still work.
 */
public class FeedActivity extends FlipboardActivity {
    public Section section;
    public FeedItem feedItem;
    /** The id of the item asked for, even when it is not in the section yet. */
    public String itemId;
    /** True when the screen shows one item rather than a feed. */
    public boolean detailMode;
    public boolean launchedFromApp;
    public boolean gesturesEnabled = true;
    public boolean showsSection;
    /** Set once the screen has asked to finish. */
    public boolean pendingFinish;
    public boolean itemTapsEnabled = true;
    /**
     * Read when the screen is constructed, so FlipboardManager.instance must already exist.
     */
    public SharedPreferences prefs = FlipboardManager.instance.prefs;

    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String sectionId = extras.getString("sid");
            // With no "sid", section and feedItem stay null even when an item id is given.
            if (sectionId != null) {
                section = flipboardManager.user.getSection(sectionId);
            }
            // itemId is kept even when the item is not found in the section.
            itemId = extras.getString("extra_current_item");
            if (section != null && itemId != null) {
                feedItem = section.getItemByIdString(itemId);
            }
        }
        // Applied on every creation, including after a recreation.
        updateOrientation();
    }

    /**
     * Phones read in portrait; tablets follow the device.
     */
    protected void updateOrientation() {
        setRequestedOrientation(FlipboardApplication.instance.isTablet
                ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Called after the configuration changed while the screen stayed.
     */
    protected void onConfigurationUpdated() {
        updateOrientation();
    }

    /**
     * Called when the network is there; sections left empty while offline load again.
     */
    protected void onNetworkConnected() {
        refreshEmptySection();
    }

    /**
     * Loads the stored items of a section that shows none.
     */
    protected void refreshEmptySection() {
        // A section that already has items is not reloaded.
        if (section != null && !section.hasItems()) {
            section.ensureItemsLoaded();
        }
    }

    /**
     * Shows the section again from its start.
     */
    protected void restartSection() {
        recreate();
    }

    /**
     * Shows the section with this id in this screen.
     */
    public void selectSection(String sectionId) {
        Section selected = flipboardManager.user.getSection(sectionId);
        // An unknown id keeps the current section but still restarts.
        if (selected != null) {
            section = selected;
        }
        restartSection();
    }

    /**
     * The item the screen now acts on.
     */
    public void onItemSelected(FeedItem item) {
        feedItem = item;
        // A null item clears itemId as well.
        itemId = item != null ? item.id : null;
    }

    /**
     * The items on the page in front.
     */
    public List<FeedItem> getCurrentItems() {
        return feedItem != null ? Collections.singletonList(feedItem) : Collections.<FeedItem>emptyList();
    }

    /**
     * The address of what the screen shows, the item's source when there is one.
     */
    protected String getArticleUrl() {
        return feedItem != null ? feedItem.sourceURL : null;
    }

    /**
     * Shows the debug options of the screen; false when it has none.
     */
    public boolean showDebugOptions() {
        return false;
    }

    /**
     * Closes this screen and shows the home section instead of the screen below.
     */
    public void finishToHome() {
        // Set before finish so code that runs during teardown can tell this screen is leaving on
        // purpose.
        pendingFinish = true;
        startActivity(LaunchActivity.createIntent(this));
        finish();
    }

    /**
     * Puts the item's actions (share, flip into a magazine, save the image, tuning) into the
     * toolbar's menu; their taps run for this screen.
     */
    public static void setupItemToolbar(FLToolbar toolbar, FeedItem item, Section section, FeedActivity activity) {
        toolbar.addOnMenuItemClickListener(new ItemActionSheet.MenuClickListener(activity, section, item, "detail", null, null));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches pass through untouched whenever item taps are allowed.
        if (!itemTapsEnabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position is what the up is measured against.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    // An up within slop of the down on both axes counts as a tap. For example,
                    // with a slop of 16 px, moving 10 px each way is a tap, while 20 px along x
                    // passes through as a swipe.
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                        // A tap: cancel it so the item below doesn't open.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        boolean handled = super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return handled;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
