/*
 * Relative layout holding an education message, whose text field ButterKnife binds once inflation
 * is done. Its get-started button launches the account flow from the hosting activity. One second
 * later, on the main thread, it closes that activity's bottom sheet if one is still showing.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.AccountFlowLauncher;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class ContributorGetStartedView extends FLRelativeLayout {
    @Bind(R.id.education_contributor_message)
    public FLTextView message;

    public ContributorGetStartedView(Context context) {
        super(context);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens after inflation, so the message field is null until this runs.
        // ContributorEducationPagerAdapter sets the text only after inflating, by which point this
        // has already run.
        ButterKnife.bind(this);
    }

    @OnClick(2131886539)
    public void onGetStartedButtonClick() {
        // The view's context must be a FlipboardActivity, or this cast throws.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        AccountFlowLauncher.launch(activity, "group_edu", true);
        // The timer emits once, after one second, and observeOn moves the dismiss onto the main
        // thread because it touches views. Nothing runs until subscribe is called, so the
        // subscribe call is needed.
        rx.Observable.timer(1, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new DismissSheetAction(this, activity)).subscribe(new ResponseSubscriber());
    }

    /**
     * A moment after "get started" opened the account flow: the education sheet under it is closed,
     * so the reader comes back to the section rather than to the sheet.
     */
    static final class DismissSheetAction implements Action1<Object> {
        final ContributorGetStartedView view;
        final FlipboardActivity activity;

        DismissSheetAction(ContributorGetStartedView view, FlipboardActivity activity) {
            this.view = view;
            this.activity = activity;
        }

        @Override
        public final void call(Object tick) {
            // The sheet may be gone or already closed after the delay, hence both checks.
            if (activity.bottomSheetLayout != null && activity.bottomSheetLayout.isSheetShowing()) {
                activity.bottomSheetLayout.dismissSheet();
            }
        }
    }
}
