// Stand-in for the material-dialogs MaterialDialog the app was built against (the served 0.9.x lacks these
// members); a plain android.app.Dialog showing the builder's custom layout.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {

    public MaterialDialog(Builder builder) {
        super(builder.context, builder.f0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder.customViewRes != 0) {
            View content = LayoutInflater.from(getContext()).inflate(builder.customViewRes, null);
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(getContext());
                scroll.addView(content);
                content = scroll;
            }
            setContentView(content);
        }
        if (builder.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        // Touch-outside first: setCanceledOnTouchOutside(true) would turn cancelable back on.
        setCanceledOnTouchOutside(builder.L);
        setCancelable(builder.K);
    }

    public static class Builder {
        final Context context;
        int customViewRes;
        boolean wrapInScrollView;
        Integer backgroundColor;

        /** Theme resource of the dialog; 0 takes the context's dialog theme. */
        public int f0;
        /** Cancelable (back key). */
        public boolean K = true;
        /** Cancelled by a touch outside the dialog. */
        public boolean L = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog's content: this layout, optionally inside a ScrollView. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Background colour (ARGB) of the dialog window; 0 is transparent. */
        public Builder a(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Creates the dialog, shows it and returns it. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
