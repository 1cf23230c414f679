package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import flipboard.abtest.testcase.FirstLaunchCoverTest;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.LaunchDialogs;

import rx.android.schedulers.AndroidSchedulers;

/**
 * First-run: the cover (a {@link FirstRunView}) with the topic picker as the page after it, or with
 * "extra_hide_cover" the picker alone. "extra_force_new_topic_picker", a gift (its JSON under
 * {@link GiftOfFlipboardObject#EXTRA_GIFT_OF_FLIPBOARD}) or a cover test group with the new cover
 * picks the topic and magazine picker; otherwise the topic picker is used. The launch dialogs show
 * once the screen is up, and the gift dialog when the link the app was installed from (kept under
 * "key_playstore_flipit_redirect") turns out to be a gift.
 */
public class FirstLaunchTopicPickerActivity extends FlipboardActivity {
    static final String NAV_FROM = "firstlaunch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The picker then fills the screen without the cover page.
        if (intent.getBooleanExtra("extra_hide_cover", false)) {
            setContentView(R.layout.fragment_container);
        } else {
            FirstRunView firstRunView = new FirstRunView(this);
            FrameLayout pickerPage = new FrameLayout(this);
            // Gives the picker page the same container id as the plain layout, so a single add
            // works in both layouts.
            pickerPage.setId(R.id.fragment_container);
            firstRunView.addPageView(pickerPage);
            setContentView(firstRunView);
        }
        // Only on first creation: after a recreation the picker is restored, and the dialogs and
        // link lookup are not repeated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createPicker(intent), "picker").commit();
            LaunchDialogs.showFirstLaunchDialogs(this);
            String installLink = FlipboardManager.instance.prefs.getString("key_playstore_flipit_redirect", null);
            if (installLink != null) {
                // The answer is observed on the main thread because it may show a dialog.
                FlapService.lengthenUrl(installLink).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new InstallLinkSubscriber(this));
            }
        }
    }

    private static Fragment createPicker(Intent intent) {
        String giftJson = intent.getStringExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD);
        // An override group takes precedence over the selected one; a null group alone keeps the
        // older picker.
        FirstLaunchCoverTest.TestGroup group = FirstLaunchCoverTest.getOverrideTestGroup();
        if (group == null) {
            group = FirstLaunchCoverTest.selectTestGroup();
        }
        // Any one of the three reasons selects the topic and magazine picker.
        boolean newPicker = intent.getBooleanExtra("extra_force_new_topic_picker", false) || giftJson != null
                || (group != null && group.useNewCover);
        if (newPicker) {
            return TopicMagazinePickerFragment.newInstance(false, NAV_FROM, giftJson);
        }
        return TopicPickerFragment.newInstance(false, NAV_FROM);
    }

    @Override
    public String getPageName() {
        return "firstlaunch";
    }

    /**
     * The link the app was installed from, lengthened: when it is a gift, the gift dialog shows on the
     * first-run screen while that screen can still show dialogs.
     */
    static final class InstallLinkSubscriber extends ResponseSubscriber<LengthenURLResponse> {
        final FirstLaunchTopicPickerActivity activity;

        InstallLinkSubscriber(FirstLaunchTopicPickerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNext(LengthenURLResponse response) {
            ConfirmDialog dialog = LaunchDialogs.createGiftOfFlipboardDialog(activity, response);
            // The dialog is null when the link is no gift. isRunning is checked because the answer
            // can arrive after the screen has stopped, when it can no longer show dialogs.
            if (dialog != null && activity.isRunning) {
                dialog.show(activity, "gift_of_flipboard");
            }
        }
    }
}
