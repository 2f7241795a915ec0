/*
 * Wraps AlertDialog so callers get OK and cancel through one listener.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.R;

/**
 * A confirm dialog: the title and message the caller sets, with OK and Cancel. Back counts as
 * Cancel.
 */
public class CommonDialog extends AlertDialog {

    public interface DialogListener {
        void onOk();

        void onCancel();
    }

    private DialogListener listener;

    public CommonDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok_button), (dialog, which) -> {
            if (listener != null) listener.onOk();
        });
        // Cancel calls cancel() instead of the listener, so the cancel listener below is the one
        // path for both this button and Back, and onCancel fires once either way.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel_button), (dialog, which) -> cancel());
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
