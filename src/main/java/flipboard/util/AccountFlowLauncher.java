package flipboard.util;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.CommentsActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Starts the app's flows that lead off the current screen: making an account (whose result,
 * under request 7737, is RESULT_OK once made, or "result" 101 to sign in instead), first-run,
 * making a magazine (its id comes back as "extra_created_magazine_id"), the gift picker, finding
 * people, and the lists of a profile or a service (shown by {@link ContentDrawerTabletActivity},
 * a list of the service "flipboard" under the page key "magazines/", "followers/" or
 * "favorites/" with the user's id).
 */
public final class AccountFlowLauncher {

    private AccountFlowLauncher() {
    }

    /**
     * The account flow, from the given place.
     */
    public static Intent createIntent(Context context, String navFrom) {
        // Not first-run and with no invite.
        return createIntent(context, false, null, navFrom);
    }

    /**
     * The account flow.
     *
     * @param firstLaunch made during first-run
     * @param invite      the invite to contribute (JSON) that asked for the account, handed back as
     *                    "extra_invite"; may be null
     */
    public static Intent createIntent(Context context, boolean firstLaunch, String invite, String navFrom) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_CREATE_ACCOUNT, true);
        intent.putExtra("extra_first_launch", firstLaunch);
        intent.putExtra("extra_invite", invite);
        // The same extra key records the starting place for the people and gift flows below.
        intent.putExtra("extra_usage_login_opened_from", navFrom);
        return intent;
    }

    public static void launchCreateAccount(Context context, String navFrom) {
        // Started without a request code, so no result comes back to the caller.
        context.startActivity(createIntent(context, navFrom));
    }

    /**
     * First-run, for a user who has not been through it.
     */
    public static Intent getFirstLaunchIntent(Context context) {
        return new Intent(context, FirstLaunchTopicPickerActivity.class);
    }

    /**
     * Starts making a magazine; its result goes to the listener.
     *
     * @param group     a magazine others may contribute to
     * @param imageJson the picture of the item it is made for (JSON), or null
     * @param imageUrl  the address of that picture when there is no JSON, or null
     */
    public static void startCreateMagazineFlow(FlipboardActivity activity, String navFrom, boolean group, String imageJson,
                                               String imageUrl, int requestCode, ActivityResultListener listener) {
        Intent intent = MagazinePreferencesActivity.createNewMagazineIntent(activity, navFrom, group);
        // The result under this request code is meant for the listener.
        activity.startActivityForResult(intent, requestCode, listener);
    }

    /**
     * Starts making a magazine, as a group magazine or not.
     */
    public static void launch(FlipboardActivity activity, String navFrom, boolean group) {
        // No result is expected from this flow.
        activity.startActivity(MagazinePreferencesActivity.createNewMagazineIntent(activity, navFrom, group));
    }

    /**
     * Finds people for the user to follow.
     */
    public static void launch(Context context, String userId, String navFrom) {
        Intent intent = new Intent(context, ContentDrawerTabletActivity.class);
        // The user's id is the value of the find-people extra.
        intent.putExtra(ContentDrawerTabletActivity.EXTRA_FIND_PEOPLE, userId);
        intent.putExtra("extra_usage_login_opened_from", navFrom);
        context.startActivity(intent);
    }

    public static void launchGiftFlow(Context context, String navFrom) {
        Intent intent = new Intent(context, ContentDrawerTabletActivity.class);
        // Same screen as find-people, switched to the gift picker by this extra.
        intent.putExtra(ContentDrawerTabletActivity.EXTRA_GIFT_PICKER, true);
        intent.putExtra("extra_usage_login_opened_from", navFrom);
        context.startActivity(intent);
    }

    /**
     * Opens the section; one the user does not have is added as a temporary section first, so
     * the section screen finds it.
     */
    public static void openSection(FlipboardActivity activity, Section section, String navFrom) {
        // Looked up by remote id, so a section the user already has is not added again as a
        // temporary one.
        if (FlipboardManager.instance.user.getSection(section.descriptor.remoteid) == null) {
            FlipboardManager.instance.user.addTempSection(section);
        }
        activity.startActivity(section.buildIntent(activity, navFrom));
    }

    /**
     * Opens a magazine, known to the user or not.
     */
    public static void openMagazine(FlipboardActivity activity, String remoteId, String title, String service,
                                    String imageUrl, String navFrom) {
        // A magazine the user does not have is built from the given fields; openSection then adds
        // it as temporary.
        Section section = FlipboardManager.instance.user.getSection(remoteId);
        if (section == null) {
            section = new Section(remoteId, title, service, imageUrl, false);
        }
        openSection(activity, section, navFrom);
    }

    /**
     * The magazines of the profile shown in the section.
     */
    public static void openMagazines(Context context, Section section, String navFrom) {
        // Page key from the profile's user id, e.g. "magazines/42"; the title is the section's.
        openServiceFolder(context, FlipboardManager.instance.getConfigService("flipboard"),
                "magazines/" + section.descriptor.userid, section.getTitle());
    }

    /**
     * The people who follow the user.
     *
     * @param count how many they are, as shown
     */
    public static void openFollowers(Context context, String userId, String title, String count, String navFrom) {
        openServiceFolder(context, FlipboardManager.instance.getConfigService("flipboard"), "followers/" + userId, title);
    }

    public static void openFavorites(FlipboardActivity activity, String userId, String navFrom) {
        // No title is given for the favourites list.
        openServiceFolder(activity, FlipboardManager.instance.getConfigService("flipboard"), "favorites/" + userId, null);
    }

    /**
     * A list of the service's sections: its folder with the page key, or its top list for null.
     */
    public static void openServiceFolder(Context context, ConfigService service, String pageKey, String title) {
        Intent intent = new Intent(context, ContentDrawerTabletActivity.class);
        intent.putExtra("service_id", service.id);
        intent.putExtra("pageKey", pageKey);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * The comments of an item of the user's notifications; nothing when it is not there.
     *
     * @param showKeyboard start writing a comment
     */
    public static void openSocialCard(FlipboardActivity activity, String itemId, String navFrom, boolean showKeyboard) {
        Section notifications = FlipboardManager.instance.user.getNotificationsSection();
        // No notifications section, or no such item in it: nothing is opened.
        FeedItem item = notifications != null ? notifications.getItemByIdString(itemId) : null;
        if (item != null) {
            activity.startActivity(CommentsActivity.createIntent(activity, notifications, item, navFrom));
        }
    }

    /**
     * Shows the licences of the libraries the app is built on.
     */
    public static void openLicenses(FlipboardActivity activity, String navFrom) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = LICENSES;
        dialog.setPositiveButton(flipboard.app.R.string.ok_button);
        dialog.show(activity, "licenses");
    }

    /**
     * Shown as the dialog's message; the newline splits the two licences.
     */
    static final String LICENSES = "RxJava, RxAndroid, RxLifecycle, RxBinding, OkHttp, Okio, Retrofit, "
            + "Jackson, Butter Knife: Apache License 2.0.\nHockeySDK: MIT License.";

    /**
     * Keeps an integer setting in the app's preferences.
     */
    public static void savePreference(Context context, int value, String key) {
        // apply() writes to disk in the background; the new value is readable at once.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
