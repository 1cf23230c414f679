/*
 * Drives flipping a feed item into a magazine through a FlipUIView whose magazine picker calls
 * back into this object. A dummy magazine is created on the server first; an existing one gets the
 * flip composed directly. Image items with a non-network URL are uploaded first: the upload
 * subscribers store the remote URL, clear needsUpload and call back into the same method, so the
 * second call takes the direct path. submitFlip gathers the caption, mentions and share toggles,
 * fills a usage event and sends the compose request off the main thread. The listener and callback
 * classes in this package read and write the package-private fields.
 */
package flipboard.gui;

import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.analytics.UsageEvents;
import flipboard.app.R;
import flipboard.json.JsonUtils;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineTask;
import flipboard.service.FLAdManager;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.gui.section.component.MagazinePickerListener;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.SocialActions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes it easy to implement flip behavior in an activity or fragment.
 */
public final class MagazineFlipper implements MagazinePickerListener {

    final String navFrom;
    final FlipboardActivity activity;
    public final FlipUIView flipView;
    /**
     * Not set by the constructor; while it is null, taps on the commentary field and focus changes
     * are ignored.
     */
    public SheetCollapseCallback commentaryListener;

    private final String itemId;
    private final Section section;
    private final FeedItem feedItem;
    /**
     * Called after a flip or magazine creation has been started, and by
     * CreateMagazineResultListener once the created magazine has been flipped into.
     */
    FlipCompletionListener flipCallback;
    /**
     * Starts as the item's source URL and is replaced by the uploaded image URL when an upload
     * finishes; this is the URL sent with the compose request.
     */
    String sourceUrl;
    /**
     * Cleared by the upload subscribers before they retry, which stops the upload from running a
     * second time.
     */
    boolean needsUpload;

    /**
     * @param activity   current activity
     * @param section    section this item is associated with (optional)
     * @param feedItem   feed item to flip
     * @param flipCallback callback invoked after flip processing happens
     */
    public MagazineFlipper(FlipboardActivity activity, Section section, FeedItem feedItem, String navFrom, FlipCompletionListener flipCallback) {
        flipView = new FlipUIView(activity);
        this.activity = activity;
        this.section = section;
        this.feedItem = feedItem;
        this.navFrom = navFrom;
        flipView.commentary.setText(null);
        flipView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.flipCallback = flipCallback;
        this.itemId = feedItem.id;
        this.sourceUrl = feedItem.sourceURL;
        // Example: an image item with an http or https source needs no upload, while an image item
        // with any other source, such as a local path, does; a non-image item never needs an
        // upload.
        this.needsUpload = feedItem.isImage() && !URLUtil.isNetworkUrl(sourceUrl);
        // Routes the picker's callbacks to flipToMagazine and startFlip, both of which are
        // listener overrides.
        flipView.magazinePicker.listener = this;

        flipView.commentary.setOnClickListener(new CommentaryClickListener(this));
        flipView.commentary.setOnFocusChangeListener(new CommentaryFocusListener(this));
    }

    @Override
    public void flipToMagazine(Magazine magazine) {
        flipIntoMagazine(magazine);
    }

    @Override
    public void startFlip() {
        // Uploads first; ImageUrlSubscriber then calls startFlip again with needsUpload cleared.
        // Both compose steps tie the request to the lifetimes of the view and the activity.
        if (needsUpload) {
            fetchImageUrl(sourceUrl)
                    .compose(RxLifecycle.bindView(flipView))
                    .compose(activity.getRxHelper().bindTransformer())
                    .subscribe(new ImageUrlSubscriber(this));
        } else {
            String imageJson = null;
            String remoteUrl = null;
            // An item with an image object passes it as JSON; otherwise the source URL is passed.
            // Whichever one is not chosen stays null.
            if (feedItem.getImage() != null) {
                imageJson = JsonUtils.toJson(feedItem.getImage());
            }
            else {
                remoteUrl = sourceUrl;
            }
            // The id of the created magazine comes back through CreateMagazineResultListener,
            // which flips into that magazine and calls flipCallback.
            AccountFlowLauncher.startCreateMagazineFlow(activity,
                    navFrom,
                    false,
                    imageJson,
                    remoteUrl,
                    2732,
                    new CreateMagazineResultListener(this));
        }
    }

    /**
     * UploadAction requests an upload URL and emits a PendingImage, and UploadResultMapper
     * flattens that into the upload observable, so subscribers receive the uploaded image URL.
     */
    private Observable<String> fetchImageUrl(String url) {
        return Observable.create(new UploadAction(this, url)).flatMap(new UploadResultMapper(this));
    }

