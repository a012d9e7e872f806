package app.poster.callback;

import d.b.a.g_2;

/**
 * What a button of the reward dialog does; it gets the dialog it was shown in.
 */
public interface RewardDialogAction {
    void onClick(g_2 dialog);
}
