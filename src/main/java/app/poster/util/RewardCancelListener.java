package app.poster.util;

import android.view.View;

import app.poster.callback.RewardDialogAction;
import d.b.a.g_2;

/**
 * The reward dialog's cancel button: runs its action with the dialog.
 */
public class RewardCancelListener implements View.OnClickListener {
    public final RewardDialogAction action;
    public final g_2 dialog;

    public RewardCancelListener(RewardDialogAction action, g_2 dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        action.onClick(dialog);
    }
}
