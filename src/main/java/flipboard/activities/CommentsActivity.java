/*
 * Shows the comment thread of one feed item and lets the user post a reply to it. onCreate
 * resolves the section from the "sid" extra and the item from "item_id_string", and finishes at
 * once if either cannot be found. It then picks a ConfigService for the item's service and wires
 * up the comments view and the input bar. On tablets it moves the comments view into a bottom
 * sheet whose drag position drives the input bar and send button. Tapping the send button runs
 * addNewComment, which needs an account for configService.id before posting through the flap
 * network and reloading the comments on success.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.analytics.UsageEvents;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.CommentsView;
import flipboard.gui.FLMentionEditText;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.remoteservice.RemoteSectionLookup;
import flipboard.service.DialogHelper;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemFilter;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ServiceLoginCallback;
import flipboard.util.ShareTextBuilder;
import flipboard.util.SocialActions;

/**
 * Activity that shows a {@link flipboard.gui.CommentsView} for a feed item.
 */
public final class CommentsActivity extends FlipboardActivity {

    /**
     * feedItem is the item found in the section; primaryItem, taken from it, is the one whose
     * comments are loaded, replied to and logged.
     */
    FeedItem feedItem;
    FeedItem primaryItem;
    String itemIdString;
    Section section;

    @Bind(R.id.comments_view)
    CommentsView commentsView;

    @Bind(R.id.comments_input)
    FLMentionEditText input;

    @Bind(R.id.comments_input_fab)
    FloatingActionButton fab;

    @Bind(R.id.comments_input_container)
    View inputContainer;

    @Bind(R.id.comments_bottomsheet)
    BottomSheetLayout bottomsheet;

    @BindDimen(R.dimen.action_bar_height)
    int actionbarSize;

    @BindDimen(R.dimen.container_margin)
    int containerMargin;

    /**
     * Chosen in onCreate and replaced in addNewComment after a successful login; its id decides
     * which account must exist, and defaultShareTextEnabled decides whether the input is
     * prefilled.
     */
    ConfigService configService;

    /**
     * Both section and feedItem are dereferenced, so neither may be null; only their ids travel in
     * the intent, and onCreate looks them up again.
     */
    public static Intent createIntent(Context context, Section section, FeedItem feedItem, String navFrom) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("sid", section.descriptor.remoteid);
        intent.putExtra("item_id_string", feedItem.id);
        intent.putExtra("source", navFrom);
        return intent;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animationEnabled = false;

        setContentView(R.layout.comments_screen);

        // Binding must come before initLayout, which reads fab and containerMargin.
        ButterKnife.bind(this);

        initLayout();

        String sectionId = getIntent().getStringExtra("sid");
        if (sectionId != null) {
            // Lookup order: the user's own sections, then a remote lookup, then a bare temporary
            // Section registered with the user so later lookups find it.
            section = flipboardManager.user.getSection(sectionId);
            if (section == null) {
                section = RemoteSectionLookup.lookup(sectionId);
            }
            if (section == null) {
                section = new Section(sectionId, null, "flipboard", null, false);
                FlipboardManager.instance.user.addTempSection(section);
            }
        }

        itemIdString = getIntent().getStringExtra("item_id_string");
        if (itemIdString != null && section != null) {
            feedItem = section.getItemByIdString(itemIdString);
            // The filter may return null, which leads to finish below.
            feedItem = FeedItemFilter.filter(feedItem);
        }

        // Return after finish so none of the setup below runs without an item and section.
        if (feedItem == null || section == null) {
            finish();
            return;
        }

        primaryItem = feedItem.getPrimaryItem();

        // Items with social context or Google Reader items use their primary item's service
        // config, all others the "flipboard" config; the same choice for commentsView at 196 tests
        // primaryItem instead of feedItem.
        if (feedItem.hasSocialContext() || feedItem.isGoogleReaderItem()) {
            configService = FlipboardManager.instance.getConfigService(primaryItem.service);
        } else {
            configService = FlipboardManager.instance.getConfigService("flipboard");
        }

