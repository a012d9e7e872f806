package app.poster.callback;


import com.afollestad.materialdialogs.MaterialDialog;

/**
 * What a button of the reward dialog does; it gets the dialog it was shown in.
 */
public interface RewardDialogAction {
    void onClick(MaterialDialog dialog);
}
