package app.poster.core.ui;

import android.net.Uri;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;

import java.io.File;

/**
 * Uses the saved colour image as the background: returned as a local file in "user" mode,
 * otherwise cropped first.
 */
public class ColorSavedCallback {
    public final ThumbSelectBgActivity activity;

    public ColorSavedCallback(ThumbSelectBgActivity activity) {
        this.activity = activity;
    }

    public void onSaved(String path) {
        if ("user".equals(activity.mode)) {
            activity.localImage = true;
            activity.bgPath = path;
            activity.returnResult();
        } else {
            activity.openCropper(Uri.fromFile(new File(path)));
        }
    }
}
