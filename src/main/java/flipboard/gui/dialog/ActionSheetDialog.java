package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog listing {@link #items}; a tap on one reports its index to
 * {@link ActionSheetListener#onItemClicked} and closes the dialog.
 */
public class ActionSheetDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Set this before the dialog is created; a built dialog does not see later changes.
     */
    public String[] items;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    /**
     * The builder for this dialog; subclasses add their title, message and buttons to it.
     */
    AlertDialog.Builder buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without items no list is shown, and taps come only from buttons a subclass adds.
        if (items != null) {
            builder.setItems(items, this);
        }
        return builder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Buttons report negative constants, list entries their index from 0.
        if (listener != null && which >= 0) {
            listener.onItemClicked(this, which);
        }
    }
}
