/*
 * Dismisses the message dialog on OK, skipping the dismiss while the activity is finishing;
 * showMessageDialog attaches it to its btn_ok.
 */
package app.poster.util;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Closes a message dialog, unless its activity is already finishing.
 */
public class DialogCloseListener implements View.OnClickListener {
    public final MaterialDialog dialog;
    public final Activity activity;

    public DialogCloseListener(MaterialDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // isFinishing is checked at click time, not when the listener is made.
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
