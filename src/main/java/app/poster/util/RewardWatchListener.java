/*
 * Forwards a click on the reward dialog's button2 to the caller's watch action with the dialog;
 * closing the dialog is left to that action.
 */
package app.poster.util;

import android.view.View;

import app.poster.callback.RewardDialogAction;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The reward dialog's watch button: runs its action with the dialog.
 */
public class RewardWatchListener implements View.OnClickListener {
    public final RewardDialogAction action;
    public final MaterialDialog dialog;

    public RewardWatchListener(RewardDialogAction action, MaterialDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        action.onClick(dialog);
    }
}
