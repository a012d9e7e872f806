/*
 * Builds the app's custom-view dialogs with one shared builder setup and wires their buttons: the
 * permission dialog can send the user to the app's system settings page, the reward dialog hands
 * each button's click to the caller's action, and the message dialog closes on OK.
 */
package app.poster.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;

import app.poster.callback.RewardDialogAction;
import app.poster.util.DialogCloseListener;
import app.poster.util.RewardCancelListener;
import app.poster.util.RewardWatchListener;

/**
 * The dialogs every screen shows: storage permission, reward offer and message.
 */
public class DialogUtils {

    /**
     * Closes the permission dialog and opens this app's page in the system settings, where the
     * user can grant the permission.
     */
    public static void onSettingsClicked(MaterialDialog dialog, Activity activity, View view) {
        // Dismissed before leaving, so the dialog is gone when the user returns from settings.
        dialog.dismiss();
        // The "package:" URI names this app, so the settings page opened is this app's details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static class Companion {

        public static void showPermissionDialog(Activity activity) {
            // Button views are looked up on the shown dialog, since they belong to the custom
            // layout.
            MaterialDialog dialog = builder(activity, R.layout.permission_dialog).show();
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
            TextView btnSettings = dialog.findViewById(R.id.btn_settings);
            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
            btnSettings.setOnClickListener(v -> onSettingsClicked(dialog, activity, v));
        }

        public static void showRewardDialog(Activity activity, String title, String description,
                                            RewardDialogAction watch, RewardDialogAction cancel) {
            MaterialDialog dialog = builder(activity, R.layout.reward_dialog).show();
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.description)).setText(description);
            // Neither listener dismisses the dialog; the watch (button2) and cancel (button1)
            // actions receive it and must close it themselves.
            dialog.findViewById(R.id.button2).setOnClickListener(new RewardWatchListener(watch, dialog));
            dialog.findViewById(R.id.button1).setOnClickListener(new RewardCancelListener(cancel, dialog));
        }

        public static void showMessageDialog(Activity activity, String message) {
            MaterialDialog.Builder builder = builder(activity, R.layout.error_dialog);
            builder.K = false;
            builder.L = false;
            MaterialDialog dialog = builder.show();
            ((TextView) dialog.findViewById(R.id.description)).setText(message);
            // OK leaves the dialog open when the activity is already finishing.
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new DialogCloseListener(dialog, activity));
        }

        /**
         * Every dialog starts from this: the given layout as its custom view, plus the shared
         * builder settings.
         */
        private static MaterialDialog.Builder builder(Activity activity, int layout) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.customView(layout, false);
            builder.a(0);
            builder.f0 = 0;
            return builder;
        }
    }
}
