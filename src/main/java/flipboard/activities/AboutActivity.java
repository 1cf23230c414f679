/*
 * Shows the about screen with version, build details and device id, links to help, terms, privacy
 * and licenses, and a hidden touch gesture. onCreate fills the bound views; the user id row
 * appears only in debug mode for a signed-in user and copies the id to the clipboard on tap.
 * dispatchTouchEvent counts touch sequences in tapCount, using downX and downY from the last
 * press, to detect a swipe down followed by two swipes right.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.ToastUtil;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtils;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.FlipboardUtil;
import flipboard.util.HelpshiftHelper;

public class AboutActivity extends FlipboardActivity {
    @Bind(R.id.about_userid)
    FLTextView userId;
    @Bind(R.id.about_udid)
    FLTextView udid;
    @Bind(R.id.about_build_date)
    FLTextView buildDate;
    @Bind(R.id.about_flipboard_version)
    FLTextView flipboardVersion;
    @Bind(R.id.about_flipboard_copyright)
    FLTextView flipboardCopyright;

    /**
     * Number of presses in the current gesture sequence; it returns to 0 whenever a release
     * doesn't continue the sequence.
     */
    private int tapCount;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip building the layout when the base class has already ended the activity.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.about_screen);
        ButterKnife.bind(this);

        flipboardVersion.setText(Format.format("%s %s",
                getString(R.string.flipboard_app_title), flipboardManager.getVersion()));

        flipboardCopyright.setText(Format.format("%s", getString(R.string.about_copyright_flipboard)));

        StringBuilder details = new StringBuilder();
        // Yields the build date, the build number and "release" joined by commas, with extra build
        // info appended after another comma when present.
        details.append(FlipboardApplication.instance.buildDate).append(", ")
                .append(FlipboardApplication.getBuildNumber()).append(", ")
                .append("release");

        if (flipboardManager.extraBuildInfo != null) {
            details.append(", ").append(flipboardManager.extraBuildInfo);
        }
        buildDate.setText(details.toString());

        udid.setText(flipboardManager.udid);

        final String uid;
        User user = flipboardManager.user;
        if (user != null) {
            uid = user.uid;
        } else {
            uid = null;
        }

        if (!flipboardManager.debugMode || uid == null) {
            userId.setVisibility(View.GONE);
        } else {
            userId.setText("UID - " + uid);
            userId.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ViewUtils.copyToClipboard(AboutActivity.this, uid);
                    new ToastUtil(AboutActivity.this, "UID copied to clipboard!").show();
                }
            });
        }
    }

    @OnClick(R.id.about_flipboard_logo)
    public void onClickFlipboardLogo() {
        HelpshiftHelper.openHelp(this, null);
    }

    public void openTermsOfUse(View v) {
        String url = flipboardManager.getConfigSetting().TermsOfUseURLString;
        if (url != null) {
            FlipboardUtil.openUrl(this, url);
        }
    }

    public void openPrivacy(View v) {
        String url = flipboardManager.getConfigSetting().PrivacyPolicyURLString;
        if (url != null) {
            FlipboardUtil.openUrl(this, url);
        }
    }

    public void openLicenses(View v) {
        AccountFlowLauncher.openLicenses(this, "about");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // First stroke: a release at least 400 px below the press with under 50 px
                // sideways drift keeps tapCount at 1 and passes the event on, so the sequence can
                // continue.
                if (tapCount == 1 && Math.abs(event.getX() - downX) < 50 &&
                        event.getY() > downY + 400) {
                    return super.dispatchTouchEvent(event);
                }
                // Second stroke: a rightward swipe of over 100 px with under 50 px vertical drift
                // keeps tapCount at 2 and is consumed.
                if (tapCount == 2 && Math.abs(event.getY() - downY) < 50 &&
                        event.getX() > downX + 100) {
                    return true;
                }
                // A third matching rightward swipe opens a page, and the check below then resets
                // the count.
                if (tapCount == 3 && Math.abs(event.getY() - downY) < 50 &&
                        event.getX() > downX + 100) {
                    FlipboardUtil.openUrl(this, "http://shortlink.example/about-android", null);
                }
                // Any other release ends the sequence; releases after the first stroke are
                // consumed so the views underneath don't react.
                if (tapCount > 1) {
                    tapCount = 0;
                    return true;
                }
                tapCount = 0;
                break;

            case MotionEvent.ACTION_DOWN:
                tapCount++;
                downX = event.getX();
                downY = event.getY();
                break;
        }
        // While a sequence is past its first press, every touch event is swallowed instead of
        // reaching the views.
        if (tapCount <= 1) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    public final String getPageName() {
        return "about";
    }
}
