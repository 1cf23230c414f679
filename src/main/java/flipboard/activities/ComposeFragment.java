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
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.Log;

import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writes a post into the user's magazine named by the argument {@code extra_section_id}: a text
 * box, and {@link #send} posts its text to the server. Text typed and not sent yet counts as an
 * unsaved change, which the host confirms before it closes.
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
        return text != null && !sending && !TextUtils.isEmpty(text.getStrippedText());
    }

    /**
     * Posts the text into the magazine; on success the screen closes, on failure it stays with the
     * text and shows why.
     */
    public void send() {
        final FlipboardActivity host = activity;
        String message = text == null ? null : text.getStrippedText();
        if (host == null || TextUtils.isEmpty(message) || sending) {
            return;
        }
        String sectionId = getArguments() != null ? getArguments().getString("extra_section_id") : null;
        Magazine magazine = FlipboardManager.instance.user.getMagazineByRemoteId(sectionId);
        if (magazine == null) {
            log.warning("no magazine of the user for section %s", sectionId);
            showFailure(host);
            return;
        }
        sending = true;
        List<String> targets = Collections.singletonList(magazine.magazineTarget);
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
                            host.finish();
                        } else {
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
