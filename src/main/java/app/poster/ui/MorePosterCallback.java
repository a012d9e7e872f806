/*
 * Handles the result of loading poster data on the more-posters screen. A load failure closes the
 * progress dialog and shows an error dialog. A success takes the first poster, fills
 * activity.paths with its background, sticker images and fonts, and hands that list to
 * DownloadBackgroundsTask. When the download succeeds, the poster editor opens, either directly or
 * after an interstitial whose close callback opens it; with no network, a connectivity message is
 * shown instead. Posters, stickers, texts and paths are written straight into the activity's
 * public fields, which the activity shares with this callback.
 */
package app.poster.ui;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbMorePosterActivity;
import com.jallero.covermaker.model.PosterCo;

import app.poster.core.listener.AdFlowCallback;
import app.poster.callback.PosterLoadCallback;
import app.poster.core.task.DownloadBackgroundsTask;
import app.poster.core.util.AdConfig;
import app.poster.util.DialogCloseListener;

import java.util.ArrayList;

public class MorePosterCallback implements PosterLoadCallback {
    public final ThumbMorePosterActivity activity;

    public MorePosterCallback(ThumbMorePosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoadError() {
        // The loading dialog is closed first. The error_dialog layout must contain description and
        // btn_ok views, or findViewById returns null and the calls below throw.
        ThumbMorePosterActivity.dismissDialogOf(activity);
        AppCompatActivity hostActivity = activity;
        String dialogMsg = hostActivity.getResources().getString(R.string.something_went_wrong);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(hostActivity);
        builder.customView(R.layout.error_dialog, false);
        builder.a(0);
        builder.f0 = 0;
        builder.K = false;
        builder.L = false;
        MaterialDialog dialogInstance = builder.show();
        TextView textView = dialogInstance.findViewById(R.id.description);
        textView.setText(dialogMsg);
        TextView btnOk = dialogInstance.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new DialogCloseListener(dialogInstance, hostActivity));
    }

    @Override
    public void onPostersLoaded(ArrayList<PosterCo> posters) {
        // Only the first poster's stickers and texts are used. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        activity.posters = posters;
        activity.stickers = posters.get(0).getSticker_info();
        activity.texts = posters.get(0).getText_info();

        // paths is cleared first so entries from an earlier load are not downloaded again, and
        // index 0 is the background image. Example: stickers "a.png" and "" plus one text with
        // font "X.ttf" give [background, stickerPrefix + "/a.png", fontPrefix + "X.ttf"].
        activity.paths.clear();
        activity.paths.add(posters.get(0).getBack_image());
        for (int i = 0; i < activity.stickers.size(); i++) {
            // Stickers with an empty image name are skipped, so paths can hold fewer sticker
            // entries than there are stickers.
            if (!activity.stickers.get(i).getSt_image().equals("")) {
                activity.paths.add(activity.config.prefs.getString("field_t1", "") + "/" + activity.stickers.get(i).getSt_image());
            }
        }

        for (int i = 0; i < activity.texts.size(); i++) {
            // Font entries join prefix and family with no "/", unlike sticker entries. Each text
            // adds one entry, so repeated fonts appear more than once.
            activity.paths.add(activity.config.prefs.getString("field_37", "") + activity.texts.get(i).getFont_family());
        }

        // Once the download finishes, onSuccess opens the editor and onFailure shows the error.
        new DownloadBackgroundsTask(activity, activity.paths, new AdFlowCallback() {
            @Override
            public void onFailure() {
                ThumbMorePosterActivity.dismissDialogOf(activity);
                AppCompatActivity hostActivity = activity;
                String dialogMsg = hostActivity.getResources().getString(R.string.something_went_wrong);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(hostActivity);
                builder.customView(R.layout.error_dialog, false);
                builder.a(0);
                builder.f0 = 0;
                builder.K = false;
                builder.L = false;
                MaterialDialog dialogInstance = builder.show();
                TextView textView = dialogInstance.findViewById(R.id.description);
                textView.setText(dialogMsg);
                TextView btnOk = dialogInstance.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new DialogCloseListener(dialogInstance, hostActivity));
            }

            @Override
            public void onSuccess() {
                // The loading dialog is dismissed on success too, before the network check.
                ThumbMorePosterActivity.dismissDialogOf(activity);
                if (AdConfig.isNetworkAvailable(activity)) {
                    // The rewarded flag skips the interstitial once. It is reset after the editor
                    // opens, so the next load goes through the ad branch again.
                    if (activity.rewarded) {
                        ThumbMorePosterActivity.openPosterEditor(activity);
                        activity.rewarded = false;
                    } else {
                        // adType 2: AdMob interstitial, 3: Facebook interstitial
                        if (AdConfig.adType==2) {
                            // Only show() is called here. The editor is opened later from the ad's
                            // close callback, as MorePosterAdListener.onAdClosed does.
                            if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
                                activity.interstitialAd.show();
                            } else {
                                ThumbMorePosterActivity.openPosterEditor(activity);
                            }
                        } else if (AdConfig.adType == 3) {
                            if (activity.facebookInterstitialAd != null && activity.facebookInterstitialAd.isAdLoaded()) {
                                // As with AdMob, the editor opens from the dismissal callback, as
                                // in MorePosterInterstitialListener.
                                activity.facebookInterstitialAd.show();
                            } else {
                                ThumbMorePosterActivity.openPosterEditor(activity);
                            }
                        } else {
                            // Any adType other than 2 or 3 opens the editor with no ad.
                            ThumbMorePosterActivity.openPosterEditor(activity);
                        }
                    }
                } else {
                    // Without network the editor is not opened; only a dialog with a fixed message
                    // appears.
                    ThumbMorePosterActivity hostActivity = activity;
                    String dialogMsg = "Make sure you are connected to internet!!";
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(hostActivity);
                    builder.customView(R.layout.error_dialog, false);
                    builder.a(0);
                    builder.f0 = 0;
                    builder.K = false;
                    builder.L = false;
                    MaterialDialog dialogInstance = builder.show();
                    TextView textView = dialogInstance.findViewById(R.id.description);
                    textView.setText(dialogMsg);
                    TextView btnOk = dialogInstance.findViewById(R.id.btn_ok);
                    btnOk.setOnClickListener(new DialogCloseListener(dialogInstance, hostActivity));
                }
            }
        }).execute();
    }
}
