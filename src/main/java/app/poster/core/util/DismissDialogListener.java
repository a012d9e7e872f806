/*
 * Click listener that only dismisses the dialog it holds; the permission dialog's cancel button
 * uses it.
 */
package app.poster.core.util;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Closes the dialog it was given.
 */
public class DismissDialogListener implements View.OnClickListener {
    public final MaterialDialog dialog;

    public DismissDialogListener(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
