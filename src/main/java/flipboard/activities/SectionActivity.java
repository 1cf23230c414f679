/*
 * Hosts a section's reading screen by placing a SectionFragment in a fragment container and
 * forwarding most taps, menu, key and result callbacks to it. A fresh start builds the fragment
 * from intent extras, a restart finds it again by the tag "section", and showSection swaps in a
 * new one. One Bundle kept on FlipboardManager carries the fragment's state from one instance to
 * the next: onDestroy writes or clears it, and onCreate reuses it only for the same section, while
 * it is unexpired and the section has not been fetched again. On first launch a bottom bar
 * switches between a hint and a create-account button as flip events arrive. A static weak set of
 * the live instances lets one screen finish all the others.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipPage2;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.ColorDrawables;
import flipboard.gui.section.Grouper;
import flipboard.gui.section.SectionFlipAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.Commentary;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.toolbox.usage.UsageEvent.MethodEventData;
import flipboard.util.Callback2;
import flipboard.util.SocialActions;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SectionActivity extends FeedActivity {
    /**
     * The fragment now shown: created or found by tag in onCreate, and replaced by showSection.
     */
    public SectionFragment sectionFragment;
    /**
     * Keys of the single saved-state Bundle: onDestroy writes it and a later onCreate for the same
     * section id reads it.
     */
    private String sectionIdKey = "state_section_id";
    private String fragmentStateKey = "state_fragment_state";
    private String timeSavedKey = "state_time_saved";
    private String lastChangedKey = "state_section_last_changed";

    /**
     * These three stay null unless onCreate took the first-launch branch, because only that branch
     * calls ButterKnife.bind.
     */
    @Bind(R.id.section_bottom_bar_swipe_hint)TextView swipeHintView;
    @Bind(R.id.section_bottom_bar_save_account) View bottomBarCreateAccountView;
    @Bind(R.id.section_bottom_bar_viewflipper) ViewSwitcher bottomBarViewFlipper;

    /**
     * Set by CreateAccountClickListener and cleared in onResume, so the gift-preview exit event in
     * onPause reports a tap from this visit only.
     */
    boolean createAccountTapped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before any early exit, so the removal in onDestroy always has a matching entry
        // and FinishOthersRunnable can reach this screen.
        FinishOthersRunnable.live.add(this);
        if (isFinishing() || pendingFinish) {
            // An instance that is already closing passes null, so the fragment manager restores no
            // fragments for it and none of the setup below runs.
            super.onCreate(null);
        } else {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            showsSection = true;
            String giftOfFlipboard = intent.getStringExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD);
            // isGiftPreview is a manager-wide flag; onResume and onPause read it to send the gift
            // enter and exit usage events.
            if (FlipboardManager.instance.isFirstLaunch()) {
                FlipboardManager.instance.isGiftPreview = giftOfFlipboard != null;
                setContentView(R.layout.section_activity_view);
                ButterKnife.bind(this);
                bottomBarCreateAccountView.setOnClickListener(new CreateAccountClickListener(this, giftOfFlipboard));
                bottomBarCreateAccountView.setBackgroundDrawable(ColorDrawables.pressedState(getResources()
                        .getColor(R.color.popularsearches_category_link_pressed)));
                if (FlipboardApplication.instance.isTablet) {
                    // Tablets get their own hint text
                    swipeHintView.setText(R.string.first_launch_category_picker_keep_flipping_to_continue_tablet);
                }

                if (giftOfFlipboard != null) {
                    // A gift preview turns item taps off.
                    itemTapsEnabled = false;
                }

                // The subscription lasts until DESTROY so it does not outlive the activity, and it
                // is observed on the main thread because the listener switches views.
                FlipUtil.flipEvents.filterEvents(new FlipUtil.Message[]{FlipUtil.Message.FLIP_WILL_COMPLETE, FlipUtil.Message.FLIPS_IDLE})
                        .compose(RxLifecycle.bindUntilActivityEvent(activityEvents(), ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new BottomBarFlipListener(this));
            } else {
                // After first launch there is no bottom bar, only the plain container.
                setContentView(R.layout.fragment_container);
            }

            // A null bundle means a fresh start; otherwise the fragment manager has already
            // restored the fragment under the tag "section".
            if (savedInstanceState == null) {
                // New fragment
                String sectionId = intent.getStringExtra("sid");
                boolean launchedFromSamsungMultiWindow = intent.getBooleanExtra("extra_launched_from_samsung", false);
                boolean launchedBySStream = intent.getBooleanExtra("launched_by_sstream", false);
                String source = intent.getStringExtra("source");
                String showFlipHintDialog = intent.getStringExtra("extra_show_flip_hint_toast");
                // valueOf needs the extra to be the exact name of a constant; any other string
                // throws IllegalArgumentException.
                SectionFragment$FLipHintType flipHintType = showFlipHintDialog == null ? SectionFragment$FLipHintType.none : SectionFragment$FLipHintType.valueOf(showFlipHintDialog);

                sectionFragment = SectionFragment.newInstance(sectionId, launchedFromSamsungMultiWindow, launchedBySStream, flipHintType, -1, source);

                Bundle savedState = FlipboardManager.instance.savedSectionState;
                // The stored bundle always holds an id, since onDestroy only publishes it after
                // putting one, so getString here is not null.
                if (savedState != null && savedState.getString(sectionIdKey).equals(sectionId)) {
                    // Restore fragment state
                    ConfigSetting config = FlipboardManager.instance.getConfigSetting();
                    long timeSaved = savedState.getLong(timeSavedKey);
                    // The setting is in seconds and is scaled to milliseconds; with 600 the limit
                    // is 600000 ms, so state saved 600001 ms ago counts as expired. The 1000L
                    // keeps the product a long.
                    boolean isExpired = System.currentTimeMillis() - timeSaved > config.SavedSectionStateValidTime * 1000L;

                    long lastChanged = savedState.getLong(lastChangedKey);
                    // An equal lastFetchTime means the section has not been fetched since the
                    // state was saved; a null section counts as not fresh.
                    boolean isSectionFresh = !isExpired && section != null && section.lastFetchTime == lastChanged;

                    if (isSectionFresh) {
                        Bundle fragmentState = savedState.getBundle(fragmentStateKey);
                        // The state is handed over before the fragment is added; if it is stale,
                        // the fragment starts with no saved state.
                        sectionFragment.savedState = fragmentState;
                    }
                }
                // The tag "section" is the one the restart branch and showSection use.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, sectionFragment, "section").commit();
            } else {
                // Find the retained fragment on activity restarts
                sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
            }
            // Runs on both the fresh and the restored path.
            SectionFragment.showContributorHint(this, getIntent());
        }
    }

    private boolean volumeButtonFlip;

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a change in settings takes effect when the reader returns.
        volumeButtonFlip = prefs.getBoolean("volume_button_flip", false);
        createAccountTapped = false;
        // Pairs with the exit event in onPause.
        if (FlipboardManager.instance.isGiftPreview) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "cover").set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift).submit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        // The key is spelled as it stands; a caller must use exactly this string.
        boolean shouldFinishOtherActivities = extras.getBoolean("should_finish_other_section_activites");
        if (shouldFinishOtherActivities) {
            // Finish the other section activities after a 300 ms delay
            FlipboardManager.instance.postDelayed(300L, new FinishOthersRunnable(this));
        }
    }

    @Override
    protected final void restartSection() {
        // Rebuilds the screen for the same remote id by replacing the fragment, with "recreate" as
        // the source.
        showSection(sectionFragment.section.descriptor.remoteid, "recreate");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the setting on, the volume keys flip pages. Their ACTION_UP is always consumed, so
        // the system does not see a key-up without a key-down.
        if (volumeButtonFlip) {
            // Volume keys flip pages when enabled in the settings
            boolean handled;
            if (event.getAction() == KeyEvent.ACTION_DOWN && sectionFragment.flipView != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        sectionFragment.flipView.flipToPrevious();
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        sectionFragment.flipView.flipToNext();
                        handled = true;
                        break;
                    default:
                        // Here the action is ACTION_DOWN, so this is false and other keys go on to
                        // super.
                        handled = event.getAction() == KeyEvent.ACTION_UP
                                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
                        break;
                }
            } else {
                // Reached for key-ups, and for key-downs when there is no flipView; a volume
                // key-down without a flipView is not consumed.
                handled = event.getAction() == KeyEvent.ACTION_UP
                        && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
            if (handled) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void onSubsectionClicked(View view) {
        // The subsection view is passed to the fragment; the pagebox "more" button passes null.
        sectionFragment.openSubsection(view);
    }
    public void onPageboxMoreClicked(View view) {
        sectionFragment.openSubsection(null);
    }

    public void onBackToTopClicked(View view) {
        // Taps that arrive before the fragment exists, or without a view, are ignored.
        if (sectionFragment != null && view != null) {
            sectionFragment.onBackToTopClicked(view);
        }
    }

    /**
     * The section's options (SectionFragment.onOptionsItemSelected runs them); blocking is offered
     * on other people's sections, resetting the cover and editing on the user's own magazines,
     * leaving and composing on magazines the user contributes to, posting on the user's own profile
     * and muting on other people's, the cart where the section has a checkout, search on tablets;
     * debug mode adds its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.section_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while no section is shown keeps the menu hidden.
        Section shown = sectionFragment != null ? sectionFragment.section : null;
        if (shown == null) {
            return false;
        }
        User user = flipboardManager.user;
        // The title becomes "block" or "unblock" with the section title inserted, according to the
        // current blocking state.
        menu.findItem(R.id.section_block_user_toggle)
                .setVisible(shown.isAuthorSection() && !shown.isOwnedBy(user))
                .setTitle(Format.format(getString(shown.isBlockingAuthor() ? R.string.unblock_user_with_name
                        : R.string.block_user_with_name), shown.getTitle()));
        boolean ownMagazine = false;
        if (user.getMagazines() != null) {
            for (Magazine magazine : user.getMagazines()) {
                // The |= over every magazine makes ownMagazine true if any remote id matches; it
                // stays false when the user has no magazine list.
                ownMagazine |= shown.descriptor.remoteid.equals(magazine.remoteid);
            }
        }
        boolean contributor = false;
        if (shown.contributors != null) {
            for (Commentary commentary : shown.contributors) {
                // The user is a contributor when their uid equals the userid of any contributor
                // entry.
                contributor |= user.uid.equals(commentary.userid);
            }
        }
        menu.findItem(R.id.section_reset_cover_magazine).setVisible(ownMagazine);
        // Example: an owner who is also listed as a contributor sees reset, compose and edit, but
        // not "remove self", since that needs contributor && !ownMagazine.
        menu.findItem(R.id.section_remove_self_as_contributor).setVisible(contributor && !ownMagazine);
        menu.findItem(R.id.section_open_compose).setVisible(ownMagazine || contributor);
        // Posting and muting apply only to profiles with a profileSectionLink, split on whether
        // the profile is the user's own.
        boolean profile = shown.isProfile() && shown.getSectionMeta().profileSectionLink != null;
        menu.findItem(R.id.menu_flip_compose).setVisible(profile && shown.isOwnProfile());
        menu.findItem(R.id.section_mute_user).setVisible(profile && !shown.isOwnProfile());
        menu.findItem(R.id.section_edit_magazine).setVisible(ownMagazine);
        menu.findItem(R.id.section_shopping_cart).setVisible(shown.getSectionMeta().ecommerceCheckoutURL != null);
        menu.findItem(R.id.section_fake_refresh_new_items).setVisible(flipboardManager.debugMode);
        menu.findItem(R.id.section_insert_native_ad).setVisible(flipboardManager.debugMode);
        menu.findItem(R.id.section_open_search).setVisible(FlipboardApplication.instance.isTablet
                || flipboardManager.debugMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment handles the item first. super runs only when the fragment declines, and the
        // fragment's result is returned either way.
        boolean itemSelected = sectionFragment.onOptionsItemSelected(item);
        if (!itemSelected) {
            super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    /**
     * @param sectionId the section to show
     * @param from the origin of showing this section e.g. "recreate"
     */
    public final void showSection(String sectionId, String from) {
        // The local variable shadows the field until it is assigned below. The fragment gets its
        // id under "extra_section_id" and, when given, its source.
        SectionFragment sectionFragment = new SectionFragment();
        Bundle arguments = new Bundle(2);
        arguments.putString("extra_section_id", sectionId);
        // A blank source is logged and left out of the arguments rather than stored as blank.
        if (ToolboxUtils.isBlank(from)) {
            log.warning("\"from\" source not provided for section view event with identifier %s", sectionId);
        } else {
            arguments.putString("source", from);
        }
        sectionFragment.setArguments(arguments);
        this.sectionFragment = sectionFragment;
        // replace removes the previous fragment, and the tag "section" keeps the restart lookup in
        // onCreate working.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.sectionFragment, "section").commit();
    }

    public void onPageboxClick(View view) {
        // Pagebox taps are ignored while the manager is locked.
        if (!FlipboardManager.instance.isLocked() && view != null) {
            sectionFragment.onPageboxClick(view);
        }
    }

    public void onComposeClicked(View view) {
        Intent intent = new Intent(this, ComposeActivity.class);
        // With no section, ComposeActivity is started without a section id.
        if (section != null) {
            intent.putExtra("extra_section_id", section.descriptor.remoteid);
        }
        startActivity(intent);
    }

    public void onAudioControlClicked(View view) {
        Intent audioPlayerIntent = new Intent(this, AudioPlayerActivity.class);
        startActivity(audioPlayerIntent);
    }

    @Override
    public final void onItemSelected(FeedItem item) {
        super.onItemSelected(item);
        // Shows the section cover and refreshes the flip view after the base class handles the
        // item.
        sectionFragment.showSectionCover();
        ((SectionFlipAdapter) sectionFragment.flipView).refresh();
    }

    public void onSectionButton(View view) {
        // The tapped view's tag must hold the FeedItem, or the cast fails.
        SocialActions.openSectionFromItem((FeedItem) view.getTag(), this, "item-album");
    }

    public void onLeftScrubberLabelClicked(View view) {
        if (sectionFragment != null) {
            sectionFragment.onLeftScrubberLabelClicked();
        }
    }

    public void onRightScrubberLabelClicked(View view) {
        if (sectionFragment != null) {
            sectionFragment.onRightScrubberLabelClicked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sectionFragment != null) {
            // Keeps the low 16 bits, so 0x00020005 becomes 5. The support library packs a fragment
            // index into the upper bits, and this gives the fragment back the code it used.
            sectionFragment.onActivityResult(0xffff & requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Tablets open the search activity, phones show discovery when the section supports it,
        // and anything else falls back to the default search. true is returned even when
        // showDiscoveryFragment adds nothing.
        if (FlipboardApplication.instance.isTablet) {
            Intent intent = new Intent(this, SearchTabletActivity.class);
            startActivity(intent);
        } else if (section.supportsDiscovery()) {
            showDiscoveryFragment();
        } else {
            return super.onSearchRequested();
        }
        return true;
    }

    public void onShareClicked(View view) {
        // The instanceof test also rules out a null tag.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            SocialActions.share(this, section, (FeedItem) view.getTag(), "layout");
        }
    }

    @Override
    public final boolean showDebugOptions() {
        // The dialog has one entry; DebugOptionsListener acts on index 0.
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.title = "Section debug options";
        confirmDialog.items = new String[]{"Show possible layouts"};
        confirmDialog.listener = new DebugOptionsListener(this);
        confirmDialog.show(getSupportFragmentManager(), "section_debug");
        return true;
    }

    @Override
    public final FlipPage2 getCurrentFlipPage() {
        if (this.sectionFragment != null) {
            // Only the cover page at index 0 of a section with a cover header is returned. Any
            // other page gives null, and super is asked only when there is no fragment.
            if (sectionFragment.flipView != null && sectionFragment.section.hasCoverHeader() && sectionFragment.flipView.getCurrentViewIndex() == 0) {
                return sectionFragment.flipView.getPage(0);
            }
            return null;
        }
        return super.getCurrentFlipPage();
    }

    @Override
    public final String getPageName() {
        return "section";
    }

    @Override
    protected void onPause() {
        // success is 1 when the create-account button was tapped since the last onResume.
        if (FlipboardManager.instance.isGiftPreview) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "cover").set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift)
                    .set(UsageEvent.CommonEventData.success, createAccountTapped ? 1 : 0).submit();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so a FinishOthersRunnable that runs later does not try to finish this
        // screen again.
        FinishOthersRunnable.live.remove(this);
        Bundle savedState = new Bundle();
        // Any failed condition below clears the shared state, so a later onCreate never restores a
        // bundle from an earlier screen.
        if (sectionFragment != null && !sectionFragment.hasGap && sectionFragment.section != null) {
            int currentViewIndex = sectionFragment.flipView == null ? 0 : sectionFragment.flipView.getCurrentViewIndex();
            // At index 0, or with no flipView, nothing is saved; a flagged item also prevents
            // saving.
            if (currentViewIndex > 0 && !this.sectionFragment.itemFlagged) {
                if (!this.sectionFragment.containsUserItem()) {
                    // Save fragment state
                    section = this.sectionFragment.section;
                    String sectionId = section.descriptor.remoteid;
                    savedState.putString(sectionIdKey, sectionId);
                    savedState.putLong(timeSavedKey, System.currentTimeMillis());
                    savedState.putLong(lastChangedKey, section.lastFetchTime);

                    Bundle fragmentState = new Bundle();
                    // The fragment writes its own state into a nested bundle, which a later
                    // onCreate passes back as sectionFragment.savedState.
                    this.sectionFragment.onSaveInstanceState(fragmentState);
                    savedState.putBundle(fragmentStateKey, fragmentState);
                    FlipboardManager.instance.savedSectionState = savedState;
                } else {
                    FlipboardManager.instance.savedSectionState = null;
                }
            } else {
                FlipboardManager.instance.savedSectionState = null;
            }
        } else {
            FlipboardManager.instance.savedSectionState = null;
        }
        super.onDestroy();
    }

    @Override
    public final List<FeedItem> getCurrentItems() {
        // null when no fragment exists yet.
        return sectionFragment != null ? sectionFragment.getCurrentPageItems() : null;
    }

    @Override
    protected final void refreshEmptySection() {
        super.refreshEmptySection();
        if (this.sectionFragment != null) {
            // Reloads only a section whose fragment has a flip view and no items at all.
            if (sectionFragment.flipView != null && sectionFragment.section != null && sectionFragment.section.items.isEmpty()) {
                sectionFragment.reloadSection();
            }
        }
    }

    public final void showDiscoveryFragment() {
        // Does nothing when discovery is turned off.
        if (FlipboardManager.instance.discoveryEnabled) {
            DiscoveryFragment discoveryFragment = DiscoveryFragment.newInstance(section);
            // add puts discovery over the section fragment in the same container, and the back
            // stack entry lets Back remove it again.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fragment_container, discoveryFragment).commit();
        }
    }

    /**
     * Opens the first-launch topic picker with the cover hidden and the new picker forced, passing
     * on the gift extra (null when there is none).
     */
    static final class CreateAccountClickListener implements View.OnClickListener {
        final SectionActivity activity;
        final String giftExtra;

        CreateAccountClickListener(SectionActivity activity, String extra) {
            this.activity = activity;
            this.giftExtra = extra;
        }

        @Override
        public final void onClick(View view) {
            Intent topicPickerIntent = new Intent(this.activity, FirstLaunchTopicPickerActivity.class);
            topicPickerIntent.putExtra("extra_hide_cover", true);
            topicPickerIntent.putExtra("extra_force_new_topic_picker", true);
            topicPickerIntent.putExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD, this.giftExtra);
            this.activity.startActivity(topicPickerIntent);
            // Set after the picker starts, so the exit event in onPause records success.
            this.activity.createAccountTapped = true;
        }
    }

    /**
     * Switches the first-launch bottom bar on FLIP_WILL_COMPLETE and FLIPS_IDLE events.
     */
    static final class BottomBarFlipListener implements Action1 {
        final SectionActivity activity;

        BottomBarFlipListener(SectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void call(Object o) {
            FlipEvent event = (FlipEvent) o;
            // Page 0 shows the other child of the switcher, and any later page shows the
            // create-account view. Checking the current child makes repeated events harmless:
            // flipping from 1 to 2 changes nothing, because the account view is already shown.
            if (event.index == 0 && this.activity.bottomBarViewFlipper.getCurrentView() == this.activity.bottomBarCreateAccountView) {
                this.activity.bottomBarViewFlipper.showPrevious();
            } else if (event.index > 0 && this.activity.bottomBarViewFlipper.getCurrentView() != this.activity.bottomBarCreateAccountView) {
                this.activity.bottomBarViewFlipper.showNext();
            }
        }
    }

    /**
     * Closes every other section screen, for a section screen opened with
     * {@code should_finish_other_section_activites}. The section screens alive are those in
     * {@link #live}, where each is kept from its onCreate to its onDestroy.
     */
    static final class FinishOthersRunnable implements Runnable {
        /**
         * Weak keys let an instance be collected even if it never reached onDestroy. The set is
         * synchronized for add and remove, but iteration needs the lock held.
         */
        static final Set<SectionActivity> live = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<SectionActivity, Boolean>()));

        final SectionActivity activity;

        FinishOthersRunnable(SectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            List<SectionActivity> screens;
            synchronized (live) {
                // Copying under the lock and finishing outside it means finish, and the removal in
                // onDestroy, never changes the set while it is being iterated.
                screens = new ArrayList<>(live);
            }
            FinishOtherCallback finishOther = new FinishOtherCallback(this);
            for (SectionActivity screen : screens) {
                finishOther.invoke(screen);
            }
        }

        static final class FinishOtherCallback implements Callback2 {
            final FinishOthersRunnable outer;

            FinishOtherCallback(FinishOthersRunnable outer) {
                this.outer = outer;
            }

            @Override
            public final void invoke(Object object) {
                SectionActivity activity = (SectionActivity) object;
                // Identity comparison spares only the screen that posted this runnable.
                if (activity != this.outer.activity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * The section screen's debug options: "Show possible layouts" lists the page layouts a section
     * page can take, one per number of items on the page.
     */
    static final class DebugOptionsListener extends ActionSheetListener {
        final SectionActivity activity;

        DebugOptionsListener(SectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClicked(DialogFragment dialog, int which) {
            // Only the first entry, "Show possible layouts", does anything.
            if (which != 0) {
                return;
            }
            List<String> names = new ArrayList<>();
            SectionPageTemplate previous = null;
            // Asks Grouper for a template for 1, 2, 3… items and stops when a count returns the
            // same instance (==) as the count before it. If 3 and 4 give the same template, the
            // list is "1: …", "2: …", "3: …".
            for (int items = 1; ; items++) {
                SectionPageTemplate template = Grouper.getTemplate(items);
                if (template == previous) {
                    break;
                }
                names.add(items + ": " + template.name);
                previous = template;
            }
            // The list dialog has no listener, so tapping an entry runs nothing.
            ConfirmDialog layouts = new ConfirmDialog();
            layouts.title = "Possible layouts";
            layouts.items = names.toArray(new String[names.size()]);
            layouts.show(activity.getSupportFragmentManager(), "section_layouts");
        }
    }
}
