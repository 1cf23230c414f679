package flipboard.toolbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Helpers for views, screen sizes, intents and the app's own facts. The screen sizes are those of
 * the whole display, in pixels unless the name says dp.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The app's version name, or "unknown" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // This reads the app's own package; versionName itself can still be null if the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public static int getScreenWidth() {
        // Resources.getSystem gives the whole display's metrics, not a window's, and needs no
        // context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp() {
        // Width in dp: 1080 px at density 3.0 gives 360.
        return Math.round(getScreenWidth() / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp, Context context) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The platform's own status bar dimension; 0 when the device does not define it.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height of the activity's content area, or of the screen below the status bar before the
     * content is laid out.
     */
    public static int getContentHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // A height of 0 means the content is not laid out yet, so the screen height less the
        // status bar is used instead.
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        return getScreenHeight() - getStatusBarHeight(activity);
    }

    /**
     * The view's position on the screen: x, y.
     */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static void setVisibility(View view, int visibility) {
        // A null view is ignored, and the visibility is set only when it differs.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    /**
     * The activity behind the context, unwrapping context wrappers; null if there is none.
     */
    public static Activity findActivity(Context context) {
        // Walks the base contexts until it finds an Activity; an Application or service context
        // ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view supplies the window token.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // resolveActivity is null when no installed activity matches, so checking first avoids
        // ActivityNotFoundException when starting.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the address in whatever app views it.
     */
    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A chooser of the apps that view the URL, or null when none does.
     */
    public static Intent createChooserIntent(Context context, String url, String title) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Returns null when no app can view the URL.
        return canHandleIntent(context, view) ? Intent.createChooser(view, title) : null;
    }

    /**
     * The web addresses in the text from the given index on.
     */
    public static List<String> extractLinks(String text, int start) {
        List<String> links = new ArrayList<>();
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            // Each search starts where the last match ended, so matches never overlap; a start
            // past the end stops the loop instead of making find throw IndexOutOfBoundsException.
            while (start <= text.length() && matcher.find(start)) {
                links.add(matcher.group());
                start = matcher.end();
            }
        }
        return links;
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Null parts append as "null".
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The app's cache directory on internal storage ("internal") or on external storage (any other
     * location; null when there is none).
     */
    public static File getCacheDirectory(Context context, String location) {
        // Only the exact string "internal" picks internal storage; null or any other value picks
        // external storage, which is null when it is not mounted.
        return "internal".equals(location) ? context.getCacheDir() : context.getExternalCacheDir();
    }
}
