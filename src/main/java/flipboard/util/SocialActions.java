package flipboard.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.View;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.CommentsActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.FlipCompletionListener;
import flipboard.gui.MagazineFlipper;
import flipboard.gui.ToastUtil;
import flipboard.gui.dialog.ActionSheetDialog;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.sharepackages.ShareDispatch;
import flipboard.sharepackages.ShareFallback;
import flipboard.sharepackages.SharePackage;
import flipboard.sharepackages.SharePackageUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The social actions on items, sections and people: share, flip into a magazine, comment, open,
 * mute, block, and the prompts to sign in or follow the app's account on a service.
 */
public final class SocialActions {
    /** The manager when this class was loaded; the actions here read FlipboardManager.instance. */
    public static FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * The request code of the service sign-in. Its result goes to the LoginResultListener given
     * with it.
     */
    static final int REQUEST_SERVICE_LOGIN = 2731;
    /** How often a service's sections are opened before following the app's account there is offered. */
    static final int FOLLOW_PROMPT_AFTER_USES = 3;

    private SocialActions() {
    }

    /**
     * Lets the user pick an app to share the item to, then shares it there with its short link
     * and picture ({@link flipboard.sharepackages.SharePackageUtil}).
     *
     * @param section where the item is shown; may be null
     */
    public static void share(FlipboardActivity activity, Section section, FeedItem item, String navFrom) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        PackageManager packageManager = activity.getPackageManager();
        // Only apps that take a plain-text send are listed. With none, an error toast shows and
        // nothing else happens.
        List<ResolveInfo> targets = packageManager.queryIntentActivities(send, 0);
        if (targets.isEmpty()) {
            ToastUtil.showError(activity, activity.getString(R.string.share_error_generic));
            return;
        }
        // The labels are in the order of targets, so the picked index maps back to its app.
        String[] labels = new String[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(targets.get(i).loadLabel(packageManager));
        }
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.items = labels;
        dialog.listener = new ShareTargetListener(activity, section, item, navFrom, targets);
        dialog.show(activity, "share_targets");
    }

    /**
     * Opens the flip-into-a-magazine panel for the item in the screen's bottom sheet; it closes
     * once the flip is made.
     *
     * @param anchor the view the flip started from
     */
    public static void shareWithAnimation(Context context, View anchor, Section section, FeedItem item, String navFrom) {
        FlipboardActivity activity = (FlipboardActivity) context;
        MagazineFlipper flipper = new MagazineFlipper(activity, section, item, navFrom, new CloseSheetOnFlip(activity));
        // The anchor may be null; then there is no haptic feedback.
        if (anchor != null) {
            anchor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        activity.bottomSheetLayout.showWithSheetView(flipper.flipView);
        // Called after the sheet shows the panel.
        activity.onBottomSheetShown();
    }

    /**
     * Offers to make an account; yes starts the account flow.
     */
    public static void promptCreateAccount(FlipboardActivity activity, String navFrom) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(R.string.fl_account_create_button_title);
        dialog.setPositiveButton(R.string.ok_button);
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.listener = new CreateAccountConfirmListener(activity, navFrom);
        dialog.show(activity, "create_account");
    }

    /**
     * Signs in to the service; the callback hears whether it worked.
     */
    public static void promptLoginForAction(FlipboardActivity activity, ConfigService service, ServiceLoginCallback callback) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        intent.putExtra("service", service.id);
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginAction");
        // The listener hears every result of this request, a cancel included.
        activity.startActivityForResult(intent, REQUEST_SERVICE_LOGIN, new LoginResultListener(service, callback));
    }

    public static void openComments(FeedItem item, Section section, FlipboardActivity activity, String navFrom) {
        activity.startActivity(CommentsActivity.createIntent(activity, section, item, navFrom));
    }

    public static void openSection(Section section, Context context, String navFrom) {
        context.startActivity(section.buildIntent(context, navFrom));
    }

    /**
     * Opens the section the item links to, such as an album's; nothing when it links to none.
     */
    public static void openSectionFromItem(FeedItem item, FlipboardActivity activity, String navFrom) {
        FeedSectionLink link = item.getDetailSectionLink();
        // A link without a remote id cannot be looked up, so nothing opens.
        if (link == null || link.remoteid == null) {
            return;
        }
        Section section = FlipboardManager.instance.user.getSection(link.remoteid);
        // A section the user does not have is added as a temporary section, then opened.
        if (section == null) {
            section = new Section(link);
            FlipboardManager.instance.user.addTempSection(section);
        }
        openSection(section, activity, navFrom);
    }

    /**
     * Asks before muting the item's author; once muted, the click listener hears it (with a null
     * view) when there is one.
     */
    public static void confirmMuteUser(FlipboardActivity activity, Section section, FeedItem item, View.OnClickListener onMuted) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.title = Format.format(activity.getString(R.string.mute_user_with_name), item.authorDisplayName);
        dialog.setPositiveButton(R.string.ok_button);
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.listener = new MuteConfirmListener(item, section, onMuted);
        dialog.show(activity, "mute_user");
    }

    /**
     * Asks before blocking the section's author; the listener's onDismiss runs the block once it is
     * confirmed.
     */
    public static void confirmBlockUser(FlipboardActivity activity, Section section, ActionSheetListener onConfirmed) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.title = Format.format(activity.getString(R.string.block_user_with_name), section.getTitle());
        dialog.setPositiveButton(R.string.ok_button);
        dialog.setNegativeButton(R.string.cancel_button);
        // The caller's block runs through its onDismiss, and only after the positive button.
        dialog.listener = new BlockConfirmListener(onConfirmed);
        dialog.show(activity, "block_user");
    }

    /**
     * Following the app's account on the service is offered once, after its sections were opened
     * a few times, unless the user already has it.
     */
    public static boolean shouldShowFollowDialog(ConfigService service) {
        // True only at exactly 3 recorded uses, and only when the user has an account on the
        // service. At 4 uses and beyond it is false again.
        return FlipboardManager.instance.prefs.getInt(usesKey(service.id), 0) == FOLLOW_PROMPT_AFTER_USES
                && FlipboardManager.instance.user.getAccount(service.id) != null;
    }

    public static void showFollowDialog(FlipboardActivity activity, ConfigService service) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = Format.format(activity.getString(R.string.follow_app_on_service_format), service.getName());
        dialog.setPositiveButton(R.string.ok_button);
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.listener = new FollowConfirmListener(service);
        dialog.show(activity, "follow_on_service");
    }

    /**
     * Counts one more opening of a section of the service.
     */
    public static void incrementTimesUsed(String serviceId) {
        String key = usesKey(serviceId);
        // The count only grows; nothing here resets it.
        FlipboardManager.instance.prefs.edit().putInt(key, FlipboardManager.instance.prefs.getInt(key, 0) + 1).apply();
    }

    private static String usesKey(String serviceId) {
        return "service_times_used_" + serviceId;
    }

    /**
     * Shares the item to the app picked: its share package (short link, picture, text) is made, then
     * handed to the app.
     */
    static final class ShareTargetListener extends ActionSheetListener {
        final FlipboardActivity activity;
        final Section section;
        final FeedItem item;
        final String navFrom;
        final List<ResolveInfo> targets;

        ShareTargetListener(FlipboardActivity activity, Section section, FeedItem item, String navFrom, List<ResolveInfo> targets) {
            this.activity = activity;
            this.section = section;
            this.item = item;
            this.navFrom = navFrom;
            this.targets = targets;
        }

        @Override
        public final void onItemClicked(DialogFragment dialog, int which) {
            // which indexes the labels, built in the order of targets.
            ResolveInfo target = targets.get(which);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The component sends straight to the picked app, with no chooser.
            intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            // Each click builds a new package. The chain below fills in the picture and the rest.
            SharePackage sharePackage = new SharePackage();
            sharePackage.sourceURL = item.sourceURL;
            // The share picture comes first; where it cannot be made (no storage permission) the
            // share goes on without one.
            SharePackageUtil.renderShareImage(activity, section, item, true)
                    .onErrorResumeNext(Observable.<Uri>just(null))
                    .map(new ShareImageSetter(sharePackage))
                    .flatMap(SharePackageUtil.createSharePackageMapper(activity, section, item))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new ShareFallback(activity, section, item))
                    .subscribe(new ShareDispatch(intent, activity, item, section, navFrom));
        }
    }

    /**
     * Runs the block once the user confirmed it.
     */
    static final class BlockConfirmListener extends ActionSheetListener {
        final ActionSheetListener onConfirmed;

        BlockConfirmListener(ActionSheetListener onConfirmed) {
            this.onConfirmed = onConfirmed;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialog) {
            // Cancelling calls nothing; only the positive button runs the caller's onDismiss.
            onConfirmed.onDismiss(dialog);
        }
    }

    /**
     * Closes the flip panel once the flip was made.
     */
    static final class CloseSheetOnFlip implements FlipCompletionListener {
        final FlipboardActivity activity;

        CloseSheetOnFlip(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onFlipFinished() {
            // Checked so a sheet the user already closed is not dismissed again.
            if (activity.bottomSheetLayout.isSheetShowing()) {
                activity.bottomSheetLayout.dismissSheet();
            }
        }
    }

    /**
     * Tells the caller whether the sign-in to the service worked.
     */
    static final class LoginResultListener implements ActivityResultListener {
        final ConfigService service;
        final ServiceLoginCallback callback;

        LoginResultListener(ConfigService service, ServiceLoginCallback callback) {
            this.service = service;
            this.callback = callback;
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result but OK, a cancel included, reports not signed in. The request code and
            // data are not read.
            callback.onLoginResult(resultCode == Activity.RESULT_OK, service);
        }
    }

    /**
     * Mutes the item's author once the user confirmed it.
     */
    static final class MuteConfirmListener extends ActionSheetListener {
        final FeedItem item;
        final Section section;
        final View.OnClickListener onMuted;

        MuteConfirmListener(FeedItem item, Section section, View.OnClickListener onMuted) {
            this.item = item;
            this.section = section;
            this.onMuted = onMuted;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialog) {
            // The author is muted before onMuted runs, so the listener sees the mute done.
            FlipboardManager.instance.user.muteAuthor(item, section);
            if (onMuted != null) {
                // Null because no view was clicked.
                onMuted.onClick(null);
            }
        }
    }

    /**
     * Follows the app's account on the service once the user agreed.
     */
    static final class FollowConfirmListener extends ActionSheetListener {
        final ConfigService service;

        FollowConfirmListener(ConfigService service) {
            this.service = service;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialog) {
            // Runs on the io scheduler. The reply is not used beyond the bare ResponseSubscriber.
            FlapService.getFlapNetwork()
                    .follow(Collections.singletonList(service.flipboardCompanyAccountUserId), service.id, "follow_prompt")
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResponseSubscriber());
        }
    }

    /**
     * Starts the account flow once the user agreed to make an account.
     */
    static final class CreateAccountConfirmListener extends ActionSheetListener {
        final FlipboardActivity activity;
        final String navFrom;

        CreateAccountConfirmListener(FlipboardActivity activity, String navFrom) {
            this.activity = activity;
            this.navFrom = navFrom;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialog) {
            AccountFlowLauncher.launchCreateAccount(activity, navFrom);
        }
    }

    /**
     * Puts the rendered share picture (null when there is none) into the share package.
     */
    static final class ShareImageSetter implements Func1<Uri, SharePackage> {
        final SharePackage sharePackage;

        ShareImageSetter(SharePackage sharePackage) {
            this.sharePackage = sharePackage;
        }

        @Override
        public final SharePackage call(Uri imageUri) {
            // A null picture is kept as null, so the share goes on without one.
            sharePackage.imageUri = imageUri;
            return sharePackage;
        }
    }
}
