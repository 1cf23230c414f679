package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.app.R;

/**
 * Shows short messages as toasts, with an icon that tells success from failure where one is
 * given. The static helpers do nothing without an activity.
 */
public class ToastUtil {
    private final Context context;
    private final String text;
    private final int duration;

    public ToastUtil(Context context) {
        // Keeps no text; show(int, String) supplies the message.
        this(context, null, Toast.LENGTH_SHORT);
    }

    public ToastUtil(Context context, String text) {
        this(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public ToastUtil(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    /**
     * Shows the text given at construction.
     */
    public void show() {
        show(0, text);
    }

    /**
     * Shows the text with the icon beside it; 0 shows it without an icon.
     */
    public void show(int iconRes, String message) {
        // 0 is no resource id, so it means no icon; the plain toast look is used then.
        if (iconRes == 0) {
            Toast.makeText(context, message, duration).show();
            return;
        }
        TextView view = new TextView(context);
        view.setText(message);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // 12 dp, e.g. 36 px at density 3. It is used both between icon and text and around the
        // view.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setCompoundDrawablePadding(padding);
        view.setPadding(padding, padding, padding, padding);
        // A custom view has no toast styling, so it sets its own colours. The background is dark
        // grey at alpha 0xdd (221 of 255, about 87%), and the text is opaque white.
        view.setBackgroundColor(0xdd333333);
        view.setTextColor(0xffffffff);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    public static ToastUtil makeText(Activity activity, String text, int duration) {
        // Only builds the object; show() must still be called.
        return new ToastUtil(activity, text, duration);
    }

    public static void showToast(Activity activity, String text) {
        // A null activity shows nothing.
        if (activity != null) {
            new ToastUtil(activity).show(0, text);
        }
    }

    public static void showError(Activity activity, String text) {
        if (activity != null) {
            new ToastUtil(activity).show(R.drawable.progress_fail, text);
        }
    }

    public static void showSuccess(Activity activity, String text) {
        if (activity != null) {
            new ToastUtil(activity).show(R.drawable.progress_check, text);
        }
    }
}
