/*
 * Handles the result of loading poster data on the poster-category screen. A load failure hides
 * the loading state and shows an error dialog. A success takes the first poster, puts its
 * background, sticker images and fonts into activity.categoryNames, and hands that list to
 * DownloadBackgroundsTask. When the download succeeds, openMyTemplates runs either directly or
 * after an interstitial whose close callback runs it; with no network, a connectivity message is
 * shown instead. Results go straight into the activity's public fields, which the activity shares
 * with this callback.
 */
package app.poster.ui;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.model.PosterCo;

import app.poster.core.listener.AdFlowCallback;
import app.poster.callback.PosterLoadCallback;
import app.poster.core.task.DownloadBackgroundsTask;
import app.poster.core.util.AdConfig;
import app.poster.util.DialogCloseListener;

import java.util.ArrayList;

public class PosterCatCallback implements PosterLoadCallback {
    public final ThumbPosterCatActivity activity;

    public PosterCatCallback(ThumbPosterCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoadError() {
        // Loading is hidden first. The error_dialog layout must contain description and btn_ok
        // views, or findViewById returns null and the calls below throw.
        ThumbPosterCatActivity.hideLoading(activity);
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
        activity.posterCoList = posters;
        activity.stickerList = posters.get(0).getSticker_info();
        activity.textList = posters.get(0).getText_info();

        // categoryNames receives download entries here, not category names. It is cleared so an
        // earlier load's entries are not downloaded again, and index 0 is the background. Example:
        // stickers "a.png" and "" plus one text with font "X.ttf" give [background, stickerPrefix
        // + "/a.png", fontPrefix + "X.ttf"].
        activity.categoryNames.clear();
        activity.categoryNames.add(posters.get(0).getBack_image());
        for (int i = 0; i < activity.stickerList.size(); i++) {
            // Stickers with an empty image name add no entry.
            if (!activity.stickerList.get(i).getSt_image().equals("")) {
                activity.categoryNames.add(activity.remoteConfig.prefs.getString("field_t1", "") + "/" + activity.stickerList.get(i).getSt_image());
            }
        }

        for (int i = 0; i < activity.textList.size(); i++) {
            // Font entries join prefix and family with no "/" between them. Each text adds one
            // entry, even when fonts repeat.
            activity.categoryNames.add(activity.remoteConfig.prefs.getString("field_37", "") + activity.textList.get(i).getFont_family());
        }

        // Once the download finishes, onSuccess opens the editor and onFailure shows the error.
        new DownloadBackgroundsTask(activity, activity.categoryNames, new AdFlowCallback() {
            @Override
            public void onFailure() {
                ThumbPosterCatActivity.hideLoading(activity);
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
                // Loading is hidden on success as well, before the network check decides what to
                // show.
                ThumbPosterCatActivity.hideLoading(activity);
                if (AdConfig.isNetworkAvailable(activity)) {
                    // rewardEarned skips the interstitial once. It is reset after openMyTemplates,
                    // so the next load goes through the ad branch again.
                    if (activity.rewardEarned) {
                        ThumbPosterCatActivity.openMyTemplates(activity);
                        activity.rewardEarned = false;
                    } else {
                        // adType 2: AdMob interstitial, 3: Facebook interstitial
                        if (AdConfig.adType == 2) {
                            // Only show() is called here. openMyTemplates runs later from the ad's
                            // close callback, as PosterCatAdListener.onAdClosed does.
                            if (activity.mInterstitialAd != null && activity.mInterstitialAd.isLoaded()) {
                                activity.mInterstitialAd.show();
                            } else {
                                ThumbPosterCatActivity.openMyTemplates(activity);
                            }
                        } else if (AdConfig.adType == 3) {
                            // The Facebook ad must exist and report isAdLoaded; otherwise the
                            // fallback below opens the templates without an ad.
                            if (activity.fbInterstitialAd != null && activity.fbInterstitialAd.isAdLoaded()) {
                                activity.fbInterstitialAd.show();
                            } else {
                                ThumbPosterCatActivity.openMyTemplates(activity);
                            }
                        } else {
                            // Any adType other than 2 or 3 skips ads entirely.
                            ThumbPosterCatActivity.openMyTemplates(activity);
                        }
                    }
                } else {
                    // Without network, openMyTemplates is not called; only a dialog with a fixed
                    // message appears.
                    ThumbPosterCatActivity hostActivity = activity;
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