    void flipIntoMagazine(Magazine magazine) {
        // Same upload-then-retry pattern as startFlip; MagazineImageSubscriber calls this method
        // again with the same magazine.
        if (needsUpload) {
            fetchImageUrl(sourceUrl)
                    .compose(RxLifecycle.bindView(flipView))
                    .compose(activity.getRxHelper().bindTransformer())
                    .subscribe(new MagazineImageSubscriber(this, magazine));
        } else {
            // A dummy magazine must be created before anything can be flipped into it. A user
            // without an account gets the create-account prompt instead, and no flip happens.
            if (magazine.isDummyMagazine) {
                final FlipboardManager manager = FlipboardManager.instance;
                if (manager.user.hasNoFlipboardAccount()) {
                    SocialActions.promptCreateAccount(activity, "magazine_create");
                } else {
                    MagazineCreateCallback callback = new MagazineCreateCallback(this, manager);
                    String magazineLink = magazine.link != null ? magazine.link.toString() : null;
                    // The request is asynchronous; MagazineCreateCallback flips into the new
                    // magazine on success or shows an error toast on failure.
                    new CreateMagazineTask(manager, manager.user).createMagazine(magazine.title, magazine.magazineVisibility, magazineLink, callback);
                }
            } else {
                submitFlip(magazine);
            }
            // Runs as soon as the flip, magazine creation or account prompt has been started,
            // before any network result arrives; on the upload path it waits for the retry.
            flipCallback.onFlipFinished();
        }
    }

    void submitFlip(Magazine magazine) {
        // Mentions and caption text are read from the commentary view at submit time.
        FLObject[] mentions = flipView.commentary.getMentions();
        String text = flipView.commentary.getStrippedText();
        UsageEvent flipEvent = UsageEvents.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.flip, section, feedItem, null);
        String magazineRemoteIdStripped = magazine.getAuthStrippedRemoteId();
        List<String> shareTargetList = new ArrayList<>();
        // Share toggles count only when the commentary field holds text; an empty caption sends no
        // share targets.
        if (flipView.commentary.length() > 0) {
            if (flipView.twitterShareToggle.isChecked()) {
                shareTargetList.add("twitter");
            }
            if (flipView.facebookShareToggle.isChecked()) {
                shareTargetList.add("facebook");
            }
        }
        flipEvent.set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag);
        flipEvent.set(UsageEvent.CommonEventData.magazine_name, magazine.title);
        flipEvent.set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory == null ? "" : magazine.magazineCategory);
        flipEvent.set(UsageEvent.CommonEventData.magazine_id, magazineRemoteIdStripped);
        flipEvent.set(UsageEvent.CommonEventData.method, text.length() == 0 ? UsageEvent.EventDataMethod.without_caption : UsageEvent.EventDataMethod.with_caption);
        flipEvent.set(UsageEvent.CommonEventData.target_id, shareTargetList);
        // number_items records the caption length and tap_count the number of mentions. Example: a
        // five-character caption with two mentions records 5 and 2.
        flipEvent.set(UsageEvent.CommonEventData.number_items, text.length());
        flipEvent.set(UsageEvent.CommonEventData.tap_count, mentions.length);
        flipEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
        AdNativeImpressionValues adMetricValues = feedItem.getAdMetricValues();
        if (adMetricValues != null) {
            // Items that carry ad metric values also report their flip metric.
            FLAdManager.submitMetric(adMetricValues.flip);
        }

        // Record which default magazine this user has flipped into.
        if (magazine.magazineIsDefault) {
            flipEvent.set(UsageEvent.CommonEventData.magazine_type, ViewUtils.concat("default_", magazine.title));
        }

        String sectionRemoteId = null;
        if (section != null) {
            sectionRemoteId = section.descriptor.remoteid;
        }

        List<String> targets = new ArrayList<>();
        // The magazine's own target goes first, followed by any share targets.
        targets.add(magazine.magazineTarget);
        targets.addAll(shareTargetList);
        // The request is subscribed on the io scheduler, so FlipResultMapper runs off the main
        // thread, and observeOn moves the error handling in FlipErrorSubscriber to the main
        // thread.
        FlapService.getFlapNetwork()
                .compose(text, magazine.service, sourceUrl, sectionRemoteId, targets, mentions)
                .subscribeOn(Schedulers.io())
                .map(new FlipResultMapper(magazine, flipEvent))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlipErrorSubscriber());
        // The preference and the success toast are set as soon as the request is started, without
        // waiting for its result.
        FlipboardManager.instance.prefs.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        ToastUtil.showToast(activity, String.format(activity.getString(R.string.flipped_into_format), magazine.title));
    }
}
