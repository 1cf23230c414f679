package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message, optional list {@link #items} and up to two buttons. The text
 * fields win over the resource ids set through the setters; a button without text is left out.
 * Taps go to {@link ActionSheetListener#onPositiveButtonClicked},
 * {@link ActionSheetListener#onNegativeClicked} and {@link ActionSheetListener#onItemClicked}.
 */
public class ConfirmDialog extends ActionSheetDialog {
    public String title;
    public String message;
    public String positiveButtonText;
    public String negativeButtonText;
    private int titleRes;
    private int messageRes;
    private int positiveButtonRes;
    private int negativeButtonRes;

    public void setTitle(int resId) {
        titleRes = resId;
    }

    public void setMessage(int resId) {
        messageRes = resId;
    }

    public void setPositiveButton(int resId) {
        positiveButtonRes = resId;
    }

    public void setNegativeButton(int resId) {
        negativeButtonRes = resId;
    }

    @Override
    AlertDialog.Builder buildDialog() {
        // The base builder already holds the item list, and the title, message and buttons are
        // added to it.
        AlertDialog.Builder builder = super.buildDialog();
        String titleText = text(title, titleRes);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        String messageText = text(message, messageRes);
        if (messageText != null) {
            builder.setMessage(messageText);
        }
        String positive = text(positiveButtonText, positiveButtonRes);
        if (positive != null) {
            builder.setPositiveButton(positive, this);
        }
        String negative = text(negativeButtonText, negativeButtonRes);
        if (negative != null) {
            builder.setNegativeButton(negative, this);
        }
        return builder;
    }

    /**
     * Text set on a field wins over a resource id; with neither, the part is left out.
     */
    private String text(String text, int resId) {
        if (text != null) {
            return text;
        }
        // Resource id 0 means unset. getActivity() is needed, so this works only while the dialog
        // is attached, as it is in onCreateDialog.
        return resId != 0 ? getActivity().getString(resId) : null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (listener != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onPositiveButtonClicked(this);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                listener.onNegativeClicked(this);
            }
        }
        // Calling super keeps list taps, whose which is 0 or more, going to onItemClicked; button
        // taps are negative and stop there.
        super.onClick(dialogInterface, which);
    }
}