        // Only items that accept replies get an input bar; otherwise the whole container is GONE.
        if (primaryItem.canReply) {
            // adjust the input padding once it has been laid out
            input.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the current setup, setting 16dp sides and 17dp top
                    // while keeping the existing bottom padding.
                    int paddingHorizontal = ViewUtils.dpToPx(16, CommentsActivity.this);
                    int paddingTop = ViewUtils.dpToPx(17, CommentsActivity.this);
                    input.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, input.getPaddingBottom());
                }
            });
            input.setService(primaryItem.service);
            // Needs configService, which is set just above.
            prefillShareText();
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        if (FlipboardApplication.instance.isTablet) {
            // On tablets a fresh CommentsView is inflated, and it replaces the bound one.
            // Everything below, such as section, item, loading and list padding, then targets the
            // sheet's view. The bottom sheet is passed only for layout params; the view is not
            // attached.
            CommentsView modalCommentsView = (CommentsView) getLayoutInflater().inflate(R.layout.comments_view, bottomsheet, false);
            commentsView = modalCommentsView;
            // The sheet peeks to two thirds of the screen height, e.g. 800px on a 1200px-tall
            // screen.
            bottomsheet.setPeekSheetTranslation(ViewUtils.getScreenHeight() * 2 / 3);
            bottomsheet.setShouldDimContentView(true);
            if (primaryItem.canReply) {
                // INVISIBLE rather than GONE keeps the container in layout so its height is known;
                // the first transform makes it visible.
                inputContainer.setVisibility(View.INVISIBLE);
            }
            // The button starts fully transparent; its alpha then follows the peek fraction.
            fab.setAlpha(0f);
            bottomsheet.post(new Runnable() {
                @Override
                public void run() {
                    bottomsheet.showWithSheetView(commentsView, new com.flipboard.bottomsheet.ViewTransformer() {
                        @Override
                        public void transformView(float peekedHeight, float peekSheetHeight, BottomSheetLayout bottomSheet, View sheet) {
                            if (primaryItem.canReply) {
                                inputContainer.setVisibility(View.VISIBLE);
                            }
                            // Fraction of the peek height reached, clamped to 0..1, so dragging
                            // past the peek point keeps it at 1.
                            float peek = peekedHeight / peekSheetHeight;
                            peek = ToolboxUtils.clampFloat(peek, 0f, 1f);
                            // The input bar rises from one full height below: at peek 0 the offset
                            // equals its height, at 1 it is zero; with a height of 120 and peek
                            // 0.5 the offset is 60.
                            inputContainer.setTranslationY(inputContainer.getHeight() - inputContainer.getHeight() * (peek));
                            // The button travels only half its height: a 56px button sits 28px
                            // down at peek 0 and at 0 at peek 1.
                            fab.setTranslationY(fab.getHeight() - fab.getHeight() * (0.5f + peek / 2));
                            // A hardware layer is used only while the sheet is between hidden and
                            // full height, and is dropped when it rests at either end.
                            if (peekedHeight == 0 || peekedHeight == bottomSheet.getHeight()) {
                                ViewUtils.setLayerType(fab, View.LAYER_TYPE_NONE);
                            } else {
                                ViewUtils.setLayerType(fab, View.LAYER_TYPE_HARDWARE);
                            }
                            fab.setAlpha(peek);
                        }
                    });
                }
            });

            bottomsheet.setOnSheetStateChangeListener(new com.flipboard.bottomsheet.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // Dismissing the sheet closes the whole activity.
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        finish();
                    }
                }
            });
        }

        commentsView.section = section;
        commentsView.item = primaryItem;
        commentsView.item.addObserver(commentsView);
        if (primaryItem.hasSocialContext() || primaryItem.isGoogleReaderItem()) {
            commentsView.configService = FlipboardManager.instance.getConfigService(primaryItem.service);
        } else {
            commentsView.configService = FlipboardManager.instance.getConfigService("flipboard");
        }
        commentsView.loadComments(false);
        // Tells the input which item its mentions and reply belong to.
        input.setItemReplyingTo(primaryItem);

        // add bottom padding to the comments list to make room for the input area
        final RecyclerView list = commentsView.getList();
        // The container's original bottom padding is captured once, so repeated layout changes
        // don't compound it. The list's bottom padding becomes that padding plus the container
        // height plus half the button height; e.g. 8 + 120 + 56/2 = 156.
        final int paddingBottom = inputContainer.getPaddingBottom();
        inputContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                list.setPadding(
                        list.getPaddingLeft(),
                        list.getPaddingTop(),
                        list.getPaddingRight(),
                        paddingBottom + v.getMeasuredHeight() + fab.getMeasuredHeight() / 2);
            }
        });

        // navFrom passed to createIntent, logged as nav_from.
        String nagvFrom = getIntent().getStringExtra("source");
        UsageEvents.createItemEvent(
                UsageEvent.EventCategory.item,
                UsageEvent.EventAction.social_card_view,
                section,
                primaryItem,
                null)
                .set(UsageEvent.CommonEventData.nav_from, nagvFrom)
                .submit();

        final AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // The subscription is tied to the activity's lifecycle; the send button grows in when text
        // appears and shrinks away when the text is emptied.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(input)
                .compose(LifecycleTransformers.bindActivity(this))
                .subscribe(new rx.functions.Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        // Only transitions matter: an INVISIBLE button appears on non-empty text,
                        // and a VISIBLE one hides on empty text; GONE is ignored.
                        if (fab.getVisibility() == View.INVISIBLE) {
                            if (!TextUtils.isEmpty(s)) {
                                // The button starts at scale 0 so it can grow to full size over
                                // 100ms.
                                fab.setScaleX(0);
                                fab.setScaleY(0);
                                fab.setVisibility(View.VISIBLE);
                                // setListener(null) replaces any hide listener left by an earlier
                                // shrink animation.
                                ViewCompat.animate(fab)
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(100L)
                                        .setInterpolator(interpolator)
                                        .setListener(null).start();
                            }
                        } else if (fab.getVisibility() == View.VISIBLE) {
                            if (TextUtils.isEmpty(s)) {
                                ViewCompat.animate(fab)
                                        .scaleX(0f)
                                        .scaleY(0f)
                                        .setDuration(100L)
                                        .setInterpolator(interpolator)
                                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                // After shrinking, the button is hidden and its
                                                // scale reset to 1 so it is full size the next time
                                                // it is shown.
                                                fab.setVisibility(View.INVISIBLE);
                                                fab.setScaleX(1f);
                                                fab.setScaleY(1f);
                                            }
                                        }).start();
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the send button the container margin away from the screen's edges.
     */
    private void initLayout() {
        // The button's layout params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
        params.setMargins(containerMargin, containerMargin, containerMargin, containerMargin);
        fab.setLayoutParams(params);
    }

    /**
     * Fills the input box with the default share text, if enabled for the service.
     */
    private void prefillShareText() {
        ViewUtils.hideKeyboard(this);

        // When default share text is disabled the input is cleared to an empty string.
        String shareText = "";
        if (configService.defaultShareTextEnabled) {
            shareText = ShareTextBuilder.build(primaryItem);
        }

        input.setText(shareText);
        // Puts the cursor after the prefilled text.
        input.setSelection(shareText.length());
    }

    @OnClick(R.id.comments_input_fab)
    public final void addNewComment() {
        // Without an account, "flipboard" prompts account creation, and other services prompt a
        // login that adopts the returned config on success; either way nothing is sent, so the
        // user must tap again.
        if (flipboardManager.user.getAccount(configService.id) == null) {
            if ("flipboard".equals(configService.id)) {
                SocialActions.promptCreateAccount(this, "social_card_view");
            } else {
                SocialActions.promptLoginForAction(this, configService, new ServiceLoginCallback() {
                    @Override
                    public void onLoginResult(boolean isLoggedIn, ConfigService configService) {
                        if (isLoggedIn) {
                            CommentsActivity.this.configService = configService;
                        }
                    }
                });
            }
            return;
        }

        // Read before the async call; the number of mentions is later logged as tap_count.
        final FLObject[] mentions = input.getMentions();
        final String strippedText = input.getStrippedText();

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views are touched.
        FlapService.getFlapNetwork().comment(
                primaryItem.getSocialId(), String.valueOf(strippedText), mentions)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<FlapObjectResult>() {
                    @Override
                    public void onNext(FlapObjectResult flapObjectResult) {
                        if (flapObjectResult.success) {
                            UsageEvents.createItemEvent(
                                    UsageEvent.EventCategory.item,
                                    UsageEvent.EventAction.comment,
                                    section,
                                    primaryItem,
                                    primaryItem.service)
                                    .set(UsageEvent.CommonEventData.tap_count, mentions.length)
                                    .submit();

                            // Ad metrics come from feedItem, while the comment itself was posted
                            // on primaryItem.
                            AdNativeImpressionValues adValues = feedItem.getAdMetricValues();
                            if (adValues != null) {
                                FLAdManager.trackImpression(adValues.comment, FLAdManager.ImpressionEvent.IMPRESSION, null);
                            }

                            commentsView.loadComments(true);
                        } else if (flapObjectResult.result != null && "relogin".equals(((FLObject) flapObjectResult.result).get("action"))) {
                            Intent intent = new Intent(CommentsActivity.this, ServiceLoginActivity.class);
                            intent.putExtra("service", configService.id);
                            intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message;
                        String title;
                        // Both cases share a title; only the message tells offline apart from
                        // other errors.
                        if (!NetworkManager.instance.isConnected()) {
                            message = getString(R.string.reply_to_error_offline);
                            title = getString(R.string.social_action_reply_to_error_title);
                        } else {
                            message = getString(R.string.reply_to_error_generic);
                            title = getString(R.string.social_action_reply_to_error_title);
                        }
                        DialogHelper.show(CommentsActivity.this, title, message, false);
                    }
                });

        // Runs right after subscribing, not after the response, so the input resets even if the
        // post later fails.
        prefillShareText();
    }

    @Override
    public final String getPageName() {
        return "social_card";
    }

    @Override
    public final void finish() {
        super.finish();
        // On tablets the exit transition is replaced with zero animations.
        if (FlipboardApplication.instance.isTablet) {
            overridePendingTransition(0, 0);
        }
    }
}
