package app.poster.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jallero.covermaker.R;

import app.poster.callback.RewardDialogAction;
import app.poster.util.DialogCloseListener;
import app.poster.util.RewardCancelListener;
import app.poster.util.RewardWatchListener;
import d.b.a.g_2;
import d.d.b.a.a_2;

/**
 * The dialogs every screen shows: storage permission, reward offer and message.
 */
public class DialogUtils {

    /**
     * Closes the permission dialog and opens this app's page in the system settings, where the
     * user can grant the permission.
     */
    public static void onSettingsClicked(g_2 dialog, Activity activity, View view) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static class Companion {

        public static void showPermissionDialog(Activity activity) {
            g_2 dialog = a_2.E(builder(activity, R.layout.permission_dialog));
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
            TextView btnSettings = dialog.findViewById(R.id.btn_settings);
            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
            btnSettings.setOnClickListener(v -> onSettingsClicked(dialog, activity, v));
        }

        public static void showRewardDialog(Activity activity, String title, String description,
                                            RewardDialogAction watch, RewardDialogAction cancel) {
            g_2 dialog = a_2.E(builder(activity, R.layout.reward_dialog));
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.description)).setText(description);
            dialog.findViewById(R.id.button2).setOnClickListener(new RewardWatchListener(watch, dialog));
            dialog.findViewById(R.id.button1).setOnClickListener(new RewardCancelListener(cancel, dialog));
        }

        public static void showMessageDialog(Activity activity, String message) {
            g_2.a_2 builder = builder(activity, R.layout.error_dialog);
            builder.K = false;
            builder.L = false;
            g_2 dialog = a_2.E(builder);
            ((TextView) dialog.findViewById(R.id.description)).setText(message);
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new DialogCloseListener(dialog, activity));
        }

        private static g_2.a_2 builder(Activity activity, int layout) {
            g_2.a_2 builder = new g_2.a_2(activity);
            builder.b(layout, false);
            builder.a(0);
            builder.f0 = 0;
            return builder;
        }
    }
}
