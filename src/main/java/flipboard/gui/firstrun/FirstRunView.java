/*
 * Builds the first-run pager whose page 0 is a pinned cover and whose later pages the base
 * FlipPageHost supplies. On first launch with categories, a flip hint is scheduled to run one
 * second after construction; it nudges the cover and springs it back, until the first touch, a
 * page change, detaching or stopFlipping cancels it. Each change between cover and category pages
 * submits an exit event and an enter event to usage stats, with a running view count stored in
 * prefs. While attached, the view observes config.json and shows the cover's terms on the main
 * thread whenever that file loads.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.LoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.CancellableRunnable;
import flipboard.app.flipping.FlipPageHost;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.service.ConfigFileListener;
import flipboard.service.ConfigSubscription;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.toolbox.usage.UsageEvent.MethodEventData;
import flipboard.util.LaunchDialogs;

public final class FirstRunView extends FlipPageHost {
    public View coverView;
    public Button signInButton;
    /**
     * Created once in the constructor and shared by every path that cancels it; cancelling it also
     * cancels any task chained to it.
     */
    private final CancellableRunnable flipHintTask;
    /**
     * Volatile because FlipHintTask.run reads it when the delayed post fires and may see it before
     * FlipHintRunnable does; once true, no later hint animates.
     */
    volatile boolean userInteracted = false;
    private ConfigSubscription configSubscription;
    private ConfigFileListener configListener;
    /**
     * The page type reported by the last enter event, so onPageChanged logs only real
     * cover/category transitions.
     */
    private PageType lastPageType;

    public FirstRunView(Context context) {
        super(context, FlipboardApplication.instance.getFlipMode());
        // The cover is the first page and nothing comes before it, so flipping must stop at both
        // ends instead of wrapping.
        wrapAround = false;
        View cover;
        // Category first launch uses a cover with an underlined sign-in text; otherwise the topics
        // cover wires its swipe-or-sign-in text to SignInClickListener and links its terms.
        if (FlipboardApplication.instance.categoryFirstLaunch) {
            cover = inflate(context, R.layout.first_launch_cover_categories, null);
            FLTextView signInText = (FLTextView) cover.findViewById(R.id.first_launch_cover_sign_in);
            if (signInText != null) {
                // underline the sign-in text
                signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            cover = inflate(context, R.layout.first_launch_cover_topics, null);
            LaunchDialogs.setSwipeUpSignInText((FLTextView) cover.findViewById(R.id.first_launch_cover_swipe_or_sign_in),
                    new SignInClickListener(this, context));
            ItemAuthorNames.applyLinks((TextView) cover.findViewById(R.id.first_run_terms));
        }
        if (FlipboardManager.useColorLogo) {
            ((ImageView) cover.findViewById(R.id.first_launch_flipboard_logo)).setImageResource(R.drawable.f_logo_color);
        }
        this.coverView = cover;
        // Pinned keeps the cover at index 0, where getCurrentPageType and FlipHintRunnable expect
        // it.
        addPageView(cover).pinned = true;
        this.flipHintTask = new FlipHintTask(this);
        // The hint runs only on category first launch, one second after construction, so a user
        // who touches earlier never sees it.
        if (FlipboardApplication.instance.categoryFirstLaunch) {
            FlipboardManager.instance.postDelayed(1000L, this.flipHintTask);
        }
        // Starts as cover, index 0, so the first transition logs an exit from the cover.
        this.lastPageType = getCurrentPageType();
    }

    @Override
    public final void setCurrentViewIndex(int index) {
        super.setCurrentViewIndex(index);
        // Moving off page 0, or any page change after a touch, ends the hint for good; returning
        // to index 0 before any touch leaves it pending.
        if (this.userInteracted || index != 0) {
            this.flipHintTask.cancel();
        }
        this.lastPageType = getCurrentPageType();
    }

    @Override
    protected final void onPageChanged() {
        super.onPageChanged();
        // Only a change of type counts: paging between two category pages submits no events.
        PageType currentPageType = getCurrentPageType();
        if (this.lastPageType != currentPageType) {
            UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            exitEvent.set(UsageEvent.CommonEventData.type, this.lastPageType);
            // The success value marks which way the user left: 1 when leaving the cover forward, 0
            // when going back from the category selector.
            if (this.lastPageType == PageType.category_selector) {
                exitEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));
            } else if (this.lastPageType == PageType.cover) {
                exitEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
            }
            UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
            enterEvent.set(UsageEvent.CommonEventData.type, currentPageType);
            if (PageType.cover == getCurrentPageType()) {
                // Counts how often the cover has been entered after a page change. If the stored
                // value is 2, then 3 is written back and sent with the enter event.
                int viewCount = FlipboardManager.instance.prefs.getInt("app_view_count", 0) + 1;
                FlipboardManager.instance.prefs.edit().putInt("app_view_count", viewCount).apply();
                enterEvent.set(UsageEvent.CommonEventData.view_count, Integer.valueOf(viewCount));
            }
            // Both events carry the same method, chosen by whether the user has a Flipboard
            // account.
            boolean newUser = FlipboardManager.instance.user.hasNoFlipboardAccount();
            if (newUser) {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            } else {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            }
            // Exit is submitted before enter so the two events arrive in page order.
            exitEvent.submit();
            enterEvent.submit();
            this.lastPageType = currentPageType;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Only the first touch anchors the flip. It also cancels the hint and sets userInteracted.
        if (!this.userInteracted) {
            this.userInteracted = true;
            this.flipHintTask.cancel();
            float half;
            float position;
            if (isVertical()) {
                half = this.viewHeight / 2;
                position = motionEvent.getY();
            } else {
                half = this.viewWidth / 2;
                position = motionEvent.getX();
            }
            // Measures the touch from the centre along the flip axis, clamped to half the view.
            // With a width of 1000, half is 500, and a touch at x=600 gives an offset of 100.
            float offset = ToolboxUtils.clampFloat(position - half, -half, half);
            // The anchor sits at least a quarter of the size from the centre, on the touched side.
            // In the example the anchor is max(100, 250) = 250; a touch at x=900 gives 400 for
            // both offset and anchor.
            this.flipAnchor = offset >= 0.0f ? Math.max(offset, half / 2.0f) : Math.min(offset, (-half) / 2.0f);
            // The remainder, here 100 − 250 = −150, lets the flip start from where the finger is;
            // it is 0 when the anchor equals the offset.
            this.flipOffset = offset - this.flipAnchor;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    protected final synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.flipHintTask.cancel();
        // Setting userInteracted as well as cancelling stops a hint already posted to the main
        // thread from animating a detached view.
        this.userInteracted = true;
        // The listener and subscription are made together in onAttachedToWindow, so a non-null
        // listener means there is a subscription to remove; both are cleared so a later attach
        // starts fresh.
        if (this.configListener != null) {
            this.configSubscription.removeListener(this.configListener);
            this.configListener = null;
            this.configSubscription = null;
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener on every attach matches the removal in onDetachedFromWindow;
        // ConfigLoadedListener calls showTerms each time the file loads.
        this.configListener = new ConfigLoadedListener(this);
        this.configSubscription = FlipboardManager.instance.observeFile("config.json", this.configListener);
    }

    @Override
    public final void stopFlipping() {
        super.stopFlipping();
        // Any programmatic stop, including the sign-in click, also ends the hint.
        this.flipHintTask.cancel();
    }

    public final void setSignInEnabled(boolean enabled) {
        // signInButton is public and must be set by the caller before this is called.
        this.signInButton.setEnabled(enabled);
    }

    public final void showTerms() {
        // Runs on every config load, making the terms visible and applying their links again each
        // time.
        if (this.coverView != null) {
            TextView terms = (FLTextView) this.coverView.findViewById(R.id.first_run_terms);
            terms.setVisibility(View.VISIBLE);
            ItemAuthorNames.applyLinks(terms);
        }
    }

    public final PageType getCurrentPageType() {
        // Index 0 is the cover, and every other index counts as the category selector.
        switch (this.currentViewIndex) {
            case 0:
                return PageType.cover;
            default:
                return PageType.category_selector;
        }
    }

    /**
     * The sign-in link on the first-run cover: opens the sign-in screen.
     */
    static final class SignInClickListener implements View.OnClickListener {
        final FirstRunView view;
        final Context context;

        SignInClickListener(FirstRunView view, Context context) {
            this.view = view;
            this.context = context;
        }

        @Override
        public final void onClick(View v) {
            // Stopping the flip first also cancels the hint, so the cover does not move while the
            // login screen opens.
            view.stopFlipping();
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Posted once with a delay from the constructor; run only passes work to the main thread,
     * where FlipHintRunnable checks the state again before animating.
     */
    static final class FlipHintTask extends CancellableRunnable {
        CancellableRunnable chainedTask;
        final FirstRunView view;

        FlipHintTask(FirstRunView view) {
            super(view);
            this.view = view;
        }

        @Override
        public final void run() {
            // Checked here and again in FlipHintRunnable, because the user may touch between this
            // post and the main-thread run.
            if (!view.userInteracted) {
                FlipboardManager.instance.runOnUiThread(new FlipHintTask.FlipHintRunnable(this));
            }
        }

        @Override
        public final void cancel() {
            // Cancels the chained task first so no follow-up hint outlives this one.
            if (chainedTask != null) {
                chainedTask.cancel();
            }
            super.cancel();
        }

        /**
         * One flip hint on the main thread: the cover, still untouched and in front, moves an eighth of
         * the way towards the next page and springs back.
         */
        static final class FlipHintRunnable implements Runnable {
            final FlipHintTask outer;

            FlipHintRunnable(FlipHintTask outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                final FirstRunView view = outer.view;
                // Any of these makes the hint pointless: cancelled, touched, moved off the cover,
                // or no page to move.
                if (outer.cancelled || view.userInteracted || view.getCurrentViewIndex() != 0 || view.getNumberOfPages() == 0) {
                    return;
                }
                final View cover = view.getViewAt(0);
                final boolean vertical = view.isVertical();
                // Negative, so the cover moves towards the next page. A width of 1080 gives −135
                // px, and a vertical view uses its height the same way.
                float nudge = -(vertical ? view.getHeight() : view.getWidth()) / 8f;
                (vertical ? cover.animate().translationY(nudge) : cover.animate().translationX(nudge))
                        .setDuration(250L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Resets both axes, so the return works whichever axis the nudge
                                // used, again over 250 ms.
                                cover.animate().translationX(0f).translationY(0f).setDuration(250L);
                            }
                        });
            }
        }
    }

    /**
     * Registered only while the view is attached; only a load acts, because the terms need the
     * loaded config.
     */
    static final class ConfigLoadedListener implements ConfigFileListener {
        final FirstRunView view;

        ConfigLoadedListener(FirstRunView view) {
            this.view = view;
        }

        @Override
        public final void onFileLoaded(String filePath, byte[] fileContents, boolean fromNetwork) {
            // File callbacks may arrive off the main thread, so the view change is posted to it.
            FlipboardManager.instance.runOnUiThread(new ConfigLoadedListener.ShowTermsRunnable(this));
        }

        @Override
        public final void onFileUnchanged(String filePath) {
        }

        @Override
        public final void onFileFailed(String filePath) {
        }

        /**
         * Runs on the main thread after the app's config loaded: the cover shows its terms, whose links
         * come from the config.
         */
        static final class ShowTermsRunnable implements Runnable {
            final ConfigLoadedListener outer;

            ShowTermsRunnable(ConfigLoadedListener outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                outer.view.showTerms();
            }
        }
    }

    /**
     * The kinds of first-run page, as usage events name them: the cover, and the category selector
     * for every page after it.
     */
    public enum PageType {
        cover,
        category_selector
    }
}
