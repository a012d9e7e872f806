package app.poster.core.ui;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Listener of the custom colour picker. The picked colour takes the same path as a palette
 * colour.
 */
public class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    public final ThumbSelectBgActivity activity;

    public ColorPickerListener(ThumbSelectBgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
        // Nothing to do: the picker closes itself. Required by the interface.
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // the alpha is dropped: "#RRGGBB"
        activity.onColorSelected(String.format("#%06X", 0xFFFFFF & color), false);
    }
}
