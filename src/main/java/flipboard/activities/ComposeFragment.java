package flipboard.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.ToastUtil;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.Log;

import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writes a post into the user's magazine, or onto the user's own profile, named by the argument
 * {@code extra_section_id}: a text box, and {@link #send} posts its text to the server, after which
 * that section is fetched again when next shown. Text typed and not sent yet counts as an unsaved
 * change, which the host confirms before it closes.
 */
public class ComposeFragment extends BaseFragment {
    static final Log log = Log.getLog("compose");

    FLMentionEditText text;
    boolean sending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new FLMentionEditText(inflater.getContext());
        text.setGravity(Gravity.TOP | Gravity.START);
        text.setService("flipboard");
        int padding = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return text;
    }

    /**
     * True while the box holds text that was not sent.
     */
    public boolean hasUnsavedChanges() {
        // text is null until the view exists. While a post is in flight, nothing counts as
        // unsaved, so the host can close without confirming.
        return text != null && !sending && !TextUtils.isEmpty(text.getStrippedText());
    }

    /**
     * Posts the text into the magazine or onto the profile; on success the screen closes, on
     * failure it stays with the text and shows why.
     */
    public void send() {
        // Kept locally because activity becomes null on detach while the request may still answer.
        final FlipboardActivity host = activity;
        String message = text == null ? null : text.getStrippedText();
        // The sending flag stops a second tap from posting twice.
        if (host == null || TextUtils.isEmpty(message) || sending) {
            return;
        }
        String sectionId = getArguments() != null ? getArguments().getString("extra_section_id") : null;
        Magazine magazine = FlipboardManager.instance.user.getMagazineByRemoteId(sectionId);
        final Section section = FlipboardManager.instance.user.getSection(sectionId);
        List<String> targets;
        // A magazine wins over the profile when the id names both.
        if (magazine != null) {
            targets = Collections.singletonList(magazine.magazineTarget);
        } else if (section != null && section.isOwnProfile()) {
            // a post onto the profile names no magazine
            targets = Collections.emptyList();
        } else {
            log.warning("no magazine or own profile of the user for section %s", sectionId);
            showFailure(host);
            return;
        }
        // Set only after a target is found, so the early failure above leaves sending false.
        sending = true;
        FLObject[] mentions = text.getMentions();
        FlapService.getFlapNetwork()
                .compose(message, "flipboard", null, sectionId, targets, mentions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.<FlapObjectResult<String>>bindFragment(this))
                .subscribe(new ResponseSubscriber<FlapObjectResult<String>>() {
                    @Override
                    public void onNext(FlapObjectResult<String> result) {
                        if (result.success) {
                            if (section != null) {
                                // Makes the section fetch again when it is next shown.
                                section.needsRefresh = true;
                            }
                            // sending stays true, so hasUnsavedChanges is false while the screen
                            // closes.
                            host.finish();
                        } else {
                            // Reset so the kept text can be sent again.
                            sending = false;
                            showFailure(host);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        log.warning("compose failed: %s", e);
                        sending = false;
                        showFailure(host);
                    }
                });
    }

    static void showFailure(FlipboardActivity host) {
        String failed = Format.format(host.getString(R.string.social_error_short_title_format), host.getString(R.string.send_button));
        ToastUtil.showError(host, failed);
    }
}
