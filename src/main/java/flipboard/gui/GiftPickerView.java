/*
 * Gift-picking screen: a magazine grid filled through setPersonas, with a ribbon, title and
 * description above it and a bottom bar that slides in once a magazine is selected. The grid
 * component reports taps to toggleSelection, which updates selected and animates the bar. Tapping
 * the bar shares the selection. The link comes from urlCache if present; otherwise a shorten
 * request runs on an IO thread and returns on the main thread. shareGift then caches the link,
 * builds a gift FeedItem and opens the share flow, setting sharing.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MagazinePickerListener;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.ShareLinkUtil;
import flipboard.util.SocialActions;

import java.util.List;

public class GiftPickerView extends FLViewGroup implements MagazinePickerListener {
    @Bind(R.id.gift_title) View titleTextView;
    @Bind(R.id.gift_description) View descriptionTextView;
    @Bind(R.id.gift_grid) FLDynamicGridView gridView;
    @Bind(R.id.gift_ribbon) View ribbonView;
    @Bind(R.id.gift_bottom_bar) View bottomBar;
    /**
     * Supplies the grid's content and calls back into this view, which registers itself as the
     * listener in initViews.
     */
    MagazineGridComponent gridComponent;
    /**
     * Current selection or null; toggleSelection compares it by reference.
     */
    public Magazine selected;
    /**
     * Only ever set to true, in shareGift, just before the share flow opens.
     */
    public boolean sharing;

    /**
     * Downward offset that keeps the bottom bar in its hidden position.
     */
    @BindDimen(R.dimen.topic_picker_bottom_bar_height) int bottomBarHeight;

    /**
     * Short links are keyed by the magazine's remote id.
     */
    android.support.v4.util.ArrayMap<String, String> urlCache;

    public GiftPickerView(Context context) {
        super(context);
        initViews();
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_picker_view, this);
        ButterKnife.bind(this);
        gridComponent = new MagazineGridComponent(gridView);
        gridComponent.listener = this;
        // Initial capacity of three; the map still grows past that.
        urlCache = new android.support.v4.util.ArrayMap<>(3);
        // The bar starts at the same hidden offset that updateBottomBar animates back to, so it
        // appears only after a selection.
        bottomBar.setTranslationY(bottomBarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        measureChildView(ribbonView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(descriptionTextView, widthMeasureSpec, heightMeasureSpec);

        // The grid gets exactly the height left after the three header views, e.g. a 1200-pixel
        // view with header views totalling 400 leaves an 800-pixel grid.
        int gridHeight = height - getTotalChildHeight(new View[]{titleTextView, descriptionTextView, ribbonView});
        measureChildView(gridView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        // Measured against the full specs, independent of the grid's height.
        measureChildView(bottomBar, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startX = getPaddingLeft();
        int endX = right - left - getPaddingRight();
        int startY = getPaddingTop();
        // top is reused as a running y: the top padding plus each child's returned value in turn.
        top = startY + layoutChildFromTop(ribbonView, startY, startX, endX, Gravity.CENTER);
        top += layoutChildFromTop(titleTextView, top, startX, endX, Gravity.CENTER);
        top += layoutChildFromTop(descriptionTextView, top, startX, endX, Gravity.CENTER);
        top += layoutChildFromTop(gridView, top, startX, endX, Gravity.CENTER);
        // The bar is anchored from the bottom at the y reached after the grid, not at the view's
        // own bottom edge.
        layoutChildFromBottom(bottomBar, top, startX, endX, Gravity.CENTER);

    }

    public void setPersonas(List<Magazine> personas) {
        if (gridComponent != null) {
            gridComponent.setMagazines(personas, false, true);
        }
    }

    /**
     * Three cases: with nothing selected, the tapped magazine is selected; tapping the selected
     * one again clears it. Tapping a different one switches the selection without animating the
     * bar, which is already up. updateBottomBar also reads the magazine's isSelected flag, so the
     * bar rises only when that flag is set as well.
     */
    @Override public final void toggleSelection(Magazine magazine) {
        if (selected == null) {
            selected = magazine;
            updateBottomBar();
        } else if (selected == magazine) {
            selected = null;
            updateBottomBar();
        } else {
            selected = magazine;
        }
    }

    @OnClick(R.id.gift_bottom_bar) public void sendGift() {
        Account account = FlipboardManager.instance.user.getAccount("flipboard");
        // Nothing happens without a selection or without an account under the flipboard key.
        if (selected != null && account != null) {
            // A cached link skips the network request; shareGift fills the cache.
            if (urlCache.containsKey(selected.remoteid)) {
                shareGift(selected, urlCache.get(selected.remoteid));
            } else {
                // Perform the network call to get a shortened URL for this user.
                final Magazine gift = selected;
                // The magazine id is the shortened target; the sharer's account details, cover
                // image and topics travel as context parameters.
                String sharedMagazineID = selected.remoteid;
                String coverImageUrl = selected.giftCoverImageURL;
                List<String> coverTopics = selected.coverTopics;

                android.support.v4.util.ArrayMap<String, String> contextMap = new android.support.v4.util.ArrayMap<>(5);
                ShareLinkUtil.addContextParam(contextMap, "sharer_username", account.userService.screenname);
                ShareLinkUtil.addContextParam(contextMap, "sharer_id", account.userService.userid);
                ShareLinkUtil.addContextParam(contextMap, "sharer_name", account.getName());
                ShareLinkUtil.addContextParam(contextMap, "sharer_avatar_url", account.userService.getProfileImage());
                ShareLinkUtil.addContextParam(contextMap, "cover_image_url", coverImageUrl);
                // Topics go as one comma-joined string, e.g. [Tech, Food] becomes Tech,Food;
                // coverTopics must be non-null here because TextUtils.join iterates it.
                ShareLinkUtil.addContextParam(contextMap, "topic_tags", TextUtils.join(",", coverTopics));

                // RxLifecycle.bindView ends the subscription when this view detaches, so a late
                // response or error does not reach a detached view.
                FlapService.getFlapNetwork().shortenWithIntent("gift_of_flipboard", sharedMagazineID, null, null, contextMap)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(RxLifecycle.bindView(this))
                        .doOnNext(new rx.functions.Action1<ShortenURLResponse>() {
                            // The magazine the link was asked for is shared, even when the
                            // selection changed while waiting. An unsuccessful response is
                            // dropped silently.
                            @Override public final void call(ShortenURLResponse response) {
                                if (response.success) {
                                    shareGift(gift, response.result);
                                }
                            }
                        }).subscribe(new ResponseSubscriber<ShortenURLResponse>() {
                    // An error toast shows only when the view's context is a FlipboardActivity;
                    // otherwise the error is dropped.
                    @Override public final void onError(Throwable throwable) {
                        if (getContext() instanceof FlipboardActivity) {
                            FlipboardActivity activity = (FlipboardActivity) getContext();
                            ToastUtil.showError(activity, activity.getString(R.string.compose_url_shorten_error));
                        }
                    }
                });
            }
        }
    }

    private void shareGift(Magazine gift, String shareUrl) {
        // Each share link is cached, so a repeat share of the same magazine skips the network call.
        urlCache.put(gift.remoteid, shareUrl);
        // The item carries the share link, the magazine's image and title, and the sharer's name
        // as author. When there is no account or no name, the friends section name is the fallback
        // author.
        FeedItem item = new FeedItem();
        item.type = "gift";
        item.sourceURL = shareUrl;
        item.image = gift.image;
        item.title = gift.title;
        Account account = FlipboardManager.instance.user.getAccount("flipboard");
        if (account != null && account.getName() != null) {
            item.authorDisplayName = account.getName();
        } else {
            item.authorDisplayName = getResources().getString(R.string.friends_section_name);
        }

        FlipboardActivity activity = (FlipboardActivity) getContext();
        if (activity != null) {
            sharing = true;
            SocialActions.share(activity, null, item, null);
        }
    }

    @Override public final void onSelectionUpdated() {
        // Won't need this for this view.
    }

    private void updateBottomBar() {
        // The bar slides down when nothing is selected or the selection's isSelected flag is
        // false, and slides up otherwise; both paths take 200 ms with the same interpolator.
        if (selected == null || !selected.isSelected) {
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(bottomBarHeight)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            // Hidden only after the slide down ends, so the movement stays
                            // visible.
                            bottomBar.setVisibility(INVISIBLE);
                        }
                    });
        } else {
            bottomBar.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .translationY(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationStart(Animator animation) {
                            // Shown as the slide up starts, so the bar appears moving rather than
                            // in place.
                            bottomBar.setVisibility(VISIBLE);
                        }
                    });
        }
    }
}
