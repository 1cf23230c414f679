package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupMenu;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.usage.SentryEvent;
import flipboard.toolbox.usage.SentryExceptionValues;
import flipboard.toolbox.usage.UsageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Helpers the whole app shares: url normalizing, error reports, view tree walks, opening links,
 * the item menu of a long press and a few usage and state questions.
 */
public final class FlipboardUtil {
    public static final Log log = Log.getLog("util");

    /**
     * The action of the broadcast that hands this app's user to the companion news-stream app.
     */
    public static final String ACTION_SSTREAM_SYNC = "flipboard.app.action.SSTREAM_SYNC";

    private FlipboardUtil() {
    }

    /**
     * The url trimmed, with a lower-case scheme and host and without its fragment, so different
     * spellings of one url compare equal; with dropQuery the query goes too. A url that does not
     * parse comes back trimmed only.
     */
    public static String normalizeUrl(String url, boolean dropQuery) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        Uri uri = Uri.parse(trimmed);
        // A url without a scheme or host, such as a relative path or "mailto:x", is not rebuilt
        // and comes back trimmed only.
        if (uri.getScheme() == null || uri.getHost() == null) {
            return trimmed;
        }
        String authority = uri.getHost().toLowerCase(Locale.US);
        // User info is kept as written, still encoded.
        if (uri.getEncodedUserInfo() != null) {
            authority = uri.getEncodedUserInfo() + "@" + authority;
        }
        // A port of -1 means the url names none, so none is added.
        if (uri.getPort() != -1) {
            authority = authority + ":" + uri.getPort();
        }
        Uri.Builder builder = uri.buildUpon()
                .scheme(uri.getScheme().toLowerCase(Locale.US))
                .encodedAuthority(authority)
                .fragment(null);
        if (dropQuery) {
            builder.clearQuery();
        }
        return builder.build().toString();
    }

    /**
     * Logs the error and sends it to the crash reporting host when error reports are enabled in
     * the config, with the details as an extra.
     */
    public static void reportError(Throwable error, ErrorSeverity severity, String details) {
        // %-E writes the whole stack trace. The details go on a line of their own, or nothing when
        // null.
        log.warning("%s: %-E%s", severity, error, details != null ? "\n" + details : "");
        FlipboardManager manager = FlipboardManager.instance;
        // Before the manager exists the error is only logged.
        if (manager != null && manager.getConfigSetting().SentryEnabled) {
            SentryEvent event = SentryEvent.create();
            // The level is "info" or "warning".
            event.level = severity.name().toLowerCase(Locale.US);
            event.message = String.valueOf(error);
            event.exception = new SentryExceptionValues(error);
            if (details != null) {
                event.setExtra("Details", details);
            }
            event.submit();
        }
    }

    /**
     * Writes the request's method, url and headers to the log.
     */
    public static void dumpRequest(Log out, Request request) {
        out.info("request: %s %s", request.method(), request.urlString());
        dumpHeaders(out, request.headers());
    }

    /**
     * Writes the response's status and headers to the log.
     */
    public static void dumpResponse(Log out, Response response) {
        out.info("response: %d %s", response.code(), response.message());
        dumpHeaders(out, response.headers());
    }

    private static void dumpHeaders(Log out, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            out.info("    %s: %s", headers.name(i), headers.value(i));
        }
    }

    /**
     * Writes the bitmap to the file as a JPEG; a failure is logged.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports failure by returning false, not by throwing, so both ways are
            // logged. 90 is the JPEG quality.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                log.warning("could not write %s", file);
            }
        } catch (IOException e) {
            log.warning("could not write %s: %-e", file, e);
        } finally {
            // Runs whether or not the write worked.
            ToolboxUtils.closeQuietly(out);
        }
    }

    /**
     * Calls the callback with the view and every view below it that is of the given type, the
     * view itself first.
     */
    @SuppressWarnings("unchecked")
    public static <T> void forEachViewOfType(View view, Class<T> type, Callback2 callback) {
        // Depth first, each view before its children, so the given view comes first.
        if (type.isInstance(view)) {
            callback.invoke(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachViewOfType(group.getChildAt(i), type, callback);
            }
        }
    }

    /**
     * Calls the callback with the nearest view above this one that is of the given type, if any.
     */
    @SuppressWarnings("unchecked")
    public static <T> void withParentOfType(View view, Class<T> type, Callback2 callback) {
        // Stops at the first match. When no ancestor matches, the callback is never called.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                callback.invoke(parent);
                return;
            }
        }
    }

    /**
     * The view is shown and part of it is on the screen.
     */
    public static boolean isOnScreen(View view) {
        // isShown also needs every ancestor to be visible. getGlobalVisibleRect is false when the
        // view is fully clipped or off the screen.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * The language of the device is written right to left.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Shows or hides (gone) the view, fading it when animated.
     */
    public static void setViewVisible(final View view, boolean visible, boolean animated) {
        // An INVISIBLE view counts as not visible: showing it works, and hiding it returns at
        // once, leaving it INVISIBLE.
        if (view == null || (view.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        if (!animated) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            // Starts from transparent so the fade in can be seen.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200);
        } else {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    // Full alpha is restored after hiding, so a later show without animation is
                    // not left transparent.
                    view.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Runs the task on the shared thread pool, beside other tasks.
     */
    @SuppressWarnings("unchecked")
    public static void executeTask(AsyncTask<Object, Object, Object> task) {
        // The default execute() runs tasks one after another; the pool lets this task run in
        // parallel with others.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the url in the app's reader, as a page of its own.
     */
    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * Opens the url in the app's reader, for the section with the given id when there is one.
     */
    public static void openUrl(Context context, String url, String sectionId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("detail_open_url", url);
        intent.putExtra("use_wide_viewport", true);
        if (sectionId != null) {
            intent.putExtra("sid", sectionId);
        }
        // An activity started from a context that is not an activity (the application, a service)
        // must start a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The item's id inside the section when the section is a magazine, so it can be removed from
     * it; else null.
     */
    public static String getMagazineItemId(Section section, FeedItem item) {
        // Null when either argument is null or the section is not a magazine.
        return section != null && item != null && section.isMagazine() ? item.id : null;
    }

    /**
     * The user asked not to be warned about using mobile data.
     */
    public static boolean isDataWarningSuppressed() {
        return FlipboardManager.instance.prefs.getBoolean("data_warning_suppressed", false);
    }

    /**
     * Records a magazine the user created.
     */
    public static void trackMagazineCreated(Magazine magazine, String navFrom) {
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.magazine)
                .set(UsageEvent.CommonEventData.type,
                        magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag)
                .set(UsageEvent.CommonEventData.magazine_id, magazine.getAuthStrippedRemoteId())
                .set(UsageEvent.CommonEventData.magazine_name, magazine.title)
                .set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    /**
     * Pops up the item's tuning menu at the anchor: mute its author (after a confirmation) or
     * hide the item.
     */
    public static void showItemMenu(final Section section, final FeedItem item, View anchor, String navFrom) {
        final FlipboardActivity activity = (FlipboardActivity) anchor.getContext();
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // Mute is offered only when the item names its author. Otherwise mute stays null, and no
        // clicked item equals it.
        final MenuItem mute = item.authorDisplayName != null
                ? menu.add(Format.format(activity.getString(R.string.mute_author_format), item.authorDisplayName)) : null;
        final MenuItem hide = menu.add(R.string.hide_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem == mute) {
                    SocialActions.confirmMuteUser(activity, section, item, (View.OnClickListener) null);
                } else if (menuItem == hide) {
                    FlipboardManager.instance.user.hideItemUrl(item);
                } else {
                    // False leaves items added elsewhere to other handlers.
                    return false;
                }
                return true;
            }
        });
        log.debug("item menu for %s from %s", item.id, navFrom);
        popup.show();
    }

    /**
     * Tells the companion news-stream app which user this app has, so it can sync to it.
     */
    public static void sendSstreamSyncIntent(String uid, String tuuid, String loggedInToService, boolean syncCategories) {
        Intent intent = new Intent(ACTION_SSTREAM_SYNC);
        intent.putExtra("uid", uid);
        intent.putExtra("tuuid", tuuid);
        if (loggedInToService != null) {
            intent.putExtra("logged_in_to_service", loggedInToService);
        }
        intent.putExtra("sync_categories", syncCategories);
        FlipboardManager.instance.appContext.sendBroadcast(intent);
    }

    /**
     * How bad a reported error is; it becomes the level of the error report.
     */
    public enum ErrorSeverity {
        INFO, WARNING
    }
}
